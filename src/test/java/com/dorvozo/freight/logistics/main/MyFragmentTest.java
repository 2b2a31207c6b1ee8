/*
 * Robolectric tests of the "my" tab of MainActivity, run against a stub server. They check that
 * the profile name, role, verification state and member-apply count load after login and come back
 * from storage when the server is down. They also check that rows open web pages, the dialer,
 * settings and member-apply screens, that an avatar goes from camera or gallery through crop and
 * upload, and that the share popup builds send intents. Screens are opened through openMine, which
 * records each controller in `started` so leave() can tear it down; a test that closes a screen
 * itself removes it from that list first. The camera helpers register MediaStoreProvider under the
 * "media" authority, so the file behind the camera intent's EXTRA_OUTPUT Uri can be looked up.
 */
package com.dorvozo.freight.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.mine.MineMemberApplyFragment;
import com.dorvozo.freight.logistics.mine.settings.SettingFragment;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	/**
	 * Controllers of the screens openMine started that the test has not closed itself; leave()
	 * pauses, stops and destroys each, so one test's activities do not outlive it.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** Starts the main screen and opens the "my" tab. */
	private MainActivity openMine() {
		// setup() drives the activity through create, start, resume and visible, so the tab button
		// exists and is laid out before it is tapped.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		TestSupport.tap(controller.get().findViewById(R.id.ib_wode));
		return controller.get();
	}

	/** As in a fresh process: no popup left over from an earlier test's screens. */
	@Before
	public void freshPopup() {
		// popupView is a static field, so without this reset a popup belonging to a screen from an
		// earlier test in the same JVM would still be referenced here.
		PopupWindowUtils.popupView = null;
	}

	@After
	public void leave() {
		for (ActivityController<MainActivity> controller : started) {
			controller.pause().stop().destroy();
		}
		// Runs after every started screen is destroyed, so no popup window stays registered for
		// the next test.
		PopupWindowUtils.clearPopupWindow();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String company(StubServer server, String field) {
		// Every read of server state in these tests holds the server object's monitor; the user
		// record is looked up by user_id 10001, the account the tests log in as.
		synchronized (server) {
			return server.state().find("users", "user_id", "10001").get(field).getAsString();
		}
	}

	@Test
	public void myPageShowsTheCompanyAndItsCountsKeepsThemForTheNextStartAndOpensItsPages() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		MainActivity main = openMine();
		// The remaining profile assertions run only after the company name has arrived, so they
		// read a page that has had its answer from the server.
		TestSupport.await(() -> "山西晋煤物流有限公司".equals(text(main, R.id.tv_user_company_name)));
		assertEquals("管理员", text(main, R.id.tv_user_role));
		assertEquals("已认证", text(main, R.id.tv_verify_status));
		assertEquals("2", text(main, R.id.tv_memberapply_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point_memberapply).getVisibility());
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point_set).getVisibility());

		// pages[i] belongs to rows[i], giving the expected title and URL path, so the two arrays
		// must stay in the same order; only the URL's ending is compared, not its host.
		String[][] pages = { { "推荐有奖", "/html/h5/app/recommend.html" }, { "常见问题", "/html/h5/app/t_solve.html" } };
		int[] rows = { R.id.rl_shar_prize, R.id.rl_common_problem };
		for (int i = 0; i < rows.length; i++) {
			TestSupport.tap(main.findViewById(rows[i]));
			// TestSupport.next hands back the activity started from main, which the cast requires
			// to be the web screen.
			WebActivity web = (WebActivity) TestSupport.next(main);
			assertEquals(pages[i][0], text(web, R.id.title));
			assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith(pages[i][1]));
		}

		ShadowActivity shadow = shadowOf(main);
		TestSupport.tap(main.findViewById(R.id.rl_mine_service));
		// The service row opens a popup; tapping its first number must start an intent whose data
		// is a tel: Uri for that number.
		TextView number = (TextView) TestSupport.popup().findViewById(R.id.tv_mobilephone_one);
		TestSupport.tap(number);
		assertEquals("tel:4005550100", shadow.getNextStartedActivity().getDataString());

		TestSupport.tap(main.findViewById(R.id.rl_set));
		// getNextStartedActivity consumes recorded intents one at a time, so each tap here is
		// followed by exactly one read before the next tap.
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getSerializableExtra("Fragment") instanceof SettingFragment);

		TestSupport.tap(main.findViewById(R.id.rl_memberapply));
		assertTrue(shadow.getNextStartedActivity().getSerializableExtra("Fragment") instanceof MineMemberApplyFragment);
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point_memberapply).getVisibility());

		// The first screen is closed by hand and removed from `started` so leave() does not
		// destroy it twice; with the server stopped, the new screen must show the name and count
		// kept from the first run and raise the network error popup.
		started.remove(0).pause().stop().destroy();
		server.stop();
		try {
			MainActivity offline = openMine();
			assertEquals("山西晋煤物流有限公司", text(offline, R.id.tv_user_company_name));
			assertEquals("2", text(offline, R.id.tv_memberapply_num));
			TestSupport.await(() -> "网络异常".equals(TestSupport.popupMessage()));
		} finally {
			// Calls TestSupport.server() again whether or not the offline checks pass, the same
			// call each test uses to get its server.
			TestSupport.server();
		}
	}

	/**
	 * Takes the camera's part: 拍照 from the avatar, and the camera saves a 640×480 photo into the
	 * media store's file it was handed.
	 */
	private static ShadowActivity.IntentForResult takePhoto(MainActivity main) throws Exception {
		// Marking external storage mounted and creating the public DCIM directory lets the
		// camera's output file be created there; the returned camera intent is answered by the
		// caller, which may be a recreated activity.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		TestSupport.tap(main.findViewById(R.id.img_touxiang));
		TestSupport.tap(TestSupport.popup().findViewById(R.id.photograph));
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		try (FileOutputStream out = new FileOutputStream(photo(camera))) {
			// Writing a real JPEG into the mapped file is the camera's part; the app is expected
			// to read it from there, since the camera answers with no data.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return camera;
	}

	/** The file the camera was asked to write. */
	private static File photo(ShadowActivity.IntentForResult camera) {
		// Only Uris handed out by MediaStoreProvider.call are in FILES; any other Uri gives null
		// here.
		return MediaStoreProvider.FILES.get((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	/** Takes the crop app's part: answers the crop request with a 100×100 picture. */
	private static void crop(ShadowActivity shadow, Uri expected) {
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(expected, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The 100×100 result under "data" is what uploaded() waits to see shown, which tells the
		// cropped picture apart from the 640×480 photo.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** Waits for the upload, checks the server keeps the picture, and that the page shows it. */
	private static String uploaded(StubServer server, MainActivity main, String before) {
		TestSupport.await(() -> !company(server, "avatar_url").equals(before) && "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = company(server, "avatar_url");
		// Asserts that the server gives back a file under the new avatar name, not only that the
		// name changed.
		assertNotNull(server.uploadedFile(avatar));
		ImageView shown = (ImageView) main.findViewById(R.id.img_touxiang);
		// A width of 100 identifies the cropped bitmap rather than whatever the image view showed
		// before.
		TestSupport.await(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 100);
		return avatar;
	}

	/**
	 * The device's media store as far as the camera intent needs it: Android turns the file://
	 * EXTRA_OUTPUT of an app targeting an older SDK into a content:// Uri by scanning the file.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Maps each content Uri that call handed out to the file path it was given as arg.
		 */
		static final Map<Uri, File> FILES = new HashMap<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Only the "scan_file" call is answered; every other method gets null.
			if (!"scan_file".equals(method)) {
				return null;
			}
			// Ids count up from the map's size: the first scan gives .../images/media/1, the
			// second .../2.
			Uri uri = Uri.parse("content://media/external/images/media/" + (FILES.size() + 1));
			FILES.put(uri, new File(arg));
			Bundle out = new Bundle();
			// The new Uri goes back under EXTRA_STREAM, the key this provider answers the scan
			// with.
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void anAvatarFromTheCameraOrTheGalleryIsCroppedUploadedAndShown() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		MainActivity main = openMine();
		TestSupport.await(() -> "山西晋煤物流有限公司".equals(text(main, R.id.tv_user_company_name)));
		ShadowActivity shadow = shadowOf(main);

		ShadowActivity.IntentForResult camera = takePhoto(main);
		// The camera answers with no intent, so the app must remember where it asked the photo to
		// go.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(shadow, Uri.fromFile(photo(camera)));
		String first = uploaded(server, main, "");

		TestSupport.tap(main.findViewById(R.id.img_touxiang));
		TestSupport.tap(TestSupport.popup().findViewById(R.id.select_photo));
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Id 7 was never scanned into MediaStoreProvider; the app is expected to pass the picked
		// Uri on to crop unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(shadow, picked);
		// Passing the first avatar as `before` makes the wait require a second, different
		// avatar_url.
		uploaded(server, main, first);
	}

	@Test
	public void aCameraPhotoSurvivesTheAppBeingKilledAndACropWithoutAPictureChangesNothing() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		MainActivity main = openMine();
		TestSupport.await(() -> "山西晋煤物流有限公司".equals(text(main, R.id.tv_user_company_name)));
		ShadowActivity.IntentForResult camera = takePhoto(main);

		// The system kills the app while the camera is open, and brings the main screen back.
		Bundle state = new Bundle();
		// Removed from `started` because this test destroys it here, not leave().
		ActivityController<MainActivity> killed = started.remove(0);
		// State is saved before the destroy and given to setup(state), so the new activity must
		// restore what it needs to finish the camera flow.
		killed.saveInstanceState(state).pause().stop().destroy();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(state);
		started.add(controller);
		MainActivity back = controller.get();
		ShadowActivity shadow = shadowOf(back);
		// The camera result goes to the recreated activity, which must still ask for a crop of the
		// same file.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo(camera)), crop.intent.getData());

		// Neither answer holds a Bitmap under "data", so neither may start an upload.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent()); // a crop app that keeps the picture to itself
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("other", 1));
		TestSupport.await(() -> true);
		// avatar_url stays at the seeded empty string, and the avatar view is still shown.
		assertEquals("", company(server, "avatar_url"));
		assertTrue(back.findViewById(R.id.img_touxiang).isShown());
	}

	@Test
	public void theAppIsSharedToWeChatMomentsSmsAndQq() {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		MainActivity main = openMine();
		ShadowActivity shadow = shadowOf(main);
		String link = "http://www.cargo.example/html/h5/app/download.html?invitation_code=13800138000";
		// The three send platforms share one set of checks; SMS uses a different action and extra
		// and is checked after the loop.
		int[] platforms = { R.id.shar_weixin, R.id.shar_weixinquan, R.id.shar_qq };
		TestSupport.tap(main.findViewById(R.id.rl_mine_friend));
		for (int platform : platforms) {
			TestSupport.tap(TestSupport.popup().findViewById(platform));
			Intent share = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
			TestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing toasts stops the next platform's wait from being met by the previous
			// success toast.
			ShadowToast.reset();
		}
		TestSupport.tap(TestSupport.popup().findViewById(R.id.shar_sms));
		Intent sms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		TestSupport.tap(TestSupport.popup().findViewById(R.id.btn_popwindow_dismiss));
		// After the dismiss button the popup helper returns null.
		assertEquals(null, TestSupport.popup());
	}
}
