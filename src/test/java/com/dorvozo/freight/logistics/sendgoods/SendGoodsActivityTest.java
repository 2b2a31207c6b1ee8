/*
 * Drives SendGoodsActivity, a three-page wizard that builds a contract, the way a user would: by
 * taps, typed text, picker scrolls and answers from screens started for a result. The static
 * helpers at the top are shared with other test classes. They pop the next started intent, replay
 * the lifecycle of a return, and read the one static popup window through PopupWindowUtils. Each
 * test logs in against a StubServer and then checks the page validation toasts, the preview on
 * page 3, and the contract the server stores after a new shipment or a modification. The
 * date-picker test works relative to the current date.
 */
package com.dorvozo.freight.logistics.sendgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.view.NoScrollViewPager;
import com.dorvozo.freight.logistics.contractmanager.ContractListFragment;
import com.dorvozo.freight.logistics.contractmanager.ContractManagerTest;
import com.dorvozo.freight.logistics.contractmanager.bean.ContractDetailBean;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.utils.JsonUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.GregorianCalendar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SendGoodsActivityTest {

	@Before
	public void noPopupLeftOpen() {
		// the popup window is one static window shared by every screen: none from an earlier test
		PopupWindowUtils.clearPopupWindow();
	}

	// ---- helpers: the way a user drives the wizard ----

	/** Starts the activity that from started, keeping its controller (pause/resume around results). */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Fails unless the next activity started by from has the expected type; each call consumes
		// one started intent from the shadow's queue.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The controller is returned rather than the bare activity, so that returnTo can later
		// pause, stop and resume it.
		return shown(Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * Tells the activity's window that it is shown or hidden, as the window manager does (views
	 * then hear onWindowVisibilityChanged; Robolectric leaves windows at GONE).
	 */
	public static void appVisible(Activity activity, boolean visible) {
		// ViewRootImpl and dispatchAppVisibility are hidden framework members, so they are reached
		// by reflection.
		Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, visible));
		TestSupport.await(() -> true);
	}

	public static <T extends Activity> ActivityController<T> shown(ActivityController<T> controller) {
		// Every screen the tests build goes through here before it is tapped; otherwise views that
		// react to window visibility would never hear it.
		appVisible(controller.get(), true);
		return controller;
	}

	/** Taps a row that opens another screen for a result and answers as that screen returns. */
	public static Intent answer(ActivityController<? extends Activity> controller, View row, int resultCode, Intent data) {
		// Sleeps first because back-to-back answer calls, as in fillPageOne, would otherwise land
		// inside the fast-click window and the tap would do nothing.
		sleepPastFastClick();
		row.performClick();
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		returnTo(controller, started, resultCode, data);
		// The started intent is returned so that a caller can check its target or extras.
		return started;
	}

	/** The screen started for a result closes: the wizard comes back with that result. */
	public static void returnTo(ActivityController<? extends Activity> controller, Intent started, int resultCode, Intent data) {
		// The order follows Android's return path. The wizard is stopped and hidden while the
		// other screen is up, then restarted, given onActivityResult before onResume, and shown
		// again.
		controller.pause().stop();
		appVisible(controller.get(), false);
		controller.restart().start();
		shadowOf(controller.get()).receiveResult(started, resultCode, data);
		controller.resume();
		appVisible(controller.get(), true);
	}

	static Intent place(String province, String city, String district, String detail, String lat, String lon) {
		// The extra names are the ones the address screen returns; country_location carries the
		// district.
		return new Intent().putExtra("province_location", province).putExtra("city_location", city)
				.putExtra("country_location", district).putExtra("detailedAddress", detail)
				.putExtra("latitude", lat).putExtra("longitude", lon);
	}

	static Intent person(String name, String mobile, String tele) {
		// These are the same three extras that GoodsPhoneActivity puts in its result.
		return new Intent().putExtra("people", name).putExtra("people_mobile", mobile).putExtra("people_tele_phone", tele);
	}

	/** ScreenUtils.isFastClick ignores a second tap within 500 ms. */
	public static void sleepPastFastClick() {
		try {
			// 520 ms leaves a 20 ms margin over the fast-click window.
			Thread.sleep(520);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than losing it.
			Thread.currentThread().interrupt();
		}
	}

	/** Turns a picker as a finger does: the value changes and the picker's listener hears it. */
	public static void scroll(NumberPicker picker, int value) {
		// Plain setValue does not call the value-change listener, while setValueInternal with
		// notify true does. Dependent wheels, such as the day count that follows the month, need
		// that call.
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
	}

	public static View popup() {
		// Reads the static popup kept by PopupWindowUtils, so it is whichever window was opened
		// last.
		return PopupWindowUtils.popupView.getContentView();
	}

	/** Opens the date picker of the field, turns it yearsAhead years on, and confirms. */
	static void pickDate(View page, int field, int yearsAhead) {
		page.findViewById(field).performClick();
		((NumberPicker) popup().findViewById(R.id.np_date)).setValue(yearsAhead);
		popup().findViewById(R.id.btn_add).performClick();
	}

	public static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts shown in the row of the view id, joined. */
	static String rowText(View root, int id) {
		// Walks the siblings of the given view, so a label and its value in one row come out as
		// one string, for example "车型" followed by "高栏车".
		ViewGroup row = (ViewGroup) root.findViewById(id).getParent();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Hidden children are skipped, so a label that is not shown adds nothing.
			if (row.getChildAt(i) instanceof TextView && row.getChildAt(i).isShown()) {
				shown.append(((TextView) row.getChildAt(i)).getText());
			}
		}
		return shown.toString();
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void next(View page) {
		page.findViewById(R.id.btn_next_sendgoods).performClick();
	}

	static int current(SendGoodsActivity wizard) {
		return ((NoScrollViewPager) wizard.findViewById(R.id.nvp_send_goods)).getCurrentItem();
	}

	static PreviewSendGoodsView preview(SendGoodsActivity wizard) {
		ViewGroup pager = (ViewGroup) wizard.findViewById(R.id.nvp_send_goods);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof PreviewSendGoodsView) {
				return (PreviewSendGoodsView) pager.getChildAt(i);
			}
		}
		// Fails the test rather than returning null when the pager holds no preview page.
		throw new AssertionError("no preview page");
	}

	static JsonArray contracts(StubServer server) {
		// Copies the list under the server's lock, the same lock the tests take when they add
		// contracts; the deep copy lets callers read it after the lock is released.
		synchronized (server) {
			return server.state().list("contracts").deepCopy();
		}
	}

	static JsonObject contract(StubServer server, String id) {
		for (com.google.gson.JsonElement e : contracts(server)) {
			// Linear search by contract_id that returns the first match; null when nothing
			// matches.
			if (id.equals(e.getAsJsonObject().get("contract_id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The wizard as 首页 发货 starts it. */
	public static ActivityController<SendGoodsActivity> newShipment() {
		// changeContractTitle is the text that the back-key confirmation shows, as the page-one
		// test checks.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SendGoodsActivity.class)
				.putExtra("changeContractTitle", "确定要取消发货吗?");
		return shown(Robolectric.buildActivity(SendGoodsActivity.class, intent).setup());
	}

	/** Page 1 filled so that it passes, with two different addresses and both all-day boxes. */
	static void fillPageOne(ActivityController<SendGoodsActivity> c) {
		View one = c.get().mViewMap.get(0);
		// Result code 200 answers the address screens; the two places differ so that the
		// duplicate-address check passes.
		answer(c, one.findViewById(R.id.sgll_sendgoods_zhuangche_address), 200,
				place("山西省", "太原市", "小店区", "武宿综合物流园", "37.75", "112.62"));
		answer(c, one.findViewById(R.id.sgll_sendgoods_xieche_address), 200,
				place("河北省", "唐山市", "曹妃甸区", "曹妃甸港煤码头", "39.00", "118.46"));
		// The start is picked this year and the end one year ahead, so the end comes after the
		// start.
		pickDate(one, R.id.tv_start_date, 0);
		pickDate(one, R.id.tv_end_date, 1);
		((CheckBox) one.findViewById(R.id.cb_all_day_load)).setChecked(true);
		((CheckBox) one.findViewById(R.id.cb_all_day_unload)).setChecked(true);
		answer(c, one.findViewById(R.id.rl_sender_phone), 202, person("王建国", "13800138000", ""));
		answer(c, one.findViewById(R.id.rl_receiver_people), 202, person("李卫东", "13900139000", "0315-8881234"));
		// 10 planned cars and 2 per day keep the daily count within the plan; the contract list
		// later shows the 10.
		type(one, R.id.tv_message_sendgoods_jihuafache, "10");
		type(one, R.id.tv_message_sendgoods_meirifache, "2");
	}

	// ---- job 1: send goods from 首页 ----

	@Test
	public void sendGoodsFromHomeWalksTheThreePagesAndSavesAPublishedContract() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		int seeded = contracts(server).size();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the home screen's own requests answer first; the user closes any popup they leave
		long end = System.currentTimeMillis() + 2000;
		// Waits a fixed 2 seconds, since the condition depends only on time, so the home screen's
		// replies arrive before its popup is closed.
		TestSupport.await(() -> System.currentTimeMillis() > end);
		PopupWindowUtils.cancelPopup(main);
		main.findViewById(R.id.btn_send_good).performClick();
		ActivityController<SendGoodsActivity> c = open(main, SendGoodsActivity.class);
		SendGoodsActivity wizard = c.get();
		assertEquals("发货", text(wizard.getWindow().getDecorView(), R.id.center_title));

		View one = wizard.mViewMap.get(0);
		fillPageOne(c);
		assertEquals("王建国", text(one, R.id.tv_sender));
		assertEquals(View.VISIBLE, one.findViewById(R.id.btn_fix_phone).getVisibility());
		// the unload time by the hour picker, the car from the config's requirements
		one.findViewById(R.id.cb_all_day_unload).performClick();
		one.findViewById(R.id.tv_start_time_unload).performClick();
		// Turning the section wheel to index 1 sets the hour wheel to 7, which the next line
		// asserts before the hour is turned.
		scroll((NumberPicker) popup().findViewById(R.id.np_time_section_send), 1);
		assertEquals(7, ((NumberPicker) popup().findViewById(R.id.np_hour_send)).getValue());
		scroll((NumberPicker) popup().findViewById(R.id.np_hour_send), 8);
		scroll((NumberPicker) popup().findViewById(R.id.np_minute_send), 30);
		popup().findViewById(R.id.btn_popwindow_time_queding).performClick();
		one.findViewById(R.id.tv_end_time_unload).performClick();
		// The end hour goes to 13 and then 17; the preview later shows it as 下午 17:00.
		scroll((NumberPicker) popup().findViewById(R.id.np_hour_send), 13);
		scroll((NumberPicker) popup().findViewById(R.id.np_hour_send), 17);
		popup().findViewById(R.id.btn_popwindow_time_queding).performClick();
		assertEquals("上午 08:30", text(one, R.id.tv_start_time_unload));
		one.findViewById(R.id.sgrl_car_as).performClick();
		scroll((NumberPicker) popup().findViewById(R.id.np_type_send), 1);
		NumberPicker lengths = (NumberPicker) popup().findViewById(R.id.np_long_send);
		// Index 0 of the length wheel is 不限; index 2 comes out as 9.6米 below.
		assertEquals("不限", lengths.getDisplayedValues()[0]);
		lengths.setValue(2);
		popup().findViewById(R.id.btn_popwindow_car_queding).performClick();
		assertEquals("高栏车", text(one, R.id.tv_car_type));
		assertEquals("9.6米", text(one, R.id.tv_car_length));
		next(one);
		assertEquals(1, current(wizard));

		// page 2: the cargo name from the catalog, which reached this page although the page was
		// built before the catalog's reply
		View two = wizard.mViewMap.get(1);
		two.findViewById(R.id.rl_cargo_name_click).performClick();
		NumberPicker cargo = (NumberPicker) popup().findViewById(R.id.np_goods_cargo);
		// Index 1 of the catalog is asserted before it is picked, which shows that the page
		// received the catalog reply.
		assertEquals("无烟煤", cargo.getDisplayedValues()[1]);
		cargo.setValue(1);
		popup().findViewById(R.id.btn_popwindow_queding).performClick();
		assertEquals("无烟煤", text(two, R.id.et_cargo_name));
		type(two, R.id.et_message_sendgoods_yunfei, "120");
		type(two, R.id.et_message_sendgoods_tuhaolv, "2.5");
		type(two, R.id.et_message_sendgoods_huowujiage, "800");
		type(two, R.id.et_message_sendgoods_xinxifei, "50");
		((RadioButton) two.findViewById(R.id.driver_evaluate_rg_xianxia)).setChecked(true);
		((CheckBox) two.findViewById(R.id.ib_card)).setChecked(true);
		type(two, R.id.et_sendgoods_count, "300");
		type(two, R.id.et_desc, "轻装轻卸");
		next(two);
		assertEquals(2, current(wizard));

		// page 3 shows what was entered on the pages just left
		PreviewSendGoodsView preview = preview(wizard);
		assertEquals("合同预览", text(wizard.getWindow().getDecorView(), R.id.center_title));
		assertEquals("无烟煤", text(preview, R.id.coal_type_tv));
		assertEquals("120元/吨", text(preview, R.id.coal_price_tv));
		assertEquals("车型高栏车", rowText(preview, R.id.wait_receive_order_tv)); // each label shows once
		assertEquals("车长9.6米", rowText(preview, R.id.finish_receive_order_tv));
		assertEquals("线下支付(油卡支付:300元)", text(preview, R.id.pay_mode_tv));
		assertEquals("上午 08:30~下午 17:00", text(preview, R.id.discharge_time_tv));
		preview.findViewById(R.id.btn_preview_success).performClick();
		assertEquals(wizard.getString(R.string.send_goods_success), text(popup(), R.id.popup_phone_number));
		popup().findViewById(R.id.popup_sure).performClick();

		// The stub appends new contracts, so the new one sits at index seeded.
		TestSupport.await(() -> contracts(server).size() == seeded + 1);
		JsonObject saved = contracts(server).get(seeded).getAsJsonObject();
		assertEquals("10001", saved.get("user_id").getAsString());
		assertTrue(saved.get("contract_id").getAsString().matches("HT\\d+"));
		// Looking the contract up by its id returns this same object.
		assertEquals(saved, contract(server, saved.get("contract_id").getAsString()));
		assertEquals("0", saved.get("contract_status").getAsString());
		assertFalse(saved.get("contract_create_time").getAsString().isEmpty());
		assertEquals("武宿综合物流园", saved.get("load_addr_detail").getAsString());
		assertEquals("曹妃甸区", saved.get("unload_addr_country").getAsString());
		// With all-day load checked, load_start_time is stored as the all-day text rather than a
		// clock time.
		assertEquals("24小时装车", saved.get("load_start_time").getAsString());
		assertEquals("无烟煤", saved.get("cargo_name").getAsString());
		assertEquals("高栏车", saved.get("truck_model").getAsString());
		// The 9.6米 shown on page 1 is stored without its unit.
		assertEquals("9.6", saved.get("truck_length").getAsString());
		assertEquals("线下支付", saved.get("payment_type").getAsString());
		assertEquals("300", saved.get("oil_card_fee").getAsString());
		assertEquals("0315-8881234", saved.get("receiver_phone").getAsString());
		// then the contract list opens and the wizard closes
		TestSupport.await(() -> "发货成功".equals(toast()));
		Intent list = shadowOf(wizard).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getSerializableExtra("Fragment") instanceof ContractListFragment);
		assertTrue(wizard.isFinishing());
		// where the new contract shows with all its planned cars still to send
		c.pause().stop().destroy();
		CommonActivity contracts = Robolectric.buildActivity(CommonActivity.class, list).setup().get();
		String id = saved.get("contract_id").getAsString();
		// Waits until the list page is shown and holds a row for the new id.
		TestSupport.await(() -> ContractManagerTest.shownPage(contracts) != null
				&& ContractManagerTest.position(ContractManagerTest.rows(ContractManagerTest.shownPage(contracts)), id) >= 0);
		ListView rows = ContractManagerTest.rows(ContractManagerTest.shownPage(contracts));
		View row = rows.getAdapter().getView(ContractManagerTest.position(rows, id), null, rows);
		// 10 planned cars from page 1, 0 sent, and all 10 still waiting.
		assertEquals("10 辆 0 辆 10 辆", text(row, R.id.plane_send_order_tv) + " " + text(row, R.id.finish_send_order_tv) + " "
				+ text(row, R.id.wait_receive_order_tv));
	}

	// ---- job 4: modify a contract ----

	@Test
	public void modifyingAContractOpensTheWizardFilledInAndSendsTheChange() {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		// already_send_orders 3 and plan_orders 12 set the limits that the wizard checks below.
		String stored = "{\"contract_id\":\"HT2001\",\"user_id\":\"10001\",\"contract_status\":\"0\",\"already_send_orders\":\"3\","
				+ "\"cargo_name\":\"焦炭\",\"freight_unit_price\":\"90\",\"plan_orders\":\"12\",\"plan_per_orders\":\"3\","
				+ "\"load_addr_province\":\"山西省\",\"load_addr_city\":\"太原市\",\"load_addr_country\":\"小店区\",\"load_addr_detail\":\"武宿综合物流园\","
				+ "\"unload_addr_province\":\"河北省\",\"unload_addr_city\":\"唐山市\",\"unload_addr_country\":\"曹妃甸区\",\"unload_addr_detail\":\"曹妃甸港\","
				+ "\"load_longitude\":\"112.62\",\"load_latitude\":\"37.75\",\"unload_longitude\":\"118.46\",\"unload_latitude\":\"39.00\","
				+ "\"load_start_date\":\"2030-3-1\",\"load_end_date\":\"2030-3-31\",\"load_start_time\":\"24小时装车\",\"load_end_time\":\"\","
				+ "\"unload_start_time\":\"上午 08:00\",\"unload_end_time\":\"下午 18:00\",\"truck_model\":\"平板车\",\"truck_model_id\":\"1\","
				+ "\"car_type_id\":\"1\",\"truck_length\":\"13\",\"sender\":\"王建国\",\"sender_mobile\":\"13800138000\",\"sender_phone\":\"\","
				+ "\"receiver\":\"李卫东\",\"receiver_mobile\":\"13900139000\",\"receiver_phone\":\"\",\"cargo_unit_price\":\"600\","
				+ "\"loss_rate\":\"2\",\"info_fee\":\"0\",\"unload_fee\":\"10\",\"load_fee\":\"10\",\"payment_type\":\"线上支付\","
				+ "\"oil_card_fee\":\"0\",\"desc\":\"\"}";
		synchronized (server) {
			server.state().list("contracts").add(JsonParser.parseString(stored));
		}
		// as ContractDetailInfoFragment's 修改合同 does with the detail it loaded
		ContractDetailBean detail = JsonUtils.parser("{\"code\":\"0\",\"databody\":" + stored + "}", ContractDetailBean.class);
		detail.databody.contract_id = "HT2001";
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SendGoodsActivity.class)
				.putExtra("send_goods_bean", detail.databody).putExtra("changeContractTitle", "确定要取消修改吗");
		SendGoodsActivity wizard = shown(Robolectric.buildActivity(SendGoodsActivity.class, intent).setup()).get();

		assertEquals("修改合同", text(wizard.getWindow().getDecorView(), R.id.center_title));
		View one = wizard.mViewMap.get(0);
		assertEquals("山西省太原市小店区武宿综合物流园", text(one, R.id.tv_message_sendgoods_zhuangche));
		assertEquals("2030-3-1", text(one, R.id.tv_start_date));
		assertTrue(((CheckBox) one.findViewById(R.id.cb_all_day_load)).isChecked());
		assertEquals("平板车", text(one, R.id.tv_car_type));
		// 2 is below the 3 cars already taken, so next is refused.
		type(one, R.id.tv_message_sendgoods_jihuafache, "2");
		next(one);
		assertEquals("计划发车数不能小于已接单数", toast());
		type(one, R.id.tv_message_sendgoods_jihuafache, "20");
		next(one);
		View two = wizard.mViewMap.get(1);
		assertEquals("焦炭", text(two, R.id.et_cargo_name));
		// payment_type 线上支付 preselects the online radio button.
		assertTrue(((RadioButton) two.findViewById(R.id.driver_evaluate_rg_zaixian)).isChecked());
		type(two, R.id.et_message_sendgoods_yunfei, "130");
		next(two);
		assertEquals("130元/吨", text(preview(wizard), R.id.coal_price_tv));
		preview(wizard).findViewById(R.id.btn_preview_success).performClick();
		assertEquals(wizard.getString(R.string.change_contract_success), text(popup(), R.id.popup_phone_number));
		popup().findViewById(R.id.popup_sure).performClick();

		TestSupport.await(() -> "修改合同成功".equals(toast()));
		JsonObject changed = contract(server, "HT2001");
		assertEquals("130", changed.get("freight_unit_price").getAsString());
		assertEquals("20", changed.get("plan_orders").getAsString());
		assertEquals("线上支付", changed.get("payment_type").getAsString());
		assertEquals("0", changed.get("contract_status").getAsString());
		assertEquals("3", changed.get("already_send_orders").getAsString());
		// order_pending 17 is the 20 planned cars minus the 3 already sent.
		assertEquals("17", changed.get("order_pending").getAsString());
		assertTrue(wizard.isFinishing());
		// After a change no activity is started; the wizard only closes.
		assertEquals(null, shadowOf(wizard).getNextStartedActivity());
	}

	// ---- the pages' rules ----

	@Test
	public void pageOneChecksEachFieldInTurnAndBackAsksFirst() {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		ActivityController<SendGoodsActivity> c = newShipment();
		View one = c.get().mViewMap.get(0);
		// Each press of next shows the toast for the first field still missing, and the pager
		// stays on page 0 until every field passes.
		next(one);
		assertEquals("请输入装车地址", toast());
		answer(c, one.findViewById(R.id.sgll_sendgoods_zhuangche_address), 200, place("山西省", "太原市", "小店区", "武宿", "", ""));
		next(one);
		assertEquals("请输入卸车地址", toast());
		answer(c, one.findViewById(R.id.sgll_sendgoods_xieche_address), 200, place("山西省", "太原市", "小店区", "武宿", "", ""));
		next(one);
		// Identical load and unload places are refused.
		assertEquals("装车地和卸车地不能重复", toast());
		answer(c, one.findViewById(R.id.sgll_sendgoods_xieche_address), 200, place("河北省", "唐山市", "曹妃甸区", "港口", "", ""));
		next(one);
		assertEquals("请输入完整装车日期", toast());
		pickDate(one, R.id.tv_start_date, 0);
		// Both dates set to today pass, because the start is not after the end.
		pickDate(one, R.id.tv_end_date, 0);
		next(one);
		assertEquals("请输入完整装车时间", toast());
		((CheckBox) one.findViewById(R.id.cb_all_day_load)).setChecked(true);
		next(one);
		assertEquals("请输入完整卸车时间", toast());
		((CheckBox) one.findViewById(R.id.cb_all_day_unload)).setChecked(true);
		next(one);
		assertEquals("请输入发货人信息", toast());
		answer(c, one.findViewById(R.id.rl_sender_phone), 202, person("王建国", "13800138000", ""));
		next(one);
		assertEquals("请输入收货人信息", toast());
		answer(c, one.findViewById(R.id.rl_receiver_people), 202, person("李卫东", "13900139000", ""));
		next(one);
		assertEquals("请输入计划发车数", toast());
		// "0" gets its own message, separate from the empty-field one.
		type(one, R.id.tv_message_sendgoods_jihuafache, "0");
		next(one);
		assertEquals("计划发车数不能为0", toast());
		type(one, R.id.tv_message_sendgoods_jihuafache, "5");
		next(one);
		assertEquals("请输入每日发车数", toast());
		type(one, R.id.tv_message_sendgoods_meirifache, "0");
		next(one);
		assertEquals("每日发车数不能为0", toast());
		type(one, R.id.tv_message_sendgoods_meirifache, "6");
		next(one);
		// 6 cars per day against 5 planned is refused; 5, equal to the plan, passes.
		assertEquals("每日发车数不能大于计划发车数", toast());
		assertEquals(0, current(c.get()));
		type(one, R.id.tv_message_sendgoods_meirifache, "5");
		next(one);
		assertEquals(1, current(c.get()));

		// unchecking an all-day box clears its times and greys its label
		((CheckBox) one.findViewById(R.id.cb_all_day_load)).setChecked(false);
		assertEquals("", text(one, R.id.tv_start_time));
		assertEquals(c.get().getResources().getColor(R.color.sendgoods_et_color),
				((TextView) one.findViewById(R.id.tv_loadcolor)).getCurrentTextColor());

		// The back key asks for confirmation, using changeContractTitle's text, instead of closing
		// straight away.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要取消发货吗?", text(popup(), R.id.popup_phone_number));
		popup().findViewById(R.id.popup_sure).performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void pageTwoChecksCargoPricesFeesAndOilCard() {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		ActivityController<SendGoodsActivity> c = newShipment();
		fillPageOne(c);
		next(c.get().mViewMap.get(0));
		View two = c.get().mViewMap.get(1);
		String[][] cases = {
				{ "et_cargo_name", "", "请输入货物类型" }, { "et_cargo_name", "优质动力煤", "货物类型的长度不能超过4位" },
				{ "et_cargo_name", "动力煤", "请输入运费单价" },
				{ "et_message_sendgoods_yunfei", "0", "运费单价不能为0" }, { "et_message_sendgoods_yunfei", "1000", "运费单价不能大于999" },
				{ "et_message_sendgoods_yunfei", "100", "请输入途耗率" },
				{ "et_message_sendgoods_tuhaolv", ".5", "途耗率格式不正确" }, { "et_message_sendgoods_tuhaolv", "0.0", "途耗率不能小于0.1" },
				{ "et_message_sendgoods_tuhaolv", "10.5", "途耗率不能大于10" }, { "et_message_sendgoods_tuhaolv", "3", "请输入货物价格" },
				{ "et_message_sendgoods_huowujiage", "9", "货物价格不能小于10" }, { "et_message_sendgoods_huowujiage", "2001", "货物价格不能大于2000" },
				{ "et_message_sendgoods_huowujiage", "500", null },
				{ "et_message_sendgoods_xinxifei", "1000", "信息费不能大于999" }, { "et_message_sendgoods_xinxifei", "", null },
				{ "et_message_sendgoods_zhuangchefei", "1000", "装车费不能大于999" }, { "et_message_sendgoods_zhuangchefei", "", null },
				{ "et_message_sendgoods_xiechefei", "1000", "卸车费不能大于999" }, { "et_message_sendgoods_xiechefei", "30", null },
				{ "et_sendgoods_count", "20001", "油卡抵扣费用不能大于20000" } };
		((CheckBox) two.findViewById(R.id.ib_card)).setChecked(true);
		// Rows run in order and fields keep their values, so a row can only reach its own toast
		// once the rows before it are valid. Rows with a null toast only set a valid value,
		// without pressing next.
		for (String[] k : cases) {
			// Field names in the table are turned into view ids at run time with getIdentifier.
			type(two, c.get().getResources().getIdentifier(k[0], "id", c.get().getPackageName()), k[1]);
			if (k[2] != null) {
				next(two);
				assertEquals(k[0] + "=" + k[1], k[2], toast());
				assertEquals(1, current(c.get()));
			}
		}
		// 20000 is the largest oil card amount accepted, so the wizard moves to page 2.
		type(two, R.id.et_sendgoods_count, "20000");
		next(two);
		assertEquals(2, current(c.get()));
		// empty fees were taken as 0
		assertEquals("0元/车", text(preview(c.get()), R.id.load_price_tv));
		assertEquals("0元", text(preview(c.get()), R.id.info_price_tv));
	}

	@Test
	public void theDatePickerRefusesPastDatesAndAnEndBeforeTheStart() {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		ActivityController<SendGoodsActivity> c = newShipment();
		View one = c.get().mViewMap.get(0);
		// The end is set one year ahead first, so a start two years ahead lies after it.
		pickDate(one, R.id.tv_end_date, 1);
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertTrue(text(one, R.id.tv_end_date).startsWith(nextYear + "-"));
		pickDate(one, R.id.tv_start_date, 2);
		assertEquals("装车起始日期不能大于结束日期!", toast());
		// The refused start date leaves the field empty.
		assertEquals("", text(one, R.id.tv_start_date));
		// the picker stays open: the same day a year earlier is the end's day, which is accepted
		((NumberPicker) popup().findViewById(R.id.np_date)).setValue(1);
		popup().findViewById(R.id.btn_add).performClick();
		assertEquals(text(one, R.id.tv_end_date), text(one, R.id.tv_start_date));
		pickDate(one, R.id.tv_end_date, 0);
		// An end date in the current year is before the start a year on, so it is refused and the
		// earlier end stays.
		assertEquals("装车结束日期不能小于起始日期!", toast());
		assertTrue(text(one, R.id.tv_end_date).startsWith(nextYear + "-"));
		popup().findViewById(R.id.btn_diss).performClick();

		// the 31st, then April: the day picked becomes April's last
		one.findViewById(R.id.tv_end_date).performClick();
		((NumberPicker) popup().findViewById(R.id.np_date)).setValue(2);
		// Here the hour and minute wheels hold month and day: month 1, day 31, then month 4, which
		// leaves day 30 because April has 30 days.
		scroll((NumberPicker) popup().findViewById(R.id.np_hour), 1);
		scroll((NumberPicker) popup().findViewById(R.id.np_minute), 31);
		scroll((NumberPicker) popup().findViewById(R.id.np_hour), 4);
		popup().findViewById(R.id.btn_add).performClick();
		assertEquals((nextYear + 1) + "-4-30", text(one, R.id.tv_end_date));
		// opened again on that date, the day wheel ends at April's last
		one.findViewById(R.id.tv_end_date).performClick();
		assertEquals(4, ((NumberPicker) popup().findViewById(R.id.np_hour)).getValue());
		assertEquals(30, ((NumberPicker) popup().findViewById(R.id.np_minute)).getValue());
		// The day wheel's maximum follows April, so it is 30.
		assertEquals(30, ((NumberPicker) popup().findViewById(R.id.np_minute)).getMaxValue());
		popup().findViewById(R.id.btn_diss).performClick();
		// 31 December stays in the year picked
		one.findViewById(R.id.tv_end_date).performClick();
		((NumberPicker) popup().findViewById(R.id.np_date)).setValue(2);
		scroll((NumberPicker) popup().findViewById(R.id.np_hour), 12);
		scroll((NumberPicker) popup().findViewById(R.id.np_minute), 31);
		popup().findViewById(R.id.btn_add).performClick();
		assertEquals((nextYear + 1) + "-12-31", text(one, R.id.tv_end_date));
		// February's last day follows the year turned to
		one.findViewById(R.id.tv_end_date).performClick();
		scroll((NumberPicker) popup().findViewById(R.id.np_hour), 2);
		// Year index i stands for year nextYear - 1 + i, so index 0 is the current year. With the
		// month set to 2, the day wheel's maximum must follow each year: 29 for a leap year, 28
		// otherwise.
		for (int i = 0; i <= 4; i++) {
			scroll((NumberPicker) popup().findViewById(R.id.np_date), i);
			int year = nextYear - 1 + i;
			assertEquals(year + "", new GregorianCalendar().isLeapYear(year) ? 29 : 28,
					((NumberPicker) popup().findViewById(R.id.np_minute)).getMaxValue());
		}
		popup().findViewById(R.id.btn_diss).performClick();

		// a day before today, where this year still has one
		Calendar today = Calendar.getInstance();
		// On 1 January there is no earlier day in this year, so the block is skipped.
		if (today.get(Calendar.DAY_OF_YEAR) > 1) {
			for (int field : new int[] { R.id.tv_start_date, R.id.tv_end_date }) {
				String before = text(one, field);
				one.findViewById(field).performClick();
				((NumberPicker) popup().findViewById(R.id.np_date)).setValue(0);
				scroll((NumberPicker) popup().findViewById(R.id.np_hour), today.get(Calendar.MONTH) + 1);
				// Picks yesterday within this month; on the 1st the month wheel moves back one
				// instead. Calendar.MONTH is zero-based, so on 1 March it holds 2, which is
				// February.
				if (today.get(Calendar.DAY_OF_MONTH) > 1) {
					scroll((NumberPicker) popup().findViewById(R.id.np_minute), today.get(Calendar.DAY_OF_MONTH) - 1);
				} else {
					scroll((NumberPicker) popup().findViewById(R.id.np_hour), today.get(Calendar.MONTH));
				}
				popup().findViewById(R.id.btn_add).performClick();
				assertEquals(field == R.id.tv_start_date ? "装车起始日期不能小于当前日期!" : "装车结束日期不能小于当前日期!", toast());
				// A refused date leaves the field as it was.
				assertEquals(before, text(one, field));
				popup().findViewById(R.id.btn_diss).performClick();
			}
		}
	}

}
