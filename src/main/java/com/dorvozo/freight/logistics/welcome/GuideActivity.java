/*
 * Runs a three-page swipeable intro with a row of indicator dots below it. initView binds the
 * pager and the dot container. initData must build the dots before syncing them, because
 * updateDescAndDot reads child views 0 to 2, which do not exist until initDots runs. After each
 * page selection or scroll-state change, only the dot for the current page is enabled, and the dot
 * row is hidden on the last page. The nested adapter supplies one GuideView per page, and the last
 * page carries the button that leaves the intro.
 */
package com.dorvozo.freight.logistics.welcome;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private LinearLayout ll_dot;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
	}

	@Override
	public void initData() {
		initDots();
		updateDescAndDot();
		MyGuideAdapter myGuideAdapter = new MyGuideAdapter();
		viewPager.setAdapter(myGuideAdapter);
		viewPager.setOnPageChangeListener(this);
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
	
	
	/**
	 * 初始化小圆点
	 */
	private void initDots(){
		// Clearing first keeps the count at exactly three if this runs again, matching the three
		// pages the adapter reports.
		ll_dot.removeAllViews();
		for (int i = 0; i < 3; i++) {
			View view = new View(this);
			// 把View添加到LinearLayout
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(
					this, 8), DensityUtil
					.dip2px(this, 8));
			// Only dots after the first get a 10dp left gap, so three 8dp dots span 8+10+8+10+8 =
			// 44dp.
			if (i != 0) {
				lp.leftMargin = DensityUtil.dip2px(
						this, 10);
			}
			view.setLayoutParams(lp);
			view.setBackgroundResource(R.drawable.selector_dot);
			ll_dot.addView(view);
		}
	}
	
	private void updateDescAndDot(){
		int currentPage = viewPager.getCurrentItem();
		for (int i = 0; i < 3; i++) {
			View v = ll_dot.getChildAt(i);
			// Only the dot whose index equals the page is enabled, so on page 1 dots 0 and 2 are
			// disabled; the modulo keeps the index within the three dots.
			v.setEnabled(currentPage % 3 == i);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		updateDescAndDot();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		updateDescAndDot();
		// Dots stay visible on pages 0 and 1 and disappear on page 2, where the page shows its own
		// button instead.
		switch (position) {
		case 0:
			ll_dot.setVisibility(View.VISIBLE);
			break;
		case 1:
			ll_dot.setVisibility(View.VISIBLE);
			break;
		case 2:
			ll_dot.setVisibility(View.GONE);
			break;
		}
	}
	public class MyGuideAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is returned as its own key object, so identity is the match test.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int postition, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A position outside 0 to 2 returns null without adding a view; getCount keeps the
			// pager within that range.
			GuideView mGuideView = null;
			if(position==0){
				mGuideView = new GuideView(GuideActivity.this, R.drawable.bootpager1);
				container.addView(mGuideView);
			}
			else if(position==1){
				 mGuideView = new GuideView(GuideActivity.this, R.drawable.bootpager2);
					container.addView(mGuideView);
			}
			else if(position==2){
				mGuideView = new GuideView(GuideActivity.this, R.drawable.bootpager3);
					container.addView(mGuideView);
			}
			return mGuideView;
		}
	}

}
