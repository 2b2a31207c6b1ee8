/*
 * Lets the user split an order's total price among online payment, offline payment and oil-card
 * deduction, pick a reason for the change, and write the result back into the OrderPayInfoBean
 * passed to the constructor. initView inflates the layout, fills the four amount fields from the
 * bean and wires the field and radio listeners. initData then sets the title bar and builds one
 * radio button per reason in the activity's config bean. The confirm click checks the reason, the
 * optional description and the amounts. On success it edits the shared bean in place and closes
 * through the activity's onBackPressed, so anyone holding the same bean reads the new split.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.contractmanager.order.bean.OrderPayInfoBean;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChangePayModeFragment extends BaseFragment implements View.OnClickListener{


	private static final long serialVersionUID = 1L;
	TextView center_title;
	TextView right_text;
	View changePayModeView;
	private RelativeLayout online_pay_rl;
	private RelativeLayout offonline_pay_rl;
	ScrollView scroll;
	RelativeLayout oil_car_deduction_rl;
	RadioGroup change_reason_rg;
	EditText other_description_et;
	TextView remain_words_tv;
	Button queren_change;
	/**
	 * Reason texts and ids from the config, kept index-aligned so that entry i of each list
	 * describes the same reason; each id string also becomes that radio button's view id.
	 */
	List<String> selectList;
	List<String> selectListId;
	/**
	 * True only while the last configured reason is checked; the radio listener sets it and
	 * onClick reads it.
	 */
	public boolean isOther = false;
	public String beforeChange;
	public String afterChange;
	/**
	 * Set once by the constructor and edited in place on confirm, never replaced, so the caller's
	 * reference sees the updated values.
	 */
	private OrderPayInfoBean infoBean;
	EditText total_pay_money_et;
	EditText offonline_pay_et;
	EditText oil_car_deduction_et;
	EditText online_pay_et;
	
	protected ChangePayModeFragment(OrderPayInfoBean infoBean) {
		this.infoBean = infoBean;
	}

	/**
	 * Copies the bean's four amount strings into the fields; the total field is what the sum check
	 * on confirm compares against.
	 */
	private void setContent(){
			total_pay_money_et.setText(infoBean.databody.total_price);
			offonline_pay_et.setText(infoBean.databody.offline_pay);
			oil_car_deduction_et.setText(infoBean.databody.oil_card_fee);
			online_pay_et.setText(infoBean.databody.online_pay);
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Title and right-hand text belong to the hosting activity's layout, so they are looked up
		// through getActivity() rather than the inflated view.
		center_title = (TextView)getActivity().findViewById(R.id.center_title);
		right_text = (TextView)getActivity().findViewById(R.id.right_text);
		changePayModeView = View.inflate(mActivity, R.layout.fragment_change_pay_mode1, null);
		scroll = (ScrollView) changePayModeView.findViewById(R.id.scroll);
		oil_car_deduction_rl = (RelativeLayout) changePayModeView.findViewById(R.id.oil_car_deduction_rl);
		total_pay_money_et = (EditText) changePayModeView.findViewById(R.id.total_pay_money_et);
		offonline_pay_et = (EditText) changePayModeView.findViewById(R.id.offonline_pay_et);
		oil_car_deduction_et = (EditText) changePayModeView.findViewById(R.id.oil_car_deduction_et);
		online_pay_rl = (RelativeLayout) changePayModeView.findViewById(R.id.online_pay_rl);
		online_pay_et = (EditText) changePayModeView.findViewById(R.id.online_pay_et);
		offonline_pay_rl = (RelativeLayout) changePayModeView.findViewById(R.id.offonline_pay_rl);
		change_reason_rg = (RadioGroup) changePayModeView.findViewById(R.id.change_reason_rg);
		other_description_et = (EditText) changePayModeView.findViewById(R.id.other_description_et);
		remain_words_tv = (TextView) changePayModeView.findViewById(R.id.remain_words_tv);
		queren_change = (Button) changePayModeView.findViewById(R.id.queren_change);
		queren_change.setOnClickListener(this);
		// setContent and initListener use the views found above, so both calls must stay after the
		// lookups.
		setContent();
		initListener();
		return changePayModeView;
	}
	private void initListener() {
		// Each focus listener moves the cursor to the end of its field on any focus change,
		// gaining or losing, since hasFocus is not checked.
		oil_car_deduction_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				oil_car_deduction_et.setSelection(oil_car_deduction_et.getText().toString().length());
			}
		});
		online_pay_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				online_pay_et.setSelection(online_pay_et.getText().toString().length());
			}
		});
		offonline_pay_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				offonline_pay_et.setSelection(offonline_pay_et.getText().toString().length());
				
			}
		});
		other_description_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows 100 minus the current length, with no clamping; for example, 30 typed
				// characters show 70.
				remain_words_tv.setText("剩余" + (100 - s.length()) + "个字符");
			}
		});
		// The listener reads selectListId, which initData fills, so it relies on initData having
		// run before any reason is checked.
		change_reason_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// isOther adds a check on confirm that the description field is not empty. The
				// button id is the reason's id, so "other" is the last reason's id.
				if(checkedId == Integer.parseInt(selectListId.get(selectListId.size() - 1))){
					isOther = true;
					// 如果是其他则在单选按钮下面显示输入框，并将输入框的字数给出来
					other_description_et.setVisibility(View.VISIBLE);
					remain_words_tv.setVisibility(View.VISIBLE);
					// Posting the scroll lets the newly visible description field be laid out
					// first, so fullScroll reaches the real bottom.
					scroll.post(new Runnable() {
						
						@Override
						public void run() {
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}else{
					isOther = false;
					other_description_et.setVisibility(View.GONE);
					remain_words_tv.setVisibility(View.GONE);
				}
				
			}
		});
		
		
		
	}
	
	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		center_title.setText("修改支付方式");
		right_text.setText("");
		online_pay_rl.setOnClickListener(this);
		oil_car_deduction_rl.setOnClickListener(this);
		offonline_pay_rl.setOnClickListener(this);
		 // Casts mActivity to BaseActivity; the size of modify_pay sets how many reason buttons
		 // are built.
		 int size = ((BaseActivity)mActivity).getConfigBean().databody.modify_pay.size();
		 selectList = new ArrayList<String>();
		 selectListId = new ArrayList<String>();
		 for (int i = 0; i < size; i++) {
			 selectList.add(((BaseActivity)mActivity).getConfigBean().databody.modify_pay.get(i).modifyReason);
			 selectListId.add(((BaseActivity)mActivity).getConfigBean().databody.modify_pay.get(i).id);
		}
		 
		 
		for (int i = 0; i < selectList.size(); i++) {
			RadioButton rb = new RadioButton(mActivity);
			// The view id is the reason id parsed as an int, so every configured id must be a
			// numeric string; confirm later finds the checked button by this id.
			rb.setId(Integer.parseInt(selectListId.get(i)));
			rb.setText(selectList.get(i));
			rb.setTextColor(getResources().getColor(R.color.complain_evaluate_rb_text_color));
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_selected_bg));
			rb.setCompoundDrawables(getResources().getDrawable(R.drawable.radio_button_selected_bg), null, null, null);
			// dip2px turns dp sizes into pixels for this screen: 10 dp between drawable and text,
			// 5 dp padding on every side.
			rb.setCompoundDrawablePadding(DensityUtil.dip2px(mActivity, 10));
			rb.setPadding(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
			change_reason_rg.addView(rb, lp);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping a whole row focuses its amount field, puts the cursor at the end and raises the
		// keyboard.
		case R.id.oil_car_deduction_rl:
			oil_car_deduction_et.requestFocus();
			oil_car_deduction_et.setSelection(oil_car_deduction_et.getText().length());
			popSoftKey(oil_car_deduction_et);
			break;
		case R.id.online_pay_rl:
			online_pay_et.requestFocus();
			online_pay_et.setSelection(online_pay_et.getText().length());
			popSoftKey(online_pay_et);
			break;
		case R.id.offonline_pay_rl:
			offonline_pay_et.requestFocus();
			offonline_pay_et.setSelection(offonline_pay_et.getText().length());
			popSoftKey(offonline_pay_et);
			break;
		case R.id.queren_change:
			// With nothing checked the id is -1, and findViewById returns null for it, which is
			// how a missing reason is detected.
			RadioButton rb = (RadioButton)changePayModeView.findViewById(change_reason_rg.getCheckedRadioButtonId());
			if(rb == null){
				ToastUtils.showShortToast("请先选择变更原因");
			}else if(isOther && other_description_et.getText().length() <= 0){
				ToastUtils.showShortToast("请输入备注信息");
			}else{
				// Blank amount fields are set to "0" before parsing, so an empty part counts as
				// zero and the field shows 0 afterwards.
				if(TextUtils.isEmpty(online_pay_et.getText().toString().trim())){
					online_pay_et.setText("0");
				}
				if(TextUtils.isEmpty(offonline_pay_et.getText().toString().trim())){
					offonline_pay_et.setText("0");
				}
				if(TextUtils.isEmpty(oil_car_deduction_et.getText().toString().trim())){
					oil_car_deduction_et.setText("0");
				}
				
				// The oil-card deduction must lie in 0 to 20000 inclusive; compareTo ignores
				// scale, so 20000.00 passes and 20000.01 fails.
				if(new BigDecimal(oil_car_deduction_et.getText().toString().trim()).compareTo(new BigDecimal(20000)) > 0){
					ToastUtils.showShortToast("油卡抵扣费用不能大于20000元");
				}else if(new BigDecimal(oil_car_deduction_et.getText().toString().trim()).signum() < 0){
					ToastUtils.showShortToast("油卡抵扣费用不能小于0元");
				}
				else if(new BigDecimal(online_pay_et.getText().toString().trim()).add(new BigDecimal(offonline_pay_et.getText().toString().trim())).add(new BigDecimal(oil_car_deduction_et.getText().toString().trim())).compareTo(new BigDecimal(total_pay_money_et.getText().toString().trim())) != 0){
					// Reached when online plus offline plus oil does not equal the total by value;
					// for example, a total of 500 split as 300, 150 and 40 sums to 490.
					ToastUtils.showShortToast("输入总和和总费用不符");
				}
				else{
					// The bean is touched only after every check passes; the trimmed strings are
					// stored, including the total as it was edited.
					infoBean.databody.total_price = total_pay_money_et.getText().toString().trim();
					infoBean.databody.offline_pay = offonline_pay_et.getText().toString().trim();
					infoBean.databody.oil_card_fee = oil_car_deduction_et.getText().toString().trim();
					infoBean.databody.online_pay = online_pay_et.getText().toString().trim();
					// getCheckedRadioButtonId returns -1 when no button is checked.
					int checkedId = change_reason_rg.getCheckedRadioButtonId();
					if(checkedId >-1){
						// The button id is the reason's server id, not its list index
						infoBean.databody.pay_modify_reason = rb.getText().toString();
					}
					// The description is stored even when another reason is chosen; hiding the
					// field leaves its text as it was, so earlier typing is kept.
					infoBean.databody.pay_modify_desc = other_description_et.getText().toString();
					((CommonActivity)mActivity).onBackPressed();
				}
			}
			break;
		}
	}
	
	
	/**
	 * Asks the input method service to show the soft keyboard for the given field; the onClick
	 * branches request focus first so the keyboard targets that field.
	 */
	public void popSoftKey(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}
}
