// Stand-in for JPush's JPushInterface (push service): no push server here. The action and extra
// names are the real intent strings, so a broadcast sent with them reaches the app's receivers.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFS = "jpush_stand_in";

	/** Starts the push service: there is none to start here. */
	public static void init(Context context) {
	}

	/** This device's registration id: made once, then kept in the app's preferences. */
	public static String getRegistrationID(Context context) {
		return storedId(context, "registration_id", 19);
	}

	/** The device id: Android's ANDROID_ID, or one made once and kept when there is none. */
	public static String getUdid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			return androidId;
		}
		return storedId(context, "udid", 32);
	}

	private static synchronized String storedId(Context context, String key, int length) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			String hex = UUID.randomUUID().toString().replace("-", "");
			id = hex.substring(0, Math.min(length, hex.length()));
			prefs.edit().putString(key, id).apply();
		}
		return id;
	}
}
