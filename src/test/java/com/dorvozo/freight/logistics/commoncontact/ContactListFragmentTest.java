/*
 * Opens the contact list from the home screen's contact button and checks what it shows from the
 * stub's contacts and contracts. Helpers read the names from the unwrapped adapter, find a
 * laid-out row by its name, and build contract records with the fields the stub keeps. The first
 * test replaces the contracts with one of this user's and one of another user's. It then expects
 * the user's own contacts plus that contract's receiver and sender, and dials a number from a
 * row's phone icon.
 */
package com.dorvozo.freight.logistics.commoncontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.commoncontact.bean.CommoncontactBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The contact names the list holds, in order. */
	static List<String> names(CommonActivity activity) {
		List<String> names = new ArrayList<>();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_view)).getRefreshableView();
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// The adapter is null until the first load, which gives an empty list that await
		// predicates can poll without failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((CommoncontactBean.CommoncontactDatabody) adapter.getItem(i)).contact_name);
		}
		return names;
	}

	/** The row shown for a contact. */
	static View row(CommonActivity activity, String name) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_view)).getRefreshableView();
		// Only the ListView's laid-out children are searched, so the contact must be among the
		// rows on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.contact_name_tv) != null && name.equals(text(row, R.id.contact_name_tv))) {
				return row;
			}
		}
		// Throws rather than returning null, so a missing row fails with its name in the message.
		throw new AssertionError("no row " + name);
	}

	/**
	 * sender_phone is left empty and receiver_phone is fixed, so among contract parties only
	 * receivers get a landline.
	 */
	static JsonObject contract(String id, String userId, String sender, String senderMobile, String receiver,
			String receiverMobile) {
		JsonObject c = new JsonObject();
		c.addProperty("contract_id", id);
		c.addProperty("user_id", userId);
		c.addProperty("sender", sender);
		c.addProperty("sender_mobile", senderMobile);
		c.addProperty("sender_phone", "");
		c.addProperty("receiver", receiver);
		c.addProperty("receiver_mobile", receiverMobile);
		c.addProperty("receiver_phone", "0311-5566778");
		return c;
	}

	@Test
	public void theUsersContactsAndTheSendersAndReceiversOfItsContractsShowAndThePhoneIconDials() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			JsonArray contracts = server.state().list("contracts");
			while (contracts.size() > 0) {
				contracts.remove(0); // only this test's contracts
			}
			contracts.add(contract("HT9001", "10001", "周明", "13935150009", "陈建华", "13315550003"));
			// HT9002 belongs to user 20002, so neither of its people may appear in this user's
			// list.
			contracts.add(contract("HT9002", "20002", "外人", "13700000000", "外人乙", "13700000001"));
		}
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_contact_manager).get();
		// Four names: the two stored contacts plus the receiver and sender of HT9001.
		TestSupport.await(() -> names(activity).size() == 4);
		assertEquals("联系人", ((TextView) activity.findViewById(R.id.center_title)).getText().toString());
		// The stored contacts come first, then HT9001's receiver before its sender.
		assertEquals(List.of("李卫东", "赵海平", "陈建华", "周明"), names(activity));
		View zhao = row(activity, "赵海平");
		assertEquals("13803520002", text(zhao, R.id.contact_mobile_tv));
		assertEquals("", text(zhao, R.id.contact_phone_tv)); // "无": no landline
		assertEquals("0351-7654321", text(row(activity, "李卫东"), R.id.contact_phone_tv));

		// The phone icon opens a popup listing the numbers. Tapping the mobile entry starts
		// ACTION_DIAL with a tel: URI, which opens the dialer rather than placing a call.
		zhao.findViewById(R.id.iv_callphone).performClick();
		View number = TestSupport.popup().findViewById(R.id.tv_mobilephone_one);
		assertEquals("13803520002", ((TextView) number).getText().toString());
		number.performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13803520002", dial.getDataString());
	}

	@Test
	public void withNoContactsTheEmptyViewShows() {
		StubServer server = TestSupport.server();
		synchronized (server) {
			// Both arrays are emptied because contract parties also feed the list.
			server.state().data.add("contacts", new JsonArray());
			server.state().data.add("contracts", new JsonArray());
		}
		CommonActivity activity = TestSupport.openFromHome(server, R.id.btn_contact_manager).get();
		TestSupport.await(() -> activity.findViewById(R.id.pull_scroll).isShown());
		assertEquals("您还没有添加常用联系人哦", ((TextView) activity.findViewById(R.id.show_tv)).getText().toString());
		assertFalse(activity.findViewById(R.id.ptr_view).isShown());
	}
}
