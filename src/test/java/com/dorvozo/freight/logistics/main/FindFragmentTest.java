/*
 * Taps the find tab and checks that the pager moves to page 1 and that the FindFragment's title
 * and WebView show the find page. The controller is destroyed in finally so that the screen does
 * not outlive the test.
 */
package com.dorvozo.freight.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	@Test
	public void theFindTabShowsTheFindPageInItsWebView() {
		TestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			MainActivity main = controller.get();
			TestSupport.tap(main.findViewById(R.id.ib_faxian));
			assertEquals(1, ((ViewPager) main.findViewById(R.id.nvp_main)).getCurrentItem());
			View find = null;
			// The pager creates the fragment, so it is found by type. If it is missing, find stays
			// null and the next line throws.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof FindFragment) {
					find = f.getView();
				}
			}
			assertEquals("发现", ((TextView) find.findViewById(R.id.title)).getText().toString());
			WebView web = (WebView) find.findViewById(R.id.wv_content);
			// Only the path is checked, so the assertion does not depend on the stub server's host
			// and port.
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/html/h5/app/find.html"));
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
