/*
 * Robolectric tests of SearchableMapActivity: finding a place by keyword and returning it to the
 * SendGoodsActivity wizard, the province, city and district picker, pull-to-refresh of the saved
 * common addresses, and reopening on an address that lacks a city. Shared helpers for showing
 * activities, reading and typing text, scrolling pickers, reaching the popup and passing results
 * back come from SendGoodsActivityTest. start builds the map from an intent, either one the wizard
 * really started or one made by fromWizard with the same extras.
 */
package com.dorvozo.freight.logistics.map;

import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.popup;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.returnTo;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.scroll;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.shown;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.sleepPastFastClick;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.text;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.sendgoods.SendGoodsActivity;
import com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchableMapActivityTest {

	@Before
	public void noPopupLeftOpen() {
		// Clears any popup a previous test left, since the popup view is held in a static field.
		PopupWindowUtils.clearPopupWindow();
	}

	static SearchableMapActivity start(Intent intent) {
		// Builds and sets up the activity, passes its controller through
		// SendGoodsActivityTest.shown, and returns the activity.
		return shown(Robolectric.buildActivity(SearchableMapActivity.class, intent).setup()).get();
	}

	static String onMap(SearchableMapActivity map, int id) {
		// Reads through the decor view because the shared text helper takes a View, not an
		// activity.
		return text(map.getWindow().getDecorView(), id);
	}

	/** The extras page 1 of the wizard sends for a load address. */
	static Intent fromWizard(String province, String city, String detail) {
		// jumpType is always "load" and the coordinates are empty strings; only the province, city
		// and detail vary between tests.
		return new Intent(RuntimeEnvironment.getApplication(), SearchableMapActivity.class).putExtra("jumpType", "load")
				.putExtra("latitude", "").putExtra("longitude", "").putExtra("province_location", province)
				.putExtra("city_location", city).putExtra("detailedAddress", detail);
	}

	/** The details of the common-address rows on screen, top down. */
	static List<String> rowsShown(SearchableMapActivity map) {
		ListView list = ((PullToRefreshListView) map.findViewById(R.id.mlv_map_usually)).getRefreshableView();
		List<String> shown = new ArrayList<String>();
		// Only attached child rows are visited, and any child without a visible tv_detail is
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View detail = list.getChildAt(i).findViewById(R.id.tv_detail);
			if (detail != null && detail.isShown()) {
				shown.add(((TextView) detail).getText().toString());
			}
		}
		return shown;
	}

	@Test
	public void aPlaceFoundByKeywordReturnsToTheWizardWithItsRegionAndCoordinates() {
		TestSupport.login(TestSupport.server());
		ActivityController<SendGoodsActivity> wizard = SendGoodsActivityTest.newShipment();
		View one = wizard.get().mViewMap.get(0);
		sleepPastFastClick();
		one.findViewById(R.id.sgll_sendgoods_zhuangche_address).performClick();
		// The wizard's tap is only recorded, so the recorded intent is started by hand to open the
		// map.
		Intent started = shadowOf(wizard.get()).getNextStartedActivity();
		assertEquals(SearchableMapActivity.class.getName(), started.getComponent().getClassName());
		SearchableMapActivity map = start(started);
		// the map opens where the phone was last located and names the place under its centre
		TestSupport.await(() -> "海淀区".equals(onMap(map, R.id.center_title)));

		type(map.getWindow().getDecorView(), R.id.et_search_city, "北京航空航天大学");
		map.findViewById(R.id.iv_location_city).performClick();
		TestSupport.await(() -> "学院路37号".equals(onMap(map, R.id.tv_desc_markers)));
		// The marker shows province, city and district separated by spaces.
		assertEquals("北京市 北京市 海淀区", onMap(map, R.id.tv_city_marker));
		map.findViewById(R.id.right_text).performClick();

		assertTrue(map.isFinishing());
		Intent result = shadowOf(map).getResultIntent();
		// The coordinates come back as string extras in the result intent.
		assertEquals("39.981514", result.getStringExtra("latitude"));
		assertEquals("116.347698", result.getStringExtra("longitude"));
		// returnTo gives the map's result code and intent to the wizard as the answer to the
		// intent it started.
		returnTo(wizard, started, shadowOf(map).getResultCode(), result);
		// The wizard joins province, city, district and place name with no separators, and keeps
		// the latitude in its bean.
		assertEquals("北京市北京市海淀区北京航空航天大学", text(one, R.id.tv_message_sendgoods_zhuangche));
		assertEquals("39.981514", wizard.get().sendGoodsBean.load_latitude);
	}

	@Test
	public void theProvinceCityDistrictPickerSearchesTheDistrictShown() {
		TestSupport.login(TestSupport.server());
		SearchableMapActivity map = start(fromWizard("", "", ""));
		map.findViewById(R.id.center_title).performClick();
		NumberPicker province = (NumberPicker) popup().findViewById(R.id.np_address_province);
		NumberPicker city = (NumberPicker) popup().findViewById(R.id.np_address_city);
		NumberPicker district = (NumberPicker) popup().findViewById(R.id.np_address_district);
		// Waits for the province list to load; a maximum value of 33 means 34 entries.
		TestSupport.await(() -> province.getDisplayedValues() != null && province.getMaxValue() == 33);
		assertEquals("澳门特别行政区", province.getDisplayedValues()[33]);

		scroll(province, Arrays.asList(province.getDisplayedValues()).indexOf("广东省"));
		scroll(city, 5);
		// Switching the province after moving the city column to index 5 must make the city column
		// follow the new province instead of keeping index 5.
		scroll(province, Arrays.asList(province.getDisplayedValues()).indexOf("浙江省"));
		assertEquals("杭州市", city.getDisplayedValues()[city.getValue()]);
		scroll(district, Arrays.asList(district.getDisplayedValues()).indexOf("西湖区"));
		TestSupport.await(() -> "西湖区".equals(onMap(map, R.id.center_title)));
		assertEquals("浙江省 杭州市 西湖区", onMap(map, R.id.tv_city_marker));
		popup().findViewById(R.id.rl_linkage).performClick();
		// Tapping rl_linkage closes the picker popup.
		assertTrue(!PopupWindowUtils.popupView.isShowing());
	}

	@Test
	public void aPullOnTheCommonAddressesShowsTheListTheServerNowHoldsAndATapPicksFromIt() {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		SearchableMapActivity map = start(fromWizard("", "", ""));
		map.findViewById(R.id.btn_common_location).performClick();
		// The first common-address row appears after the list answers.
		TestSupport.await(() -> !rowsShown(map).isEmpty() && "城北物流园区".equals(rowsShown(map).get(0)));

		// meanwhile an address is saved on another phone; a pull shows it first
		synchronized (server) {
			// The new address is added while holding the server's monitor, the same lock every
			// read of server state here takes.
			server.state().list("addresses").add(JsonParser.parseString("{\"addr_id\":\"98\",\"user_id\":\"10001\","
					+ "\"addr_name\":\"榆次仓库\",\"addr_province\":\"山西省\",\"addr_city\":\"晋中市\",\"addr_county\":\"榆次区\","
					+ "\"addr_detail\":\"经纬路18号\",\"addr_type\":\"2\",\"addr_longitude\":\"112.7500\",\"addr_latitude\":\"37.6900\"}"));
		}
		PullToRefreshListView pull = (PullToRefreshListView) map.findViewById(R.id.mlv_map_usually);
		ListView list = pull.getRefreshableView();
		AdapterView.OnItemClickListener before = list.getOnItemClickListener();
		map.onPullDownToRefresh(pull);
		// Each answer installs a new item-click listener, so a changed listener marks the
		// refreshed list.
		TestSupport.await(() -> list.getOnItemClickListener() != before); // each answer sets its own
		assertEquals("经纬路18号", rowsShown(map).get(0));
		// ListView positions count header views, so getHeaderViewsCount() is the first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("经纬路18号", onMap(map, R.id.et_search_city));
		// For a common address the marker puts a space after the province only, unlike the
		// space-separated search result.
		assertEquals("山西省 晋中市榆次区", onMap(map, R.id.tv_city_marker));
	}

	@Test
	public void reopenedOnAnAddressWithoutACityTheMapFindsThatAddress() {
		TestSupport.login(TestSupport.server());
		// Only the province and detail are given; the map must still find the address and name its
		// district.
		SearchableMapActivity map = start(fromWizard("北京市", "", "学院路37号"));
		TestSupport.await(() -> "学院路37号".equals(onMap(map, R.id.tv_desc_markers)));
		assertEquals("海淀区", onMap(map, R.id.center_title));
	}
}
