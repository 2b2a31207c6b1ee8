/*
 * Shows one address in a form that switches between view mode and edit mode, and saves it to the
 * server as a new address or as an update. The constructor keeps a backup copy of the given
 * AddressBean. initView finds the form widgets and the title-bar views owned by the host activity,
 * and initData fills the form and calls initController to set the mode. A location picked in the
 * searchable map returns through onActivityResult into addressBean, and showCity displays it on
 * resume. upLoadAddresstwo posts the form, then notifies DoRefresh and either leaves the page or
 * returns to view mode.
 */
package com.dorvozo.freight.logistics.commomaddress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressBean;
import com.dorvozo.freight.logistics.commomaddress.bean.SaveAddressBean;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.bean.ConfigBean;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.ClearEditText;
import com.dorvozo.freight.logistics.map.MapActivity;
import com.dorvozo.freight.logistics.map.SearchableMapActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.EditTextRuleUtil;
import com.dorvozo.freight.logistics.utils.NumberPickerUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 可编辑详情地址fragment
 */
@SuppressLint("ValidFragment")
public class DetailAddressFragment extends BaseFragment implements View.OnClickListener {


    private static final long serialVersionUID = 1L;
    /**
     * Holds the mode the next initController call will apply, because initController stores the
     * opposite of what it just applied; after initialisation, true means the page is in view mode.
     */
    public boolean viewState = false;//进来时的状态
    public AddressBean addressBean;//传进来的地址bean
    /**
     * Backup filled by the constructor. It is restored into addressBean when the user backs out of
     * editing and refreshed after a successful update; initData takes the name text from it.
     */
    public AddressBean addressBeanOld;//修改前的地址备份
    //跳转地址的类型
    public static String location = "";
    //地址菜单改变后的值判断
    public static boolean isShow = true;
    /**
     * Root of the inflated form layout, returned by initView.
     */
    View detailAddressView;//新增地址的布局
    private EditText cet_address_name;//公司名称
    private EditText cet_city_name;//城市名称
    private EditText cet_detil_address;//详细地址
    private RelativeLayout city_rl;
    private RelativeLayout rl_address_select;// 位置(点击选择位置)
    private RelativeLayout detail_address_rl;
    private RelativeLayout rl_address_type;//地址类型
    private Button btn_popwindow_queding;
    private Button btn_popwindow_cancel;
    private View city_above_line;
    private View city_below_line;
    private View left_back;
    TextView center_title;
    //修改完成按钮
    static TextView right_text;
    private NumberPicker np_address_type;
    private String[] addressTypes;
    private TextView tv_address_type;
    private ImageView address_type_iv;
    TextView tv_location;


    /**
     * Must be set before a save succeeds, because onSuccess calls doRefresh.goRefresh without
     * checking it.
     */
    public void setDoRefresh(DoRefresh doRefresh) {
        this.doRefresh = doRefresh;
    }

    private DoRefresh doRefresh;

    /**
     * The backup is a separate AddressBean filled field by field, so edits to addressBean leave it
     * untouched. isShow is static, so this assignment affects every instance.
     */
    public DetailAddressFragment(AddressBean addressBean,
                                 boolean viewState,
                                 boolean isShow) {

        this.addressBean = addressBean;
        this.addressBeanOld = new AddressBean();
        copyAddressBean(addressBean, addressBeanOld);
        this.viewState = viewState;
        DetailAddressFragment.isShow = isShow;
    }

    /**
     * 地址拷贝方法,把第一个地址的内容拷贝到第二个地址
     */
    public void copyAddressBean(AddressBean from, AddressBean to) {

        // Copies the nine address fields one by one. A field added to AddressBean but not copied
        // here would survive neither the discard on back nor the refresh after saving.
        to.addr_city = from.addr_city;
        to.addr_county = from.addr_county;
        to.addr_detail = from.addr_detail;
        to.addr_id = from.addr_id;
        to.addr_latitude = from.addr_latitude;
        to.addr_longitude = from.addr_longitude;
        to.addr_name = from.addr_name;
        to.addr_province = from.addr_province;
        to.addr_type = from.addr_type;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 100 ms later on this thread's looper. It clears focus from the name field and hides
        // its clear icon.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                cet_address_name.clearFocus();
                ((ClearEditText) cet_address_name).updateCleanable(0, false);
            }
        }, 100);
        // Redraws the location on every resume. A location returned by the map screen, which
        // onActivityResult writes into addressBean, therefore appears when the page comes back.
        showCity(isShow);

    }

    /**
     * 返回按钮的点击返回事件监听
     */
    public boolean onKeyDown() {
        // A non-empty addr_id marks an address that already exists on the server; an empty one
        // marks a new address.
        if (!TextUtils.isEmpty(addressBean.addr_id)) {//编辑地址

            // The right title button reads "完成" only while initController has the form in edit
            // mode.
            if ("完成".equals(right_text.getText().toString().trim())) {

                // Back while editing an existing address discards the edits. The backup is copied
                // over addressBean, and initData then reruns initController with the flipped
                // viewState, which returns the page to view mode; showCity shows the restored place.
                copyAddressBean(addressBeanOld, addressBean);
                initData(null);
                showCity(isShow);

            } else {//普通地址的时候页面返回上一个页面
                // With more than one back-stack entry, only this fragment is popped. Otherwise the
                // host activity finishes with the reverse transition, after any open popup is
                // cleared.
                if (((CommonActivity) mActivity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    // Removes any icon left on the shared title button before the previous
                    // fragment takes it back.
                    right_text.setCompoundDrawables(null, null, null, null);
                    ((CommonActivity) mActivity).getSupportFragmentManager().popBackStackImmediate();
                } else {
                    PopupWindowUtils.clearPopupWindow();
                    ((CommonActivity) mActivity).finish();
                    ((CommonActivity) mActivity).overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);

                }
            }
        } else {//普通地址的时候页面返回上一个页面
            // A new address has no saved state to restore, so back always leaves the page, using
            // the same pop-or-finish rule as above.
            if (((CommonActivity) mActivity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
                right_text.setCompoundDrawables(null, null, null, null);
                ((CommonActivity) mActivity).getSupportFragmentManager().popBackStackImmediate();
            } else {
                PopupWindowUtils.clearPopupWindow();
                ((CommonActivity) mActivity).finish();
                ((CommonActivity) mActivity).overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);

            }
        }
        // Reports the key as handled on every path.
        return true;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup root,
                         Bundle savedInstanceState) {
        // These title-bar views belong to the activity, not to this layout, so other fragments
        // share them; initData re-attaches their listeners to this fragment each time it runs.
        left_back = mActivity.findViewById(R.id.left_back);
        center_title = (TextView) mActivity.findViewById(R.id.center_title);
        right_text = (TextView) mActivity.findViewById(R.id.right_text);
        // Inflated without a parent; the fragment base class is given this view as the fragment's
        // content.
        detailAddressView = View.inflate(mActivity, R.layout.fragment_address_new, null);
        //公司名称
        cet_address_name = (ClearEditText) detailAddressView.findViewById(R.id.cet_address_name);
        //位置
        rl_address_select = (RelativeLayout) detailAddressView.findViewById(R.id.rl_address_select);
        //城市名称
        cet_city_name = (ClearEditText) detailAddressView.findViewById(R.id.cet_city_name);
        //详细地址
        cet_detil_address = (ClearEditText) detailAddressView.findViewById(R.id.cet_detil_address);
        //地址类型
        rl_address_type = (RelativeLayout) detailAddressView.findViewById(R.id.rl_address_type);
        detail_address_rl = (RelativeLayout) detailAddressView.findViewById(R.id.detail_address_rl);
        city_rl = (RelativeLayout) detailAddressView.findViewById(R.id.city_rl);
        tv_address_type = (TextView) detailAddressView.findViewById(R.id.tv_address_type);
        tv_location = (TextView) detailAddressView.findViewById(R.id.tv_location);
        city_above_line = detailAddressView.findViewById(R.id.city_above_line);
        city_below_line = detailAddressView.findViewById(R.id.city_below_line);
        address_type_iv = (ImageView) detailAddressView.findViewById(R.id.address_type_iv);
        return detailAddressView;
    }

    @Override
    public void initData(FragmentManager fm) {
        super.initData(fm);
        right_text.setOnClickListener(this);
        left_back.setOnClickListener(this);
        // Applies the project's no-blank input filter to the name field before its text is set.
        EditTextRuleUtil.setTextFiltersNoBlank(cet_address_name);
        // The name comes from the backup, so after a discarded edit the field shows the saved name
        // again.
        cet_address_name.setText(addressBeanOld.addr_name);
        //添加控制器事件
        initController(viewState);
        center_title.setText("地址详情");
        initAddressType();

    }

    /**
     * 初始化地址类型
     */
    private void initAddressType() {
        // Labels come from the global config in list order. PopQueRen relies on array index i
        // matching list position i to look up the type id.
        List<ConfigBean.AddressType> address_type = BaseActivity.getConfigBean().databody.address_type;
        addressTypes = new String[address_type.size()];
        for (int i = 0; i < addressTypes.length; i++) {
            addressTypes[i] = address_type.get(i).addressType;
        }
        // The stored type id is shown only when set. An unknown id yields an empty label from
        // getAddressTypeById.
        if (!TextUtils.isEmpty(addressBean.addr_type)) {
            tv_address_type.setText(getAddressTypeById(addressBean.addr_type));
        }

    }

    /**
     * 根据code编码,获取地址类型
     */
    public String getAddressTypeById(String id) {
        // Linear search over the config types; returns the first label whose id matches, or ""
        // when none does.
        for (ConfigBean.AddressType addressType : BaseActivity.getConfigBean().databody.address_type) {
            if (addressType.id.equals(id)) {
                return addressType.addressType;
            }
        }
        return "";
    }

    /**
     * 设置城市名称
     */
    public void showCity(boolean isShow) {
        // With isShow false, only the visibility lines at the end run, hiding the city and detail
        // rows.
        if (isShow) {
            // An empty city falls back to the province, and any remaining null becomes "".
            // Example: province "A", city "", county null gives city "A" and county "", so the
            // field reads "A A ".
            if (TextUtils.isEmpty(addressBean.addr_city)) {
                addressBean.addr_city = addressBean.addr_province;
                if (addressBean.addr_province != null)
                    addressBean.addr_province = addressBean.addr_province;
            }
            if (addressBean.addr_province == null) {
                addressBean.addr_province = "";
            }

            if (addressBean.addr_city == null) {
                addressBean.addr_city = "";
            }
            if (addressBean.addr_county == null) {
                addressBean.addr_county = "";
            }
            cet_city_name.setText(addressBean.addr_province
                    + " "
                    + addressBean.addr_city
                    + " "
                    + addressBean.addr_county);
            cet_detil_address.setText(addressBean.addr_detail);
            // Inside this branch isShow is true, so the final label depends only on viewState:
            // true shows the view-location text, false shows the re-select text.
            tv_location.setText("位置(点击选择位置)");
            if (isShow && !viewState) {
                tv_location.setText("位置(重新选择位置)");
            }
            if (isShow && viewState) {
                tv_location.setText("位置(查看位置)");
            }
            if (!isShow && (!TextUtils.isEmpty(cet_city_name.getText().toString().trim()) || !TextUtils.isEmpty(cet_city_name.getText().toString().trim()))) {
                tv_location.setText("位置(重新选择位置)");
            }
            // Clears focus and hides the clear icons so the refreshed text shows no cursor or
            // clear button.
            cet_address_name.clearFocus();
            cet_city_name.clearFocus();
            cet_detil_address.clearFocus();
            ((ClearEditText) cet_address_name).updateCleanable(0, false);
            ((ClearEditText) cet_city_name).updateCleanable(0, false);
            ((ClearEditText) cet_detil_address).updateCleanable(0, false);
        }
        // onClick treats all four of these rows being hidden as meaning no location has been
        // chosen yet.
        city_above_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        city_below_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        detail_address_rl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        city_rl.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    /**
     * 添加控制器事件
     */
    private void initController(boolean editable) {
        // The city field is always disabled; its text changes only through the map result shown by
        // showCity.
        cet_address_name.setEnabled(editable);
        cet_city_name.setEnabled(false);
        cet_detil_address.setEnabled(editable);
        //右上角的提示文字
        if (editable) {
            tv_location.setText("位置（点击选择位置）");
            if (!isShow && (!TextUtils.isEmpty(cet_city_name.getText().toString().trim()) || !TextUtils.isEmpty(cet_city_name.getText().toString().trim()))) {
                tv_location.setText("位置(重新选择位置)");
            }
            right_text.setText("完成");
            // An existing address shows the re-select label and reveals the type-picker arrow.
            if (!TextUtils.isEmpty(addressBean.addr_id)) {
                tv_location.setText("位置（重新选择位置）");
                address_type_iv.setVisibility(View.VISIBLE);
            }
            // Grey marks the read-only city field; dark text marks the fields the user can edit.
            cet_city_name.setTextColor(0xffa3a6a8);
            cet_detil_address.setTextColor(0xff1a1a1a);
            tv_address_type.setTextColor(0xff1a1a1a);
            cet_address_name.setTextColor(0xff1a1a1a);
            // Puts the caret at the end of the name and opens the soft keyboard on it.
            cet_address_name.requestFocus();
            cet_address_name.setSelection(cet_address_name.getText().length());
            InputMethodManager inputManager = (InputMethodManager) cet_address_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(cet_address_name, 0);
            // In edit mode, clicks go to this fragment's onClick. There the location row opens the
            // searchable map for a result instead of the read-only map.
            cet_address_name.setOnClickListener(this);
            rl_address_select.setOnClickListener(this);
            cet_city_name.setOnClickListener(this);
            cet_detil_address.setOnClickListener(this);
            rl_address_type.setOnClickListener(this);
        } else {
            tv_location.setText("位置（点击选择位置）");
            if (!isShow && (!TextUtils.isEmpty(cet_city_name.getText().toString().trim()) || !TextUtils.isEmpty(cet_city_name.getText().toString().trim()))) {
                tv_location.setText("位置（重新选择位置）");
            }
            right_text.setText("修改");
            cet_city_name.setTextColor(0xffa3a6a8);
            cet_detil_address.setTextColor(0xffa3a6a8);
            tv_address_type.setTextColor(0xffa3a6a8);
            cet_address_name.setTextColor(0xffa3a6a8);
            // Overrides the labels set a few lines above, so view mode always ends with the
            // view-location text.
            tv_location.setText("位置（查看位置）");
            address_type_iv.setVisibility(View.INVISIBLE);
            ((ClearEditText) cet_address_name).updateCleanable(0, false);
            ((ClearEditText) cet_city_name).updateCleanable(0, false);
            ((ClearEditText) cet_detil_address).updateCleanable(0, false);
            cet_address_name.setOnClickListener(null);
            // In view mode the location row opens MapActivity with the current coordinates only
            // for display; no result is requested.
            rl_address_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mapIntent = new Intent(mActivity, MapActivity.class);
                    mapIntent.putExtra("longitude", addressBean.addr_longitude);
                    mapIntent.putExtra("latitude", addressBean.addr_latitude);
                    mapIntent.putExtra("detailedAddress", addressBean.addr_detail);
                    mapIntent.putExtra("province_location", addressBean.addr_province);
                    mapIntent.putExtra("city_location", addressBean.addr_city);
                    mapIntent.putExtra("country_location", addressBean.addr_county);
                    mapIntent.putExtra("showTitle", "地址详情");
                    mActivity.startActivity(mapIntent);
                }
            });
            cet_city_name.setOnClickListener(null);
            cet_detil_address.setOnClickListener(null);
            rl_address_type.setOnClickListener(null);
        }
        // Stores the opposite of the applied mode, so the next initController(viewState) call
        // toggles it.
        viewState = !editable;

    }

    @Override
    public void onClick(View v) {
        // Handles the title buttons, the form rows, and the buttons of popups whose listener was
        // set to this fragment.
        switch (v.getId()) {
            case R.id.left_back:
                //设置左侧按钮的点击返回事件监听
                onKeyDown();
                break;

            // "完成" means edit mode, so the tap validates and saves. Any other text ("修改" or "添加")
            // switches to edit mode through initController.
            case R.id.right_text:
                //右上角按钮点击事件
                if ("完成".equals(right_text.getText())) {

                    /**
                     * 上传校验的地址名称
                     */
                    if (TextUtils.isEmpty(cet_address_name.getText().toString().trim())) {
                        // Checks run in order and the first failure shows its toast and stops. The
                        // name must be 1 to 10 characters after trimming; "  abc  " counts as 3.
                        ToastUtils.showShortToast("请输入地址名称");
                    } else if (cet_address_name.getText().toString().trim().length() > 10) {
                        ToastUtils.showShortToast("地址名称的长度不能超过10位");
                    } else if ((!city_above_line.isShown() && !detail_address_rl.isShown() && !city_below_line.isShown() && !city_rl.isShown())) {
                        // When all four location rows are hidden, isShow is false and no location
                        // has been picked.
                        ToastUtils.showShortToast("请选择常用地址位置");
                    } else if (TextUtils.isEmpty(cet_detil_address.getText().toString().trim()) || cet_detil_address.getText().toString().trim().length() < 1) {
                        ToastUtils.showShortToast("请输入1-60位详细地址");
                    } else if (TextUtils.isEmpty(tv_address_type.getText().toString().trim().replace("地址类型", ""))) {
                        // The label is empty both when nothing was chosen and when it still shows
                        // only the "地址类型" placeholder.
                        ToastUtils.showShortToast("请选择地址类型");
                    } else {
                        // Only the detail text is copied into addressBean here; upLoadAddresstwo
                        // copies the name itself.
                        addressBean.addr_detail = cet_detil_address.getText().toString().trim();
                        // An existing address is saved at once. A new one first shows a
                        // confirmation popup, whose confirm button returns here as popup_sure.
                        if (!TextUtils.isEmpty(addressBean.addr_id)) {//判断是否为新增地址,或者编辑原始地址
                            upLoadAddresstwo();
                        } else {
                            PopupWindowUtils.showPopCheckWindow("确定添加常用地址", mActivity, this);
                        }
                    }
                } else {
                    initController(viewState);
                }


                break;

            // Opens the searchable map prefilled with the current values, under request code 204,
            // which onActivityResult handles.
            case R.id.rl_address_select://点击位置。进入搜索地址界面
                Intent mapIntent = new Intent(mActivity, SearchableMapActivity.class);
                mapIntent.putExtra("longitude", addressBean.addr_longitude);
                mapIntent.putExtra("latitude", addressBean.addr_latitude);
                mapIntent.putExtra("detailedAddress", addressBean.addr_detail);
                mapIntent.putExtra("province_location", addressBean.addr_province);
                mapIntent.putExtra("country_location", addressBean.addr_county);
                mapIntent.putExtra("city_location", addressBean.addr_city);
                mapIntent.putExtra("showTitle", addressBean.addr_detail);
                mapIntent.putExtra("jumpType", "location");
                startActivityForResult(mapIntent, 204);
                break;

            case R.id.rl_address_type://地址类型
                shouPop();
                break;

            // After confirming, the title button reads "添加", so another tap takes the
            // initController branch instead of sending a second request.
            case R.id.popup_sure://确定添加常用地址

                PopupWindowUtils.cancelPopup(mActivity);
                upLoadAddresstwo();
                right_text.setText("添加");
                break;
            // Confirms the choice in the address-type picker built by shouPop.
            case R.id.btn_popwindow_queding:
                PopQueRen();
                break;
            case R.id.btn_popwindow_cancel:
                PopupWindowUtils.cancelPopup(mActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null Intent and the request code are checked; without an Intent, addressBean
        // keeps its values.
        if (data != null) {
            switch (requestCode) {
                case 204:
                    // Overwrites the six location fields in addressBean but not the backup, so
                    // backing out of editing still restores the old location.
                    addressBean.addr_latitude = data.getStringExtra("latitude");
                    addressBean.addr_longitude = data.getStringExtra("longitude");
                    addressBean.addr_province = data.getStringExtra("province_location");
                    addressBean.addr_city = data.getStringExtra("city_location");
                    addressBean.addr_county = data.getStringExtra("country_location");
                    addressBean.addr_detail = data.getStringExtra("detailedAddress");

                    break;

                default:
                    break;
            }
        }


    }

    /**
     * 上传地址
     */
    private void upLoadAddresstwo() {
        // Builds the form parameters from the current name field and addressBean. The name is also
        // written into addressBean so the backup copy after a successful update includes it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("enterprise_name", cet_address_name.getText().toString().trim());
        addressBean.addr_name = cet_address_name.getText().toString().trim();
        params.put("addr_province", addressBean.addr_province);
        params.put("addr_city", addressBean.addr_city);
        params.put("addr_county", addressBean.addr_county);
        params.put("addr_detail", addressBean.addr_detail);
        params.put("addr_longitude", addressBean.addr_longitude);
        params.put("addr_latitude", addressBean.addr_latitude);
        // addr_id is sent only for an existing address; both cases post to the same SAVEADDRESSS
        // endpoint.
        if (!TextUtils.isEmpty(addressBean.addr_id)) {
            params.put("addr_id", addressBean.addr_id);
        }
        params.put("addr_type", addressBean.addr_type);
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
                Constants.SAVEADDRESSS, params);
        // On success: show the server message, tell DoRefresh to refresh, then leave the page for
        // a new address. For an existing address, refresh the backup and rerun initData, which
        // returns the form to view mode.
        requestInfo.setRequestCallBack(new PResponseCallBack
                (SaveAddressBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ToastUtils.showShortToast(((SaveAddressBean) bean).getMessage());
                doRefresh.goRefresh(true);
                if (TextUtils.isEmpty(addressBean.addr_id)) {
                    ((CommonActivity) DetailAddressFragment.this.mActivity).onBackPressed();
                } else {
                    copyAddressBean(addressBean, addressBeanOld);
                    initData(null);
                }
            }

            // Always passes this fragment's activity to the base handler, whichever activity the
            // caller passes in.
            @Override
            public void setPopupWindowOnclick(TextView button, Activity activity) {
                super.setPopupWindowOnclick(button, DetailAddressFragment.this.mActivity);
            }
        });
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);

    }

    /**
     * 设置界面刷新回调
     */
    public interface DoRefresh {
        /**
         * Called with true after each successful save so the owner can reload its address list.
         */
        void goRefresh(boolean isRefresh);
    }

    private void PopQueRen() {
        // The picker value is an index into both addressTypes and the config list. Both come from
        // the same list, so the shown label and the stored id stay paired while the config is
        // unchanged.
        int value = np_address_type.getValue();
        tv_address_type.setText(addressTypes[value]);
        addressBean.addr_type = BaseActivity.getConfigBean().databody.address_type.get(value).id;
        PopupWindowUtils.cancelPopup(mActivity);
    }

    private void shouPop() {
        // Builds the type-picker popup and routes its two buttons to onClick. The picker's first
        // child is cast to EditText and made non-focusable, and the picker range is 0 to
        // addressTypes.length - 1 over the config labels.
        View popwindow_new_address_np = PopupWindowUtils.showPopupWithLayout(R.layout.popwindow_new_address_np, mActivity);
        btn_popwindow_queding = (Button) popwindow_new_address_np.findViewById(R.id.btn_popwindow_queding);
        btn_popwindow_cancel = (Button) popwindow_new_address_np.findViewById(R.id.btn_popwindow_cancel);
        btn_popwindow_queding.setOnClickListener(this);
        btn_popwindow_cancel.setOnClickListener(this);
        np_address_type = (NumberPicker) popwindow_new_address_np.findViewById(R.id.np_address_type);
        EditText editText = (EditText) np_address_type.getChildAt(0);
        editText.setFocusable(false);
        NumberPickerUtil.setNumberPickerTextColor(np_address_type);
        np_address_type.setMinValue(0);// 起始值
        np_address_type.setMaxValue(addressTypes.length - 1);// 结束值
        np_address_type.setDisplayedValues(addressTypes);// 设置要显示的数组
    }
}
