/*
 * Runs a shipment form as three pager pages that all edit one shared SendGoodsBean, which is left
 * blank or pre-filled from a contract passed in the launching intent. initData relies on initView
 * having found the pager. It fills the bean, attaches an adapter whose pages buildView creates on
 * demand, then requests the cargo catalog and pushes the reply into the second page if that page
 * already exists. Address and contact pickers return through onActivityResult and write straight
 * into the shared bean. The title back button and the hardware back key both open a confirmation
 * popup, and its confirm button finishes the activity.
 */
package com.dorvozo.freight.logistics.sendgoods;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.NoScrollViewPager;
import com.dorvozo.freight.logistics.contractmanager.bean.ContractDetailBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.options.IntentForKey;
import com.dorvozo.freight.logistics.sendgoods.bean.CargoListBean;
import com.dorvozo.freight.logistics.sendgoods.bean.SendGoodsBean;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发货页
 */
public class SendGoodsActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SendGoodsActivity.class.getSimpleName();
    /**
     * Declared as View, so every use casts it to NoScrollViewPager; it is set in initView and read
     * by initData and buildView.
     */
    private View fragment_sendgoods_vp;
    /**
     * Cache of built pages keyed by pager position. Only positions 0 and 1 are stored, so those
     * views are reused after the pager destroys them, and initHttp looks up position 1 here.
     */
    public HashMap<Integer, ViewGroup> mViewMap = new HashMap<Integer, ViewGroup>();
    /**
     * The one form state handed to every page and updated by getBean and onActivityResult.
     */
    public SendGoodsBean sendGoodsBean = new SendGoodsBean();
    /**
     * Starts empty and is replaced, not appended to, when the catalog request returns a non-empty
     * list.
     */
    private List<CargoListBean.CargoName> cargo_name = new ArrayList<CargoListBean.CargoName>();
    /**
     * True only when the launching intent carries a contract; the value is passed on to the
     * preview page.
     */
    private boolean isContract = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_sendgoods);
        ((TextView) findViewById(R.id.center_title)).setText("发货");
        findViewById(R.id.left_back).setOnClickListener(this);
        fragment_sendgoods_vp = findViewById(R.id.nvp_send_goods);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initData() {
        // Runs before the adapter is attached, so pages built from sendGoodsBean already see the
        // contract values and the edit title.
        getBean();
        // With saving disabled the pager keeps no page position across recreation, and the next
        // call opens it on the first page without animation.
        SendGoodsPageAdapter pageAdapter = new SendGoodsPageAdapter();
        ((NoScrollViewPager) fragment_sendgoods_vp).setAdapter(pageAdapter);
        ((NoScrollViewPager) fragment_sendgoods_vp).setSaveEnabled(false);
        ((NoScrollViewPager) fragment_sendgoods_vp).setCurrentItem(0, false);
        initHttp();
    }

    private void initHttp() {
        // The catalog request is sent with no parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        RequestInfo requestInfo = postRequestInfo(Constants.GETCARGOCATALOG, params);
        requestInfo.setRequestCallBack(new PResponseCallBack(CargoListBean.class, false, this) {
            @Override
            public void onSuccess(BaseBean bean) {
                // A missing or empty list leaves cargo_name unchanged, so the second page keeps
                // whatever list it already holds.
                if (bean != null && ((CargoListBean) bean).databody != null) {
                    if (((CargoListBean) bean).databody.size() > 0) {
                        SendGoodsActivity.this.cargo_name = ((CargoListBean) bean).databody;
                        // Position 1 is only in the map once built; if it is not built yet,
                        // buildView will hand it the new list when it creates the page.
                        ViewGroup twoView = mViewMap.get(1);
                        if (twoView != null) ((SendGoodsTwoView) twoView).setCargoType(cargo_name);
                    }
                }
            }

            @Override
            public void setPopupWindowOnclick(TextView textView, Activity activity) {
                textView.setText("返回");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendGoodsActivity.this.finish();
                        PopupWindowUtils.dismissPop();
                    }
                });
            }
        });
        sendVolleyRequest(requestInfo);
    }

    // 获取上一页面发送过来的bean
    private void getBean() {
        // A null extra means a new shipment and leaves the bean at its defaults; otherwise the
        // extra is the contract being edited.
        if (getIntent().getSerializableExtra("send_goods_bean") == null) {
            isContract = false;
        } else {
            isContract = true;
            ContractDetailBean.ContractInfo contractBean = (ContractDetailBean.ContractInfo) getIntent().getSerializableExtra("send_goods_bean");

            ((TextView) findViewById(R.id.center_title)).setText("修改合同");

            sendGoodsBean.isChange = true;

            // The contract's count of orders already sent is stored as min_plan_order.
            sendGoodsBean.min_plan_order = Integer.valueOf(contractBean.already_send_orders);
            sendGoodsBean.contract_id = contractBean.contract_id;

            // Addresses go through the same helpers used for picker results, so the coordinate
            // pairing rule applies to contract data too.
            setLoadLocation(contractBean.load_addr_detail, contractBean.load_addr_province, contractBean.load_addr_city, contractBean.load_addr_country, contractBean.load_longitude, contractBean.load_latitude);

            setUnloadLocation(contractBean.unload_addr_detail, contractBean.unload_addr_province, contractBean.unload_addr_city, contractBean.unload_addr_country, contractBean.unload_longitude, contractBean.unload_latitude);

            sendGoodsBean.load_date_from = contractBean.load_start_date;
            sendGoodsBean.load_date_to = contractBean.load_end_date;

            sendGoodsBean.load_start_time = contractBean.load_start_time;
            sendGoodsBean.load_end_time = contractBean.load_end_time;
            sendGoodsBean.unload_end_time = contractBean.unload_end_time;
            sendGoodsBean.unload_start_time = contractBean.unload_start_time;

            sendGoodsBean.plan_orders = contractBean.plan_orders;
            sendGoodsBean.plan_per_orders = contractBean.plan_per_orders;
            sendGoodsBean.sender = contractBean.sender;
            sendGoodsBean.sender_mobile = contractBean.sender_mobile;
            sendGoodsBean.sender_tele_phone = contractBean.sender_phone;
            sendGoodsBean.receiver = contractBean.receiver;
            sendGoodsBean.receiver_mobile = contractBean.receiver_mobile;
            sendGoodsBean.receiver_tele_phone = contractBean.receiver_phone;
            sendGoodsBean.car_length = contractBean.truck_length;
            // The contract's truck model id is stored as car_type.
            sendGoodsBean.car_type = contractBean.truck_model_id;
            sendGoodsBean.freight_unit_price = contractBean.freight_unit_price;
            sendGoodsBean.cargo_name = contractBean.cargo_name;
            sendGoodsBean.cargo_unit_price = contractBean.cargo_unit_price;
            sendGoodsBean.loss_rate = contractBean.loss_rate;

            sendGoodsBean.info_fee = contractBean.info_fee;
            // An empty info fee becomes "0", and oil_card_fee below is handled the same way, while
            // load_fee and unload_fee are copied as they are.
            if (TextUtils.isEmpty(sendGoodsBean.info_fee)) {
                sendGoodsBean.info_fee = "0";
            }

            sendGoodsBean.load_fee = contractBean.load_fee;
            sendGoodsBean.unload_fee = contractBean.unload_fee;
            sendGoodsBean.payment_way = contractBean.payment_type;
            if (TextUtils.isEmpty(contractBean.oil_card_fee)) {
                sendGoodsBean.oil_card_fee = "0";
            } else {
                sendGoodsBean.oil_card_fee = contractBean.oil_card_fee;
            }
            sendGoodsBean.desc = contractBean.desc;
        }
    }

    /**
     * 设置卸货地点
     *
     * @param unload_addr_detail   详细地址
     * @param unload_addr_province 省
     * @param unload_addr_city     市
     * @param unload_addr_country  县
     * @param unload_longitude     经度
     * @param unload_latitude      纬度
     */
    private void setUnloadLocation(String unload_addr_detail, String unload_addr_province, String unload_addr_city, String unload_addr_country, String unload_longitude, String unload_latitude) {
        sendGoodsBean.unload_addr = unload_addr_detail;
        sendGoodsBean.unload_addr_province = unload_addr_province;
        sendGoodsBean.unload_addr_city = unload_addr_city;
        sendGoodsBean.unload_addr_country = unload_addr_country;
        // Coordinates are kept only as a pair: if either one is null or empty, both are blanked.
        // For example, longitude "116.4" with latitude "" stores "" and "".
        if (unload_longitude != null && unload_latitude != null && !TextUtils.isEmpty(unload_longitude) && !TextUtils.isEmpty(unload_latitude)) {
            sendGoodsBean.unload_longitute = unload_longitude;
            sendGoodsBean.unload_latitude = unload_latitude;
        } else {
            sendGoodsBean.unload_longitute = "";
            sendGoodsBean.unload_latitude = "";
        }
    }

    /**
     * 设置装货地点
     *
     * @param load_addr_detail   详细地址
     * @param load_addr_province 省
     * @param load_addr_city     市
     * @param load_addr_country  县
     * @param load_longitude     经度
     * @param load_latitude      纬度
     */
    private void setLoadLocation(String load_addr_detail, String load_addr_province, String load_addr_city, String load_addr_country, String load_longitude, String load_latitude) {
        sendGoodsBean.load_addr = load_addr_detail;
        sendGoodsBean.load_addr_province = load_addr_province;
        sendGoodsBean.load_addr_city = load_addr_city;
        sendGoodsBean.load_addr_country = load_addr_country;
        // The same pairing rule as for unloading: one missing or empty coordinate blanks both load
        // coordinates.
        if (load_longitude != null && load_latitude != null && !TextUtils.isEmpty(load_longitude) && !TextUtils.isEmpty(load_latitude)) {
            sendGoodsBean.load_longitute = load_longitude;
            sendGoodsBean.load_latitude = load_latitude;
        } else {
            sendGoodsBean.load_longitute = "";
            sendGoodsBean.load_latitude = "";
        }
    }

    /**
     * 按返回键时弹出确认弹窗，不交给默认处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and false is returned for every key; for back, the popup
        // decides whether the screen closes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPop();
                break;
        }
        return false;
    }

    /**
     * 创建视图
     */
    public ViewGroup buildView(int position) {
        // Pages 0 and 1 are taken from mViewMap when cached. Position 2 is never stored, so each
        // call builds a fresh preview from the current bean. Any other position returns null.
        ViewGroup mView = mViewMap.get(position);
        if (mView == null) {
            switch (position) {
                case 0:
                    mView = new SendGoodsOneView(this, (NoScrollViewPager) fragment_sendgoods_vp, sendGoodsBean);
                    mViewMap.put(position, mView);
                    break;
                case 1:
                    // This page receives whatever list cargo_name holds when position 1 is first
                    // built; a later catalog reply is handed to the cached view by initHttp.
                    mView = new SendGoodsTwoView(this, (NoScrollViewPager) fragment_sendgoods_vp, cargo_name, sendGoodsBean);
                    mViewMap.put(position, mView);
                    break;
                case 2:
                    mView = new PreviewSendGoodsView(this, (NoScrollViewPager) fragment_sendgoods_vp, sendGoodsBean, 0, isContract);
                    break;
            }
        }
        return mView;
    }

    public class SendGoodsPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at three pages: the two form pages and the preview.
            return 3;
        }

        @Override
        public int getItemPosition(Object o) {
            // Marking the preview POSITION_NONE makes notifyDataSetChanged drop it, so the pager
            // calls instantiateItem again and a new preview is built, while the cached form pages
            // stay in place.
            return o instanceof PreviewSendGoodsView ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cached pages must be detached here, because instantiateItem adds the same instance
            // again and a view that still has a parent cannot be added.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup buildView = buildView(position);
            container.addView(buildView);
            return buildView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch uses only requestCode; when no data comes back, nothing changes.
        if (intent != null) {
            switch (requestCode) {
                case IntentForKey.LOAD_RESULT_CODE:
                    setLoadLocation(intent.getStringExtra("detailedAddress"), intent.getStringExtra("province_location"), intent.getStringExtra("city_location"), intent.getStringExtra("country_location"), intent.getStringExtra("longitude"), intent.getStringExtra("latitude"));
                    break;
                case IntentForKey.UNLOAD_RESULT_CODE:
                    setUnloadLocation(intent.getStringExtra("detailedAddress"), intent.getStringExtra("province_location"), intent.getStringExtra("city_location"), intent.getStringExtra("country_location"), intent.getStringExtra("longitude"), intent.getStringExtra("latitude"));
                    break;
                case IntentForKey.SENDER_CODE:
                    // The sender and receiver pickers return the same extra keys and are told
                    // apart only by the request code.
                    sendGoodsBean.sender = intent.getStringExtra("people");
                    sendGoodsBean.sender_mobile = intent.getStringExtra("people_mobile");
                    sendGoodsBean.sender_tele_phone = intent.getStringExtra("people_tele_phone");
                    break;
                case IntentForKey.RECEIVER_CODE:
                    sendGoodsBean.receiver = intent.getStringExtra("people");
                    sendGoodsBean.receiver_mobile = intent.getStringExtra("people_mobile");
                    sendGoodsBean.receiver_tele_phone = intent.getStringExtra("people_tele_phone");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same path as the hardware back key: show the confirmation popup.
            case R.id.left_back:
                onBackPop();
                break;
            case R.id.popup_cancel:
                PopupWindowUtils.cancelPopup(this);
                break;
            // Confirm closes and clears the popup, finishes the activity and plays the reverse
            // transition.
            case R.id.popup_sure:
                PopupWindowUtils.cancelPopup(this);
                PopupWindowUtils.clearPopupWindow();
                finish();
                overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
                break;
        }
    }

    /**
     * 回退按钮弹窗
     */
    private void onBackPop() {
        // This activity is the click listener for both popup buttons, which onClick handles.
        View showPopup = PopupWindowUtils.showPopupWithLayout(R.layout.popupwindow_check, this);
        TextView popup_phone_number = ((TextView) showPopup.findViewById(R.id.popup_phone_number));
        // The message comes from the intent extra changeContractTitle; TextView shows empty text
        // when that extra is absent.
        popup_phone_number.setText(getIntent().getStringExtra("changeContractTitle"));
        showPopup.findViewById(R.id.popup_cancel).setOnClickListener(this);
        showPopup.findViewById(R.id.popup_sure).setOnClickListener(this);
    }
}
