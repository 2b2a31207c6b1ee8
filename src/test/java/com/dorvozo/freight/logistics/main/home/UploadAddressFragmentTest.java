/*
 * Robolectric tests of the upload-address form opened from the home screen: validation messages in
 * their fixed order, a photo from camera or gallery that is uploaded as soon as it is chosen, and
 * the final post that lands in the stub server's ugc_uploads list. MediaProvider, registered
 * before each test under the "media" authority, answers the file scan a camera intent's output
 * goes through with a numbered content Uri, and answers queries on a content Uri with the file
 * path in the DATA column. Through it a test can find where the camera must write and the app can
 * turn a gallery pick into a file. Helpers press views with performClick and read server state
 * under the server's monitor.
 */
package com.dorvozo.freight.logistics.main.home;

import static com.dorvozo.freight.TestSupport.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadAddressFragmentTest {

	/**
	 * The device's media store, as the system's answers reach the app: images by content:// id
	 * (7 is set by a test), and the file scan that a camera intent's file:// output goes through
	 * before the camera starts (it answers the new image's content:// Uri).
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Keys are the last path segment of a content Uri, values are file paths; call adds ids
		 * from 100 up, a test may add its own such as "7", and device() clears it before each
		 * test.
		 */
		static final Map<String, String> images = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Any method name is accepted; the id is 100 plus the current size, so the first scan
			// in a test gets 100 and a second gets 101.
			String id = String.valueOf(100 + images.size());
			images.put(id, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + id));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An id that was never added gives a null cursor; the gallery test's id 8 takes this
			// branch.
			String path = images.get(uri.getLastPathSegment());
			if (path == null) {
				return null;
			}
			// One row, one column: the file path under MediaStore.Images.Media.DATA.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void device() {
		// Clearing before registering restarts scan ids at 100 for every test.
		MediaProvider.images.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	static void writePhoto(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		// The JPEG is written with the host JVM's ImageIO, so the file holds real image bytes.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Picks the address type at index in the popup (0 公司, 1 仓库, ...). */
	static void chooseType(Activity activity, int index) {
		tap(activity, R.id.address_type_rl);
		((NumberPicker) popup().findViewById(R.id.np_address_type)).setValue(index);
		popup().findViewById(R.id.btn_popwindow_queding).performClick();
	}

	static int uploads(StubServer server) {
		synchronized (server) {
			// Counts the records in ugc_uploads while holding the server's monitor.
			return server.state().list("ugc_uploads").size();
		}
	}

	@Test
	public void aCameraPhotoGoesUpFirstThenTheAddressIsUploadedAndTheScreenCloses() throws Exception {
		StubServer server = TestSupport.server();
		// The home screen's btn_recommended_prize opens a CommonActivity holding the upload form,
		// whose title is checked next.
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_recommended_prize).get();
		assertEquals("上传地址", text(activity, R.id.center_title));
		type(activity, R.id.address_name_et, "晋中物流园");
		chooseType(activity, 1);
		assertEquals("仓库", text(activity, R.id.address_type_tv));
		type(activity, R.id.address_detail_et, "榆次区经纬路88号");

		tap(activity, R.id.upload_address_rl);
		popup().findViewById(R.id.photograph).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The id in EXTRA_OUTPUT is the one MediaProvider.call handed out, so it leads back to the
		// path the app scanned; the photo is written there before the result arrives.
		writePhoto(new File(MediaProvider.images.get(output.getLastPathSegment())), 64, 48); // the camera saves
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo upload finishes, with its own success toast, before the form is submitted.
		TestSupport.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(activity, R.id.upload_btn);
		// The screen finishing is the sign that the form post succeeded; the record is read only
		// after that.
		TestSupport.await(activity::isFinishing);
		assertEquals("上传成功，感谢您的推荐", ShadowToast.getTextOfLatestToast());
		JsonObject upload;
		synchronized (server) {
			JsonArray all = server.state().list("ugc_uploads");
			// Exactly one record, so no duplicate post was made.
			assertEquals(1, all.size());
			upload = all.get(0).getAsJsonObject();
		}
		assertEquals("10001", upload.get("user_id").getAsString());
		assertEquals("晋中物流园", upload.get("addressname").getAsString());
		assertEquals("2", upload.get("type_id").getAsString());
		assertEquals("榆次区经纬路88号", upload.get("addressdetail").getAsString());
		assertNotNull(server.uploadedFile(upload.get("pic").getAsString()));
	}

	@Test
	public void aCameraPhotoStillGoesUpWhenTheAppWasKilledWhileTheCameraWasOpen() throws Exception {
		StubServer server = TestSupport.server();
		ActivityController<CommonActivity> controller = TestSupport.openFromHome(server, R.id.btn_recommended_prize);
		CommonActivity activity = controller.get();
		tap(activity, R.id.upload_address_rl);
		popup().findViewById(R.id.photograph).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(MediaProvider.images.get(output.getLastPathSegment())), 64, 48); // the camera saves

		Bundle state = new Bundle(); // the system kills the app meanwhile, and brings the screen back
		// State is saved before the destroy, and the activity is rebuilt from the same intent with
		// that state; the camera result then goes to the new activity.
		controller.saveInstanceState(state).pause().stop().destroy();
		CommonActivity back = Robolectric.buildActivity(CommonActivity.class, activity.getIntent()).setup(state).get();
		shadowOf(back).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server) {
			// Only files with purely numeric ids and non-empty bytes count as uploads, and exactly
			// one is expected.
			assertEquals(1, server.state().files.values().stream().filter(f -> f.id.matches("\\d+") && f.bytes.length > 0).count());
		}
	}

	@Test
	public void theFormChecksNameLengthTypeDetailAndPhotoInTurn() {
		StubServer server = TestSupport.server();
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_recommended_prize).get();
		// Each step clears the previous error: an empty name, then 11 characters against a limit
		// of 10, then exactly 10, which passes the length check and stops at the missing type.
		String[][] names = { { "", "请输入地址名称" }, { "一二三四五六七八九十一", "地址名称的位数不能超过10位" },
				{ "一二三四五六七八九十", "请选择地址类别" } };
		for (String[] step : names) {
			type(activity, R.id.address_name_et, step[0]);
			tap(activity, R.id.upload_btn);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		chooseType(activity, 0);
		// The detail is trimmed before checking: "  三个字  " becomes 3 characters, below the minimum
		// of 4, and the field then shows the trimmed text.
		type(activity, R.id.address_detail_et, "  三个字  ");
		tap(activity, R.id.upload_btn);
		assertEquals("请输入4-60位详细地址", ShadowToast.getTextOfLatestToast());
		assertEquals("三个字", text(activity, R.id.address_detail_et));
		// Four characters pass the detail check, so the missing photo is reported next.
		type(activity, R.id.address_detail_et, "四个字了");
		tap(activity, R.id.upload_btn);
		assertEquals("请上传地址图片", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts posted a record.
		assertEquals(0, uploads(server));
	}

	@Test
	public void aGalleryPhotoGoesUpAndAPictureWithNoFileIsRefused() throws Exception {
		StubServer server = TestSupport.server();
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_recommended_prize).get();
		// The picture is written and registered as id 7 before the pick, so a query on .../media/7
		// resolves to it.
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gate.jpg");
		writePhoto(picture, 48, 64);
		MediaProvider.images.put("7", picture.getPath());

		tap(activity, R.id.upload_address_rl);
		popup().findViewById(R.id.select_photo).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// Id 8 is unknown to MediaProvider, so its query returns null and the app must refuse the
		// pick with a toast.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertEquals("未选中正确图片", ShadowToast.getTextOfLatestToast());

		tap(activity, R.id.upload_address_rl);
		popup().findViewById(R.id.select_photo).performClick();
		gallery = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		TestSupport.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server) {
			// uploads get numbered ids; the seed's own files are named
			assertEquals(1, server.state().files.values().stream().filter(f -> f.id.matches("\\d+") && f.bytes.length > 0).count());
		}
	}
}
