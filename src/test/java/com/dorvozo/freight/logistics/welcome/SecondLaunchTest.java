/*
 * Checks that WelComeActivity, started by a launcher intent while it is not its task's root, is
 * already finishing once setup has taken it through create, start and resume.
 */
package com.dorvozo.freight.logistics.welcome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvozo.freight.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SecondLaunchTest {

	@Test
	public void aSecondStartFromTheLauncherWhileTheAppRunsJustCloses() {
		TestSupport.server();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelComeActivity.class);
		ActivityController<WelComeActivity> controller = Robolectric.buildActivity(WelComeActivity.class, launcher);
		// Set before setup so isTaskRoot answers false while the lifecycle runs; set after setup
		// it would come too late for the activity to see.
		shadowOf(controller.get()).setIsTaskRoot(false);
		controller.setup();
		assertTrue(controller.get().isFinishing());
	}
}
