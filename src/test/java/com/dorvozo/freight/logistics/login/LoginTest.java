/*
 * Drives the login and registration screens under Robolectric against the stub server from
 * TestSupport.server(). It covers the password login from a device user 10001 has used and the SMS
 * step that a new device must pass: an image code read back from the server unlocks a text whose
 * digits are then typed in. The helpers fill fields by view id and tap buttons, read the one popup
 * held statically in PopupWindowUtils.popupView, and compare the user_id saved through SpUtil with
 * the user the server maps the saved access token to. The tests also cover registration handing
 * its result back to login, and a token the server never issued leading to a prompt to log in
 * again.
 */
package com.dorvozo.freight.logistics.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.LoginRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The device the seeded user 10001 has logged in from before (seed.json). */
	private static final String KNOWN_DEVICE = "8d2f6a41c09b7e35";

	@Before
	public void noPopupLeftFromAnotherTest() {
		// The popup is held in a static field, so one left from an earlier test could make
		// popupShows match stale text.
		PopupWindowUtils.clearPopupWindow();
	}

	/** The login screen as every caller starts it. */
	private static LoginRegistActivity openLogin() {
		// Every caller starts the screen with a LoginFragment in the "Fragment" extra. setup()
		// runs create, start and resume, so the views can be looked up straight away.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegistActivity.class);
		intent.putExtra("Fragment", new LoginFragment());
		return Robolectric.buildActivity(LoginRegistActivity.class, intent).setup().get();
	}

	/**
	 * Sets the whole text at once, so any watcher on the field sees one change rather than one
	 * change per key.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills both fields and taps login. The answer arrives asynchronously, so callers then wait on
	 * a toast, a popup or isFinishing.
	 */
	private static void login(LoginRegistActivity login, String mobile, String password) {
		type(login, R.id.user_name_edit, mobile);
		type(login, R.id.user_password_edit, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Expects a popup whose content holds popup_phone_number. popupShows checks this before
	 * calling it.
	 */
	private static String popupText() {
		return ((TextView) PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_phone_number)).getText()
				.toString();
	}

	/**
	 * Each link is checked for null before the text is read, so this can be polled while no popup
	 * exists yet. It turns true only when the showing popup's text equals text exactly.
	 */
	private static boolean popupShows(String text) {
		return PopupWindowUtils.popupView != null && PopupWindowUtils.popupView.isShowing()
				&& PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_phone_number) != null
				&& text.equals(popupText());
	}

	/** Taps "get code" and waits for the image code in the popup. */
	private static void openImageCode(android.app.Activity activity) {
		// The tap opens the image-code popup. A non-null drawable is taken as the picture having
		// loaded, and only then can kaptcha be read back from the server.
		activity.findViewById(R.id.verificate_text).performClick();
		ImageView image = (ImageView) PopupWindowUtils.popupView.getContentView().findViewById(R.id.image_verification_code_iv);
		TestSupport.await(() -> image.getDrawable() != null);
	}

	/** Types code into the image code popup and taps 确定. */
	private static void enterImageCode(String code) {
		((EditText) PopupWindowUtils.popupView.getContentView().findViewById(R.id.image_verification_code_et)).setText(code);
		// After a wrong code the popup stays open, so this can be called again on the same popup
		// with the right code.
		PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_sure).performClick();
	}

	/** The image code the server drew for this device. */
	private static String kaptcha(StubServer server, android.app.Activity activity) {
		// The server draws one code per device id, so the id must come from DeviceUtils for this
		// activity.
		return LoginRoutes.kaptcha(server, DeviceUtils.getDeviceId(activity));
	}

	/** The 6-digit code of the last text sent to mobile. */
	private static String lastSmsCode(StubServer server, String mobile) {
		// Reads the latest text in the outbox for mobile. An empty outbox makes get(-1) throw, so
		// callers wait for a text first.
		List<String> texts = LoginRoutes.outbox(server, mobile);
		// Keeps every digit and drops everything else, so a text such as "验证码123456" gives
		// "123456". This holds only while the text carries no digits besides the code.
		return texts.get(texts.size() - 1).replaceAll("\\D", "");
	}

	/**
	 * Checks both sides: the locally saved user_id, and that the saved access_token belongs to
	 * that user on the server.
	 */
	private static void assertLoggedInAs(StubServer server, String userId) {
		assertEquals(userId, SpUtil.getString("user_id", ""));
		// Reads the server's state under the server's lock, which is the same lock the tests take
		// when they edit that state.
		synchronized (server) {
			JsonObject user = server.state().userForToken(SpUtil.getString("access_token", ""));
			assertEquals(userId, user.get("user_id").getAsString());
		}
	}

	/** Logs in from a device the user 10001 has not used: the SMS step comes next. */
	private static LoginRegistActivity atTheSmsStep() {
		// From a device the user has not used, the password login does not finish. The same screen
		// shows the SMS field, and this waits for its verificate_text view.
		LoginRegistActivity login = openLogin();
		login(login, "13800138000", "123456");
		TestSupport.await(() -> login.findViewById(R.id.verificate_text) != null);
		return login;
	}

	@Test
	public void theMessageTabLeadsToLoginWithMobileAndPassword() throws Exception {
		StubServer server = TestSupport.server();
		// With ANDROID_ID set to the known device, the login below finishes without an SMS step.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				KNOWN_DEVICE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ib_xiaoxi).performClick();
		// The message tab starts LoginRegistActivity while logged out. TestSupport.next gives back
		// the started screen.
		LoginRegistActivity login = (LoginRegistActivity) TestSupport.next(main);
		type(login, R.id.user_name_edit, "13800138000");
		// The field groups 11 digits as 3, 4 and 4 with spaces.
		assertEquals("138 0013 8000", ((EditText) login.findViewById(R.id.user_name_edit)).getText().toString());
		EditText name = (EditText) login.findViewById(R.id.user_name_edit);
		name.setText("");
		// Inserting at the cursor one character at a time runs the formatter on every key. The
		// stray space typed after the 1 must not survive, so the result is the same 3-4-4 form.
		for (char key : "1 3800138000".toCharArray()) { // typed key by key, a stray space after the 1
			name.getText().insert(name.getSelectionEnd(), String.valueOf(key));
		}
		assertEquals("138 0013 8000", name.getText().toString());
		// The number is typed with spaces, yet the saved mobile below is the bare 11 digits.
		login(login, "138 0013 8000", "123456");
		TestSupport.await(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", SpUtil.getString("mobile", ""));
		assertLoggedInAs(server, "10001");
	}

	@Test
	public void loginRefusesABadNumberAShortPasswordAndAWrongPassword() {
		TestSupport.server();
		LoginRegistActivity login = openLogin();
		// Ten digits are refused before any request, so the toast can be checked at once without
		// waiting.
		login(login, "1380013800", "123456");
		assertEquals("请输入11位大陆手机号", ShadowToast.getTextOfLatestToast());
		// Five characters is below the 6 to 12 range.
		login(login, "13800138000", "12345");
		assertEquals("请输入6~12位密码", ShadowToast.getTextOfLatestToast());
		// This one does reach the server, and the refusal comes back as a popup rather than a
		// toast.
		login(login, "13800138000", "654321");
		TestSupport.await(() -> popupShows("手机号或密码错误"));
		assertFalse(login.isFinishing());
		// An empty user_id shows that nothing was saved from the failed attempts.
		assertEquals("", SpUtil.getString("user_id", ""));
	}

	@Test
	public void aNewDeviceLogsInWithTheSmsCode() {
		StubServer server = TestSupport.server();
		LoginRegistActivity login = atTheSmsStep();
		// In the SMS step the field holds the bare digits, not the grouped form the login step
		// shows.
		assertEquals("13800138000", ((EditText) login.findViewById(R.id.user_name_edit)).getText().toString());
		openImageCode(login);
		enterImageCode(kaptcha(server, login));
		TextView resend = (TextView) login.findViewById(R.id.verificate_text);
		// The popup closes once the image code is accepted and a text is sent. The resend label
		// stays unclickable during the countdown.
		TestSupport.await(() -> !PopupWindowUtils.popupView.isShowing());
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		assertFalse(resend.isClickable());
		// Advancing the main looper's clock by 60 seconds runs the countdown out. After that the
		// label reads 重新发送 and can be tapped again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新发送", resend.getText().toString());
		assertTrue(resend.isClickable());
		type(login, R.id.verificate_code_edit, lastSmsCode(server, "13800138000"));
		login.findViewById(R.id.submit_btn).performClick();
		TestSupport.await(login::isFinishing);
		assertLoggedInAs(server, "10001");
		synchronized (server) {
			// A successful SMS login adds this device id to the user's devices on the server, like
			// the seeded KNOWN_DEVICE that skips the SMS step in the first test.
			assertTrue(server.state().find("users", "user_id", "10001").get("devices").toString()
					.contains("\"" + DeviceUtils.getDeviceId(login) + "\""));
		}
	}

	@Test
	public void theSmsStepKeepsItsNumberAndPasswordWhenTheScreenIsRecreated() {
		StubServer server = TestSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegistActivity.class);
		intent.putExtra("Fragment", new LoginFragment());
		// The controller is kept so that the same screen can be recreated below.
		ActivityController<LoginRegistActivity> controller = Robolectric.buildActivity(LoginRegistActivity.class, intent).setup();
		login(controller.get(), "13800138000", "123456");
		TestSupport.await(() -> controller.get().findViewById(R.id.verificate_text) != null);
		// recreate() destroys the activity and builds it again from saved state. The later submit
		// logs in only if the SMS step, the number and the password all came back.
		controller.recreate(); // e.g. the device is turned
		LoginRegistActivity login = controller.get();
		assertEquals("13800138000", ((EditText) login.findViewById(R.id.user_name_edit)).getText().toString());
		openImageCode(login);
		enterImageCode(kaptcha(server, login));
		// Waits for the text to reach the outbox, since lastSmsCode needs at least one.
		TestSupport.await(() -> !LoginRoutes.outbox(server, "13800138000").isEmpty());
		type(login, R.id.verificate_code_edit, lastSmsCode(server, "13800138000"));
		login.findViewById(R.id.submit_btn).performClick();
		TestSupport.await(login::isFinishing);
		assertLoggedInAs(server, "10001");
	}

	@Test
	public void theSmsStepRefusesAWrongImageCodeAndAWrongSmsCode() {
		StubServer server = TestSupport.server();
		LoginRegistActivity login = atTheSmsStep();
		openImageCode(login);
		// A code taken to differ from the one the server drew.
		enterImageCode("0000");
		TestSupport.await(() -> "图形验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong image code keeps the popup up and sends no text.
		assertTrue(PopupWindowUtils.popupView.isShowing());
		assertTrue(LoginRoutes.outbox(server, "13800138000").isEmpty());

		enterImageCode(kaptcha(server, login));
		TestSupport.await(() -> !LoginRoutes.outbox(server, "13800138000").isEmpty());
		// Adds one modulo a million and pads to six digits, so the result always differs from the
		// real code. For example 123456 gives 123457, and 999999 gives 000000.
		String wrong = String.format("%06d", (Integer.parseInt(lastSmsCode(server, "13800138000")) + 1) % 1000000);
		type(login, R.id.verificate_code_edit, wrong);
		login.findViewById(R.id.submit_btn).performClick();
		TestSupport.await(() -> popupShows("短信验证码错误"));
		assertFalse(login.isFinishing());
		assertEquals("", SpUtil.getString("user_id", ""));
	}

	@Test
	public void registeringFromTheLoginScreenLogsInAndClosesIt() throws Exception {
		StubServer server = TestSupport.server();
		LoginRegistActivity login = openLogin();
		// right_text starts registration for a result. Robolectric only records that intent, so
		// the test builds RegistActivity from it itself.
		login.findViewById(R.id.right_text).performClick();
		Intent toRegist = shadowOf(login).getNextStartedActivityForResult().intent;
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();

		regist.findViewById(R.id.soft_licence_agreement).performClick();
		// The agreement link opens WebActivity on the agreement url constant.
		Intent agreement = shadowOf(regist).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(Constants.H5_T_AGGREEMENT56, agreement.getStringExtra("url"));

		type(regist, R.id.user_name_edit, "13800138000");
		openImageCode(regist);
		enterImageCode(kaptcha(server, regist));
		// A number that is already registered is refused after the image code is accepted, and no
		// text is sent.
		TestSupport.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling closes the image-code popup so that a new one can be opened for the next
		// number.
		PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_cancel).performClick();

		type(regist, R.id.user_name_edit, "13912345678");
		openImageCode(regist);
		enterImageCode(kaptcha(server, regist));
		TestSupport.await(() -> !LoginRoutes.outbox(server, "13912345678").isEmpty());
		type(regist, R.id.verificate_code_edit, lastSmsCode(server, "13912345678"));
		type(regist, R.id.user_password_edit, "abc123");
		((CheckBox) regist.findViewById(R.id.argree_soft_agreement)).setChecked(true);
		regist.findViewById(R.id.submit_btn).performClick();
		TestSupport.await(regist::isFinishing);
		ShadowActivity registShadow = shadowOf(regist);
		// Registration finishes with result code 2001, and the new user comes back logged in.
		assertEquals(2001, registShadow.getResultCode());
		assertLoggedInAs(server, "10002");

		// Feeding that result back to the login screen makes it close too.
		shadowOf(login).receiveResult(toRegist, registShadow.getResultCode(), registShadow.getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void anUnknownTokenAsksToLogInAgain() throws Exception {
		// TestSupport.home returns the main screen started for this test.
		Activity main = TestSupport.home(TestSupport.server(), R.id.btn_waybill);
		// A token the server never issued, so the contract list request the waybill button leads
		// to is refused.
		SpUtil.putString("access_token", "a-token-the-server-never-gave");
		TestSupport.tap(main.findViewById(R.id.btn_waybill)); // 运单: its contract list asks the server
		Activity contracts = TestSupport.next(main);
		TestSupport.await(() -> popupShows("是否要重新登录？"));
		// Confirming starts login with a LoginFragment and back_type 1.
		PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_sure).performClick();
		Intent again = shadowOf(contracts).getNextStartedActivity();
		assertEquals(LoginRegistActivity.class.getName(), again.getComponent().getClassName());
		assertNotNull(again.getSerializableExtra("Fragment"));
		assertEquals(1, again.getIntExtra("back_type", 0));

		TestSupport.tap(main.findViewById(R.id.btn_waybill));
		Activity second = TestSupport.next(main);
		TestSupport.await(() -> popupShows("是否要重新登录？"));
		// Cancelling instead logs the user out locally.
		PopupWindowUtils.popupView.getContentView().findViewById(R.id.popup_cancel).performClick();
		// The "-" default tells a value cleared to "" apart from a key that was never written.
		assertEquals("", SpUtil.getString("user_id", "-"));
		assertEquals("", SpUtil.getString("access_token", "-"));
		assertTrue(second.isFinishing());
	}
}
