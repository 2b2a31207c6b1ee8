/*
 * Tests the message tab. Its order and system pages load ten rows at a time and show unread
 * counts, it shows an empty page and a network-error page, and a notification refreshes only pages
 * that are still live. openMessages keeps its controller in a field for @After to destroy. The
 * shared popup is nulled before each test and cleared after it.
 */
package com.dorvozo.freight.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.contractmanager.order.OrderDetailFragment;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;
import stubserver.MainRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	/**
	 * Set by openMessages, and null in any test that never opens it.
	 */
	private ActivityController<MainActivity> controller;

	/** Starts the main screen and opens the message tab, as a logged-in user does. */
	private View openMessages() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TestSupport.tap(main.findViewById(R.id.ib_xiaoxi));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no message page");
	}

	/** As in a fresh process: no popup left over from an earlier test's screens. */
	@Before
	public void freshPopup() {
		PopupWindowUtils.popupView = null;
	}

	@After
	public void leave() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		PopupWindowUtils.clearPopupWindow();
	}

	/** The page of messageType (0 orders, 1 system). */
	private static MessageView page(View messages, int messageType) {
		ViewPager pager = (ViewPager) messages.findViewById(R.id.my_message_lvp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are matched by their messageType, not by position in the pager.
			if (((MessageView) pager.getChildAt(i)).messageType == messageType) {
				return (MessageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + messageType);
	}

	private static int rows(MessageView page) {
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter. Counting
		// the wrapped adapter leaves those views out, and a list with no adapter counts as 0.
		ListView list = page.ptr_view.getRefreshableView();
		if (!(list.getAdapter() instanceof HeaderViewListAdapter)) {
			return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		}
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		// A hidden view reads as "", so a hidden unread badge counts as empty.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	@Test
	public void ordersAndSystemMessagesArePagedByTenWithUnreadCountsAndAnOrderMessageOpensItsOrder() throws Exception {
		StubServer server = TestSupport.server();
		synchronized (server) {
			JsonArray messages = server.state().list("messages");
			// Adds nine unread order messages for user 10001. Together with the seeded ones, the
			// order page holds twelve: ten on the first load and two on the next.
			for (int i = 1; i <= 9; i++) {
				JsonObject m = new JsonObject();
				m.addProperty("message_id", "M110" + i);
				m.addProperty("user_id", "10001");
				m.addProperty("message_type", "PC_ORDER_MSG");
				m.addProperty("order_id", "DD10010" + i);
				m.addProperty("content", "订单DD10010" + i + "已完成");
				m.addProperty("is_read", false);
				m.addProperty("update_time", "2026-12-0" + i);
				m.addProperty("message_time", "08:00");
				messages.add(m);
			}
		}
		TestSupport.login(server);
		// Acts as if a push had arrived. Opening the messages must clear the flag and hide the red
		// dot.
		SpUtil.putBoolean("show_point", true);
		View messages = openMessages();
		MessageView orders = page(messages, 0);
		MessageView system = page(messages, 1);
		TestSupport.await(() -> rows(orders) == 10 && rows(system) == 2);
		assertTrue(orders.getHeight() > 0);
		assertEquals(orders.getHeight(), orders.ptr_view.getHeight()); // the list fills its page
		assertEquals("9", text(messages, R.id.order_message_num_tv));
		assertEquals("1", text(messages, R.id.system_message_num_tv));
		assertFalse(SpUtil.getBoolean("show_point", true));
		assertNotEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_red_poit_xiaoxi).getVisibility());

		// The second page brings the last two rows, and the order badge goes from 9 to 11.
		orders.onPullUpToRefresh(orders.ptr_view);
		TestSupport.await(() -> rows(orders) == 12);
		assertEquals("11", text(messages, R.id.order_message_num_tv));
		// A pull beyond the last page gets the 没有最新数据 toast and adds no row.
		orders.onPullUpToRefresh(orders.ptr_view);
		TestSupport.await(() -> "没有最新数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(orders));

		TestSupport.tap(messages.findViewById(R.id.message_system_rl));
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.my_message_lvp)).getCurrentItem());
		TestSupport.tap(messages.findViewById(R.id.message_order_rl));
		ListView list = orders.ptr_view.getRefreshableView();
		// Taps row 1, the second row, whose order is DD1002002.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), detail.getComponent().getClassName());
		Object fragment = detail.getSerializableExtra("Fragment");
		assertTrue(fragment instanceof OrderDetailFragment);
		// orderId is private, so it is read by reflection.
		Field orderId = OrderDetailFragment.class.getDeclaredField("orderId");
		orderId.setAccessible(true);
		assertEquals("DD1002002", orderId.get(fragment));
	}

	@Test
	public void noMessagesShowTheEmptyPageAndAnUnreachableServerTheNetworkPage() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			// An empty messages list for both pages.
			server.state().data.add("messages", new JsonArray());
		}
		TestSupport.login(server);
		View messages = openMessages();
		MessageView orders = page(messages, 0);
		MessageView system = page(messages, 1);
		TestSupport.await(() -> "暂无消息".equals(text(orders.pull_scroll, R.id.show_tv))
				&& "暂无消息".equals(text(system.pull_scroll, R.id.show_tv)));
		assertTrue(orders.pull_scroll.isShown());

		// With the server stopped, a refresh swaps the empty text for the network text and raises
		// the network popup.
		server.stop();
		try {
			orders.onRefresh(orders.pull_scroll);
			TestSupport.await(() -> "网络故障，请设置您的网络!".equals(text(orders.pull_scroll, R.id.show_tv)));
			assertEquals("网络异常", TestSupport.popupMessage());
		} finally {
			TestSupport.server();
		}
	}

	@Test
	public void aMessagePageThatIsGoneIsNoLongerRefreshedWhenANotificationIsOpened() throws Exception {
		StubServer server = TestSupport.server();
		AtomicInteger asked = new AtomicInteger();
		// Wraps the route so it counts each request while returning the usual answer.
		server.route("message/getmessagelist", c -> {
			asked.incrementAndGet();
			return MainRoutes.messages(c);
		});
		try {
			TestSupport.login(server);
			View first = openMessages();
			TestSupport.await(() -> rows(page(first, 0)) == 3 && rows(page(first, 1)) == 2);
			MainActivity main = controller.get();
			// Leaving for the home tab and coming back can leave an earlier MessageFragment
			// without a view. openMessagesAgain picks the one that has a view.
			TestSupport.tap(main.findViewById(R.id.ib_shouye));
			View again = openMessagesAgain(main);
			TestSupport.await(() -> rows(page(again, 0)) == 3 && rows(page(again, 1)) == 2);
			// From here, only requests caused by the notification are counted.
			asked.set(0);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
					.addCategory("com.dorvozo.freight.logistics"));
			// Two requests means one per page of the live fragment. The one-second sleep and the
			// extra await pass give any late request from the page that is gone time to arrive
			// before the exact count is checked.
			TestSupport.await(() -> asked.get() >= 2);
			Thread.sleep(1000);
			TestSupport.await(() -> true);
			assertEquals(2, asked.get());
		} finally {
			// Restores the plain route so later tests that use this server are not counted.
			server.route("message/getmessagelist", MainRoutes::messages);
		}
	}

	/**
	 * Unlike openMessages, this keeps the controller already stored and skips MessageFragment
	 * instances that have no view.
	 */
	private static View openMessagesAgain(MainActivity main) {
		TestSupport.tap(main.findViewById(R.id.ib_xiaoxi));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment && f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no message page");
	}
}
