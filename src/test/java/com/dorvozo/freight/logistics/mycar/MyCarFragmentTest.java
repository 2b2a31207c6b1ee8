/*
 * Tests the "my cars" screen in Robolectric against the stub server; it is a pager with a page of
 * cars and a page of drivers. The static helpers find a page by its view class, count its rows
 * through the adapter the pull-to-refresh list wraps, bind single rows and read the placeholder
 * text shown in place of the list. The tests cover filled lists, calling a driver, lists emptied
 * on the server and noticed on pull-down, lists empty from the start, a stale login and no
 * network. Tests that stop the server start it again in a finally block.
 */
package com.dorvozo.freight.logistics.mycar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCarFragmentTest {

	/** 首页 我的车辆, as a user taps it. */
	static CommonActivity openMyCars() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.tap(main.findViewById(R.id.btn_driver_car));
		return (CommonActivity) TestSupport.next(main);
	}

	/** The pager's page that is a cls (CarManagerView or DriverListView), once built; else null. */
	static <T extends View> T page(CommonActivity a, Class<T> cls) {
		return find((ViewGroup) a.findViewById(R.id.nvp_my_car), cls);
	}

	static <T extends View> T find(ViewGroup group, Class<T> cls) {
		// Depth-first in child order; returns the first view of the class, or null while the pager
		// has not built that page yet.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (cls.isInstance(child)) {
				return cls.cast(child);
			}
			T inside = child instanceof ViewGroup ? find((ViewGroup) child, cls) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	static int count(View page) {
		if (page == null) {
			return 0;
		}
		ListAdapter a = ((PullToRefreshListView) page.findViewById(R.id.ptr_view)).getRefreshableView().getAdapter();
		// PullToRefresh wraps the list's adapter in a HeaderViewListAdapter for its loading views;
		// unwrapping counts only data rows, so three cars give 3. A missing page or adapter gives
		// 0, which lets await keep polling.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		return a == null ? 0 : a.getCount();
	}

	/** Row i as the page's list binds it. */
	static View row(View page, int i) {
		ListView lv = ((PullToRefreshListView) page.findViewById(R.id.ptr_view)).getRefreshableView();
		// Binds a new view for row i through the adapter with no convertView, so it does not
		// depend on which rows are laid out; the cast assumes the list is wrapped as above.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String placeholder(View page) {
		View scroll = page == null ? null : page.findViewById(R.id.pull_scroll);
		// "" unless the page exists and its pull_scroll is visible, so a hidden placeholder never
		// matches the texts the tests wait for.
		return scroll != null && scroll.getVisibility() == View.VISIBLE ? text(scroll, R.id.show_tv) : "";
	}

	@Test
	public void myCarsAndMyDriversInTwoTabsAndADriverIsDialled() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		CommonActivity mine = openMyCars();
		assertEquals("我的车辆", text(mine.getWindow().getDecorView(), R.id.center_title));
		TestSupport.await(() -> count(page(mine, CarManagerView.class)) == 3);
		CarManagerView cars = page(mine, CarManagerView.class);
		assertEquals("3", text(cars, R.id.total_car_tv));
		View car = row(cars, 0);
		assertEquals("晋A88001", text(car, R.id.tv_car_number));
		assertEquals("半挂车", text(car, R.id.car_type));
		LinearLayout drivers = (LinearLayout) car.findViewById(R.id.driver_info_ll);
		// The first car has two drivers; the name checked sits in the first child of the second
		// entry of driver_info_ll.
		assertEquals(2, drivers.getChildCount());
		assertEquals("王海涛", ((TextView) ((ViewGroup) drivers.getChildAt(1)).getChildAt(0)).getText().toString());

		// every car is taken off meanwhile: a pull-down empties the list, and the list is told
		emptied(server, "user_cars");
		// Calls the refresh listener directly instead of dragging, after the server's cars were
		// removed.
		cars.onPullDownToRefresh((PullToRefreshListView) cars.findViewById(R.id.ptr_view));
		TestSupport.await(() -> placeholder(cars).startsWith("您还没有添加车辆信息"));
		assertTold(cars);

		mine.findViewById(R.id.rbtn_driver_manager).performClick();
		TestSupport.await(() -> count(page(mine, DriverListView.class)) == 3);
		DriverListView driverList = page(mine, DriverListView.class);
		assertEquals("3", text(driverList, R.id.total_car_tv));
		assertEquals("位司机", text(driverList, R.id.unit_tv));
		View driver = row(driverList, 1);
		assertEquals("张国强", text(driver, R.id.driver_name));
		assertEquals("晋B23456", text(driver, R.id.car_plate));

		PopupWindowUtils.dismissPop(); // a message box the home screen may have left open
		driver.findViewById(R.id.call_mobile).performClick();
		View pop = PopupWindowUtils.popupView.getContentView();
		pop.findViewById(R.id.tv_mobilephone_one).performClick();
		Intent dial = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		emptied(server, "my_drivers");
		driverList.onPullDownToRefresh((PullToRefreshListView) driverList.findViewById(R.id.ptr_view));
		TestSupport.await(() -> "您还没有添加司机信息".equals(placeholder(driverList)));
		assertTold(driverList);
	}

	static void emptied(StubServer server, String key) {
		synchronized (server) {
			JsonArray list = server.state().list(key);
			// Removes items in place, so the array the server state holds is emptied rather than
			// replaced.
			while (list.size() > 0) {
				list.remove(0);
			}
		}
	}

	/** The page's list knows its adapter's count, as it must before it lays out again. */
	static void assertTold(View page) {
		ListView lv = ((PullToRefreshListView) page.findViewById(R.id.ptr_view)).getRefreshableView();
		// Runs the pending main-thread tasks first; the ListView's own count equals the adapter's
		// only if it was told of the change.
		ShadowLooper.idleMainLooper();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void noCarsOrDriversShowTheirEmptyViews() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		synchronized (server) {
			for (String key : new String[] { "user_cars", "my_drivers" }) {
				JsonArray list = server.state().list(key);
				while (list.size() > 0) {
					list.remove(0);
				}
			}
		}
		CommonActivity mine = openMyCars();
		TestSupport.await(() -> placeholder(page(mine, CarManagerView.class)).startsWith("您还没有添加车辆信息"));
		// With no cars the total row is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, page(mine, CarManagerView.class).findViewById(R.id.total_car_ll).getVisibility());
		mine.findViewById(R.id.rbtn_driver_manager).performClick();
		TestSupport.await(() -> "您还没有添加司机信息".equals(placeholder(page(mine, DriverListView.class))));
	}

	@Test
	public void aStaleLoginOrNoNetworkShowsTheFailureView() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		server.reset(); // the server forgets the token: -535
		CommonActivity stale = openMyCars();
		// The car page is the first page and loads on opening, so it shows the load-failure text.
		TestSupport.await(() -> "加载失败，请重新加载!".equals(placeholder(page(stale, CarManagerView.class))));

		TestSupport.login(server);
		// Logged in again but with the server stopped, so both pages must fall back to the
		// network-failure text.
		server.stop();
		try {
			CommonActivity offline = openMyCars();
			offline.findViewById(R.id.rbtn_driver_manager).performClick();
			TestSupport.await(() -> "网络故障，请设置您的网络!".equals(placeholder(page(offline, DriverListView.class))));
			assertEquals("网络故障，请设置您的网络!", placeholder(page(offline, CarManagerView.class)));
		} finally {
			TestSupport.server();
		}
	}
}
