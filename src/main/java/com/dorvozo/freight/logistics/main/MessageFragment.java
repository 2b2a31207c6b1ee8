/*
 * Shows the user's messages as two pages in an inner ViewPager, page 0 for order messages and page
 * 1 for system messages, each page a MessageView that MessagePagerAdapter creates with this
 * fragment as its listener. The header rows and swiping both select a page, and each path recolors
 * the two labels and underlines so only the selected one uses the select colors. Counts reported
 * through setMessageNum show as badges on the matching header.
 */
package com.dorvozo.freight.logistics.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;

/** 消息界面*/
public class MessageFragment extends BaseFragment implements ViewPager.OnPageChangeListener,MessageView.MessageListener,View.OnClickListener {
	private static final long serialVersionUID = 1L;
	ViewPager my_message_lvp;
	TextView system_message_num_tv;//系统消息数量
	TextView order_message_num_tv;//订单消息数量
	TextView system_message_label_tv;
	TextView order_message_label_tv;
	View fragment_my_message;
	RelativeLayout message_system_rl;
	RelativeLayout message_order_rl;
	View system_message_line;
	View order_message_line; 
	TextView title;
    
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent; every view field below is found in it, and initData relies on
		// them being set.
		fragment_my_message = View.inflate(mActivity, R.layout.fragment_my_message_list, null);
		title = (TextView) fragment_my_message.findViewById(R.id.title);
		fragment_my_message.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		message_system_rl = (RelativeLayout) fragment_my_message.findViewById(R.id.message_system_rl);
		message_order_rl = (RelativeLayout) fragment_my_message.findViewById(R.id.message_order_rl);
		my_message_lvp = (ViewPager) fragment_my_message.findViewById(R.id.my_message_lvp);
		system_message_label_tv = (TextView) fragment_my_message.findViewById(R.id.system_message_label_tv);
		system_message_num_tv = (TextView) fragment_my_message.findViewById(R.id.system_message_num_tv);
		system_message_line = (View) fragment_my_message.findViewById(R.id.system_message_line);
		order_message_label_tv = (TextView) fragment_my_message.findViewById(R.id.order_message_label_tv);
		order_message_num_tv = (TextView) fragment_my_message.findViewById(R.id.order_message_num_tv);
		order_message_line = (View) fragment_my_message.findViewById(R.id.order_message_line); 
		message_system_rl.setOnClickListener(this);
		message_order_rl.setOnClickListener(this);
		return fragment_my_message;
	}

	@Override
	public void initData(FragmentManager fm) {
		super.initData(fm);
		// Order messages (page 0) start selected, matching the pager's first page.
		title.setText("我的消息");
		order_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_select_color));
		system_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_default_color));
		order_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_select_color));
		system_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_default_color));
        MessagePagerAdapter  messagePageAdapter = new MessagePagerAdapter();
		my_message_lvp.setAdapter(messagePageAdapter);
		my_message_lvp.offsetLeftAndRight(2);
		// Swipes reach onPageSelected, which keeps the header colors in step with the shown page.
		my_message_lvp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Same recoloring as the matching onClick case; only positions 0 and 1 can arrive, since
		// the adapter reports two pages.
		if(position == 1){
			//系统消息
			my_message_lvp.setCurrentItem(1, false);
			system_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_select_color));
			order_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_default_color));
			system_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_select_color));
			order_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_default_color));
			} else if (position == 0) {
				my_message_lvp.setCurrentItem(0, false);
			   system_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_default_color));
			   order_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_select_color));
			   system_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_default_color));
			   order_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_select_color));
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	 /**
	  * A fresh MessageView is built each time a page is instantiated and removed from the
	  * container when destroyed, so a page's view is rebuilt if the pager drops it.
	  */
	 protected class MessagePagerAdapter  extends PagerAdapter {

		    @Override
		    public int getCount() {
		        return 2;
		    }

		    @Override
		    public boolean isViewFromObject(View view, Object object) {
		        // instantiateItem returns the view itself as the page key, so an identity
		        // comparison is enough.
		        return view == object;
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		        container.removeView((View) object);
		    }

		    @Override
		    public Object instantiateItem(ViewGroup container, int position) {
		    	// Each view gets its page position and this fragment as its
		    	// MessageView.MessageListener.
		    	MessageView messageView = new MessageView(mActivity, position,MessageFragment.this);
		        container.addView(messageView);
		        return messageView;
		    }

		}

	@Override
	public void setMessageNum(int num, int messageType) {
		// Type 1 updates the system badge and type 0 the order badge; any other type is ignored. A
		// count of 0 hides the badge, otherwise it shows the number, e.g. (5, 1) shows "5" on the
		// system badge.
		if(messageType == 1){
			if(num==0){
				system_message_num_tv.setVisibility(View.GONE);
			}else{
				system_message_num_tv.setVisibility(View.VISIBLE);
				system_message_num_tv.setText(""+num);
			}
		}else if(messageType == 0){
			if(num==0){
				order_message_num_tv.setVisibility(View.GONE);
			}else{
				order_message_num_tv.setVisibility(View.VISIBLE);
				order_message_num_tv.setText(""+num);
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Tapping a header row recolors the headers directly and selects its page without
		// animation; rows with other ids do nothing.
		switch (v.getId()) {
		case R.id.message_order_rl:
			system_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_default_color));
			order_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_select_color));
			system_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_default_color));
			order_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_select_color));
			my_message_lvp.setCurrentItem(0, false);

			break;
		case R.id.message_system_rl:
			system_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_select_color));
			order_message_label_tv.setTextColor(getResources().getColor(R.color.my_message_label_default_color));
			system_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_select_color));
			order_message_line.setBackgroundColor(getResources().getColor(R.color.my_message_line_default_color));
			my_message_lvp.setCurrentItem(1, false);
			break;
		}
		
		
	}

}
