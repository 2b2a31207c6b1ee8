/*
 * Lets the user fill in a contact's name, mobile and optional landline, and returns them to the
 * caller. The values can come from the intent extras, a paged contact list fetched from the
 * server, or the device phone book. initData seeds the fields and loads page 1. Each non-empty
 * page advances currentPagerNum, and pull gestures either reload page 1 or append the next page
 * into the shared commoncontactBean.databody list, which both the adapter and the item listener
 * read. Tapping a row or picking a phone-book contact overwrites the three fields, and the right
 * text runs queRen, which validates them and finishes with result code 202.
 */
package com.dorvozo.freight.logistics.sendgoods;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.commoncontact.bean.CommoncontactBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.EditTextRuleUtil;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsPhoneActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView left_back;
	private TextView center_title;
	private TextView right_text;
	private EditText et_people_name;
	private EditText et_people_mobile;
	private EditText et_people_telephone;
	private TextView tv_phone_book;
	
	private PullToRefreshListView ptr_view_phone;
	private BaseActivity activity;
	private CommonAdapter<CommoncontactBean.CommoncontactDatabody> commonAdapter;
	CommoncontactBean commoncontactBean;
	private TextView tv_goods_phone;
	
	public final int CONTENT = 1;
	/**当前请求页*/
	private int currentPagerNum = 1;
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void initView() {
		setContentView(R.layout.fragment_goods_phone);
		activity = this;
		left_back = (ImageView) findViewById(R.id.left_back);
		center_title = (TextView) findViewById(R.id.center_title);
		right_text = (TextView) findViewById(R.id.right_text);
		et_people_name = (EditText) findViewById(R.id.et_people_name);
		et_people_mobile = (EditText) findViewById(R.id.et_people_mobile);
		et_people_telephone = (EditText) findViewById(R.id.et_people_telephone);
		tv_phone_book = (TextView) findViewById(R.id.tv_phone_book);
		ptr_view_phone = (PullToRefreshListView) findViewById(R.id.ptr_view_phone);
		tv_goods_phone = (TextView) findViewById(R.id.tv_goods_phone);
		
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page;
		// the proxy with (false, true) targets only the end-of-list layout, so the two labels
		// below apply to pull-up.
		ptr_view_phone.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout loadingLayout = ptr_view_phone.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("上拉加载更多...");
		loadingLayout.setReleaseLabel("放开以加载更多");
		initListener();
	}
	@Override
	public void initData() {
		// The same showTitle extra is reused in queRen's validation toasts.
		center_title.setText(getIntent().getStringExtra("showTitle"));
		et_people_name.setText(getIntent().getStringExtra("people"));
		et_people_mobile.setText(getIntent().getStringExtra("people_mobile"));
		et_people_telephone.setText(getIntent().getStringExtra("people_tele_phone"));
		// A fresh empty holder list; the adapter and item listener later share this same list
		// object, so it is only cleared and refilled, never replaced.
		commoncontactBean = new CommoncontactBean();
		commoncontactBean.databody = new ArrayList<CommoncontactBean.CommoncontactDatabody>();
		initPhoneListHttp();
	}
	
	/**初始化常用联系人Http*/
	private void initPhoneListHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Pages are 1-based with 10 rows each; e.g. after two non-empty loads currentPagerNum is
		// 3, so a pull-up asks for the third page.
		params.put("page_index", "" + currentPagerNum);
		params.put("page_size", "10");
		RequestInfo info = activity.postRequestInfo(Constants.CONTRACT_LIST, params);
		info.setRequestCallBack(new PResponseCallBack(CommoncontactBean.class,false,activity) {
			@Override
			public void onSuccess(BaseBean baseBean) {
				// Stops the refresh indicator before any branch runs, including the empty ones.
				ptr_view_phone.onRefreshComplete();
				CommoncontactBean bean = (CommoncontactBean) baseBean;
				// A null body on page 1 hides the list and shows 无常用联系人; on a later page it only
				// toasts that nothing new arrived.
				if(bean.databody == null) {
					if(currentPagerNum == 1) {
						ptr_view_phone.setVisibility(View.GONE);
						tv_goods_phone.setText("无常用联系人");
					}else if(currentPagerNum >1) {
						ToastUtils.showShortToast("没有最新数据");
					}
				}else {
					ptr_view_phone.setVisibility(View.VISIBLE);
					tv_goods_phone.setText("常用联系人");
					// An empty but non-null list leaves the data and currentPagerNum untouched, so
					// the next pull-up asks for the same page again.
					if(bean.databody.size() > 0) {
						if(currentPagerNum == 1) {
							// Page 1 (first load or pull-down) clears and refills the shared list,
							// then builds a new adapter over it; later pages append and only
							// notify the existing adapter.
							commoncontactBean.databody.clear();
							commoncontactBean.databody.addAll(bean.databody);
							initListData(commoncontactBean,R.layout.goods_phone_item);
						}else if(currentPagerNum >1) {
							commoncontactBean.databody.addAll(bean.databody);
							commonAdapter.notifyDataSetChanged();
						}
						// Advances only after a page that had rows, e.g. from 1 to 2 after the
						// first load.
						++currentPagerNum;
					}
				}
			}
			
			@Override
			public void setPopupWindowOnclick(TextView right_text_pop, Activity activity) {
				// Overrides the callback's pop-up hook: its right text becomes 返回, and tapping it
				// closes both this screen and the pop-up.
				right_text_pop.setText("返回");
				right_text_pop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GoodsPhoneActivity.this.finish();
						PopupWindowUtils.dismissPop();
					}
				});
			}
		});
		activity.sendVolleyRequest(info);
	}
	
	/**初始化常用联系人的列表*/
	private void initListData(BaseBean baseBean, int itemLayout) {
		// Binds contact_name and contact_mobile from each row into the given item layout.
		commonAdapter = new CommonAdapter<CommoncontactBean.CommoncontactDatabody>(
				activity, 
				((CommoncontactBean)baseBean).databody,
				itemLayout) {

					@Override
					public void convert(ViewHolder viewHolder,
							CommoncontactBean.CommoncontactDatabody item) {
						viewHolder.setText(R.id.tv_name, item.contact_name);
						viewHolder.setText(R.id.tv_phone, item.contact_mobile);
					}
				};
		ptr_view_phone.setAdapter(commonAdapter);
		// Refresh and item-click listeners are attached only here, after the first non-empty page;
		// the click listener holds the same list, so rows appended later are still reachable by
		// position.
		ptr_view_phone.setOnRefreshListener(this);
		ptr_view_phone.setOnItemClickListener(new OnGoodsPhoneItemClickListener(((CommoncontactBean)baseBean).databody));
		
	}
	
	/**常用联系人点击事件*/
	private class OnGoodsPhoneItemClickListener implements AdapterView.OnItemClickListener {
		List<CommoncontactBean.CommoncontactDatabody> databody;
		public OnGoodsPhoneItemClickListener(List<CommoncontactBean.CommoncontactDatabody> databody) {
			this.databody = databody;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表有下拉刷新头部，位置需减一
			et_people_name.setText(databody.get(position - 1).contact_name);
			et_people_mobile.setText(databody.get(position - 1).contact_mobile);
			String contact_phone = databody.get(position - 1).contact_phone;
			// Removes every 无 from contact_phone before filling the landline field, so a value of
			// just 无 leaves the field empty.
			et_people_telephone.setText(contact_phone.replace("无", ""));
			
			// Moves focus off the three edit fields onto the phone-book text.
			tv_phone_book.requestFocus();
			tv_phone_book.setFocusable(true);
		}
	}
	
	
	
	private void initListener() {
		tv_phone_book.setOnClickListener(this);
		left_back.setOnClickListener(this);
		right_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back:
			onBackPressed();
			break;
		case R.id.right_text:
			queRen();
			break;
		case R.id.tv_phone_book:
			// Opens the system contact picker; the chosen contact comes back through
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code CONTENT is what onActivityResult matches for the phone-book pick.
			activity.startActivityForResult(intent, CONTENT);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so the reverse transition animation plays.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
	}
	
	private void queRen() {
		String people_name = et_people_name.getText().toString().trim();
		String people_mobile = et_people_mobile.getText().toString().trim();
		String people_telephone = et_people_telephone.getText().toString().trim();
		// Checks run in order and stop at the first failure: a name of 1 to 5 characters, then
		// EditTextRuleUtil.isChinese, then FormUtils.containsChinese, then FormUtils.isMobile on
		// the mobile.
		if(people_name.length() < 1){
			ToastUtils.showShortToast("请输入" + getIntent().getStringExtra("showTitle") + "姓名");
		}else if (people_name.length() > 5) {
			ToastUtils.showShortToast(getIntent().getStringExtra("showTitle") + "姓名长度不能超过5位");
		}else if(!EditTextRuleUtil.isChinese(people_name)){
			ToastUtils.showShortToast(getIntent().getStringExtra("showTitle") + "姓名只能是汉字");
		}else if (!FormUtils.containsChinese(people_name)) {
			ToastUtils.showShortToast("请输入中文姓名");
		}else if (!FormUtils.isMobile(people_mobile)) {
			ToastUtils.showShortToast("请输入11位大陆手机号");
		}else if (!TextUtils.isEmpty(people_telephone)) {
			if(people_telephone.length()<10){
				ToastUtils.showShortToast("请输入正确的座机号");
			}else{
				Intent intent = new Intent();
				intent.putExtra("people", people_name);
				intent.putExtra("people_mobile", people_mobile);
				intent.putExtra("people_tele_phone", people_telephone);
				// Result code 202 carries the keys people, people_mobile and people_tele_phone,
				// the same keys initData reads when the screen opens.
				setResult(202, intent);
				finish();
			}
		}else{
			Intent intent = new Intent();
			intent.putExtra("people", people_name);
			intent.putExtra("people_mobile", people_mobile);
			intent.putExtra("people_tele_phone", people_telephone);
			setResult(202, intent);
			finish();
		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data ends the method before any lookup.
		if (data == null) {
			return;
		}
		if (requestCode == CONTENT) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();
				Cursor cursor = null;
				Cursor phone = null;
				try {
					cursor = cr.query(contactData, null, null, null, null);
					// Only an existing contact row replaces the fields; all three are blanked
					// first, so values from an earlier pick or list tap do not linger when the new
					// contact has fewer numbers.
					if (cursor.moveToFirst()) {

						et_people_name.setText("");
						et_people_mobile.setText("");
						et_people_telephone.setText("");
						
						String username = null;
						String contactId = null;
						int nameFieldColumnIndex = cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
						username = cursor.getString(nameFieldColumnIndex);
						et_people_name.setText(username);
						// The contact's _ID is the key for the phone-number query below.
						contactId = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));

						phone = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { contactId }, null);
						// 第一个号码作为手机号，第二个作为座机号
						if (phone.moveToFirst()) {
							int index = phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String usernumber = phone.getString(index);
							// Numbers pass through FormUtils.standardPhone before they are
							// displayed.
							et_people_mobile.setText("" + FormUtils.standardPhone(usernumber));
						}
						if (phone.moveToNext()) {
							int index = phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String telePhone = phone.getString(index);
							et_people_telephone.setText(FormUtils.standardPhone(telePhone));
						}

					}

				} catch (Exception e) {
					// Any failure in either query or column read, including a null cursor, shows
					// this one toast instead of crashing.
					ToastUtils.showShortToast("读取联系人失败");
				} finally {
					// Each cursor is closed in its own try, so a failing close on phone still lets
					// cursor close.
					if (phone != null) {
						try {
							phone.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	
	/**关闭软键盘*/
	@Override
	public void finish() {
		// Every finish in this activity, e.g. from queRen or the pop-up's 返回, then moves focus to
		// the right text and hides the soft keyboard through SoftInputUtils.
		super.finish();
		right_text.requestFocus();
		//将焦点挪到确定按钮
		right_text.requestFocusFromTouch();
		//收起软键盘
		SoftInputUtils.hintSoft(activity, right_text);
	}
	
	/**下拉刷新*/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets to page 1, whose success clears and rebuilds the list.
		currentPagerNum = 1;
		initPhoneListHttp();
	}
	/**上拉加载*/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests currentPagerNum as it stands, which onSuccess already advanced past the
		// last non-empty page.
		initPhoneListHttp();
	}
	
}
