package com.dorvozo.freight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.volley.VolleyRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helpers: the stub server on the port the build names, and waiting for answers that
 * Volley and loopj deliver through the main looper.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The stub server at freight.server, back at its seed. The app also builds a new Volley queue,
	 * as in a fresh process: the main looper is cleared between tests, so an answer an earlier
	 * test left undelivered never finishes its request, and the old queue would hold back every
	 * later request to that URL behind it.
	 */
	public static StubServer server() {
		ReflectionHelpers.setStaticField(VolleyRequest.class, "volleyRequest", null);
		StubServer server = StubServer.ensureStarted(Integer.getInteger("freight.stub.port"));
		server.reset();
		return server;
	}

	/**
	 * Logs the seeded user (mobile 13800138000) in as a successful login leaves the app: a token
	 * from the server, stored with the user id and mobile. Returns the token.
	 */
	public static String login(StubServer server) {
		String token;
		synchronized (server) {
			token = server.state().newToken("10001");
		}
		SpUtil.putString("access_token", token);
		SpUtil.putString("user_id", "10001");
		SpUtil.putString("mobile", "13800138000");
		return token;
	}

	/** Starts an activity as the launcher does. */
	public static <T extends Activity> T launch(Class<T> activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), activity);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Waits until from starts another activity, then starts that one as the system does. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws ClassNotFoundException {
		ShadowActivity shadow = shadowOf(from);
		await(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Runs the main looper, its clock keeping pace, until done holds, for at most 10 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Logs the seeded user in, starts MainActivity and taps a 首页 button (e.g.
	 * R.id.btn_commom_address_manager); the CommonActivity it starts, created as the system does.
	 */
	public static org.robolectric.android.controller.ActivityController<com.dorvozo.freight.logistics.common.activity.CommonActivity> openFromHome(
			StubServer server, int button) {
		Activity main = home(server, button);
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		org.junit.Assert.assertEquals(com.dorvozo.freight.logistics.common.activity.CommonActivity.class.getName(),
				intent.getComponent().getClassName());
		return Robolectric.buildActivity(com.dorvozo.freight.logistics.common.activity.CommonActivity.class, intent).setup();
	}

	/**
	 * Logs the seeded user in and starts MainActivity; waits for its 首页 button as a user does: the
	 * home screen's own calls (weather, ads) answered, and an error popup they leave (where they
	 * fail) closed.
	 */
	public static Activity home(StubServer server, int button) {
		login(server);
		com.dorvozo.freight.logistics.utils.PopupWindowUtils.clearPopupWindow(); // none left from an earlier test
		Activity main = Robolectric.buildActivity(com.dorvozo.freight.logistics.main.MainActivity.class).setup().get();
		await(() -> main.findViewById(button) != null);
		await(() -> SpUtil.getString("weather", null) != null && SpUtil.getString("homepagerBean", null) != null
				|| com.dorvozo.freight.logistics.utils.PopupWindowUtils.popupView != null
						&& com.dorvozo.freight.logistics.utils.PopupWindowUtils.popupView.isShowing());
		long settled = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > settled);
		if (com.dorvozo.freight.logistics.utils.PopupWindowUtils.popupView != null
				&& com.dorvozo.freight.logistics.utils.PopupWindowUtils.popupView.isShowing()) {
			popup().findViewById(com.dorvozo.freight.logistics.R.id.popup_cancel_one).performClick();
		}
		return main;
	}

	/** Taps a view as a user does: after the app's 500 ms guard against double taps (ScreenUtils.isFastClick). */
	public static void tap(android.view.View view) {
		try {
			Thread.sleep(510);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		view.performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The shared bottom popup's view while it shows (PopupWindowUtils.popupView), else null. */
	public static android.view.View popup() {
		android.widget.PopupWindow window = com.dorvozo.freight.logistics.utils.PopupWindowUtils.popupView;
		return window != null && window.isShowing() ? window.getContentView() : null;
	}

	/** The message of the request popup (RequestPopView) while it shows, else null. */
	public static String popupMessage() {
		android.view.View popup = popup();
		android.view.View text = popup == null ? null : popup.findViewById(com.dorvozo.freight.logistics.R.id.popup_phone_number);
		return text == null ? null : ((android.widget.TextView) text).getText().toString();
	}

	/**
	 * Opens the map view (MapActivity) that from started, as the system does; its title, then each
	 * marker the map holds as "title@lat,lon" (the map stand-in keeps them unseen, so they are read
	 * from its fields).
	 */
	public static java.util.List<String> openMap(Activity from) throws ReflectiveOperationException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(com.dorvozo.freight.logistics.map.MapActivity.class.getName(), intent.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(com.dorvozo.freight.logistics.map.MapActivity.class, intent).setup().get();
		java.util.List<String> shown = new java.util.ArrayList<String>();
		android.view.View title = map.findViewById(com.dorvozo.freight.logistics.R.id.center_title);
		shown.add(title.isShown() ? ((android.widget.TextView) title).getText().toString() : null);
		Object aMap = ((com.amap.api.maps.MapView) map.findViewById(com.dorvozo.freight.logistics.R.id.map)).getMap();
		java.lang.reflect.Field markers = aMap.getClass().getDeclaredField("markers");
		markers.setAccessible(true);
		for (Object marker : (java.util.List<?>) markers.get(aMap)) {
			java.lang.reflect.Field markerTitle = marker.getClass().getDeclaredField("title");
			java.lang.reflect.Field position = marker.getClass().getDeclaredField("position");
			markerTitle.setAccessible(true);
			position.setAccessible(true);
			com.amap.api.maps.model.LatLng at = (com.amap.api.maps.model.LatLng) position.get(marker);
			shown.add(markerTitle.get(marker) + "@" + at.latitude + "," + at.longitude);
		}
		return shown;
	}
}
