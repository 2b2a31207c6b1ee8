/*
 * Tests the find-a-truck list in Robolectric against the stub server, without logging in. The
 * helpers open the screen from the main activity, read rows through the wrapped adapter, read the
 * placeholder only when it is really shown, and drive refreshes either with a synthetic drag
 * (pullDown) or with the fragment's pull-up callback (pullUp). The tests check the first page of
 * 10, the next page of 2, dialling a driver, and that the cached first page is shown when the
 * server is down or returns no trucks.
 */
package com.dorvozo.freight.logistics.platformcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformCarsFragmentTest {

	/** 首页 找车, as a user taps it (no login). */
	static CommonActivity openFindATruck() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.tap(main.findViewById(R.id.btn_find_car));
		return (CommonActivity) TestSupport.next(main);
	}

	static PullToRefreshListView list(CommonActivity cars) {
		return (PullToRefreshListView) cars.findViewById(R.id.platform_car_list);
	}

	/** The list's own adapter (PullToRefresh wraps it with its loading header and footer). */
	static ListAdapter rows(CommonActivity cars) {
		ListAdapter a = list(cars).getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(CommonActivity cars) {
		ListAdapter a = rows(cars);
		return a == null ? 0 : a.getCount();
	}

	/** Row i as the list binds it. */
	static View row(CommonActivity cars, int i) {
		ListView lv = list(cars).getRefreshableView();
		// Binds row i afresh through the unwrapped adapter, with no convertView.
		return rows(cars).getView(i, null, lv);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The placeholder text where it really shows on screen, else "". */
	static String placeholder(CommonActivity cars) {
		View shown = cars.findViewById(R.id.show_tv);
		// isShown needs the view and all of its ancestors visible, so a placeholder inside a
		// hidden container reads "".
		return shown.isShown() ? ((TextView) shown).getText().toString() : "";
	}

	/** Drags a finger down over the view and lets go, as a user pulls to refresh. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Down at y 10, then 30 moves 20 px and 20 ms apart to y 610, and up there after 620 ms: a
		// 600 px drag that the pull-to-refresh view takes for a pull-down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 20; y <= 600; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, 10 + y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, 610, 0));
	}

	static void pullUp(CommonActivity cars) {
		PlatformCarsFragment f = (PlatformCarsFragment) cars.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		// Calls the fragment's listener directly to load the next page, without a scroll gesture.
		f.onPullUpToRefresh(list(cars));
	}

	@Test
	public void findATruckListsThePlatformTrucksPageByPageAndDialsADriver() throws Exception {
		TestSupport.server();
		CommonActivity cars = openFindATruck();
		TestSupport.await(() -> count(cars) == 10);
		assertEquals("平台车辆", text(cars.getWindow().getDecorView(), R.id.center_title));

		View first = row(cars, 0);
		// The first page has 10 rows while the header shows the total of 12.
		assertEquals("12", text(cars.getWindow().getDecorView(), R.id.current_car_tv));
		assertEquals("李建军", text(first, R.id.driver_name));
		assertEquals("晋A***45", text(first, R.id.car_plate));
		assertEquals("半挂车", text(first, R.id.car_type));
		assertEquals("32 吨", text(first, R.id.car_load));
		assertEquals("13 米", text(first, R.id.car_length));
		assertEquals(View.VISIBLE, first.findViewById(R.id.authentication_state).getVisibility());
		assertEquals(View.GONE, row(cars, 2).findViewById(R.id.authentication_state).getVisibility());

		PopupWindowUtils.dismissPop(); // a message box the home screen may have left open
		first.findViewById(R.id.call_mobile).performClick();
		View pop = PopupWindowUtils.popupView.getContentView();
		assertEquals("13900000001", text(pop, R.id.tv_mobilephone_one));
		pop.findViewById(R.id.tv_mobilephone_one).performClick();
		Intent dial = shadowOf(cars).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		pullUp(cars);
		// The second page adds 2 rows: 10 + 2 = 12.
		TestSupport.await(() -> count(cars) == 12);
		assertEquals("郑春生", text(row(cars, 10), R.id.driver_name));
		pullUp(cars);
		// A third page is empty: a toast says so and the 12 rows stay.
		TestSupport.await(() -> "没有最新数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, count(cars));
	}

	@Test
	public void page1IsCachedAndShownWhenTheServerFailsOrAnswersNone() throws Exception {
		StubServer server = TestSupport.server();
		server.stop();
		CommonActivity noCache = openFindATruck();
		try {
			TestSupport.await(() -> "网络故障，请设置您的网络!".equals(placeholder(noCache)));
		} finally {
			server = TestSupport.server();
		}
		pullDown(noCache.findViewById(R.id.pull_scroll)); // tries again, now the server answers
		// The retry fills the list, and the failure placeholder must disappear.
		TestSupport.await(() -> count(noCache) == 10 && "".equals(placeholder(noCache)));

		CommonActivity cars = openFindATruck();
		TestSupport.await(() -> count(cars) == 10);
		pullUp(cars);
		TestSupport.await(() -> count(cars) == 12);

		server.stop();
		try {
			CommonActivity offline = openFindATruck();
			// Although 12 rows were loaded before, a new screen with the server stopped shows the
			// 10 rows of page 1 from the cache.
			TestSupport.await(() -> count(offline) == 10);
			assertEquals("李建军", text(row(offline, 0), R.id.driver_name));
		} finally {
			server = TestSupport.server();
		}

		synchronized (server) {
			JsonArray drivers = server.state().list("drivers");
			while (drivers.size() > 0) {
				drivers.remove(0);
			}
		}
		CommonActivity none = openFindATruck();
		// The server now answers with no trucks, and the cached page 1 is still what the list
		// shows.
		TestSupport.await(() -> count(none) == 10);
		assertEquals("李建军", text(row(none, 0), R.id.driver_name));
	}
}
