/*
 * Runs the app's main screen, where four bottom image buttons switch a non-swiping pager whose
 * pages come from FragmentFactory and whose page count follows the main_title string array. Setup
 * fetches the server config, falling back to the bundled "config" asset. It also starts
 * network-only location updates that are written to SpUtil, and registers a JPush receiver that
 * drives the unread-message red dot through the persisted "show_point" flag. Message views
 * register OpenMessage listeners here and are told to refresh when a notification is opened while
 * page 2 is showing. Back needs two presses within two seconds to finish, and onDestroy undoes the
 * receiver and location registrations.
 */
package com.dorvozo.freight.logistics.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestCallBack;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.log.LogApi;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseApplication;
import com.dorvozo.freight.logistics.common.bean.ConfigBean;
import com.dorvozo.freight.logistics.common.view.NoScrollViewPager;
import com.dorvozo.freight.logistics.factory.FragmentFactory;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.receiver.JPushReceiver;
import com.dorvozo.freight.logistics.utils.JsonUtils;
import com.dorvozo.freight.utils.ResUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements  View.OnClickListener, AMapLocationListener{
	private ImageButton ib_shouye;// 首页
	private ImageButton ib_faxian;// 发现
	private ImageButton ib_xiaoxi;// 消息
	private ImageButton ib_wode;// 我的
	private LinearLayout ll_main;
	private NoScrollViewPager nvp_main;
	private FragmentFactory fragmentFactory;
	private ImageView iv_new_xiaoxi;//新消息小红点
	/**
	 * Anonymous receiver built in initReceiver; kept so onDestroy can unregister it, and set back
	 * to null there so the unregister runs at most once.
	 */
	JPushReceiver jPushReceiver;

	// 退出监听
	boolean isExit;
	/**
	 * Any message clears isExit; exit() posts one with a 2000 ms delay, so the "press again"
	 * window closes two seconds after the first back press.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void initView() {
		// Every view field below is looked up here and then used by initData, so this must run
		// before initData or those calls hit null views.
		setContentView(R.layout.activity_main);
		nvp_main = (NoScrollViewPager) findViewById(R.id.nvp_main);
		ib_shouye = (ImageButton) findViewById(R.id.ib_shouye);
		ib_faxian = (ImageButton) findViewById(R.id.ib_faxian);
		ib_xiaoxi = (ImageButton) findViewById(R.id.ib_xiaoxi);
		ib_wode = (ImageButton) findViewById(R.id.ib_wode);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		iv_new_xiaoxi = (ImageView) findViewById(R.id.iv_red_poit_xiaoxi);
		//崩溃日志
		LogApi logApi = LogApi.getInstance("Logistics");
		logApi.turnCrashLogOn(this);
		// A failure from JPush is only printed, leaving Constants.PUSH_ID at whatever value it
		// already had.
		try{
			//极光推送注册ID
			Constants.PUSH_ID = JPushInterface.getUdid(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	  @Override
	  protected void onResume() {
		  super.onResume();
		  // Paired with MobclickAgent.onPause below so analytics records each period this screen
		  // is in the foreground.
		  MobclickAgent.onResume(this);
	  }
	  @Override
	  protected void onPause() {
		  super.onPause();
		  MobclickAgent.onPause(this);
	  }

	@Override
	public void initData() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(
				fragmentManager);
		fragmentFactory =FragmentFactory.getInstance();
		// Set only after fragmentFactory is assigned, because the adapter's getItem calls
		// fragmentFactory as soon as the pager asks for pages.
		nvp_main.setAdapter(pagerAdapter);
		initLocation();
		ib_shouye.setOnClickListener(this);
		ib_faxian.setOnClickListener(this);
		ib_xiaoxi.setOnClickListener(this);
		ib_wode.setOnClickListener(this);
		// Page 0 is the starting page, so its button starts with the pressed image.
		ib_shouye.setImageResource(R.drawable.home_2);
		//判断是否显示系统消息新消息小红点(显示-true 不显示-false)
		boolean value = SpUtil.getBoolean("show_point", false);
		// The dot is only made visible here; a false flag leaves it as the layout defines it.
		if (value) {
			iv_new_xiaoxi.setVisibility(View.VISIBLE);
		}
		//初始化推送监听
		initReceiver();
		//获取配置文件
		getConfig();
	}

	/** 获取配置文件*/
	private void getConfig() {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestInfo requestInfo = postRequestInfo(Constants.GET_CONFIG, map);
		// All three outcomes end in nextStep. Success also caches the bean as JSON under
		// "config_bean", while a failure or an error parses the bundled "config" asset instead, so
		// a config is in place even without a server response.
		requestInfo.setRequestCallBack(new RequestCallBack(ConfigBean.class) {
			
			@Override
			public void onSuccess(BaseBean baseBean) {
				String jsonString = JsonUtils.String2Jison((ConfigBean)baseBean);
				SpUtil.putString("config_bean", jsonString);
				nextStep((ConfigBean)baseBean);
			}
			
			@Override
			public void onRequestFailure(String message) {
				ConfigBean configBean = JsonUtils.parser(ResUtil.getFromAssets(BaseApplication.getApplication(), "config"), ConfigBean.class);
				nextStep(configBean);
			}
			
			@Override
			public void onError(String errorCode, String message) {
				ConfigBean configBean = JsonUtils.parser(ResUtil.getFromAssets(BaseApplication.getApplication(), "config"), ConfigBean.class);
				nextStep(configBean);
			}
		});
		sendVolleyRequest(requestInfo);
	}
	
	/**
	 * Keeps the bean in mConfigBean and prepends "不限" to each car requirement's dicts array,
	 * shifting the old entries up one slot. For example {"A","B"} becomes {"不限","A","B"}, so index
	 * 0 in those lists now means no restriction, and an empty dicts array becomes just {"不限"}.
	 */
	private void nextStep(ConfigBean baseBean){
		 mConfigBean = baseBean;
		// 每组车辆要求前插入"不限"选项
		for (int i = 0; i < mConfigBean.databody.car_require.size(); i++) {
			String[] strings = new String[mConfigBean.databody.car_require.get(i).dicts.length+1];
			for (int j = 0; j < strings.length; j++) {
				if (j == 0) {
					strings[j] = "不限";
				}else {
					strings[j] = mConfigBean.databody.car_require.get(i).dicts[j-1];
				}
			}
			mConfigBean.databody.car_require.get(i).dicts = strings;
		}

	}
	
	private void initReceiver(){
		// 注册JPush广播接收器
		jPushReceiver = new JPushReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
					SpUtil.putBoolean("show_point", true);
					iv_new_xiaoxi.setVisibility(View.VISIBLE);
				}
				if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
					RefallshMessageView();
				}
			}
		};
		// Listens for the JPush registration, message, notification and open actions plus this
		// app's own receiver action, limited to the app's category.
		IntentFilter intentFilter = new IntentFilter(
				"com.dorvozo.freight.logistics.receiver.JPushReceiver");
		intentFilter.addAction("cn.jpush.android.intent.REGISTRATION");
		intentFilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
		intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
		intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
		intentFilter.addCategory("com.dorvozo.freight.logistics");
		registerReceiver(jPushReceiver, intentFilter);
	}
/** 开启定位监听*/
	private void initLocation() {
		// This activity is passed as the listener, so updates arrive in
		// onLocationChanged(AMapLocation).
		LocationManagerProxy mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 纯网络定位，间隔60秒，距离15米
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}
	/**设置图标无焦点状态*/
	public void setImageNoPress() {

		// Resets all four buttons to the unpressed image; onClick calls it before setting the
		// chosen button's pressed image, so only that one looks pressed.
		ib_shouye.setImageResource(R.drawable.home_1);
		ib_faxian.setImageResource(R.drawable.find_1);
		ib_xiaoxi.setImageResource(R.drawable.message1);
		ib_wode.setImageResource(R.drawable.mine_1);

	}

	@Override
	public void onClick(View v) {
		// Each case maps a button to page 0 to 3; setCurrentItem with false jumps without the
		// scroll animation.
		switch (v.getId()) {
		case R.id.ib_shouye:
			setImageNoPress();
			ib_shouye.setImageResource(R.drawable.home_2);
			nvp_main.setCurrentItem(0, false);

			break;
		case R.id.ib_faxian:
			setImageNoPress();
			ib_faxian.setImageResource(R.drawable.find_2);
			nvp_main.setCurrentItem(1, false);
			break;
		case R.id.ib_xiaoxi:
			// The message page needs a logged-in user. With no stored "user_id" the login screen
			// opens with a LoginFragment extra, and the current page and button images stay
			// unchanged.
			String userId = SpUtil.getString("user_id", "");
			if (TextUtils.isEmpty(userId)) {
				Intent intent = new Intent(this, LoginRegistActivity.class);
				intent.putExtra("Fragment", new LoginFragment());
				startActivity(intent);
			}else{
				setImageNoPress();
				ib_xiaoxi.setImageResource(R.drawable.message2);
				nvp_main.setCurrentItem(2, false);
			}
		
			break;
		case R.id.ib_wode:
			setImageNoPress();
			ib_wode.setImageResource(R.drawable.mine_2);
			nvp_main.setCurrentItem(3, false);
			break;
		default:
			break;
		}

	}

	public void exit() {
		// The first back press arms isExit, shows the hint and schedules mHandler to disarm it
		// after 2000 ms; a second press before then finishes the activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);

		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the activity only closes through exit(); other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These four callbacks are left empty; position data is handled by the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a location result with error code 0 is stored. Every value is written to SpUtil as
		// a string (numbers by concatenation, e.g. latitude 31.2 becomes "31.2"), so readers must
		// parse them back; desc is written only when the result carries an extras bundle.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) { 
			SpUtil.putString("time_location", amapLocation.getTime()+"");
			SpUtil.putString("accuracy",amapLocation.getAccuracy()+"");
			Bundle locBundle = amapLocation.getExtras();
				double latitude = amapLocation.getLatitude();
				double longitude = amapLocation.getLongitude();
				SpUtil.putString("latitude_location",latitude+"");
				SpUtil.putString("longitude_location",longitude+"");
				String city = amapLocation.getCity();
				String province = amapLocation.getProvince();
				SpUtil.putString("city_location",city);
				SpUtil.putString("province_location", province);
			if(locBundle != null){
				String desc = locBundle.getString("desc");
				SpUtil.putString("desc_location", desc);
			}
         }
	}

	/**
	 * Listeners registered through addOpenMessage and dropped through removeRedPoint;
	 * RefallshMessageView walks this list and skips null entries.
	 */
	private ArrayList<OpenMessage> mOpenMessages = new ArrayList<OpenMessage>();

	public void addOpenMessage(OpenMessage openMessage) {
		this.mOpenMessages.add(openMessage);
	}

	public void removeRedPoint(OpenMessage openMessage) {
		this.mOpenMessages.remove(openMessage);
	}

	public  ImageView getIvPoint() {
		return iv_new_xiaoxi;
	}

	/******************
	 * 刷新红点箭头view
	 * 
	 *************/
	public interface OpenMessage {
		void RefallshMessageView(int type);
	}

	private void RefallshMessageView() {
		// 如果有view 就刷新
		if (nvp_main.getCurrentItem() == 2&& mOpenMessages != null) {
			for (int i = 0; i < mOpenMessages.size(); i++) {
				if (mOpenMessages.get(i) != null) {
					mOpenMessages.get(i).RefallshMessageView(2);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep unregisterReceiver from running on a receiver that was
		// never registered or was already removed.
		if (jPushReceiver != null) {
			unregisterReceiver(jPushReceiver);
			jPushReceiver = null;
		}
		// Matches the location request in initLocation. The proxy itself is shared by every main
		// screen (a second one can be open), so only this screen's updates are removed.
		LocationManagerProxy.getInstance(this).removeUpdates(this);
	}

	/** viewpager适配器 */
	private class ContentPagerAdapter extends FragmentPagerAdapter {
		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
			// the position yet.
			return fragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			// The page count is the length of the main_title string array, while the buttons
			// address pages 0 to 3.
			return MainActivity.this.getResources().getStringArray(
					R.array.main_title).length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// Positions 0, 2 and 3 detach normally; page 1, and any position above 3, skips super,
			// so its fragment stays attached and keeps its view when the pager moves away.
			if (position == 0 || position == 2 || position == 3) {
				super.destroyItem(container, position, object);
			}

		}
	}
}
