/*
 * Walks through a first start: WelComeActivity must lead to GuideActivity, passGuide turns to the
 * guide's last page and taps its button, which must open MainActivity, and a later launch in the
 * same test must then go to MainActivity directly.
 */
package com.dorvozo.freight.logistics.welcome;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Swipes the guide to its last page and taps the button there. */
	public static void passGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Index count - 1 is the last page; with four pages it is 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		TestSupport.await(() -> true);
		// A ViewPager keeps neighbouring pages attached as children too, so every child holds an
		// experience_iv; isShown limits the click to the visible page's button.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.experience_iv);
			if (button.isShown()) {
				button.performClick();
			}
		}
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensMainAndTheNextStartSkipsIt() throws Exception {
		TestSupport.server();
		Activity guide = TestSupport.next(TestSupport.launch(WelComeActivity.class));
		assertEquals(GuideActivity.class, guide.getClass());
		passGuide(guide);
		assertEquals(MainActivity.class, TestSupport.next(guide).getClass());
		assertEquals(MainActivity.class, TestSupport.next(TestSupport.launch(WelComeActivity.class)).getClass());
	}
}
