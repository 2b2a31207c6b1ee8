/*
 * Tests the settings screen and the update flow in Robolectric against the stub server: the
 * version and login rows, recreation, logging out, update checks from settings and from the
 * splash, feedback, and the agreement pages. openSettings resets FragmentFactory's static instance
 * by reflection, opens the "my" tab on a new MainActivity, closes its popup, drains the intents it
 * started, logs in on request and taps the settings row, returning the settings CommonActivity.
 * newVersion appends a version record to the server's state, awaitDialog polls Robolectric's
 * latest alert dialog by title, and post calls the server over HTTP directly, outside the app.
 * Tests that stop the server start it again in a finally block.
 */
package com.dorvozo.freight.logistics.mine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.factory.FragmentFactory;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.welcome.GuideActivity;
import com.dorvozo.freight.logistics.welcome.WelComeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps as a user does: the app ignores taps less than 500 ms apart. */
	private static void tap(View view) throws InterruptedException {
		// 550 ms is more than the 500 ms gap the app requires, so every tap counts; performClick
		// returns false when the view has no click listener, which fails the assertion.
		Thread.sleep(550);
		assertTrue(view.performClick());
	}

	/**
	 * 我的 → 设置 from the main screen, as in a new process: FragmentFactory keeps 我的 for the
	 * process, so a second MainActivity in one JVM could not show it. A popup the main screen left
	 * open (a failed call of its own) is closed, as the user does. The login is stored only once 我的 is shown: logged in,
	 * 我的 asks the server for the company name, a call of issue 10's.
	 */
	private static CommonActivity openSettings(StubServer server, boolean loggedIn) throws Exception {
		// The static field is cleared on the class itself (null target), so the next MainActivity
		// builds the "my" page anew.
		Field factory = FragmentFactory.class.getDeclaredField("instance");
		factory.setAccessible(true);
		factory.set(null, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ib_wode).performClick();
		// Polls until the settings row is part of the view tree before anything else is done on
		// the page.
		TestSupport.await(() -> main.findViewById(R.id.rl_set) != null);
		PopupWindowUtils.cancelPopup(main);
		// Logged out, the 消息 page built beside 我的 opens login (issue 10's MessageView): back out.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		if (loggedIn) {
			TestSupport.login(server);
		}
		tap(main.findViewById(R.id.rl_set));
		// TestSupport.next returns the activity the tap started, here the CommonActivity that
		// hosts the settings fragment.
		CommonActivity settings = (CommonActivity) TestSupport.next(main);
		TestSupport.await(() -> settings.findViewById(R.id.exit_tv) != null);
		return settings;
	}

	private static Fragment page(CommonActivity activity) {
		// The fragment in fragment_layout shows which page the settings activity is on after
		// navigation, for instance SettingFragment or FeedbackFragment.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Adds a newer version of the app to the server. */
	private static void newVersion(StubServer server, boolean force) {
		synchronized (server) {
			// The app reports version "1.0", so version_number 2 is newer; force decides whether
			// the notice offers a cancel button, and "context" is the text the notice shows.
			server.state().list("app_versions").add(JsonParser.parseString("{\"app_id\": \"1\", \"version_number\": 2,"
					+ " \"version_name\": \"2.0.0\", \"force\": " + force + ", \"context\": \"修复若干问题\","
					+ " \"download_url\": \"files/app/freight-logistics-2.0.0.apk\"}"));
		}
	}

	private static AlertDialog awaitDialog(String title) {
		// Waits for a dialog that is both showing and titled as given, so a dialog that is already
		// closed, or one with another title, does not match.
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static JsonObject post(String url, String form) throws Exception {
		// Form-encoded POST with a UTF-8 body; getInputStream throws IOException for an HTTP error
		// status, so only a readable JSON body comes back.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	@Test
	public void settingsShowTheVersionTheServersUpdateStateAndTheLoginRow() throws Exception {
		StubServer server = TestSupport.server();
		newVersion(server, false);
		CommonActivity settings = openSettings(server, false);
		assertEquals("设置", text(settings, R.id.center_title));
		assertEquals("1.0", text(settings, R.id.soft_version_tv));
		assertEquals("登录", text(settings, R.id.exit_tv));
		// The tip icon appears only once the server's answer is in, hence the poll rather than an
		// assertion.
		TestSupport.await(() -> settings.findViewById(R.id.check_update_tips_iv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void settingsShowAgainWhenTheScreenIsRecreated() throws Exception {
		CommonActivity settings = openSettings(TestSupport.server(), false);
		// Robolectric keeps the activity's controller in a private field of its shadow, which
		// ReflectionHelpers reads so the same activity can be recreated.
		ActivityController<CommonActivity> controller = ReflectionHelpers.getField(shadowOf(settings), "controller");
		CommonActivity shown = controller.recreate().get();
		TestSupport.await(() -> shown.findViewById(R.id.exit_tv) != null && shown.findViewById(R.id.exit_tv).isShown());
		assertTrue(page(shown) instanceof SettingFragment);
		assertEquals("设置", text(shown, R.id.center_title));
		assertEquals("登录", text(shown, R.id.exit_tv));
	}

	@Test
	public void logOutForgetsTheTokenOnTheServerAndTheStoredLogin() throws Exception {
		StubServer server = TestSupport.server();
		CommonActivity settings = openSettings(server, true);
		// The token is taken before logging out so that the server can be asked about it
		// afterwards.
		String token = SpUtil.getString("access_token", "");
		assertEquals("退出登录", text(settings, R.id.exit_tv));
		tap(settings.findViewById(R.id.exit_rl));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("是否确认退出", ((TextView) popup.findViewById(R.id.popup_phone_number)).getText().toString());
		tap(popup.findViewById(R.id.popup_sure));
		TestSupport.await(() -> "登录".equals(text(settings, R.id.exit_tv)));
		// Each stored value reads "" although the default passed is null, so logging out leaves
		// the keys stored as empty strings rather than missing.
		assertEquals("", SpUtil.getString("user_id", null));
		assertEquals("", SpUtil.getString("access_token", null));
		assertEquals("", SpUtil.getString("mobile", null));
		// The server is asked directly with the old token and must answer code -535.
		assertEquals("-535", post(Constants.FEEDBACK, "token=" + token + "&advice_feedback=x").get("code").getAsString());
	}

	@Test
	public void checkForUpdatesSaysNewestThenDownloadsAForcedUpdateWhichTheInstallCheckRefusesAndDeletes() throws Exception {
		// Marks external storage as mounted, since the downloaded package is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer server = TestSupport.server();
		CommonActivity settings = openSettings(server, false);
		tap(settings.findViewById(R.id.check_update_rl));
		// With no newer version on the server, the check ends with this toast and opens no dialog.
		TestSupport.await(() -> ShadowToast.showedToast("已是新版本"));

		newVersion(server, true);
		tap(settings.findViewById(R.id.check_update_rl));
		AlertDialog notice = awaitDialog("发现新版本");
		assertEquals("修复若干问题", String.valueOf(shadowOf(notice).getMessage()));
		// A forced update hides the negative button, so the user cannot dismiss the notice.
		assertNotEquals(View.VISIBLE, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> ShadowToast.showedToast("安装包校验失败"));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", String.valueOf(shadowOf(download).getTitle()));
		// The download finished (progress 100), yet the install check refused the package: the
		// file is gone, the dialog is closed and no installer was started.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/freight_logist/2.apk").exists());
		assertFalse(download.isShowing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void theSplashOffersAnOptionalUpdateAndMovesOnAfterCancelOrAFailedCheck() throws Exception {
		StubServer server = TestSupport.server();
		newVersion(server, false);
		WelComeActivity splash = TestSupport.launch(WelComeActivity.class);
		AlertDialog notice = awaitDialog("发现新版本");
		assertEquals(View.VISIBLE, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// While the optional notice shows, the splash starts nothing; only cancelling moves it on
		// to the guide.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(GuideActivity.class, TestSupport.next(splash).getClass());

		server.stop();
		try {
			// With the server stopped the update check fails and the splash still moves on to the
			// guide.
			assertEquals(GuideActivity.class, TestSupport.next(TestSupport.launch(WelComeActivity.class)).getClass());
		} finally {
			TestSupport.server();
		}
	}

	@Test
	public void aDownloadTheServerCannotServeClosesTheDialogSaysSoAndTheSplashMovesOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer server = TestSupport.server();
		newVersion(server, false);
		synchronized (server) {
			JsonArray versions = server.state().list("app_versions");
			// The last record is the one just added; its download path is changed so that the
			// server cannot serve the file.
			versions.get(versions.size() - 1).getAsJsonObject().addProperty("download_url", "files/gone/freight-logistics-2.0.0.apk");
		}
		WelComeActivity splash = TestSupport.launch(WelComeActivity.class);
		awaitDialog("发现新版本").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> ShadowToast.showedToast("下载失败"));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", String.valueOf(shadowOf(download).getTitle()));
		assertFalse(download.isShowing());
		assertEquals(GuideActivity.class, TestSupport.next(splash).getClass());
	}

	@Test
	public void feedbackOpensLoginWhenLoggedOutChecksTheTextCountsAndIsStoredForTheUser() throws Exception {
		StubServer server = TestSupport.server();
		CommonActivity settings = openSettings(server, false);
		tap(settings.findViewById(R.id.feedback_rl));
		// Logged out, feedback opens the login screen with a LoginFragment instead of the feedback
		// page.
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginRegistActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getSerializableExtra("Fragment") instanceof LoginFragment);

		TestSupport.login(server);
		tap(settings.findViewById(R.id.feedback_rl));
		TestSupport.await(() -> page(settings) instanceof FeedbackFragment && settings.findViewById(R.id.submission_bt) != null);
		assertEquals("反馈", text(settings, R.id.center_title));
		tap(settings.findViewById(R.id.submission_bt));
		// An empty submission is refused with a toast and the page stays on feedback.
		assertTrue(ShadowToast.showedToast("反馈信息不能为空"));
		assertTrue(page(settings) instanceof FeedbackFragment);

		((EditText) settings.findViewById(R.id.feedback_et)).setText("司机到得很准时");
		// The entered text has 7 characters, so 200 − 7 = 193 are left.
		assertEquals("剩余193个字符", text(settings, R.id.remain_words_tv));
		tap(settings.findViewById(R.id.submission_bt));
		// A successful submission returns to the settings page before the stored record is
		// checked.
		TestSupport.await(() -> page(settings) instanceof SettingFragment);
		TestSupport.await(() -> {
			synchronized (server) {
				return server.state().list("feedbacks").size() == 1;
			}
		});
		JsonObject stored = server.state().list("feedbacks").get(0).getAsJsonObject();
		// The record carries the id of the logged-in user and the text exactly as typed.
		assertEquals("10001", stored.get("user_id").getAsString());
		assertEquals("司机到得很准时", stored.get("advice_feedback").getAsString());
		TestSupport.await(() -> ShadowToast.showedToast("反馈成功，感谢您的意见"));
	}

	@Test
	public void agreementsAndAboutUsOpenTheirPages() throws Exception {
		CommonActivity settings = openSettings(TestSupport.server(), false);
		tap(settings.findViewById(R.id.about_us_rl));
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("关于我们", about.getStringExtra("title"));
		assertTrue(about.getStringExtra("url").endsWith("/html/h5/app/aboutus.html"));

		tap(settings.findViewById(R.id.user_agreement_rl));
		// The user agreement is a fragment inside the same activity, whereas its two entries each
		// start a WebActivity.
		TestSupport.await(() -> page(settings) instanceof UserAgreementFragment && settings.findViewById(R.id.pay_agreement_rl) != null);
		assertEquals("用户协议", text(settings, R.id.center_title));
		tap(settings.findViewById(R.id.regist_agreement_rl));
		Intent regist = shadowOf(settings).getNextStartedActivity();
		assertEquals("注册协议", regist.getStringExtra("title"));
		assertTrue(regist.getStringExtra("url").endsWith("/html/h5/app/agreement.html"));
		tap(settings.findViewById(R.id.pay_agreement_rl));
		Intent pay = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("支付协议", pay.getStringExtra("title"));
		assertTrue(pay.getStringExtra("url").endsWith("/html/h5/app/payagreement.html"));
	}
}
