/*
 * Shows contracts split into six status pages in a LazyViewPager, with a horizontally scrolling
 * RadioGroup as the tab strip. initView looks up the title views in the host activity and inflates
 * the fragment layout only once. initData uses those views, so it must run after initView; it sets
 * the title, takes the page factory from the host, attaches the adapter and checks the first tab.
 * Checking a tab moves the pager and scrolls the strip, while selecting a page checks the radio
 * button at the same index and asks the factory to refresh, which keeps the two in step.
 */
package com.dorvozo.freight.logistics.contractmanager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.view.LazyViewPager;
import com.dorvozo.freight.logistics.factory.ContractListFactory;
import com.dorvozo.freight.logistics.utils.DensityUtil;

/**
 * term : 合同管理大界面
 * 
 */
public class ContractListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {
    private static final long serialVersionUID = 1L;
    private RadioGroup rg_contract;
    private RadioButton rbtn_all_contract, rbtn_progresssing_contract, rbtn_complete_contract;
    private HorizontalScrollView hsv_radio_group;
    private LazyViewPager nvp_contract;
    private View contractView;
    
    private ContractListFactory listFactory;

    /**
     * These title views belong to the host activity's layout, not to this fragment's view, which
     * is why they are found through mActivity.
     */
    TextView center_title,right_text;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        center_title=(TextView) mActivity.findViewById(R.id.center_title);
        right_text=(TextView) mActivity.findViewById(R.id.right_text);
        // The inflated view is kept between calls, but the lookups below still run each time and
        // end up with the same widgets.
        contractView = getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_contract_manager_list);
        rg_contract = (RadioGroup) contractView.findViewById(R.id.rg_contract);
        hsv_radio_group = (HorizontalScrollView) contractView.findViewById(R.id.hsv_radio_group);
        rbtn_all_contract = (RadioButton) contractView.findViewById(R.id.rbtn_all_contract);
        rbtn_progresssing_contract = (RadioButton) contractView.findViewById(R.id.rbtn_progresssing_contract);
        rbtn_complete_contract = (RadioButton) contractView.findViewById(R.id.rbtn_complete_contract);
        nvp_contract = (LazyViewPager) contractView.findViewById(R.id.nvp_contract);
        return contractView;
    }

    /**
     * Inflates the layout only once and keeps it across view recreation. On reuse, the view is
     * detached from its old parent first when it still has one, because a View can have only one
     * parent.
     */
    public View getPersistentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResource) {
        if (contractView == null) {
            contractView = inflater.inflate(layoutResource, container, false);
        } else if (contractView.getParent() != null) {
            ((ViewGroup) contractView.getParent()).removeView(contractView);
        }
        return contractView;
    }

    @Override
    public void initData(FragmentManager fragmentManager) {

        center_title.setText("合同管理");
        // Cleared so that right-hand title text set by another screen does not linger here.
        right_text.setText("");
        // The cast requires the host to be a CommonActivity; the factory it returns builds every
        // page view.
        listFactory = ((CommonActivity) mActivity).getContractFactory();
        ContractPagerAdapter contractPagerAdapter = new ContractPagerAdapter();
        nvp_contract.setAdapter(contractPagerAdapter);
        nvp_contract.setOnPageChangeListener(this);
        rg_contract.setOnCheckedChangeListener(this);
        // The listeners are attached before this call, so checking the first tab goes through
        // onCheckedChanged and opens page 0 with the strip scrolled to its start.
        rbtn_all_contract.setChecked(true);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab id maps to a page index, and the strip scrolls 80 dp per index; for example,
        // page 3 scrolls to dip2px(240). Passing false to setCurrentItem jumps to the page without
        // the slide animation. Tabs map to pages 0 to 5 in the order all, publish, progressing,
        // complete, expired, cancel.
        switch (checkedId) {
        case R.id.rbtn_all_contract:
            nvp_contract.setCurrentItem(0, false);
            hsv_radio_group.scrollTo(0, 0);
            break;
            case R.id.rbtn_complete_publish:
                nvp_contract.setCurrentItem(1, false);
                hsv_radio_group.scrollTo(DensityUtil.dip2px(mActivity, 80), 0);
                break;
        case R.id.rbtn_progresssing_contract:
            nvp_contract.setCurrentItem(2, false);
            hsv_radio_group.scrollTo(DensityUtil.dip2px(mActivity, 160), 0);
            break;
        case R.id.rbtn_complete_contract:
            nvp_contract.setCurrentItem(3, false);
            hsv_radio_group.scrollTo(DensityUtil.dip2px(mActivity, 240), 0);
            break;
			case R.id.rbtn_complete_expired:
				nvp_contract.setCurrentItem(4, false);
	            hsv_radio_group.scrollTo(DensityUtil.dip2px(mActivity, 320), 0);
				break;
			case R.id.rbtn_complete_cancel:
				nvp_contract.setCurrentItem(5, false);
	            hsv_radio_group.scrollTo(DensityUtil.dip2px(mActivity, 400), 0);
				break;

        }
    }

    /**
     * Supplies one page per tab. getCount must stay equal to the number of radio buttons, because
     * onPageSelected indexes the group's children by page position.
     */
    protected class ContractPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The factory builds the page for this position. A view that still has a parent is
            // removed before being added, because adding a View that already has a parent throws
            // IllegalStateException.
            ContractView contractViews = listFactory.createView(position, mActivity, ContractListFragment.this);
            if (contractViews.getParent() != null) {
                container.removeView(contractViews);
            }
            container.addView(contractViews);
            return contractViews;

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        
        // The factory's refresh flag is set first. Then the radio button with the same index is
        // checked, so the group's children 0 to 5 must be RadioButtons in page order. Checking it
        // runs onCheckedChanged, which sets the same page again.
        listFactory.setIsRefresh();
        
        ((RadioButton) rg_contract.getChildAt(position)).setChecked(true);
    }

}
