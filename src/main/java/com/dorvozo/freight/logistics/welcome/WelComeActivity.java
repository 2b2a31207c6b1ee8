/*
 * Shows a splash image that fades in over 2.5 seconds while an update check runs, then routes to
 * the intro or the main screen. When the fade starts, it records startTime and fires the check.
 * When UpdateManager reports success, doJump posts a handler message timed so the switch happens
 * no earlier than 2.5 seconds after the fade began. Message 300 opens GuideActivity while IS_FIRST
 * is unset or true; message 200 clears the flag and opens MainActivity.
 */
package com.dorvozo.freight.logistics.welcome;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.universalimageloader.UniversalImageLoader;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.mine.settings.UpdateManager;
import com.umeng.analytics.MobclickAgent;

public class WelComeActivity extends BaseActivity implements UpdateManager.UpStateListener{
	private long startTime;
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 200:
				SpUtil.putBoolean("IS_FIRST", false);
				Intent intent = new Intent(WelComeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				//Activity跳转动画
				overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
				break;
			case 300:
				Intent intentGuide = new Intent(WelComeActivity.this,GuideActivity.class);
				startActivity(intentGuide);
				finish();
				//Activity跳转动画
				overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
				break;
			}
		};
	};

	@Override
	public void initView() {
		//已有任务时从桌面再次启动，关闭本页面
		if(!isTaskRoot()){
			Intent   mainIntent = getIntent();
			String action = mainIntent.getAction();
			if(mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)&&action.equals(Intent.ACTION_MAIN)){
				finish();
				return;
			}
		}
	    getWindow().setFormat(PixelFormat.RGBA_8888);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.activity_wilcome);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		// The loader is given the application context so it outlives this short-lived activity.
		UniversalImageLoader.initImageLoader(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private ImageView iv_splash;
	
	private void checkUpDate() {
		UpdateManager um = new UpdateManager(this);
		um.setUpstateListener(this);
		// The check runs silently, with no loading indicator over the splash.
		um.setIsLoadingShow(false);
		um.checkUpdateHttp();
	}

	@Override
	public void initData() {
		//增加渐变动画，持续2.5秒
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(2500);
		iv_splash.setAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				startTime =System.currentTimeMillis();
				 /*启动动画的同时启动升级的判断*/
				checkUpDate();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	protected void doJump() {
		long currentTime = System.currentTimeMillis();
		// Example: success after 1000ms posts the message with a 1500ms delay, while success after
		// 3000ms sends it at once; Math.abs keeps the gap non-negative if the clock moved
		// backwards.
		if(Math.abs(currentTime - startTime)>2500){
			// IS_FIRST defaults to true, so a fresh install goes to the intro.
			if(SpUtil.getBoolean("IS_FIRST", true)){
				mHandler.sendEmptyMessage(300);
			}else{
				mHandler.sendEmptyMessage(200);
			}
		}else{
			if(SpUtil.getBoolean("IS_FIRST", true)){
				mHandler.sendEmptyMessageDelayed(300, 2500-Math.abs(currentTime-startTime));
			}else{
				mHandler.sendEmptyMessageDelayed(200, 2500-Math.abs(currentTime-startTime));
			}
		}

	}

	@Override
	public void onUpDateSuccess() {
		doJump();		
	}


}
