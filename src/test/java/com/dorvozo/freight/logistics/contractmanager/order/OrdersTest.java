/*
 * Robolectric tests that drive the contract's order screens as a user would, and check both what
 * the screens show and what the stub server records. Each test opens a CommonActivity on an
 * OrderListFragment at a chosen tab. It then clicks views, waits through TestSupport.await for
 * loads that finish later, and reads texts back through small helpers that yield empty text for a
 * missing view, so conditions can be polled. Popups are reached through the static
 * PopupWindowUtils.popupView, which setUp clears. Server state is read and changed as Gson JSON
 * while holding the server's monitor, so tests can seed cases such as a changed status or a fee
 * with cents, and then assert on status, tracks and messages.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.view.StarLinear;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * The orders of a contract, reached as the contract screens reach them: a CommonActivity showing
 * OrderListFragment(tab, contract id), logged in, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private StubServer server;

	@Before
	public void setUp() {
		// Logging in comes before any screen is opened, since every test starts by loading the
		// contract's orders from this server.
		server = TestSupport.server();
		TestSupport.login(server);
		PopupWindowUtils.popupView = null; // a popup of an earlier test's activity
	}

	@Test
	public void theListShowsTabsWithCountsRowsPagesAndDialsTheDriver() {
		// The tab index follows the order of the labels checked below: 0 is 全部, 1 is 待装车, up to 5
		// for 待付款, as the later tests open them.
		CommonActivity a = openOrders(0);
		View first = row(a, "DD1002001");
		assertEquals("待装车", text(first, R.id.tv_state_order));
		assertEquals("李建军", text(first, R.id.tv_driver_contract));
		assertEquals("晋A12345", text(first, R.id.tv_plate_driver_contract));
		assertEquals("线上支付", text(first, R.id.tv_way_pay_contract));
		assertEquals("替装车", text(first, R.id.tv_right_order_item));
		// Each label is the state name, a newline and that state's count in parentheses. 全部 counts
		// 11 orders although only one page of 10 rows is loaded at first.
		String[] labels = { "全部\n(11)", "待装车\n(2)", "待卸货\n(1)", "已驳回\n(1)", "待确认\n(1)", "待付款\n(1)" };
		RadioGroup tabs = a.findViewById(R.id.rg_contract);
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		// ten rows a page: pulling up brings the eleventh
		assertEquals(10, list(a).getAdapter().getCount() - 2);
		((OrderView) ((ViewGroup) page(a)).getChildAt(0)).onPullUpToRefresh((PullToRefreshListView) page(a).findViewById(R.id.ptr_view));
		// The adapter count holds two entries beyond the order rows, which is why 2 is subtracted
		// here and above. The next page arrives later, hence the wait until 11 rows are there.
		TestSupport.await(() -> list(a).getAdapter().getCount() - 2 == 11);

		// Clicking a tab's radio button shows another page of the ViewPager, and row() and list()
		// always follow the page now shown.
		a.findViewById(R.id.rbtn_wait_pay_order).performClick();
		View pay = row(a, "DD1002006");
		assertEquals("付款", text(pay, R.id.tv_right_order_item));
		// The centre action is INVISIBLE, not GONE, so its slot keeps its space while 付款 takes the
		// right-hand slot.
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.tv_center_order_item).getVisibility());
		assertEquals(1, list(a).getAdapter().getCount() - 2);
		// The phone icon opens the shared popup, whose mobile field carries the driver's number.
		pay.findViewById(R.id.iv_phone_order).performClick();
		assertEquals("13900000004", text(popup(), R.id.tv_mobilephone_one));
	}

	@Test
	public void theDetailShowsTheOrderOpensMapsAndPhonesAndCollectsTheDriver() throws Exception {
		// Tab 2 is 待卸货, which holds DD1002003.
		CommonActivity a = openOrders(2);
		tapRow(a, "DD1002003");
		// The detail loads after the tap, so the status is awaited first and the other fields are
		// then read without waiting.
		TestSupport.await(() -> "待卸货".equals(text(a, R.id.contract_status_tv)));
		assertEquals("订单号：DD1002003", text(a, R.id.contract_number_tv));
		assertEquals("车型：自卸车  车长：9.6米", text(a, R.id.car_require_tv));
		assertEquals("08:00~18:00", text(a, R.id.load_time_tv));
		assertEquals("24小时卸车", text(a, R.id.discharge_time_tv));
		// The pay mode text puts the oil card deduction in parentheses after the way of payment.
		assertEquals("线上支付(油卡抵扣1000元)", text(a, R.id.pay_mode_tv));
		assertEquals("替卸货", text(a, R.id.right_btn));
		TextView kefu = a.findViewById(R.id.right_text); // 客服: its icon shows in the title bar
		// isShown alone would pass with an empty drawable, so the left drawable's bounds and a
		// width past the left padding are checked too.
		assertTrue(kefu.isShown() && kefu.getCompoundDrawables()[0].getBounds().height() > 0);
		assertTrue(kefu.getWidth() > kefu.getPaddingLeft());

		// Each map check compares the list TestSupport.openMap gives back after the click: a
		// title, then the address and position after @. The vehicle's entry has a position only.
		a.findViewById(R.id.iv_place_load).performClick();
		assertEquals(Arrays.asList("装车位置", "山西省太原市小店区\n晋煤物流园3号库@37.74,112.57"), TestSupport.openMap(a));
		a.findViewById(R.id.iv_location_driver).performClick();
		assertEquals(Arrays.asList("车辆位置", "@37.95,113.6"), TestSupport.openMap(a));
		a.findViewById(R.id.shipper_mobile_iv).performClick();
		assertEquals("0351-7654321", text(popup(), R.id.tv_fix_phone));
		// Cancelling closes the phone popup before the collect confirmation opens its own.
		popup().findViewById(R.id.cancle_button).performClick();

		CheckBox collect = a.findViewById(R.id.cb_collect_driver_order);
		collect.performClick();
		// The first click only asks for confirmation, so the box stays unchecked until the server
		// accepts.
		assertFalse(collect.isChecked());
		assertEquals("确定收藏该司机吗？", text(popup(), R.id.popup_phone_number));
		popup().findViewById(R.id.popup_sure).performClick();
		TestSupport.await(collect::isChecked);
		// Once collected, the box is no longer clickable, and has() finds D004 in my_drivers with
		// user_id 10001.
		assertFalse(collect.isClickable());
		assertTrue(has("my_drivers", "driver_id", "D004"));

		// Back pops the detail off the same CommonActivity, and the list view is still there, so
		// the row is found again.
		a.onBackPressed(); // back to the kept list view
		assertNotNull(row(a, "DD1002003"));
	}

	@Test
	public void trackingShowsTheEventsAndEachEventsDetail() {
		// Tab 3 is 已驳回, and the row's left action opens the tracking list of DD1002004.
		CommonActivity a = openOrders(3);
		row(a, "DD1002004").findViewById(R.id.tv_lift_order_item).performClick();
		// openEvent counts from the first event row after the list headers, and the popup's fields
		// depend on the kind of event.
		openEvent(a, 0);
		assertEquals("已驳回", text(popup(), R.id.order_status));
		assertEquals("货物数量短缺", text(popup(), R.id.tv_reson_doc));
		assertEquals("无", text(popup(), R.id.tv_remark_doc));
		closePopup();
		openEvent(a, 1);
		// This event's popup loads its detail from the server, so the fields are awaited rather
		// than read at once. 29.5 is the weight stored with that event.
		TestSupport.await(() -> "BDDD1002004-3".equals(text(popup(), R.id.tv_num_order_doc)));
		assertEquals("29.5", text(popup(), R.id.tv_unload_weight_doc));
		TestSupport.await(() -> ((ImageView) popup().findViewById(R.id.iv_bound_order)).getDrawable() != null); // the pound picture
		closePopup();

		a.onBackPressed();
		// Back leaves the tracking list, and the tab is switched to 全部 to reach DD1002008.
		a.findViewById(R.id.rbtn_all_order).performClick();
		tapRow(a, "DD1002008");
		TestSupport.await(() -> "订单号：DD1002008".equals(text(a, R.id.contract_number_tv)));
		// From the detail, the left button opens the same tracking list, here with evaluation,
		// payment and unload confirmation as its first three events.
		a.findViewById(R.id.left_btn).performClick();
		openEvent(a, 0); // evaluated
		TestSupport.await(() -> "服务周到".equals(text(popup(), R.id.tv_reson_doc)));
		assertEquals("张国强", text(popup(), R.id.tv_diver));
		assertEquals("准时送达", text(popup(), R.id.tv_remark_doc));
		// StarLinear reports the level stored with the evaluation, 5 here.
		assertEquals(5, ((StarLinear) popup().findViewById(R.id.rb_driver_contract)).getStarLevel());
		closePopup();
		openEvent(a, 1); // paid
		// Payment split: 2540 online plus 1000 of oil deduction gives the 3540 total checked in
		// the next event.
		TestSupport.await(() -> "2540".equals(text(popup(), R.id.tv_on_line_doc)));
		assertEquals("1000", text(popup(), R.id.tv_oil_fee_doc));
		closePopup();
		openEvent(a, 2); // unload confirmed
		TestSupport.await(() -> "3540".equals(text(popup(), R.id.tv_total_price_doc)));
		closePopup();
		// Back from the tracking list returns to the detail, not the list, so the detail stays on
		// the back stack.
		a.onBackPressed(); // the detail again, kept
		assertEquals("订单号：DD1002008", text(a, R.id.contract_number_tv));
	}

	@Test
	public void anOrderWalksFromLoadThroughUnloadRejectConfirmPayAndEvaluation() throws Exception {
		// Tab 1 is 待装车, where DD1002001 starts.
		CommonActivity a = openOrders(1);
		tapRow(a, "DD1002001");
		TestSupport.await(() -> "替装车".equals(text(a, R.id.right_btn)));
		a.findViewById(R.id.right_btn).performClick();
		assertEquals("确认装车", text(popup(), R.id.popup_phone_number));
		popup().findViewById(R.id.popup_sure).performClick();
		TestSupport.await(() -> "替卸货".equals(text(a, R.id.right_btn)));
		// The status code is read straight from the server's order record, not from the screen.
		assertEquals("4", status("DD1002001"));

		// unload first submits without a photo to see the refusal, then supplies one through a
		// gallery result.
		unload(a, "30.2", "pound photo");
		TestSupport.await(() -> "查看卸货".equals(text(a, R.id.right_btn)));
		JsonObject order = order("DD1002001");
		assertEquals("30.2", order.get("unload_weight").getAsString());
		// The uploaded bytes equal the text written into the temporary photo, so the upload
		// carried the picked file's content.
		assertEquals("pound photo", new String(server.uploadedFile(order.get("pound_url").getAsString())));

		// 查看卸货 → 拒收, in OrderSecondActivity; its result refreshes the detail
		ActivityController<OrderSecondActivity> watching = watchUnloadScreen(a);
		// watchUnloadScreen peeks the started intent without consuming it, so returnResult can
		// later take it from the same queue.
		OrderSecondActivity first = watching.get();
		assertEquals("30.2", text(first, R.id.real_weight_et));
		first.findViewById(R.id.refuse_unload_btn).performClick();
		// 拒收 swaps in the cancel form inside the same activity, and btn_cancel_order appears once
		// that form shows.
		TestSupport.await(() -> first.findViewById(R.id.btn_cancel_order) != null);
		// turned, the screen is made again: back from the watch page its intent adds, 拒收 is there
		OrderSecondActivity watch = watching.recreate().get();
		TestSupport.await(() -> watch.findViewById(R.id.refuse_unload_btn) != null);
		watch.onBackPressed();
		TestSupport.await(() -> watch.findViewById(R.id.btn_cancel_order) != null);
		watch.findViewById(R.id.btn_cancel_order).performClick();
		// Without a chosen reason, the click only shows a toast and sends nothing.
		assertEquals("请先选择驳回原因", ShadowToast.getTextOfLatestToast());
		RadioGroup reasons = watch.findViewById(R.id.rg_driver_cancel);
		reasons.getChildAt(reasons.getChildCount() - 1).performClick(); // 其他 needs a text
		watch.findViewById(R.id.btn_cancel_order).performClick();
		assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
		((EditText) watch.findViewById(R.id.et_reson_cancel)).setText("磅单不清楚");
		watch.findViewById(R.id.btn_cancel_order).performClick();
		// The confirmation popup must be accepted before the rejection is sent. The screen then
		// finishes with a result.
		popup().findViewById(R.id.popup_sure).performClick();
		TestSupport.await(watch::isFinishing);
		// The result is handed back here, since Robolectric does not deliver it to the opener by
		// itself.
		returnResult(a, watch);
		TestSupport.await(() -> "已驳回".equals(text(a, R.id.contract_status_tv)));
		// The rejection text is kept in the last track's detail as extra_content.
		assertEquals("磅单不清楚", lastTrack("DD1002001").getAsJsonObject("detail").get("extra_content").getAsString());

		// The second unload repeats the upload after the rejection, with a new weight and photo.
		unload(a, "29.8", "second pound photo");
		TestSupport.await(() -> "查看卸货".equals(text(a, R.id.right_btn)));
		OrderSecondActivity watch2 = watchUnload(a);
		// Confirming the unload needs no reason, and the detail's button then turns to 付款.
		watch2.findViewById(R.id.sure_unload_btn).performClick();
		TestSupport.await(watch2::isFinishing);
		returnResult(a, watch2);
		TestSupport.await(() -> "付款".equals(text(a, R.id.right_btn)));

		// 付款: a split that does not add up is refused; a wrong password too
		a.findViewById(R.id.right_btn).performClick();
		// 3576 is the bill, and the changed split below must add up to it.
		TestSupport.await(() -> "3576元".equals(text(a, R.id.total_price_tv)));
		// right_text is a field of CommonActivity. On the pay screen it opens the form that
		// changes the payment split.
		a.right_text.performClick();
		TestSupport.await(() -> a.findViewById(R.id.queren_change) != null);
		RadioGroup modify = a.findViewById(R.id.change_reason_rg);
		// The last reason shows the free-text field and the first hides it again, so the first
		// reason is used and needs no text.
		modify.getChildAt(modify.getChildCount() - 1).performClick(); // 其他 asks for a text
		assertEquals(View.VISIBLE, a.findViewById(R.id.other_description_et).getVisibility());
		modify.getChildAt(0).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.other_description_et).getVisibility());
		((EditText) a.findViewById(R.id.oil_car_deduction_et)).setText("500");
		((EditText) a.findViewById(R.id.online_pay_et)).setText("2000");
		((EditText) a.findViewById(R.id.offonline_pay_et)).setText("1000");
		// 500 + 2000 + 1000 = 3500, not 3576, so the change is refused with a toast.
		a.findViewById(R.id.queren_change).performClick();
		assertEquals("输入总和和总费用不符", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.offonline_pay_et)).setText("1076");
		// 500 + 2000 + 1076 = 3576 matches the total, so the change is accepted and the offline
		// amount shows on the pay screen.
		a.findViewById(R.id.queren_change).performClick();
		TestSupport.await(() -> "1076元".equals(text(a, R.id.offline_pay_tv)));
		pay(a, "111111");
		// A refused password shows its message in the popup, not as a toast. popupText yields
		// empty text while no popup shows, so the wait keeps checking.
		TestSupport.await(() -> "支付密码错误".equals(popupText(R.id.popup_phone_number)));
		popup().findViewById(R.id.popup_cancel_one).performClick();
		// After the error is dismissed, 135790 is accepted and the button turns to 評价.
		pay(a, "135790");
		TestSupport.await(() -> "评价".equals(text(a, R.id.right_btn)));
		JsonObject paid = lastTrack("DD1002001").getAsJsonObject("detail");
		assertEquals("1076", paid.get("offline_payment").getAsString());
		// The server stores the chosen reason's label text, not its index.
		assertEquals(text(modify.getChildAt(0)), paid.get("payment_modify").getAsString());

		// 评价
		a.findViewById(R.id.right_btn).performClick();
		// Submitting without a star level is refused with a toast before anything is sent.
		TestSupport.await(() -> a.findViewById(R.id.evaluate_level_rb) != null);
		a.findViewById(R.id.sure_submit).performClick();
		assertEquals("请先选择评价星级", ShadowToast.getTextOfLatestToast());
		((ViewGroup) a.findViewById(R.id.evaluate_level_rb)).getChildAt(4).performClick();
		((RadioGroup) a.findViewById(R.id.driver_evaluate_rg)).getChildAt(0).performClick();
		((EditText) a.findViewById(R.id.other_description_et)).setText("准时"); // needed when the reason is the last
		// The fifth child of the star row gives five stars, and the first reason is picked
		// together with a text.
		a.findViewById(R.id.sure_submit).performClick();
		TestSupport.await(() -> "已完成".equals(text(a, R.id.contract_status_tv)));
		// Both the status code and the driver_stars value of the last track come from the
		// evaluation.
		assertEquals("13", status("DD1002001"));
		assertEquals("5", lastTrack("DD1002001").getAsJsonObject("detail").get("driver_stars").getAsString());
		// orderMessages counts only PC_ORDER_MSG messages for this order and user_id 10001.
		assertEquals(7, orderMessages("DD1002001"));

		a.onBackPressed(); // the list was told to refresh: 待装车 now holds one order
		// The count in the 待装车 label drops from 2 to 1 because DD1002001 has left that state.
		TestSupport.await(() -> "待装车\n(1)".equals(text(a, R.id.rbtn_wait_upload_order)));
	}

	@Test
	public void cancellingNeedsAReasonAndATextForOtherAndTheStateMustAllowIt() {
		CommonActivity a = openOrders(1);
		// Counting before acting lets the check below show that the cancellation adds exactly one
		// message, whatever the seed holds.
		int seededMessages = orderMessages("DD1002002");
		// The centre action of a 待装车 row opens the cancel form.
		row(a, "DD1002002").findViewById(R.id.tv_center_order_item).performClick();
		TestSupport.await(() -> a.findViewById(R.id.btn_cancel_order) != null);
		RadioGroup reasons = a.findViewById(R.id.rg_driver_cancel);
		View description = a.findViewById(R.id.description_ll);
		reasons.getChildAt(1).performClick();
		// Only the last reason, 其他, shows the description area, and other reasons keep it gone.
		assertEquals(View.GONE, description.getVisibility());
		reasons.getChildAt(reasons.getChildCount() - 1).performClick(); // 其他
		assertEquals(View.VISIBLE, description.getVisibility());
		a.findViewById(R.id.btn_cancel_order).performClick();
		assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_reson_cancel)).setText("合同变更");
		a.findViewById(R.id.btn_cancel_order).performClick();
		assertEquals("确定取消订单吗？", text(popup(), R.id.popup_phone_number));
		popup().findViewById(R.id.popup_sure).performClick();
		// The wait is on the tab count because the list refreshes after the cancellation, where 2
		// becomes 1.
		TestSupport.await(() -> "待装车\n(1)".equals(text(a, R.id.rbtn_wait_upload_order)));
		assertEquals("9", status("DD1002002"));
		JsonObject cancel = lastTrack("DD1002002").getAsJsonObject("detail");
		assertEquals("合同变更", cancel.get("extra_content").getAsString());
		assertEquals(seededMessages + 1, orderMessages("DD1002002"));

		// another hand loads DD1002001 meanwhile: 替装车 on the stale row is refused
		synchronized (server) {
			// The record is changed under the server's lock while the list still shows the old
			// row, so the app's next action meets a status it did not load.
			order("DD1002001").addProperty("order_status", "4");
		}
		row(a, "DD1002001").findViewById(R.id.tv_right_order_item).performClick();
		popup().findViewById(R.id.popup_sure).performClick();
		// The refusal comes from the server and shows in the popup, not as a toast.
		TestSupport.await(() -> "订单当前状态不能替装车".equals(popupText(R.id.popup_phone_number)));
		popup().findViewById(R.id.popup_cancel_one).performClick();

		// pulled down, the tab has nothing left: the emptied list shows the placeholder
		View page = page(a);
		((OrderView) ((ViewGroup) page).getChildAt(0)).onPullDownToRefresh((PullToRefreshListView) page.findViewById(R.id.ptr_view));
		// DD1002001 was moved to status 4 above and DD1002002 was cancelled, so after a pull-down
		// refresh the tab holds no order and shows the placeholder.
		TestSupport.await(() -> "暂无可操作订单".equals(text(page, R.id.show_tv)));
		assertEquals("待装车\n(0)", text(a, R.id.rbtn_wait_upload_order));
		// The ListView's own count is compared with its adapter's, so equality shows the list took
		// in the emptied content.
		assertEquals(list(a).getAdapter().getCount(), list(a).getCount()); // the list was told of the emptying
	}

	@Test
	public void aBillWithCentsIsSplitAndPaid() {
		synchronized (server) {
			// The total is set before the list opens, so every screen reads the amount with cents.
			order("DD1002006").addProperty("total_freight_fee", "3540.5");
		}
		CommonActivity a = openOrders(5);
		row(a, "DD1002006").findViewById(R.id.tv_right_order_item).performClick();
		// The amount is shown as the server holds it, with one decimal place.
		TestSupport.await(() -> "3540.5元".equals(text(a, R.id.total_price_tv)));
		a.right_text.performClick();
		TestSupport.await(() -> a.findViewById(R.id.queren_change) != null);
		((RadioGroup) a.findViewById(R.id.change_reason_rg)).getChildAt(0).performClick();
		((EditText) a.findViewById(R.id.oil_car_deduction_et)).setText("500");
		((EditText) a.findViewById(R.id.online_pay_et)).setText("2000");
		((EditText) a.findViewById(R.id.offonline_pay_et)).setText("1040.50");
		a.findViewById(R.id.queren_change).performClick();
		// 500 + 2000 + 1040.50 = 3540.5, so the split is accepted, and the offline amount keeps
		// the text as typed, with two decimals.
		TestSupport.await(() -> "1040.50元".equals(text(a, R.id.offline_pay_tv)));
		pay(a, "135790");
		TestSupport.await(() -> "7".equals(status("DD1002006")));
		// The server keeps the offline amount exactly as entered.
		assertEquals("1040.50", lastTrack("DD1002006").getAsJsonObject("detail").get("offline_payment").getAsString());
	}

	// ---- the user's steps ----

	/** As ContractView and ContractDetailInfoFragment start it: OrderListFragment(tab, contract). */
	private static CommonActivity openOrders(int tab) {
		// The fragment travels in the intent under the Fragment extra. HT1002 is the contract
		// whose orders the stub server holds.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra("Fragment", new OrderListFragment(tab, "HT1002"));
		// setup runs create, start and resume, so the list starts loading.
		return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
	}

	private static void tapRow(CommonActivity a, String orderId) {
		// performItemClick is given the row's adapter position, so the list's item listener sees
		// the position a real tap would give.
		View r = row(a, orderId);
		ListView list = list(a);
		list.performItemClick(r, list.getPositionForView(r), 0);
	}

	/** 替卸货 from the detail: the weight and a pound photo picked in the gallery. */
	private void unload(CommonActivity a, String weight, String photoText) throws Exception {
		// The waits on unload_btn show when the unload form has replaced the detail and, at the
		// end, when it has gone.
		a.findViewById(R.id.right_btn).performClick();
		TestSupport.await(() -> a.findViewById(R.id.unload_btn) != null);
		((EditText) a.findViewById(R.id.upload_unload_weight_num_et)).setText(weight);
		a.findViewById(R.id.unload_btn).performClick();
		// Clicking unload before a photo is picked only shows this toast.
		assertEquals("请上传磅单照片", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.upload_unload_weight_note_rl).performClick();
		popup().findViewById(R.id.tv_select_photo).performClick();
		ShadowActivity shadow = shadowOf(a);
		// The gallery pick is taken off the started-for-result queue, and its intent is passed
		// back to receiveResult so the request matches.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = File.createTempFile("pound", ".jpg");
		// The photo holds plain text bytes, not an image, so the upload can be compared byte for
		// byte.
		Files.write(photo.toPath(), photoText.getBytes());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		a.findViewById(R.id.unload_btn).performClick();
		TestSupport.await(() -> a.findViewById(R.id.unload_btn) == null);
	}

	/** 查看卸货 opens WatchOfUnloadForOrderFragment in OrderSecondActivity, for a result. */
	private static OrderSecondActivity watchUnload(CommonActivity a) {
		// Only the activity is needed when the screen will not be recreated.
		return watchUnloadScreen(a).get();
	}

	private static ActivityController<OrderSecondActivity> watchUnloadScreen(CommonActivity a) {
		a.findViewById(R.id.right_btn).performClick();
		// peek leaves the request queued, and returnResult later consumes it with
		// getNextStartedActivityForResult.
		ShadowActivity.IntentForResult started = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(OrderSecondActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<OrderSecondActivity> screen = Robolectric.buildActivity(OrderSecondActivity.class, started.intent).setup();
		// The driver's name field fills once the unload detail has loaded, which marks the screen
		// as ready.
		TestSupport.await(() -> !text(screen.get(), R.id.driver_name_tv).isEmpty());
		return screen;
	}

	/** Hands the finished activity's result back to the one that started it, as the system does. */
	private static void returnResult(CommonActivity a, Activity finished) {
		ShadowActivity shadow = shadowOf(a);
		// The data intent is null, so only the result code goes back.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(), null);
	}

	private static void pay(CommonActivity a, String password) {
		// Each popup() call reads the static field again, so the password and confirm views belong
		// to the popup shown now.
		a.findViewById(R.id.sure_pay_bt).performClick();
		((EditText) popup().findViewById(R.id.pay_password_et)).setText(password);
		popup().findViewById(R.id.popup_pay_password_sure_tv).performClick();
	}

	private static void openEvent(CommonActivity a, int index) {
		// A one-element array holds the found view because the lambda cannot assign a local
		// variable.
		TextView[] link = new TextView[1];
		TestSupport.await(() -> {
			Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
			// The tracking fragment may not be in the container yet, or may have no view, and the
			// condition stays false until it has one.
			if (!(f instanceof TracingForOrderFragment) || f.getView() == null) {
				return false;
			}
			ListView events = ((PullToRefreshListView) f.getView()).getRefreshableView();
			// Header views come first among the list's children, so the event index is offset by
			// their count.
			View r = events.getChildAt(index + events.getHeaderViewsCount());
			link[0] = r == null ? null : (TextView) r.findViewById(R.id.tv_operator_description);
			// Only a row whose link reads 查看信息 opens a detail popup.
			return link[0] != null && "查看信息".equals(link[0].getText().toString());
		});
		link[0].performClick();
		// The popup shows at once, but its status field is filled later.
		TestSupport.await(() -> !text(popup(), R.id.order_status).isEmpty());
	}

	private static void closePopup() {
		// Clicking the popup's content view closes it.
		popup().performClick();
		assertFalse(PopupWindowUtils.popupView.isShowing());
	}

	// ---- finding views ----

	/** The list page now shown. */
	private static View page(CommonActivity a) {
		// Without the pager the method yields null, which row() treats as not ready.
		ViewPager pager = a.findViewById(R.id.nvp_order);
		if (pager == null) {
			return null;
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View holder = pager.getChildAt(i);
			// The page shown is the child whose left edge equals the pager's scroll offset. A
			// holder without children has no page view in it yet.
			if (holder.getLeft() == pager.getScrollX() && holder instanceof ViewGroup && ((ViewGroup) holder).getChildCount() > 0) {
				return holder;
			}
		}
		return null;
	}

	private static ListView list(CommonActivity a) {
		// The pull-to-refresh wrapper holds the ListView whose rows and adapter the tests inspect.
		return ((PullToRefreshListView) page(a).findViewById(R.id.ptr_view)).getRefreshableView();
	}

	/** The shown row of an order on the current page, scrolled to once the page has it. */
	private static View row(CommonActivity a, String orderId) {
		// The array lets the lambda hand back the matched row.
		View[] found = new View[1];
		TestSupport.await(() -> {
			View page = page(a);
			// A hidden pull-to-refresh view means the page shows something else, so no row can be
			// found yet.
			if (page == null || page.findViewById(R.id.ptr_view).getVisibility() != View.VISIBLE) {
				return false;
			}
			ListView list = list(a);
			for (int i = 0; i < list.getChildCount(); i++) {
				View r = list.getChildAt(i);
				// Only rows on screen are matched, by their full order number text.
				if (("订单号：" + orderId).equals(text(r, R.id.tv_num_order))) {
					found[0] = r;
					return true;
				}
			}
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof OrderListBean.OrderItem && orderId.equals(((OrderListBean.OrderItem) item).order_id)) {
					// When the order is in the adapter but off screen, the list scrolls to it and
					// the condition returns false, so a later check finds it among the shown
					// children.
					list.setSelection(i);
				}
			}
			return false;
		});
		return found[0];
	}

	/** A text of the popup shown, or "" while none is. */
	private static String popupText(int id) {
		// Unlike popup(), this does not assert, so it can sit inside a wait condition.
		return PopupWindowUtils.popupView != null && PopupWindowUtils.popupView.isShowing()
				? text(PopupWindowUtils.popupView.getContentView(), id) : "";
	}

	private static View popup() {
		// Fails at once when no popup shows, rather than handing back the content of a closed one.
		assertTrue(PopupWindowUtils.popupView != null && PopupWindowUtils.popupView.isShowing());
		return PopupWindowUtils.popupView.getContentView();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View parent, int id) {
		// A missing parent or view yields empty text, so wait conditions can be checked before a
		// screen has loaded.
		return parent == null ? "" : text(parent.findViewById(id));
	}

	private static String text(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	// ---- the server's state ----

	private JsonObject order(String orderId) {
		synchronized (server) {
			// find looks up the orders list by its order_id field.
			return server.state().find("orders", "order_id", orderId);
		}
	}

	private String status(String orderId) {
		return order(orderId).get("order_status").getAsString();
	}

	private JsonObject lastTrack(String orderId) {
		JsonArray tracks = order(orderId).getAsJsonArray("tracks");
		// The last entry of tracks is read as the most recent step of the order.
		return tracks.get(tracks.size() - 1).getAsJsonObject();
	}

	private int orderMessages(String orderId) {
		int n = 0;
		synchronized (server) {
			for (JsonElement e : server.state().list("messages")) {
				JsonObject m = e.getAsJsonObject();
				// A message counts only if its type, order and user_id all match.
				if ("PC_ORDER_MSG".equals(m.get("message_type").getAsString()) && orderId.equals(m.get("order_id").getAsString())
						&& "10001".equals(m.get("user_id").getAsString())) {
					n++;
				}
			}
		}
		return n;
	}

	private boolean has(String key, String field, String value) {
		synchronized (server) {
			JsonObject o = server.state().find(key, field, value);
			// A record found for another user_id does not count.
			return o != null && "10001".equals(o.get("user_id").getAsString());
		}
	}
}
