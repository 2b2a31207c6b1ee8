/*
 * Checks what the main screen takes in when it starts. The config comes from the server, or from
 * the copy bundled in assets when the server is down, with 不限 put before the first car_require
 * entry's dicts. The tests also check that the message tab leads to the login while logged out,
 * that the last located city survives a closed screen, and that a push notification lights a red
 * dot that stays after a restart.
 */
package com.dorvozo.freight.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.bean.ConfigBean;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reads the config held by BaseActivity's static getter, so it gives whatever the latest main
	 * screen loaded.
	 */
	private static String[] firstCarRequire() {
		ConfigBean.CarRequire first = BaseActivity.getConfigBean().databody.car_require.get(0);
		return first.dicts;
	}

	@Test
	public void configFromTheServerReachesMainWithNoLimitFirst() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			JsonObject config = server.state().data.getAsJsonObject("config");
			JsonArray dicts = config.getAsJsonArray("car_require").get(0).getAsJsonObject().getAsJsonArray("dicts");
			// Empties the first entry's dicts and puts in two values, so the expected list is
			// exactly 不限, 11, 12.5.
			while (dicts.size() > 0) {
				dicts.remove(0);
			}
			dicts.add("11");
			dicts.add("12.5");
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.await(() -> Arrays.equals(new String[] { "不限", "11", "12.5" }, firstCarRequire()));
	}

	@Test
	public void withTheServerDownTheBundledConfigIsUsed() {
		TestSupport.server().stop();
		try {
			ConfigBean bundled = com.dorvozo.freight.logistics.utils.JsonUtils.parser(com.dorvozo.freight.utils.ResUtil
					.getFromAssets(RuntimeEnvironment.getApplication(), "config"), ConfigBean.class);
			String[] dicts = bundled.databody.car_require.get(0).dicts;
			// Prepends 不限 to the bundled dicts: a bundled {a, b} expects {不限, a, b}.
			String[] expected = new String[dicts.length + 1];
			expected[0] = "不限";
			System.arraycopy(dicts, 0, expected, 1, dicts.length);
			Robolectric.buildActivity(MainActivity.class).setup();
			TestSupport.await(() -> Arrays.equals(expected, firstCarRequire()));
		} finally {
			// Restarts the server even when the assertions fail.
			TestSupport.server();
		}
	}

	@Test
	public void theMessageTabOpensLoginWhileLoggedOut() throws Exception {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ib_xiaoxi).performClick();
		LoginRegistActivity login = (LoginRegistActivity) TestSupport.next(main);
		TestSupport.await(() -> login.findViewById(R.id.user_name_edit) != null);
	}

	private static void deviceAt(String lat, String lon, String province, String city) {
		System.setProperty("amap.lat", lat);
		System.setProperty("amap.lon", lon);
		System.setProperty("amap.province", province);
		System.setProperty("amap.city", city);
	}

	@Test
	public void aClosedMainScreenNoLongerFollowsTheDevice() {
		TestSupport.server();
		try {
			deviceAt("37.87", "112.55", "山西省", "太原市");
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			// Waits until the located city has been saved.
			TestSupport.await(() -> "太原市".equals(SpUtil.getString("city_location", null)));
			// The device moves only after the screen is destroyed. Running 61 seconds of looper
			// time gives any pending location update the chance to fire.
			controller.pause().stop().destroy();
			deviceAt("39.90", "116.40", "北京市", "北京市"); // the device moves on after the app is closed
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
			// Without a latitude the new start gets no fix, so its title can only come from the
			// saved city.
			System.clearProperty("amap.lat"); // and has no signal when the app starts again
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestSupport.await(() -> again.findViewById(R.id.tv_title) != null);
			assertEquals("太原市", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
		} finally {
			System.clearProperty("amap.lat");
			System.clearProperty("amap.lon");
			System.clearProperty("amap.province");
			System.clearProperty("amap.city");
		}
	}

	@Test
	public void aPushNotificationShowsTheRedDotAndKeepsItAfterARestart() {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.iv_red_poit_xiaoxi).getVisibility());
		// The notification broadcast carries the app package as its category.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.addCategory("com.dorvozo.freight.logistics"));
		TestSupport.await(() -> main.findViewById(R.id.iv_red_poit_xiaoxi).getVisibility() == View.VISIBLE);
		// A fresh screen shows the dot at once, so the dot's state is read on start and is not
		// held only by the old screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_red_poit_xiaoxi).getVisibility());
	}
}
