/*
 * Drives contract management from the home screen's waybill button against the stub server: the
 * tabbed list pages, a contract's detail with its ⋯ menu, and the order lists its counters open.
 * Before each test, logInAndStart logs in, clears PopupWindowUtils' static popup and starts
 * MainActivity. Helpers find the shown ContractView inside the pager, count its ListView rows
 * without headers and footers, and locate a contract's row by its number label. They tap with a
 * delay so the fast-click guard does not drop taps, and read check popups from
 * PopupWindowUtils.popupView.
 */
package com.dorvozo.freight.logistics.contractmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.contractmanager.bean.ContractDetailBean;
import com.dorvozo.freight.logistics.contractmanager.order.OrderListFragment;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.sendgoods.SendGoodsActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Contract management from 首页 合同管理: the six-tab list, the detail and its ⋯ operations. */
@RunWith(RobolectricTestRunner.class)
public class ContractManagerTest {

	private StubServer server;
	private MainActivity main;

	@Before
	public void logInAndStart() {
		server = TestSupport.server();
		TestSupport.login(server);
		// The popup is held in static state, so it is cleared to keep one test from reading
		// another test's popup.
		PopupWindowUtils.clearPopupWindow();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theListShowsTheUsersContractsByTabPagedWithTheirOrderCounters() throws Exception {
		synchronized (server) {
			JsonArray contracts = server.state().list("contracts");
			// Eight copies of the third stored contract, with new ids and older creation times,
			// push the first tab past one page of ten: 5 stored plus 8 make 13.
			for (int i = 1; i <= 8; i++) {
				// deepCopy leaves the stored contract untouched while the copy's fields are
				// changed.
				JsonObject older = contracts.get(2).getAsJsonObject().deepCopy();
				older.addProperty("contract_id", "HT200" + i);
				older.addProperty("contract_create_time", "2026-09-0" + i + " 08:00:00");
				contracts.add(older);
			}
		}
		CommonActivity host = openContracts();
		ContractView all = shownPage(host);
		ListView list = rows(all);
		// The first page holds ten rows, and the pull-up below brings the remaining three.
		TestSupport.await(() -> rowCount(list) == 10);
		// getView builds the row straight from the adapter, so its labels can be read even when
		// the row is not laid out.
		View row = list.getAdapter().getView(position(list, "HT1002"), null, list);
		assertEquals(2, position(list, "HT1002"));
		assertEquals("进行中", text(row, R.id.contract_states_tv));
		assertEquals("焦煤", text(row, R.id.coal_type_tv));
		assertEquals("160 元/吨", text(row, R.id.price_unit_tv));
		// The six counters are joined to check them in one assertion, each wrapped in parentheses:
		// 11 in all, 2 waiting to load, then 1 each.
		assertEquals("(11)(2)(1)(1)(1)(1)", text(row, R.id.all_state_number) + text(row, R.id.wait_load_number_tv)
				+ text(row, R.id.wait_discharge_number_tv) + text(row, R.id.wait_ensure_number_tv)
				+ text(row, R.id.wait_pay_number_lv) + text(row, R.id.bohui_number_tv));

		all.onPullUpToRefresh((PullToRefreshListView) all.findViewById(R.id.ptr_view));
		TestSupport.await(() -> rowCount(list) == 13);

		host.findViewById(R.id.rbtn_complete_cancel).performClick();
		// A tab switch shows a different page object, so the wait compares against the first page.
		// This tab holds only HT1004.
		TestSupport.await(() -> shownPage(host) != all && rowCount(rows(shownPage(host))) == 1);
		// A single row found at position 1 means the list has one header view.
		assertEquals(1, position(rows(shownPage(host)), "HT1004"));
	}

	@Test
	public void theListShowsWhyItIsEmpty() throws Exception {
		synchronized (server) {
			// With no contracts, the first load shows the empty message in the pull-to-refresh
			// scroll view instead of the list.
			server.state().data.add("contracts", new JsonArray());
		}
		CommonActivity host = openContracts();
		ContractView page = shownPage(host);
		PullToRefreshScrollView empty = (PullToRefreshScrollView) page.findViewById(R.id.pull_scroll);
		TestSupport.await(() -> "暂无可操作合同".equals(text(empty, R.id.show_tv)) && empty.getVisibility() == View.VISIBLE);

		synchronized (server) {
			// With the tokens gone, the next refresh is refused. The empty view shows the
			// load-failure text, and a popup offers to log in again.
			server.state().tokens.clear();
		}
		page.onRefresh(empty);
		TestSupport.await(() -> "加载失败，请重新加载!".equals(text(empty, R.id.show_tv)));
		assertEquals("是否要重新登录？", text(PopupWindowUtils.popupView.getContentView(), R.id.popup_phone_number));

		// Stopping the server turns the next refresh into a network failure with its own message.
		// finally calls TestSupport.server() again afterwards.
		server.stop();
		try {
			page.onRefresh(empty);
			TestSupport.await(() -> "网络故障，请设置您的网络!".equals(text(empty, R.id.show_tv)));
		} finally {
			TestSupport.server();
		}
	}

	@Test
	public void theDetailShowsTheContractAndItsMenuChangesIt() throws Exception {
		CommonActivity host = openContracts();
		ContractDetailInfoFragment detail = openDetail(host, "HT1001");
		assertEquals("已发布", text(detail.view, R.id.contract_status_tv));
		// Price, pending cars, daily start, load and discharge times are joined with spaces and
		// checked in one go.
		assertEquals("185 元/吨 30 辆 (每日发车时间08:00) 08:00~18:00 24小时卸车",
				String.join(" ", text(detail.view, R.id.price_unit_tv), text(detail.view, R.id.wait_receive_order_tv),
						text(detail.view, R.id.plan_per_time), text(detail.view, R.id.load_time_tv),
						text(detail.view, R.id.discharge_time_tv)));
		assertEquals("车型：半挂车 车长：13米 现金支付(油卡支付500元)", text(detail.view, R.id.load_type_labe_tv) + " "
				+ text(detail.view, R.id.load_length_labe_tv) + " " + text(detail.view, R.id.pay_mode_tv));

		// 修改合同: the send-goods wizard gets the contract; the menu does not stay open
		menu(host, detail, R.id.popup_change_contract_tv);
		// The 修改合同 entry starts SendGoodsActivity with the contract passed as a Serializable extra
		// under send_goods_bean.
		Intent wizard = shadowOf(host).getNextStartedActivity();
		assertEquals(SendGoodsActivity.class.getName(), wizard.getComponent().getClassName());
		ContractDetailBean.ContractInfo sent = (ContractDetailBean.ContractInfo) wizard.getSerializableExtra("send_goods_bean");
		assertEquals("HT1001 动力煤 30", sent.contract_id + " " + sent.cargo_name + " " + sent.plan_orders);
		// The latest popup window is the ⋯ menu, which must be closed once its entry has started
		// the wizard.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		menu(host, detail, R.id.popup_change_publish_tv);
		// popoup_wait_order_et is the detail fragment's field for the count input in the
		// change-publish popup.
		detail.popoup_wait_order_et.setText("12");
		tap(PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_change_publish_sure_tv));
		// The detail reloads from the stub, so the new count shows as 12 辆.
		TestSupport.await(() -> "12 辆".equals(text(detail.view, R.id.wait_receive_order_tv)));
		assertEquals("修改待配车数成功", ShadowToast.getTextOfLatestToast());

		menu(host, detail, R.id.popup_cancel_publish_tv);
		confirm("确定取消发布？");
		TestSupport.await(() -> "已取消".equals(text(detail.view, R.id.contract_status_tv)));
		assertEquals("取消发布成功", ShadowToast.getTextOfLatestToast());

		// Entry 0 only opens the menu. After a cancel, the same two entries read 删除合同 and 重新发布.
		View relabelled = menu(host, detail, 0);
		assertEquals("删除合同 重新发布", text(relabelled, R.id.popup_cancel_publish_tv) + " " + text(relabelled, R.id.popup_change_publish_tv));
		tap(relabelled.findViewById(R.id.popup_change_publish_tv));
		confirm("确定重新发布合同？");
		TestSupport.await(() -> "已发布".equals(text(detail.view, R.id.contract_status_tv)));

		menu(host, detail, R.id.popup_cancel_publish_tv);
		confirm("确定取消发布？");
		TestSupport.await(() -> "已取消".equals(text(detail.view, R.id.contract_status_tv)));
		// On a cancelled contract the cancel entry deletes instead, after its own confirmation.
		menu(host, detail, R.id.popup_cancel_publish_tv);
		confirm("确定删除合同？");
		// Deleting leaves the detail for the contract list.
		TestSupport.await(() -> page(host) instanceof ContractListFragment);
		assertEquals("删除合同成功", ShadowToast.getTextOfLatestToast());
		ContractView all = shownPage(host);
		all.onPullDownToRefresh((PullToRefreshListView) all.findViewById(R.id.ptr_view));
		// Four of the five stored contracts remain, and HT1001 is gone from both the list and the
		// stub.
		TestSupport.await(() -> rowCount(rows(all)) == 4);
		assertEquals(-1, position(rows(all), "HT1001"));
		synchronized (server) {
			assertNull(server.state().find("contracts", "contract_id", "HT1001"));
			server.state().data.add("contracts", new JsonArray()); // the others go too
		}
		// A refresh with no contracts shows the empty message instead of rows.
		all.onPullDownToRefresh((PullToRefreshListView) all.findViewById(R.id.ptr_view));
		TestSupport.await(() -> "暂无可操作合同".equals(text(all.findViewById(R.id.pull_scroll), R.id.show_tv)));
		// Runs pending main-thread work so the adapter's change reaches the ListView before the
		// two counts are compared.
		ShadowLooper.idleMainLooper();
		assertEquals(rows(all).getAdapter().getCount(), rows(all).getCount()); // the emptied list was told
	}

	@Test
	public void thePendingCountIsCheckedAndARefusedOperationIsShown() throws Exception {
		CommonActivity host = openContracts();
		ContractDetailInfoFragment detail = openDetail(host, "HT1001");
		menu(host, detail, R.id.popup_change_publish_tv);
		View popup = PopupWindowUtils.popupView.getContentView();
		// The limit in the hint matches the contract's 30 planned cars.
		assertEquals("输入的待配车数量不能大于30辆", text(popup, R.id.max_num_tv));
		// Empty and too-large values are refused on the device with a toast. 0 passes those
		// checks, and the server's refusal then shows in a popup.
		detail.popoup_wait_order_et.setText("");
		tap(popup.findViewById(R.id.popup_change_publish_sure_tv));
		assertEquals("待配车数不能为空", ShadowToast.getTextOfLatestToast());
		detail.popoup_wait_order_et.setText("31");
		tap(popup.findViewById(R.id.popup_change_publish_sure_tv));
		assertEquals("待配车数不能大于30", ShadowToast.getTextOfLatestToast());
		detail.popoup_wait_order_et.setText("0");
		tap(popup.findViewById(R.id.popup_change_publish_sure_tv));
		TestSupport.await(() -> "待配车数必须是大于0的整数".equals(text(PopupWindowUtils.popupView.getContentView(), R.id.popup_phone_number)));
		// Closes the refusal popup so the next check reads a fresh one.
		tap(PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_cancel_one));

		// meanwhile a car took the contract: the server refuses to cancel it
		synchronized (server) {
			// Status "1" is set only in the stub, so the detail on screen still offers the cancel.
			server.state().find("contracts", "contract_id", "HT1001").addProperty("contract_status", "1");
		}
		menu(host, detail, R.id.popup_cancel_publish_tv);
		confirm("确定取消发布？");
		TestSupport.await(() -> "合同进行中，不能取消发布".equals(text(PopupWindowUtils.popupView.getContentView(), R.id.popup_phone_number)));
		synchronized (server) {
			JsonObject contract = server.state().find("contracts", "contract_id", "HT1001");
			// The refused cancel leaves both the status and the 30 pending cars unchanged.
			assertEquals("1 30", contract.get("contract_status").getAsString() + " " + contract.get("order_pending").getAsString());
		}
	}

	@Test
	public void theOrderCountersOpenTheContractsOrdersOnTheMatchingTab() throws Exception {
		CommonActivity host = openContracts();
		ListView list = rows(shownPage(host));
		// Five rows: only the stored contracts, since this test adds none.
		TestSupport.await(() -> rowCount(list) == 5);
		View row = list.getAdapter().getView(position(list, "HT1002"), null, list);
		// The wait_load counter opens the orders with stateType 1. The order page is caught before
		// it is built.
		OrderListFragment orders = nextPage(host, row.findViewById(R.id.wait_load_ll));
		assertEquals("1 HT1002", field(orders, "stateType") + " " + field(orders, "contract_id"));

		// from a completed contract's detail, which hides right_text: the next page gets it back
		CommonActivity again = openContracts();
		ContractDetailInfoFragment detail = openDetail(again, "HT1003");
		// A completed contract's detail hides right_text, the title-bar button that opens the ⋯
		// menu.
		assertEquals(View.GONE, again.right_text.getVisibility());
		// The bohui counter maps to stateType 3, and moving on makes right_text visible again for
		// the next page.
		orders = nextPage(again, detail.view.findViewById(R.id.bohui_ll));
		assertEquals("3 HT1003", field(orders, "stateType") + " " + field(orders, "contract_id"));
		assertEquals(View.VISIBLE, again.right_text.getVisibility());
	}

	@Test
	public void theDetailComesBackFromItsOrdersAndTheOrdersKeepTheirTabWhenTheScreenIsRecreated() throws Exception {
		// Built with an ActivityController instead of TestSupport.next so that the same screen can
		// be recreated later.
		tap(main.findViewById(R.id.btn_waybill));
		ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		CommonActivity host = screen.get();
		TestSupport.await(() -> shownPage(host) != null);
		ContractDetailInfoFragment detail = openDetail(host, "HT1002");
		tap(detail.view.findViewById(R.id.wait_load_ll));
		// The order page opens on the 待装车 tab, whose label carries the count of 2.
		TestSupport.await(() -> page(host) instanceof OrderListFragment && "待装车\n(2)".equals(text(host.getWindow().getDecorView(), R.id.rbtn_wait_upload_order)));
		host.onBackPressed(); // the detail again, in its kept view
		// The same fragment object comes back, showing its kept view.
		TestSupport.await(() -> page(host) == detail && detail.view.isShown());
		assertEquals("合同号:HT1002", text(detail.view, R.id.contract_number_tv));
		tap(detail.view.findViewById(R.id.wait_load_ll));
		TestSupport.await(() -> page(host) instanceof OrderListFragment);

		// turned, the screen is made again: back from the contract list its intent adds, the same orders
		CommonActivity again = screen.recreate().get();
		// After recreate, a back press must bring the order page back with its 待装车 tab still
		// checked.
		TestSupport.await(() -> page(again) instanceof ContractListFragment);
		again.onBackPressed();
		TestSupport.await(() -> page(again) instanceof OrderListFragment && "待装车\n(2)".equals(text(again.getWindow().getDecorView(), R.id.rbtn_wait_upload_order)));
		assertTrue(((RadioButton) again.findViewById(R.id.rbtn_wait_upload_order)).isChecked());
	}

	/** 首页 合同管理: the host with the contract list, its first tab loading. */
	private CommonActivity openContracts() throws Exception {
		// Each call taps the home button again, so every call gets a new host activity.
		tap(main.findViewById(R.id.btn_waybill));
		CommonActivity host = (CommonActivity) TestSupport.next(main);
		// The list fragment exists before its pager shows a page, so both conditions are awaited.
		TestSupport.await(() -> page(host) instanceof ContractListFragment && shownPage(host) != null);
		assertEquals("合同管理", host.center_title.getText().toString());
		return host;
	}

	/** Taps the list row of the contract and waits for its detail. */
	private static ContractDetailInfoFragment openDetail(CommonActivity host, String contractId) {
		ListView list = rows(shownPage(host));
		// Waits for a position above 0; with the list's header at position 0, that means the row
		// has loaded.
		TestSupport.await(() -> position(list, contractId) > 0);
		int p = position(list, contractId);
		// The row is built with getView so the click gets a real view, with p as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		// Waits for the detail of this very contract, not for any detail page.
		TestSupport.await(() -> page(host) instanceof ContractDetailInfoFragment
				&& ("合同号:" + contractId).equals(text(((ContractDetailInfoFragment) page(host)).view, R.id.contract_number_tv)));
		return (ContractDetailInfoFragment) page(host);
	}

	/** Opens the ⋯ menu and taps the entry (none when 0); answers the menu. */
	private static View menu(CommonActivity host, ContractDetailInfoFragment detail, int entry) throws Exception {
		// Taps the ⋯ button in the title bar, then takes the menu's view from the detail fragment.
		tap(host.right_text);
		View menu = detail.popup_view;
		if (entry != 0) {
			tap(menu.findViewById(entry));
		}
		return menu;
	}

	/** Answers 确定 in the check popup that asks the question. */
	private static void confirm(String question) {
		// Checks the popup's question before confirming, so a wrong popup fails here instead of
		// being answered.
		View check = PopupWindowUtils.popupView.getContentView();
		assertEquals(question, text(check, R.id.popup_phone_number));
		check.findViewById(R.id.popup_sure).performClick();
	}

	/** The page the tap makes CommonActivity show, caught before it builds (the orders are issue 13's screens). */
	private static OrderListFragment nextPage(CommonActivity host, View tapped) throws Exception {
		Fragment[] next = new Fragment[1];
		// The callback fires as CommonActivity starts attaching the next fragment. It records the
		// fragment and throws Caught, so the order screens are never built.
		host.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
				next[0] = f;
				throw new Caught();
			}
		}, false);
		tap(tapped);
		// Caught is expected to come out of await, where the pending transaction runs; by then
		// next[0] is already set.
		try {
			TestSupport.await(() -> next[0] != null);
		} catch (Caught expected) {
			// the page is known; it is not built here
		}
		return (OrderListFragment) next[0];
	}

	private static final class Caught extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A tap as a user makes it: more than ScreenUtils.isFastClick's 500 ms after the last one. */
	private static void tap(View v) throws InterruptedException {
		// 550 ms keeps each tap 50 ms past the guard. performClick returns false when no listener
		// handled the click, which fails the test.
		Thread.sleep(550);
		assertTrue(v.performClick());
	}

	private static Fragment page(CommonActivity host) {
		return host.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
	}

	/** The contract page on screen (the pager builds only the page it shows). */
	public static ContractView shownPage(CommonActivity host) {
		// Returns null until the list page's pager exists, which the await predicates rely on.
		View pager = host.findViewById(R.id.nvp_contract);
		return pager == null ? null : find((ViewGroup) pager);
	}

	/**
	 * Searches depth-first and returns the first ContractView found, which is the shown page
	 * because the pager builds no other.
	 */
	private static ContractView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ContractView) {
				return (ContractView) child;
			}
			ContractView inner = child instanceof ViewGroup ? find((ViewGroup) child) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	public static ListView rows(ContractView page) {
		return ((PullToRefreshListView) page.findViewById(R.id.ptr_view)).getRefreshableView();
	}

	private static int rowCount(ListView list) {
		// Counts only data rows, the total minus header and footer views, and gives 0 before an
		// adapter is set.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list position of the contract's row, or -1. */
	public static int position(ListView list, String contractId) {
		for (int p = list.getHeaderViewsCount(); p < list.getHeaderViewsCount() + rowCount(list); p++) {
			// The list row's label uses a full-width colon, while the detail's contract number
			// label uses an ASCII one.
			if (("合同号：" + contractId).equals(text(list.getAdapter().getView(p, null, list), R.id.contract_number_tv))) {
				return p;
			}
		}
		return -1;
	}

	private static String text(View parent, int id) {
		// Tolerates a missing parent or view by returning null, so await predicates can poll
		// before the views exist.
		View v = parent == null ? null : parent.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}
}
