/*
 * Drives the common-address list opened from the home screen's address button, backed by the stub
 * server. The static helpers are also used by DetailAddressFragmentTest. They read the list's
 * adapter with the pull-to-refresh header stripped, count its rows, and read a row's addr_name or
 * a TextView's text. One test checks the first page of ten, paging up to eleven, and the toast
 * when nothing more comes. The other empties the stored addresses and expects the empty view.
 */
package com.dorvozo.freight.logistics.commomaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressBean;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressListFragmentTest {

	/** The rows the list's adapter holds (without the pull-to-refresh header). */
	static ListAdapter rows(CommonActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_view)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// A ListView with header views wraps its adapter in HeaderViewListAdapter. Unwrapping it
		// gives positions that start at the first address instead of at the header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int count(CommonActivity activity) {
		// Returns 0 while the list view or its adapter is not there yet, so await predicates can
		// poll it before the first load without a NullPointerException.
		return activity.findViewById(R.id.ptr_view) == null || rows(activity) == null ? 0 : rows(activity).getCount();
	}

	static String name(CommonActivity activity, int row) {
		return ((AddressBean) rows(activity).getItem(row)).addr_name;
	}

	static String text(CommonActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theListShowsTheUsersAddressesNewestFirstAndPullUpLoadsTheNextPage() {
		StubServer server = TestSupport.server();
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_commom_address_manager).get();
		TestSupport.await(() -> count(activity) == 10);
		assertEquals("常用地址", text(activity, R.id.center_title));
		assertEquals("吕梁中转站", name(activity, 0));
		AddressListFragment list = (AddressListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		// Called directly, with null in place of the refresh view. The stub holds eleven
		// addresses, so this second page adds just one.
		list.onPullUpToRefresh(null);
		TestSupport.await(() -> count(activity) == 11);
		assertEquals("晋煤公司总部", name(activity, 10));
		list.onPullUpToRefresh(null);
		// A third page has nothing to add, so the fragment shows a toast and the count stays at
		// eleven.
		TestSupport.await(() -> "没有最新数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, count(activity));
	}

	@Test
	public void withNoAddressesTheEmptyViewShows() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			// Replacing addresses with an empty array before the screen opens makes the first load
			// return no rows.
			server.state().data.add("addresses", new JsonArray());
		}
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_commom_address_manager).get();
		TestSupport.await(() -> activity.findViewById(R.id.pull_scroll).isShown());
		assertEquals("您还没有添加常用地址信息\n赶快去添加吧", text(activity, R.id.show_tv));
		assertFalse(activity.findViewById(R.id.ptr_view).isShown());
	}
}
