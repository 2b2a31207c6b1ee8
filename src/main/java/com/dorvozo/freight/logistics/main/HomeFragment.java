/*
 * Builds the home screen. initView sizes the banner, the button row and the button grid from the
 * screen dimensions, then initData loads banner ads (cached copy first, then from the network) and
 * the weather for the stored city. The banner is a ViewPager over a virtually endless adapter
 * whose pages map onto the ad list by position modulo its size, with one dot per ad marking the
 * current one. A Handler advances the banner every few seconds; it is started once through the
 * static haveData flag and cleared in onDestroy. Button clicks open feature screens, most of them
 * only after checking that a user id is stored.
 */
package com.dorvozo.freight.logistics.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.commomaddress.AddressListFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.commoncontact.ContactListFragment;
import com.dorvozo.freight.logistics.contractmanager.ContractListFragment;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.main.bean.QueryByCityBean;
import com.dorvozo.freight.logistics.main.home.UploadAddressFragment;
import com.dorvozo.freight.logistics.main.home.bean.HomepagerBean;
import com.dorvozo.freight.logistics.mycar.MyCarFragment;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.platformcar.PlatformCarsFragment;
import com.dorvozo.freight.logistics.sendgoods.SendGoodsActivity;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.JsonUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = HomeFragment.class.getSimpleName();
    private Button btn_contact_manager, btn_commom_address_manager, btn_driver_car, btn_recommended_prize;
    private ImageView btn_find_car, btn_send_good, btn_waybill, iv_service_tel;
    private View fragment_home;
    private ViewPager view_pager;
    private LinearLayout ll_dot;
    private TextView tv_weather;
    /**
     * This flag is static, so it is shared by every instance; it keeps onResume and
     * initViewPagerData from both scheduling the auto-scroll, and onDestroy resets it.
     */
    private static boolean haveData;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_home = View.inflate(mActivity, R.layout.fragment_home, null);

        btn_contact_manager = (Button) fragment_home.findViewById(R.id.btn_contact_manager);
        btn_commom_address_manager = (Button) fragment_home.findViewById(R.id.btn_commom_address_manager);
        btn_driver_car = (Button) fragment_home.findViewById(R.id.btn_driver_car);
        btn_recommended_prize = (Button) fragment_home.findViewById(R.id.btn_recommended_prize);
        btn_find_car = (ImageView) fragment_home.findViewById(R.id.btn_find_car);
        btn_send_good = (ImageView) fragment_home.findViewById(R.id.btn_send_good);
        btn_waybill = (ImageView) fragment_home.findViewById(R.id.btn_waybill);
        tv_weather = (TextView) fragment_home.findViewById(R.id.tv_weather);
        iv_service_tel = (ImageView) fragment_home.findViewById(R.id.iv_service_tel);

        TextView title = (TextView) fragment_home.findViewById(R.id.tv_title);
        title.setTextColor(Color.WHITE);
        // City and weather come from stored preferences and fall back to defaults until the
        // weather request replaces the text.
        title.setText(SpUtil.getString("city_location", "北京市"));
        tv_weather.setText(SpUtil.getString("weather", "天气"));
        // 获取窗口的宽度
        float windowsWidth = ScreenUtils.getWindowsWidth();
        View inc_vp = fragment_home.findViewById(R.id.inc_vp);
        LinearLayout.LayoutParams inc_vp_layoutParams = (LinearLayout.LayoutParams) inc_vp.getLayoutParams();
        // The banner keeps a 750:446 shape at full screen width; for example, a 1080 px wide
        // screen gives a height of 1080 * 446 / 750 = 642 px. Weight 0 stops the LinearLayout from
        // stretching it.
        inc_vp_layoutParams.height = (int) (windowsWidth * 446f / 750);
        inc_vp_layoutParams.width = (int) windowsWidth;
        inc_vp_layoutParams.weight = 0;
        inc_vp.setLayoutParams(inc_vp_layoutParams);

        LinearLayout ll_btn = (LinearLayout) fragment_home.findViewById(R.id.ll_btn);
        LinearLayout.LayoutParams ll_btn_layoutParams = (LinearLayout.LayoutParams) ll_btn.getLayoutParams();
        ll_btn_layoutParams.weight = 0;
        ll_btn_layoutParams.width = (int) (windowsWidth);
        // The button row is one quarter of the screen width tall, which is 270 px on a 1080 px
        // screen.
        ll_btn_layoutParams.height = (int) (windowsWidth / 4);
        ll_btn.setLayoutParams(ll_btn_layoutParams);

        LinearLayout ll_home_all = (LinearLayout) fragment_home.findViewById(R.id.ll_home_all);
        ll_home_all.measure(0, 0);
        float homeAllHeight = ll_home_all.getMeasuredHeight();
        // The space for the home content starts as the window height minus 50 dp; the status bar,
        // and the navigation bar if there is one, are subtracted below.
        float ll_home_all_height = ScreenUtils.getWindowsHight() - DensityUtil.dip2px(mActivity, 50);
        // 通过反射读取系统状态栏高度，失败时取窗口可见区域的顶部
        int statusBar = 0;
        // Reads the status bar height from the internal dimen class by reflection; any exception
        // falls back to the top edge of the window's visible display frame.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimen = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = (Integer) field.get(dimen);
            statusBar = getResources().getDimensionPixelSize(statusBarHeightId);

        } catch (Exception e) {
            e.printStackTrace();
            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBar = rectangle.top;
        }
        // On devices with a navigation bar, its height is added as well, so both bars come off the
        // available height.
        if (DeviceUtils.checkDeviceHasNavigationBar(getActivity())) {
            statusBar = statusBar + DeviceUtils.getNavigationBarHeight(getActivity());
        }
        ll_home_all_height = ll_home_all_height - statusBar;
        // Whatever remains after a 60 dp margin, the banner and the button row becomes the height
        // budget for the button grid; its width budget is the screen width less 30 dp.
        float height = ll_home_all_height - DensityUtil.dip2px(mActivity, 60) - (windowsWidth * 446f / 750) - (windowsWidth / 4);
        LinearLayout ll_home_btn = (LinearLayout) fragment_home.findViewById(R.id.ll_home_btn);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_home_btn.getLayoutParams();
        float width = windowsWidth - DensityUtil.dip2px(mActivity, 30);
        // 按 651:288 的宽高比适配剩余空间
        if (93f * 7 * height > 288 * width) {
            // The budget is too tall for its width, so the height shrinks. With width 690 and
            // height 400, 651 * 400 = 260400 exceeds 288 * 690 = 198720, so the height becomes 288
            // * 690 / 651 ≈ 305.
            height = 288 * width / (93f * 7);
        } else {
            // Otherwise the width is narrowed to 651/288 of the height, so the grid still fits the
            // largest 651:288 box.
            width = (93f * 7 * height) / 288;
        }
        layoutParams.height = (int) (height);
        layoutParams.width = (int) (width);
        layoutParams.weight = 0;
        ll_home_btn.setLayoutParams(layoutParams);
        // The order matters: initListener attaches the page listener to view_pager, which
        // initViewPagerView must look up first.
        initViewPagerView();
        initListener();
        return fragment_home;
    }

    private void initViewPagerView() {
        view_pager = (ViewPager) fragment_home.findViewById(R.id.view_pager);
        ll_dot = (LinearLayout) fragment_home.findViewById(R.id.ll_dot);
    }


    @Override
    public void initData(FragmentManager fragmentManager) {
        //初始化请求网络
        initHttp();
        //初始化请求天气
        initWeatherHttp();

    }

    @Override
    public void onResume() {
        // Auto-scroll starts on the first resume only; the first page change comes after 3 s, and
        // the handler then reschedules itself.
        if (!haveData) {
            handler.sendEmptyMessageDelayed(0, 3000);
            haveData = true;
        }
        super.onResume();
    }

    private void initWeatherHttp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cityname", SpUtil.getString("city_location", "北京市"));
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.QUERY_BY_CITY, params);
        // The weather condition both updates the label and is stored, so the next initView can
        // show it before any request completes.
        requestInfo.setRequestCallBack(new PResponseCallBack(QueryByCityBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean response) {
                super.onSuccess(response);
                QueryByCityBean.QueryByCityDatabody queryByCityDatabody = ((QueryByCityBean) response).databody;
                tv_weather.setText(queryByCityDatabody.cond);
                SpUtil.putString("weather", queryByCityDatabody.cond);
            }
        });
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }

    private void initHttp() {
        //首先从缓存里面找数据
        String homepagerBean = SpUtil.getString("homepagerBean", null);
        // The cached JSON is shown immediately, so the banner has content before the request
        // returns; if the cache yields no bean or no ads, initViewPagerData falls back to a
        // placeholder page.
        HomepagerBean baseBean = JsonUtils.parser(homepagerBean, HomepagerBean.class);
        //刷新viewPager的图片
        initViewPagerData(baseBean);
        HashMap<String, String> params = new HashMap<>();
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.SHOWAD_LIST, params);
        requestInfo.setRequestCallBack(new PResponseCallBack(HomepagerBean.class, false, mActivity) {

            @Override
            public void onSuccess(BaseBean response) {
                // A successful response rebuilds the banner, and initViewPagerData overwrites the
                // cached copy with it.
                initViewPagerData(response);
            }
        });
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }

    private void initViewPagerData(BaseBean baseBean) {
        List<HomepagerBean.HomepagerMessage> databody = null;
        if (baseBean != null) {
            // Every non-null bean is written back to the cache, including the one just read from
            // it.
            databody = ((HomepagerBean) baseBean).databody;
            SpUtil.putString("homepagerBean", JsonUtils.String2Jison((HomepagerBean) baseBean));
        }
        if (databody == null || databody.size() <= 0) {
            // With no ads, a single default entry is used; instantiateItem checks that entry's
            // flag and shows the default picture.
            databody = new ArrayList<HomepagerBean.HomepagerMessage>();
            databody.add(new HomepagerBean.HomepagerMessage(true));
        }
        // The adapter, the dots and click handling all read list, so it must be replaced before
        // initDots and setAdapter run.
        list = databody;
        //初始化点
        initDots();
        view_pager.setAdapter(new MyPagerAdapter());
        // The pager starts far into the endless range so the user can also swipe backward. size *
        // 100000 is a multiple of the size, so position modulo size is 0 and the first ad shows;
        // for example, 3 ads start at page 300000.
        view_pager.setCurrentItem(list.size() * 100000);
        // Keeps up to four pages alive on each side of the current one.
        view_pager.setOffscreenPageLimit(4);
        updateDescAndDot();
        // This is the same once-only guard as in onResume; whichever runs first schedules the
        // auto-scroll.
        if (!haveData) {
            handler.sendEmptyMessageDelayed(0, 3000);
            haveData = true;
        }
    }

    private void initListener() {
        btn_contact_manager.setOnClickListener(this);
        btn_commom_address_manager.setOnClickListener(this);
        btn_driver_car.setOnClickListener(this);
        btn_recommended_prize.setOnClickListener(this);
        btn_find_car.setOnClickListener(this);
        btn_send_good.setOnClickListener(this);
        btn_waybill.setOnClickListener(this);
        iv_service_tel.setOnClickListener(this);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dot state follows the selected page, including page changes made by the handler.
                updateDescAndDot();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initDots() {
        // Old dots are removed so that the second load (cache first, then network) does not add a
        // second set. Each dot is 8 dp square, with a 10 dp gap before every dot after the first.
        ll_dot.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = new View(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 8), DensityUtil
                    .dip2px(mActivity, 8));
            if (i != 0) {
                params.leftMargin = DensityUtil.dip2px(mActivity, 10);
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot);
            ll_dot.addView(view);
        }
    }

    /**
     * The ad list shown by the banner; it is never empty after initViewPagerData, which replaces
     * an empty result with one default entry.
     */
    private List<HomepagerBean.HomepagerMessage> list = new ArrayList<HomepagerBean.HomepagerMessage>();


    private class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Holds the last position instantiated; onClick overwrites it with the tapped page's tag
         * before using it.
         */
        int position = 0;
        /**
         * One intent is reused for every ad tap, with its url and title extras overwritten each
         * time.
         */
        private Intent webIntent =new Intent(mActivity,WebActivity.class);
        @Override
        public int getCount() {
            // The page count is effectively endless, so swiping wraps around the ad list through
            // position modulo list.size().
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The adapter position is stored as the tag so onClick can map the tapped page back to
            // its ad.
            imageView.setTag(position);
            imageView.setOnClickListener(this);
            this.position = position;
            // A default entry in first place means there are no real ads, so every page shows the
            // default picture.
            if (list.get(0).isisDefault) {
                imageView.setImageResource(R.drawable.default_pic);
                container.addView(imageView);
            } else {
                ((BaseActivity) mActivity).getImageLoader().displayImage(list.get(position % list.size()).pic_url, imageView, getDisplayImageOptions());
                container.addView(imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild its pages whenever the data set
            // changes.
            return POSITION_NONE;
        }

        /**
         * 点击viewPage里面的条目触发的方法
         */
        @Override
        public void onClick(View v) {
            // Rapid repeated taps are ignored. An ad opens the web screen only when it has a
            // non-empty link, and it passes that link and its description.
            if (!ScreenUtils.isFastClick()) {
                position = (int) v.getTag();
                if (list.size() > 0 && (list.get(position % list.size())) != null && !TextUtils
                        .isEmpty(list.get(position % list.size()).ad_url)) {
                    webIntent.putExtra("url", list.get(position % list.size()).ad_url);
                    webIntent.putExtra("title", list.get(position % list.size()).ad_desc);
                    startActivity(webIntent);
                }
            }
        }
    }

    /**
     * Built on first use in getDisplayImageOptions, with the default picture, and reused for every
     * banner image.
     */
    DisplayImageOptions imageOptions;

    public DisplayImageOptions getDisplayImageOptions() {
        if (imageOptions == null) {
            imageOptions = ((BaseActivity) mActivity).getDisplayImageOptions(R.drawable.default_pic);
        }
        return imageOptions;
    }

    private void updateDescAndDot() {
        int currentPage = view_pager.getCurrentItem();
        for (int i = 0; i < list.size(); i++) {
            View child = ll_dot.getChildAt(i);
            // Only the dot whose index equals the current page modulo the list size is enabled;
            // for example, page 300004 with 3 ads enables dot 1. This relies on initDots having
            // created one child per list entry.
            child.setEnabled(((currentPage % list.size()) == i));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the shared flag and clearing every pending message stops the auto-scroll and
        // lets the next instance start it again.
        haveData = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 接收handler的消息,
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //改编viewPage的条目
            view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);
            // Each message moves the banner one page forward and posts the next message 4 s later,
            // so the loop runs until onDestroy clears the queue.
            handler.sendEmptyMessageDelayed(0, 4000);
        }
    };

    /**
     * A Scroller whose startScroll calls always use mDuration (1500 ms by default) instead of the
     * requested duration, so scrolls animate over a fixed time.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore recieved duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }

    }

    @Override
    public void onClick(View v) {
        if (!ScreenUtils.isFastClick()) { // 处理快速点击
            // Most cases reuse this intent to host the chosen fragment in CommonActivity through
            // the Fragment extra.
            Intent intent = new Intent(mActivity, CommonActivity.class);
            switch (v.getId()) {
                case R.id.iv_service_tel:
                    // Starts the service phone call through PopupWindowUtils, with no login check.
                    PopupWindowUtils.callMobile("400-555-0100", mActivity);
                    break;

                case R.id.btn_contact_manager:
                    if (checkUserId()) {
                        // 联系人管理
                        intent.putExtra("Fragment", new ContactListFragment());
                        startActivity(intent);
                    }
                    break;

                case R.id.btn_commom_address_manager:
                    if (checkUserId()) {
                        // 常用地址
                        intent.putExtra("Fragment", new AddressListFragment());
                        startActivity(intent);
                    }
                    break;

                case R.id.btn_driver_car:
                    if (checkUserId()) {
                        // 我的车辆
                        intent.putExtra("Fragment", new MyCarFragment());
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_recommended_prize:
                    if (checkUserId()) {
                        intent.putExtra("Fragment", new UploadAddressFragment());
                        startActivity(intent);
                    }
                    break;

                // Finding cars and the service call are the only actions here that open without a
                // login check.
                case R.id.btn_find_car:
                    // 找车
                    intent.putExtra("Fragment", new PlatformCarsFragment());
                    startActivity(intent);
                    break;

                case R.id.btn_send_good:
                    // 发货
                    if (checkUserId()) {
                        // Sending goods uses its own activity instead of CommonActivity and passes
                        // a confirmation text under changeContractTitle.
                        intent = new Intent(mActivity, SendGoodsActivity.class);
                        intent.putExtra("changeContractTitle", "确定要取消发货吗?");
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_waybill:
                    // 运单
                    if (checkUserId()) {
                        intent.putExtra("Fragment", new ContractListFragment());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when a user id is stored. Otherwise it opens the login screen hosting
     * LoginFragment and returns false, so callers simply skip their navigation.
     */
    private boolean checkUserId() {
        String userId = SpUtil.getString("user_id", "");
        if (TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(mActivity, LoginRegistActivity.class);
            intent.putExtra("Fragment", new LoginFragment());
            mActivity.startActivity(intent);
            return false;
        }
        return true;
    }
}
