/*
 * Shows toasts through the application context, so any code can call them without an Activity. The
 * SUCCESS and ERROR variants behave the same, showing short toasts centred on screen. The other
 * two keep the default position, one short and one long.
 */
package com.dorvozo.freight.logistics.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.dorvozo.freight.logistics.base.BaseApplication;

/**
 * toast工具类
 */
public abstract class ToastUtils {
    public static void showtoast_SUCCESS(String msg){
        Toast toast = Toast.makeText(BaseApplication.getApplication(), msg,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showtoast_ERROR(String msg){
        Toast toast = Toast.makeText(BaseApplication.getApplication(), msg,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showShortToast(String msg){
        Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
    public static void showLongToast(String msg){
        Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}
