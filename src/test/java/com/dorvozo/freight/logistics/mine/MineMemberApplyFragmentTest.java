/*
 * Tests the member-application screen in Robolectric against the stub server, from the main screen
 * through agreeing, refusing and relieving rows to the count on the "my" page. openApplications
 * builds MainActivity, keeps its controller in a field, taps through to the screen and returns the
 * CommonActivity it starts. The row and state helpers read what the list currently has laid out,
 * matched by enterprise name, and status reads the server's stored relation under the server's
 * monitor. The Before and After methods reset the static popup state so that one test's popups do
 * not carry into the next, and After also tears down whatever controller is still held.
 */
package com.dorvozo.freight.logistics.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineMemberApplyFragmentTest {

	/**
	 * Holds the main activity's controller so that leave() can destroy it; a test that destroys it
	 * itself sets it to null so leave() skips it.
	 */
	private ActivityController<MainActivity> controller;

	/** From the main screen: the "my" tab, then 成员申请. */
	private CommonActivity openApplications() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TestSupport.tap(main.findViewById(R.id.ib_wode));
		TestSupport.tap(main.findViewById(R.id.rl_memberapply));
		return (CommonActivity) TestSupport.next(main);
	}

	/** As in a fresh process: no popup left over from an earlier test's screens. */
	@Before
	public void freshPopup() {
		// PopupWindowUtils.popupView is static, so it outlives the activities of an earlier test
		// in the same JVM.
		PopupWindowUtils.popupView = null;
	}

	@After
	public void leave() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		PopupWindowUtils.clearPopupWindow();
	}

	/** The row on screen of the enterprise, or null. */
	private static View row(ListView list, String enterprise) {
		// Only the children currently laid out are scanned, so a row not yet bound or scrolled
		// away gives null; this is why callers poll with TestSupport.await instead of asserting
		// once.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_relation_enterprise);
			if (name != null && enterprise.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** What the row offers: "拒绝|同意", or the text of its one button. */
	private static String state(ListView list, String enterprise) {
		// Returns null with no such row on screen, "拒绝|同意" while both buttons show, the one
		// button's text when only that shows, and "" when neither button group is visible; a
		// pending row reads "拒绝|同意" and reads "解除" once agreed.
		View row = row(list, enterprise);
		if (row == null) {
			return null;
		}
		if (row.findViewById(R.id.ll_button_all).getVisibility() == View.VISIBLE) {
			return ((TextView) row.findViewById(R.id.tv_refuse)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_agree)).getText();
		}
		return row.findViewById(R.id.ll_button_one).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.tv_relief)).getText().toString() : "";
	}

	private static String status(StubServer server, String relationId) {
		// Reads the stored relation under the server's monitor, as every other access to the
		// server's state in these tests does.
		synchronized (server) {
			return server.state().find("relations", "relation_id", relationId).get("relation_status").getAsString();
		}
	}

	private static boolean shows(View view, String text) {
		// A TextView with exactly this text decides only by isShown, which also needs every
		// ancestor visible; when it is hidden this branch returns false and the caller's loop goes
		// on to the siblings.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void applicationsAreAgreedRefusedAndRelievedAndTheCountOnMyPageFollows() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.login(server);
		CommonActivity apply = openApplications();
		assertEquals("成员申请", apply.center_title.getText().toString());
		ListView list = ((PullToRefreshListView) apply.findViewById(R.id.ptr_view)).getRefreshableView();
		// Start state: two rows wait for an answer and one is already agreed and offers only
		// relief.
		TestSupport.await(() -> "拒绝|同意".equals(state(list, "大同顺达运输有限公司"))
				&& "拒绝|同意".equals(state(list, "晋中宏远车队")) && "解除".equals(state(list, "阳泉通达物流有限公司")));

		// Each action is checked on screen and on the server: agreeing turns the row to "解除" and
		// stores status "1", refusing gives "已拒绝" and "2", relieving gives "已解除" and "3".
		TestSupport.tap(row(list, "大同顺达运输有限公司").findViewById(R.id.tv_agree));
		TestSupport.await(() -> "解除".equals(state(list, "大同顺达运输有限公司")));
		assertEquals("1", status(server, "GX001"));
		TestSupport.tap(row(list, "晋中宏远车队").findViewById(R.id.tv_refuse));
		TestSupport.await(() -> "已拒绝".equals(state(list, "晋中宏远车队")));
		assertEquals("2", status(server, "GX002"));
		TestSupport.tap(row(list, "阳泉通达物流有限公司").findViewById(R.id.tv_relief));
		TestSupport.await(() -> "已解除".equals(state(list, "阳泉通达物流有限公司")));
		assertEquals("3", status(server, "GX003"));

		// Closing the applications screen and pausing and resuming the main activity stands for
		// the user coming back; after that, with no pending rows left, the count text must read
		// empty and the red point must not be visible.
		apply.finish();
		controller.pause().resume();
		MainActivity main = controller.get();
		TestSupport.await(() -> "".equals(((TextView) main.findViewById(R.id.tv_memberapply_num)).getText().toString()));
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point_memberapply).getVisibility());
	}

	@Test
	public void noApplicationsShowTheEmptyPageAndAnUnreachableServerItsPopup() throws Exception {
		StubServer server = TestSupport.server();
		synchronized (server) {
			// Gson's add replaces the existing "relations" member, so the server answers with an
			// empty list.
			server.state().data.add("relations", new JsonArray());
		}
		TestSupport.login(server);
		CommonActivity empty = openApplications();
		TestSupport.await(() -> shows(empty.getWindow().getDecorView(), "暂无成员申请"));
		// Destroyed here and nulled so that leave() does not destroy it a second time.
		controller.pause().stop().destroy();
		controller = null;

		server.stop();
		// The fragment goes into the intent's "Fragment" extra, so the screen opens directly,
		// without the main activity.
		ActivityController<CommonActivity> page = Robolectric.buildActivity(CommonActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("Fragment", new MineMemberApplyFragment()));
		try {
			CommonActivity offline = page.setup().get();
			// Checking the popup's context makes sure the popup belongs to this offline screen and
			// not to one left from the first half of the test.
			TestSupport.await(() -> TestSupport.popup() != null && TestSupport.popup().getContext() == offline
					&& "网络异常".equals(TestSupport.popupMessage()));
			// A failed load must not be shown as an empty list.
			assertEquals(false, shows(offline.getWindow().getDecorView(), "暂无成员申请"));
		} finally {
			page.pause().stop().destroy();
			// Called again after the server was stopped, as the other tests do, so the following
			// tests have a server.
			TestSupport.server();
		}
	}
}
