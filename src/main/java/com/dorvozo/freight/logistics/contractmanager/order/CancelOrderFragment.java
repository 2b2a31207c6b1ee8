/*
 * Lets a user cancel one order by picking a reason from the app config, adding a note when the
 * last reason is chosen, and confirming in a popup before the cancellation is posted. initData
 * fills the radio group and attaches listeners to views that initView looks up, so it needs
 * initView to have run first. onCheckedChanged sets isOther, which both the validation in onClick
 * and the request read. On success the host is cast to CommonActivity, so it must be one.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lint flags fragments with non-default constructors; the no-argument constructor is kept so the
 * system can still re-create this one.
 */
@SuppressLint("ValidFragment")
public class CancelOrderFragment extends BaseFragment implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener{

	private Button btn_cancel_order;
	View cancelViwe;
	private TextView tv_remain_words_cancel;
	private RadioGroup rg_driver_cancel;
	private EditText et_reson_cancel;
	private TextView center_title;
	private ArrayList<String> resonList;
	private ArrayList<String> resonListId;

	/**
	 * True while the last reason in the list is checked; it makes the note required and sent.
	 */
	public boolean isOther = false;
	LinearLayout description_ll;
	String order_id;

	/**
	 * Stores the id in the arguments Bundle as well as the field, so a copy re-created through the
	 * empty constructor can restore it in onCreate.
	 */
	public CancelOrderFragment(String order_id){
		this.order_id = order_id;
		Bundle arguments = new Bundle();
		arguments.putString("order_id", order_id);
		setArguments(arguments);
	}

	public CancelOrderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system re-creates has only its arguments. One passed in an Intent has
		// none and keeps its fields.
		if (getArguments() != null) {
			order_id = getArguments().getString("order_id");
		}
	}


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cancelViwe = View.inflate(mActivity, R.layout.fragment_cancel_order, null);
		this.description_ll = (LinearLayout) cancelViwe.findViewById(R.id.description_ll);
		this.rg_driver_cancel = (RadioGroup) cancelViwe.findViewById(R.id.rg_driver_cancel);
		this.btn_cancel_order = (Button) cancelViwe.findViewById(R.id.btn_cancel_order);
		this.et_reson_cancel = (EditText) cancelViwe.findViewById(R.id.et_reson_cancel);
		this.et_reson_cancel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 100 characters remain, e.g. a 30-character note gives 剩余70个字符.
				tv_remain_words_cancel.setText("剩余" + (100 - s.length()) + "个字符");
			}
		});
		
		this.tv_remain_words_cancel = (TextView) cancelViwe.findViewById(R.id.tv_remain_words_cancel);
		// The title view belongs to the host activity's layout, not this fragment's, so the host
		// must provide center_title.
		this.center_title = (TextView) mActivity.findViewById(R.id.center_title);
		return cancelViwe;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume so the shared title shows this screen's name again after returning
		// from another screen.
		center_title.setText("取消订单");
	}

	@Override
	public void initData(FragmentManager fragmentManager) {

		// Copies each configured reason's text and id into two parallel lists, the same index
		// holding the same reason.
		int num = BaseActivity.getConfigBean().databody.cancel_order.size();
		resonList = new ArrayList<String>();
		resonListId = new ArrayList<String>();
		for(int i = 0;i < num; i++){
			resonList.add(BaseActivity.getConfigBean().databody.cancel_order.get(i).cancelReason);
			resonListId.add(BaseActivity.getConfigBean().databody.cancel_order.get(i).id);
		}

		for(int i = 0 ;i <resonList.size();i++){

			RadioButton rb = new RadioButton(mActivity);//动态创建RadioButton
			// The reason id becomes the button's view id, so ids must be numeric strings or
			// parseInt throws. The group's checked id is then the reason id itself; e.g. id "3"
			// gives a button with id 3.
			rb.setId(Integer.parseInt(resonListId.get(i)));
			rb.setText(resonList.get(i));
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_selected_bg));
			Drawable drawable= getResources().getDrawable(R.drawable.radio_button_selected_bg);
			rb.setCompoundDrawables(drawable, null, null, null);

			rb.setCompoundDrawablePadding(DensityUtil.dip2px(mActivity, 10.0F));
			rb.setPadding(DensityUtil.dip2px(mActivity, 5.0F), DensityUtil.dip2px(mActivity, 5.0F), DensityUtil.dip2px(mActivity, 5.0F), DensityUtil.dip2px(mActivity, 5.0F));
			rg_driver_cancel.addView(rb,lp);
		}


		btn_cancel_order.setOnClickListener(this);
		rg_driver_cancel.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.btn_cancel_order:

			// With nothing checked the group returns -1, the lookup finds no button, and the user
			// is asked to pick a reason first.
			RadioButton checkedReason = (RadioButton) cancelViwe.findViewById(rg_driver_cancel.getCheckedRadioButtonId());
			if(checkedReason == null){
				ToastUtils.showShortToast("请先选择取消原因");
				return;
			}else {
				// Only the last reason requires a note; an empty note then stops submission.
				if(isOther){
					if(et_reson_cancel.getText().length() <= 0){
						ToastUtils.showShortToast("请输入备注信息");
						return;
					}
				}
			// Nothing is sent yet; the request goes out only when the popup's confirm button is
			// pressed.
			showPopupWindow();
			}
			break;

		// The popup's buttons share this listener, set in showPopupWindow, so their ids are
		// handled here too.
		case  R.id.popup_cancel:
			PopupWindowUtils.cancelPopup(mActivity);
			break;
		case  R.id.popup_sure:
			cancelOrderHttp();
			PopupWindowUtils.cancelPopup(mActivity);
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the order id, the checked button's text as the reason (not its id) and the note, which
	 * is sent empty unless isOther is set. It reads the checked button again and relies on the
	 * check in onClick having passed. The progress shown at the start is dismissed in each of the
	 * three callbacks.
	 */
	public void cancelOrderHttp(){
		((BaseActivity) mActivity).showProgress(false);
		Map<String, String> params = new HashMap<String, String>();
			params.put("order_id",order_id);
		RadioButton checkedReason = (RadioButton) cancelViwe.findViewById(rg_driver_cancel.getCheckedRadioButtonId());
		params.put("order_cancel_reason",checkedReason.getText().toString().trim());
		if(isOther){
			params.put("order_cancel_desc",et_reson_cancel.getText().toString());
		}else{
			params.put("order_cancel_desc","");
		}
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.CANCEL_ORDER,params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,false,mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// The server's message is shown, the host is flagged to refresh its order list,
				// and onBackPressed is called on the host.
				ToastUtils.showShortToast(((KCBaseBean)bean).getMessage());
				((CommonActivity) mActivity).setNotifyOrderListState(true);
				((CommonActivity) mActivity).onBackPressed();
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}

	/**
	 * Reuses the shared confirmation layout, putting the question into its phone-number text view
	 * and wiring both buttons to onClick.
	 */
	private void showPopupWindow() {
		View showPopup = PopupWindowUtils.showPopupWithLayout(R.layout.popupwindow_check, mActivity);
		TextView popup_phone_number =  (TextView) showPopup.findViewById(R.id.popup_phone_number);
		popup_phone_number.setText("确定取消订单吗？");
		TextView popup_sure =  (TextView) showPopup.findViewById(R.id.popup_sure);
		TextView popup_cancel =  (TextView) showPopup.findViewById(R.id.popup_cancel);
				popup_sure.setOnClickListener(CancelOrderFragment.this);
		popup_cancel.setOnClickListener(CancelOrderFragment.this);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked id is a reason id from config, so "other" is marked when that id equals the
		// last reason's id.
		if(checkedId == Integer.parseInt(resonListId.get(resonListId.size() - 1))){
			isOther = true;
			description_ll.setVisibility(View.VISIBLE);
		}else{
			isOther = false;
			description_ll.setVisibility(View.GONE);
			// Leaving the other reason hides the note box and the keyboard; any typed note stays
			// in the field but is not sent while isOther is false.
			SoftInputUtils.hideSoftKeyboard(mActivity);
		}
	}
}
