package com.dorvozo.freight.logistics.commomaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressBean;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.map.MapActivity;
import com.dorvozo.freight.logistics.map.SearchableMapActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressListFragmentTest {

	/** Logs the seeded user in, starts MainActivity and taps a 首页 button; the CommonActivity it starts. */
	static ActivityController<CommonActivity> openFromHome(StubServer server, int button) {
		TestSupport.login(server);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// As a user waits for the home screen: its own calls (weather, ads) are answered first, and
		// an error popup they leave (where those calls fail) is closed.
		TestSupport.await(() -> SpUtil.getString("weather", null) != null && SpUtil.getString("homepagerBean", null) != null
				|| PopupWindowUtils.popupView != null && PopupWindowUtils.popupView.isShowing());
		long settled = System.currentTimeMillis() + 500;
		TestSupport.await(() -> System.currentTimeMillis() > settled);
		if (PopupWindowUtils.popupView != null && PopupWindowUtils.popupView.isShowing()) {
			popup().findViewById(R.id.popup_cancel_one).performClick();
		}
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommonActivity.class, intent).setup();
	}

	static ListAdapter rows(CommonActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_view)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int count(CommonActivity activity) {
		ListAdapter adapter = rows(activity);
		return adapter == null ? 0 : adapter.getCount();
	}

	static String text(CommonActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(CommonActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void tap(CommonActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static View popup() {
		return PopupWindowUtils.popupView.getContentView();
	}

	/** Answers SearchableMapActivity's result as it does when opened with jumpType "location". */
	static void choosePlace(ActivityController<CommonActivity> controller, String province, String city,
			String district, String detail, String lon, String lat) {
		CommonActivity activity = controller.get();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchableMapActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("location", request.getStringExtra("jumpType"));
		controller.pause();
		DetailAddressFragment.isShow = true; // SearchableMapActivity sets it before answering
		shadowOf(activity).receiveResult(request, 200, new Intent().putExtra("latitude", lat)
				.putExtra("longitude", lon).putExtra("province_location", province).putExtra("city_location", city)
				.putExtra("country_location", district).putExtra("detailedAddress", detail));
		controller.resume();
	}

	static JsonObject stored(StubServer server, String name) {
		synchronized (server) {
			for (com.google.gson.JsonElement e : server.state().list("addresses")) {
				if (name.equals(e.getAsJsonObject().get("addr_name").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	@Test
	public void theListShowsTheUsersAddressesNewestFirstAndPullUpLoadsTheNextPage() {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = openFromHome(server, R.id.btn_commom_address_manager);
		CommonActivity activity = controller.get();
		TestSupport.await(() -> count(activity) == 10);
		assertEquals("常用地址", text(activity, R.id.center_title));
		assertEquals("吕梁中转站", ((AddressBean) rows(activity).getItem(0)).addr_name);
		AddressListFragment list = (AddressListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
		list.onPullUpToRefresh(null);
		TestSupport.await(() -> count(activity) == 11);
		assertEquals("晋煤公司总部", ((AddressBean) rows(activity).getItem(10)).addr_name);
		list.onPullUpToRefresh(null);
		TestSupport.await(() -> "没有最新数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, count(activity));
	}

	@Test
	public void withNoAddressesTheEmptyViewShows() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			server.state().data.add("addresses", new JsonArray());
		}
		CommonActivity activity = openFromHome(server, R.id.btn_commom_address_manager).get();
		TestSupport.await(() -> activity.findViewById(R.id.pull_scroll).isShown());
		assertEquals("您还没有添加常用地址信息\n赶快去添加吧", text(activity, R.id.show_tv));
		assertFalse(activity.findViewById(R.id.ptr_view).isShown());
	}

	@Test
	public void addingAnAddressSavesItAndTheListShowsIt() {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = openFromHome(server, R.id.btn_commom_address_manager);
		CommonActivity activity = controller.get();
		TestSupport.await(() -> count(activity) == 10);
		tap(activity, R.id.right_text); // 添加
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) != null);
		assertEquals("完成", text(activity, R.id.right_text));
		type(activity, R.id.cet_address_name, "榆林煤场");
		tap(activity, R.id.rl_address_select);
		choosePlace(controller, "陕西省", "榆林市", "榆阳区", "榆阳区麻黄梁工业园", "109.7340", "38.2850");
		assertEquals("陕西省 榆林市 榆阳区", text(activity, R.id.cet_city_name));
		tap(activity, R.id.rl_address_type);
		((NumberPicker) popup().findViewById(R.id.np_address_type)).setValue(2);
		popup().findViewById(R.id.btn_popwindow_queding).performClick();
		assertEquals("煤矿", text(activity, R.id.tv_address_type));
		tap(activity, R.id.right_text); // 完成
		assertEquals("确定添加常用地址", ((TextView) popup().findViewById(R.id.popup_phone_number)).getText().toString());
		popup().findViewById(R.id.popup_sure).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) == null && count(activity) == 10
				&& "榆林煤场".equals(((AddressBean) rows(activity).getItem(0)).addr_name));
		assertEquals("添加常用地址成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = stored(server, "榆林煤场");
		assertEquals("10001", saved.get("user_id").getAsString());
		assertEquals("榆阳区麻黄梁工业园", saved.get("addr_detail").getAsString());
		assertEquals("3", saved.get("addr_type").getAsString());
		assertEquals("109.7340", saved.get("addr_longitude").getAsString());
	}

	@Test
	public void theAddFormChecksNameLengthPlaceDetailAndTypeInTurn() {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = openFromHome(server, R.id.btn_commom_address_manager);
		CommonActivity activity = controller.get();
		TestSupport.await(() -> count(activity) == 10);
		tap(activity, R.id.right_text);
		TestSupport.await(() -> activity.findViewById(R.id.cet_address_name) != null);
		String[][] steps = {
				{ "", "请输入地址名称" },
				{ "一二三四五六七八九十一", "地址名称的长度不能超过10位" },
				{ "一二三四五六七八九十", "请选择常用地址位置" },
		};
		for (String[] step : steps) {
			type(activity, R.id.cet_address_name, step[0]);
			tap(activity, R.id.right_text);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		tap(activity, R.id.rl_address_select);
		choosePlace(controller, "山西省", "晋中市", "榆次区", "", "112.7500", "37.6900");
		tap(activity, R.id.right_text);
		assertEquals("请输入1-60位详细地址", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.cet_detil_address, "经纬路18号");
		tap(activity, R.id.right_text);
		assertEquals("请选择地址类型", ShadowToast.getTextOfLatestToast());
		assertNull(stored(server, "一二三四五六七八九十"));
	}
}
