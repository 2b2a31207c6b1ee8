/*
 * Tests the home page: the located city and its weather, the ad carousel with its dots, and the
 * buttons that open screens or the login. The location comes from the amap.* system properties.
 * main() records every controller so that @After can destroy each screen, clear those properties
 * and clear the shared popup. Tests that stop the stub server call TestSupport.server() again in
 * finally.
 */
package com.dorvozo.freight.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.commomaddress.AddressListFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.commoncontact.ContactListFragment;
import com.dorvozo.freight.logistics.contractmanager.ContractListFragment;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.main.home.UploadAddressFragment;
import com.dorvozo.freight.logistics.mycar.MyCarFragment;
import com.dorvozo.freight.logistics.platformcar.PlatformCarsFragment;
import com.dorvozo.freight.logistics.sendgoods.SendGoodsActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** Starts the main screen as the splash does; @After closes it as a user leaving does. */
	MainActivity main() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		return controller.get();
	}

	/** As in a fresh process: no popup left over from an earlier test's screens. */
	@Before
	public void freshPopup() {
		// Nulled before each test, so popupMessage and popup only see popups raised by this test's
		// own screens.
		PopupWindowUtils.popupView = null;
	}

	@After
	public void leave() {
		for (ActivityController<MainActivity> controller : started) {
			controller.pause().stop().destroy();
		}
		PopupWindowUtils.clearPopupWindow();
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lon");
		System.clearProperty("amap.province");
		System.clearProperty("amap.city");
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The ad picture the carousel shows now. */
	private static ImageView currentAd(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page carries its position as an Integer tag. The child whose tag equals the
			// current item is the one showing, and null comes back while none matches, for example
			// before the ads load.
			if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theLocatedCityAndItsWeatherShowAndTheWordStaysForTheNextStart() {
		StubServer server = TestSupport.server();
		System.setProperty("amap.lat", "37.87");
		System.setProperty("amap.lon", "112.55");
		System.setProperty("amap.province", "山西省");
		System.setProperty("amap.city", "太原市");
		MainActivity main = main();
		// The weather word for the located city, with the city itself as the title.
		TestSupport.await(() -> "多云".equals(text(main, R.id.tv_weather)));
		assertEquals("太原市", text(main, R.id.tv_title));

		// With the server stopped, a second start still shows the word saved by the first start,
		// while its request fails with a popup.
		server.stop();
		try {
			MainActivity offline = main();
			TestSupport.await(() -> "网络异常".equals(TestSupport.popupMessage()));
			assertEquals("多云", text(offline, R.id.tv_weather));
		} finally {
			TestSupport.server();
		}
	}

	@Test
	public void aCityWithoutWeatherShowsTheServersError() {
		TestSupport.server();
		// A city saved from an earlier start is used for the weather request. The server has no
		// weather for it, so its error message shows and the label keeps 天气.
		SpUtil.putString("city_location", "三沙市");
		MainActivity main = main();
		TestSupport.await(() -> "暂无三沙市的天气".equals(TestSupport.popupMessage()));
		assertEquals("天气", text(main, R.id.tv_weather));
	}

	@Test
	public void adsShowTheirPicturesWithDotsThatFollowAndAnAdOpensItsPage() throws Exception {
		StubServer server = TestSupport.server();
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_dot);
		// Two ads give two dots. The wait lasts until the current picture is decoded into a
		// bitmap.
		TestSupport.await(() -> dots.getChildCount() == 2 && currentAd(pager) != null
				&& currentAd(pager).getDrawable() instanceof BitmapDrawable);
		int first = pager.getCurrentItem();
		// The dot index is the position modulo 2, so the pager may start on any item. For example,
		// item 4 lights dot 0 and item 5 lights dot 1.
		assertTrue(dots.getChildAt(first % 2).isEnabled());
		assertFalse(dots.getChildAt((first + 1) % 2).isEnabled());
		pager.setCurrentItem(first + 1);
		assertTrue(dots.getChildAt((first + 1) % 2).isEnabled());
		assertFalse(dots.getChildAt(first % 2).isEnabled());

		pager.setCurrentItem(first);
		// After moving back, this waits again for a child whose tag matches the current item.
		TestSupport.await(() -> currentAd(pager) != null);
		TestSupport.tap(currentAd(pager));
		WebActivity web = (WebActivity) TestSupport.next(main);
		// The ad opens WebActivity on its page under the stub server's port, with its title.
		// uploadedFile checks that the url names a file the server holds.
		String url = "http://127.0.0.1:" + server.port() + "/files/ad1page/coal_line.html";
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
		assertEquals("晋煤外运专线 运力充足", ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertNotNull(server.uploadedFile(url));
	}

	@Test
	public void noAdsShowTheDefaultPicture() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			// Replaces the seeded ads with an empty list.
			server.state().data.add("ads", new JsonArray());
		}
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// homepagerBean is saved once the home data has arrived. After that, one default picture
		// and one dot show.
		TestSupport.await(() -> SpUtil.getString("homepagerBean", null) != null);
		TestSupport.await(() -> currentAd(pager) != null);
		assertEquals(R.drawable.default_pic, shadowOf(currentAd(pager).getDrawable()).getCreatedFromResId());
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.ll_dot)).getChildCount());
	}

	@Test
	public void eachButtonOpensItsScreenTheGuardedOnesLoginWhileLoggedOutAndTheServiceNumberDials() {
		StubServer server = TestSupport.server();
		MainActivity main = main();
		ShadowActivity shadow = shadowOf(main);
		int[] guarded = { R.id.btn_contact_manager, R.id.btn_commom_address_manager, R.id.btn_driver_car,
				R.id.btn_recommended_prize, R.id.btn_send_good, R.id.btn_waybill };
		// getNextStartedActivity takes each recorded intent off in turn, so each tap is checked
		// against its own intent.
		for (int id : guarded) {
			TestSupport.tap(main.findViewById(id));
			Intent login = shadow.getNextStartedActivity();
			assertEquals(LoginRegistActivity.class.getName(), login.getComponent().getClassName());
			assertTrue(login.getSerializableExtra("Fragment") instanceof LoginFragment);
		}
		// Finding a car is not guarded and opens its screen while logged out.
		TestSupport.tap(main.findViewById(R.id.btn_find_car));
		assertTrue(shadow.getNextStartedActivity().getSerializableExtra("Fragment") instanceof PlatformCarsFragment);

		TestSupport.login(server);
		Object[][] screens = { { R.id.btn_contact_manager, ContactListFragment.class },
				{ R.id.btn_commom_address_manager, AddressListFragment.class }, { R.id.btn_driver_car, MyCarFragment.class },
				{ R.id.btn_recommended_prize, UploadAddressFragment.class }, { R.id.btn_waybill, ContractListFragment.class },
				{ R.id.btn_find_car, PlatformCarsFragment.class } };
		// Once logged in, each button opens CommonActivity carrying its own fragment class.
		for (Object[] screen : screens) {
			TestSupport.tap(main.findViewById((Integer) screen[0]));
			Intent intent = shadow.getNextStartedActivity();
			assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(screen[1], intent.getSerializableExtra("Fragment").getClass());
		}
		TestSupport.tap(main.findViewById(R.id.btn_send_good));
		// Sending goods opens its own activity and passes the title for the cancel prompt.
		Intent send = shadow.getNextStartedActivity();
		assertEquals(SendGoodsActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("确定要取消发货吗?", send.getStringExtra("changeContractTitle"));

		TestSupport.tap(main.findViewById(R.id.iv_service_tel));
		TextView number = (TextView) TestSupport.popup().findViewById(R.id.tv_mobilephone_one);
		assertEquals("400-555-0100", number.getText().toString());
		TestSupport.tap(number);
		Intent dial = shadow.getNextStartedActivity();
		// ACTION_DIAL only fills in the dialler with the tel: uri and places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-555-0100", dial.getDataString());
	}
}
