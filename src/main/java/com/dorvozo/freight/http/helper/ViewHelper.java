/*
 * Holds a Context for request UI feedback; showToast displays the given text as a long Toast.
 */
package com.dorvozo.freight.http.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * 对UI的显示进行集中控制，弹出加载菊花表示请求正在进行，显示提示对话框表示请求结束
 */
public class ViewHelper {

	private Context context;
	
	public ViewHelper(Context context){
		this.context = context;
	}
	
	public void showLoading(){
		//TODO:显示等待样式
	}
	
	public void closeLoading(){
		//TODO:取消等待样式
		
	}
	
	public void showToast(String content){
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
