/*
 * Covers adding, validating, viewing, editing and restoring a common address in the detail form.
 * The form is opened from the list's title button or from a tapped row. Helpers type into and tap
 * views, fake the map screen's result, look up a stored address in the stub's state, and open the
 * list and wait for its first ten rows. Each test fills the form and answers its popups, then
 * checks the toasts, the list and the saved JSON fields.
 */
package com.dorvozo.freight.logistics.commomaddress;

import static com.dorvozo.freight.TestSupport.popup;
import static com.dorvozo.freight.logistics.commomaddress.AddressListFragmentTest.count;
import static com.dorvozo.freight.logistics.commomaddress.AddressListFragmentTest.name;
import static com.dorvozo.freight.logistics.commomaddress.AddressListFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.map.SearchableMapActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailAddressFragmentTest {

	static void type(CommonActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the click listener at once; unlike the tap in ContractManagerTest, these
	 * taps do not wait between clicks.
	 */
	static void tap(CommonActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Answers SearchableMapActivity's result as it does when opened with jumpType "location". */
	static void choosePlace(ActivityController<CommonActivity> controller, String province, String city,
			String district, String detail, String lon, String lat) {
		CommonActivity activity = controller.get();
		// The form must already have started the map screen; reading its Intent here also takes it
		// off the shadow's queue of started activities.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchableMapActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("location", request.getStringExtra("jumpType"));
		// Pausing and resuming around receiveResult mimics leaving for the map and coming back, so
		// the result arrives as it would on a real return.
		controller.pause();
		DetailAddressFragment.isShow = true; // SearchableMapActivity sets it before it answers
		// The tests go on to check that the place from these extras shows in the form's fields and
		// is saved with the address.
		shadowOf(activity).receiveResult(request, 200, new Intent().putExtra("latitude", lat)
				.putExtra("longitude", lon).putExtra("province_location", province).putExtra("city_location", city)
				.putExtra("country_location", district).putExtra("detailedAddress", detail));
		controller.resume();
	}

	/**
	 * Scans the stub's addresses under its lock and returns the first whose field equals value, or
	 * null if none does. Each stored element needs that field, since getAsString is called on it.
	 */
	static JsonObject stored(StubServer server, String field, String value) {
		synchronized (server) {
			for (JsonElement e : server.state().list("addresses")) {
				if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * The stub holds eleven addresses, so a count of ten means the first page has loaded.
	 */
	static ActivityController<CommonActivity> addressList(StubServer server) {
		ActivityController<CommonActivity> controller = TestSupport.openFromHome(server, R.id.btn_commom_address_manager);
		TestSupport.await(() -> count(controller.get()) == 10);
		return controller;
	}

	@Test
	public void addingAnAddressSavesItAndTheListShowsIt() {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = addressList(server);
		CommonActivity activity = controller.get();
		tap(activity, R.id.right_text); // 添加
		// The name field exists only once the detail form has replaced the list.
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) != null);
		assertEquals("完成", text(activity, R.id.right_text));
		type(activity, R.id.cet_address_name, "榆林煤场");
		tap(activity, R.id.rl_address_select);
		// Arguments go longitude then latitude, the reverse of the order the extras are put into
		// the Intent.
		choosePlace(controller, "陕西省", "榆林市", "榆阳区", "麻黄梁工业园", "109.7340", "38.2850");
		// The form joins province, city and district with single spaces.
		assertEquals("陕西省 榆林市 榆阳区", text(activity, R.id.cet_city_name));
		tap(activity, R.id.rl_address_type);
		((NumberPicker) popup().findViewById(R.id.np_address_type)).setValue(2);
		// Picker value 2 shows as 煤矿 and is stored as addr_type 3, as the later assertions check.
		popup().findViewById(R.id.btn_popwindow_queding).performClick();
		assertEquals("煤矿", text(activity, R.id.tv_address_type));
		tap(activity, R.id.right_text); // 完成
		// Tapping 完成 on a valid form asks for confirmation in a popup before anything is sent.
		assertEquals("确定添加常用地址", ((TextView) popup().findViewById(R.id.popup_phone_number)).getText().toString());
		popup().findViewById(R.id.popup_sure).performClick();
		// Waits until the form is gone and the list has reloaded. The first page still has ten
		// rows, with the new address first.
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) == null && count(activity) == 10
				&& "榆林煤场".equals(name(activity, 0)));
		assertEquals("添加常用地址成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = stored(server, "addr_name", "榆林煤场");
		// The form never enters user_id, yet the saved record carries 10001.
		assertEquals("10001", saved.get("user_id").getAsString());
		assertEquals("麻黄梁工业园", saved.get("addr_detail").getAsString());
		assertEquals("3", saved.get("addr_type").getAsString());
		assertEquals("109.7340", saved.get("addr_longitude").getAsString());
	}

	@Test
	public void theAddFormChecksNameLengthPlaceDetailAndTypeInTurn() {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = addressList(server);
		CommonActivity activity = controller.get();
		tap(activity, R.id.right_text);
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) != null);
		// Each step types a name and taps 完成, and the toast names the first rule the form breaks.
		// Eleven characters break the ten-character limit, while ten pass on to the place check.
		String[][] names = {
				{ "", "请输入地址名称" },
				{ "一二三四五六七八九十一", "地址名称的长度不能超过10位" },
				{ "一二三四五六七八九十", "请选择常用地址位置" },
		};
		for (String[] step : names) {
			type(activity, R.id.cet_address_name, step[0]);
			tap(activity, R.id.right_text);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		tap(activity, R.id.rl_address_select);
		// An empty detail leaves the detailed-address field blank, which brings up the 1-60
		// character rule next.
		choosePlace(controller, "山西省", "晋中市", "榆次区", "", "112.7500", "37.6900");
		tap(activity, R.id.right_text);
		assertEquals("请输入1-60位详细地址", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.cet_detil_address, "经纬路18号");
		tap(activity, R.id.right_text);
		assertEquals("请选择地址类型", ShadowToast.getTextOfLatestToast());
		// No save went out, so the stub holds no address with the ten-character name.
		assertNull(stored(server, "addr_name", "一二三四五六七八九十"));
	}

	@Test
	public void aTappedAddressShowsReadOnlyOpensTheMapAndSavesEditsUnderItsIdWhileBackRestoresIt() throws Exception {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = addressList(server);
		CommonActivity activity = controller.get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_view)).getRefreshableView();
		// performItemClick positions include header views, so the first address is at
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0); // 吕梁中转站, addr_id 11
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) != null);
		assertEquals("修改", text(activity, R.id.right_text));
		assertEquals("吕梁中转站", text(activity, R.id.cet_address_name));
		// In view mode the name field is disabled until 修改 switches the form to editing.
		assertFalse(activity.findViewById(R.id.cet_address_name).isEnabled());
		assertEquals("山西省 吕梁市 离石区", text(activity, R.id.cet_city_name));
		assertEquals("其他", text(activity, R.id.tv_address_type));

		tap(activity, R.id.rl_address_select);
		// In view mode the place row opens the map to show the place instead of picking a new one.
		// The expected strings are its title and the address with its coordinates.
		assertEquals(Arrays.asList("地址详情", "山西省吕梁市离石区\n城北物流园区@37.52,111.14"), TestSupport.openMap(activity));

		tap(activity, R.id.right_text); // 修改
		assertEquals("完成", text(activity, R.id.right_text));
		type(activity, R.id.cet_address_name, "吕梁北站");
		tap(activity, R.id.rl_address_select);
		choosePlace(controller, "山西省", "吕梁市", "交城县", "夏家营镇", "112.1500", "37.5500");
		tap(activity, R.id.left_back); // Back while editing: the saved values again, in view mode
		// Back drops the name and place chosen above and puts the stored values back.
		assertEquals("修改", text(activity, R.id.right_text));
		assertEquals("吕梁中转站", text(activity, R.id.cet_address_name));
		assertEquals("山西省 吕梁市 离石区", text(activity, R.id.cet_city_name));
		assertEquals("城北物流园区", text(activity, R.id.cet_detil_address));

		// This second edit keeps the place, so only the name and the detail change.
		tap(activity, R.id.right_text); // 修改
		type(activity, R.id.cet_address_name, "吕梁北站");
		type(activity, R.id.cet_detil_address, "城北物流园区6号库");
		tap(activity, R.id.right_text); // 完成
		// The label turning back to 修改 marks that the save was answered.
		TestSupport.await(() -> "修改".equals(text(activity, R.id.right_text)));
		assertEquals("修改常用地址成功", ShadowToast.getTextOfLatestToast());
		// Found by addr_id 11, the same record was updated in place. The count stays at 11, so an
		// edit adds no copy.
		JsonObject saved = stored(server, "addr_id", "11");
		assertEquals("吕梁北站", saved.get("addr_name").getAsString());
		assertEquals("城北物流园区6号库", saved.get("addr_detail").getAsString());
		synchronized (server) {
			assertEquals(11, server.state().list("addresses").size());
		}
		// Back in view mode leaves the form for the list, which reloads with the renamed address
		// first.
		tap(activity, R.id.left_back);
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) == null && count(activity) == 10
				&& "吕梁北站".equals(name(activity, 0)));
		assertTrue(activity.findViewById(R.id.ptr_view).isShown());
	}
}
