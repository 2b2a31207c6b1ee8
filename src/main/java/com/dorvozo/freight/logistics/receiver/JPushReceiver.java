/*
 * Receives push broadcasts from the JPush library and branches on the intent action: a
 * registration ID needs no work, custom messages and notifications are logged, an arriving
 * notification sets a stored flag, and an opened notification may bring up MainActivity.
 */
package com.dorvozo.freight.logistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.utils.DeviceUtils;

public class JPushReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册ID无需处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
			// Stores true under show_point through SpUtil; nothing in this receiver sets it back
			// to false.
			SpUtil.putBoolean("show_point", true);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			
			// MainActivity starts only when DeviceUtils.isTopActivity returns false;
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
			if(!DeviceUtils.isTopActivity(context)){
				Intent mainIntent = new Intent(context, MainActivity.class);
	    		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(mainIntent);
			}
		}
	}

}
