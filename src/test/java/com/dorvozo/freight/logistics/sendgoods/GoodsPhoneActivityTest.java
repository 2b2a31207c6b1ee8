/*
 * Drives GoodsPhoneActivity, the screen that edits a sender's or receiver's name, mobile and
 * landline. One test reaches it from page 1 of the send-goods wizard and fills it from a fake
 * contacts provider through ACTION_PICK. That test then hands the result back to the wizard
 * through SendGoodsActivityTest's helpers. The other test starts the screen directly and walks its
 * validation toasts until a valid entry closes it with result code 202 and the three fields as
 * extras. A @Before step clears the shared static popup so that no window from an earlier test
 * stays open.
 */
package com.dorvozo.freight.logistics.sendgoods;

import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.returnTo;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.shown;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.sleepPastFastClick;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.text;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.toast;
import static com.dorvozo.freight.logistics.sendgoods.SendGoodsActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoodsPhoneActivityTest {

	/** The phone's contacts: one person, 张三, with a mobile and a landline. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Phone-number queries are told apart by their path; every other URI gets the single
			// contact row, id 7.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// Numbers come back only when the first selection argument is contact id 7; any
				// other id, or no arguments, gives an empty cursor.
				if (selectionArgs != null && "7".equals(selectionArgs[0])) {
					phones.addRow(new Object[] { "+86 138-0013-8001" });
					phones.addRow(new Object[] { "010-6234 5678" });
				}
				return phones;
			}
			MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			people.addRow(new Object[] { "7", "张三" });
			return people;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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

	@Before
	public void noPopupLeftOpen() {
		PopupWindowUtils.clearPopupWindow();
	}

	@Test
	public void theSenderPickedFromThePhoneBookReturnsToTheWizard() {
		TestSupport.login(TestSupport.server());
		// Registers PhoneBook under the contacts authority, so ContentResolver queries on contact
		// URIs in this test reach it.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		ActivityController<SendGoodsActivity> wizard = SendGoodsActivityTest.newShipment();
		View one = wizard.get().mViewMap.get(0);
		// Waits past the fast-click window, so the tap on the sender row is not dropped.
		sleepPastFastClick();
		one.findViewById(R.id.rl_sender_phone).performClick();
		Intent started = shadowOf(wizard.get()).getNextStartedActivity();
		GoodsPhoneActivity phone = shown(Robolectric.buildActivity(GoodsPhoneActivity.class, started).setup()).get();
		assertEquals("发货人", text(phone.getWindow().getDecorView(), R.id.center_title));

		phone.findViewById(R.id.tv_phone_book).performClick();
		Intent pick = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// Answers the pick as the contacts app would, with the URI of contact 7; the screen then
		// reads the name and numbers from PhoneBook.
		shadowOf(phone).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("张三", text(phone.getWindow().getDecorView(), R.id.et_people_name));
		// The screen is expected to drop separators and the +86 prefix: "+86 138-0013-8001"
		// becomes "13800138001" and "010-6234 5678" becomes "01062345678".
		assertEquals("13800138001", text(phone.getWindow().getDecorView(), R.id.et_people_mobile));
		assertEquals("01062345678", text(phone.getWindow().getDecorView(), R.id.et_people_telephone));

		phone.findViewById(R.id.right_text).performClick();
		assertTrue(phone.isFinishing());
		// Hands the finished screen's result code and intent back to the wizard through the same
		// lifecycle steps that a real return goes through.
		returnTo(wizard, started, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("张三", text(one, R.id.tv_sender));
		assertEquals("13800138001", wizard.get().sendGoodsBean.sender_mobile);
		// Once the sender comes back, page 1 shows the name and the fix-phone button, and the
		// wizard's bean holds the mobile.
		assertEquals(View.VISIBLE, one.findViewById(R.id.ibtn_fix_phone).getVisibility());
	}

	@Test
	public void aTypedReceiverNeedsAChineseNameAMobileAndAFullLandline() {
		TestSupport.login(TestSupport.server());
		// as page 1 of the wizard starts it for an empty receiver
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsPhoneActivity.class).putExtra("showTitle", "收货人")
				.putExtra("people", "").putExtra("people_mobile", "").putExtra("people_tele_phone", "");
		GoodsPhoneActivity phone = shown(Robolectric.buildActivity(GoodsPhoneActivity.class, intent).setup()).get();
		View screen = phone.getWindow().getDecorView();
		// Each row sets all three fields and gives the expected toast, and the first field that
		// fails decides which toast appears. For example, a 10-digit mobile and a mobile starting
		// with 129 are both refused, and a 5-digit landline is refused once the mobile is valid.
		String[][] cases = { { "", "", "", "请输入收货人姓名" }, { "欧阳娜娜娜娜", "", "", "收货人姓名长度不能超过5位" },
				{ "Tom", "", "", "收货人姓名只能是汉字" }, { "李四", "1380013800", "", "请输入11位大陆手机号" },
				{ "李四", "12900139000", "", "请输入11位大陆手机号" }, { "李四", "13900139000", "12345", "请输入正确的座机号" } };
		for (String[] k : cases) {
			type(screen, R.id.et_people_name, k[0]);
			type(screen, R.id.et_people_mobile, k[1]);
			type(screen, R.id.et_people_telephone, k[2]);
			screen.findViewById(R.id.right_text).performClick();
			assertEquals(k[3], toast());
			// A refused entry leaves the screen open, so the next row types into the same fields.
			assertFalse(phone.isFinishing());
		}
		// Only the landline changes from the last case: 李四 and 13900139000 already passed, so this
		// dashed area-code number is what lets the save go through.
		type(screen, R.id.et_people_telephone, "0315-8881234");
		screen.findViewById(R.id.right_text).performClick();
		assertTrue(phone.isFinishing());
		// 202 is the same result code that the wizard helpers use when they answer for a person.
		assertEquals(202, shadowOf(phone).getResultCode());
		Intent result = shadowOf(phone).getResultIntent();
		assertEquals("李四", result.getStringExtra("people"));
		assertEquals("13900139000", result.getStringExtra("people_mobile"));
		assertEquals("0315-8881234", result.getStringExtra("people_tele_phone"));
	}
}
