/*
 * Sends JPush notification broadcasts to the Robolectric application and checks what the receiver
 * does. Opening a notification starts MainActivity in a new task, unless the activity manager
 * reports MainActivity as the top activity. Receiving a notification sets the show_point
 * preference to true.
 */
package com.dorvozo.freight.logistics.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	@Test
	public void openingANotificationOpensTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.dorvozo.freight.logistics"));
		// The broadcast is queued on the main looper, so idling it runs the receiver before the
		// started activity is checked.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// Masks out the other flags, so only NEW_TASK has to be set; Android requires that flag
		// when a receiver rather than an activity starts an activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void openingANotificationWhileTheAppIsInFrontStartsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// The receiver treats the app as in front when the only running task has MainActivity on
		// top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.dorvozo.freight.logistics"));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aReceivedNotificationKeepsShowPointForTheRedDot() {
		Application app = RuntimeEnvironment.getApplication();
		// Starting from false means a true read afterwards can only have been written by the
		// received broadcast.
		SpUtil.putBoolean("show_point", false);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.dorvozo.freight.logistics"));
		ShadowLooper.idleMainLooper();
		assertTrue(SpUtil.getBoolean("show_point", false));
	}
}
