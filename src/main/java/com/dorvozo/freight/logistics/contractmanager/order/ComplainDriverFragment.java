/*
 * Shows a driver-complaint form with a radio group of reasons and a description field that appears
 * only when the last reason is checked. initView inflates the layout and wires the character
 * counter and the radio listener. initData then sets the title and builds five generated reason
 * labels plus a final "其它" entry. The submit click only checks that the description is filled when
 * that last reason is checked.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ComplainDriverFragment extends BaseFragment implements View.OnClickListener{

	private static final long serialVersionUID = -6350014183111595752L;
	TextView center_title;
	TextView right_text;
	ScrollView scroll;
	RadioGroup driver_complain_rg;
	EditText other_description_et;
	TextView remain_words_tv;
	Button sure_submit;
	List<String> selectList;
	/**
	 * Set by the radio listener while the last button is checked; onClick reads it to require a
	 * description.
	 */
	public boolean isOther = false;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		center_title = (TextView)getActivity().findViewById(R.id.center_title);
		right_text = (TextView)getActivity().findViewById(R.id.right_text);
		View complainView = View.inflate(mActivity, R.layout.fragment_complain_driver, null);
		scroll = (ScrollView) complainView.findViewById(R.id.scroll);
		driver_complain_rg = (RadioGroup) complainView.findViewById(R.id.driver_complain_rg);
		other_description_et = (EditText) complainView.findViewById(R.id.other_description_et);
		// The watcher uses remain_words_tv, which is assigned a few lines later; this works
		// because the callback runs only on later text changes.
		other_description_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count out of 100; for example, 12 typed characters show 88.
				remain_words_tv.setText("剩余" + (100 - s.length()) + "个字符");
			}
		});
		remain_words_tv = (TextView) complainView.findViewById(R.id.remain_words_tv);
		driver_complain_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids equal list indices, as set in initData, so size minus one is the last
				// entry; with six entries, id 5 is the "other" reason.
				if(checkedId == selectList.size() - 1 ){
					isOther = true;
					// 如果是其他则在单选按钮下面显示输入框，并将输入框的字数给出来
					other_description_et.setVisibility(View.VISIBLE);
					remain_words_tv.setVisibility(View.VISIBLE);
					// Posting the scroll lets the newly shown description field be laid out before
					// fullScroll measures the bottom.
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
		sure_submit = (Button) complainView.findViewById(R.id.sure_submit);
		sure_submit.setOnClickListener(this);
		return complainView;
	}
	
	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		center_title.setText("投诉司机");
		right_text.setText("");
		// Builds labels numbered 0 to 4 and appends the final entry, six in all; the listener's
		// last-index test depends on that entry staying last.
		selectList = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			selectList.add("投诉司机" + i);
		}
		
		selectList.add("其它");
		for (int i = 0; i < selectList.size(); i++) {
			RadioButton rb = new RadioButton(mActivity);
			// Ids start at 0 and match each button's list index, which is what onCheckedChanged
			// compares against.
			rb.setId(i);
			rb.setText(selectList.get(i));
			rb.setTextColor(getResources().getColor(R.color.complain_evaluate_rb_text_color));
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_selected_bg));
			rb.setCompoundDrawables(getResources().getDrawable(R.drawable.radio_button_selected_bg), null, null, null);
			rb.setCompoundDrawablePadding(DensityUtil.dip2px(mActivity, 10));
			rb.setPadding(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
			driver_complain_rg.addView(rb, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_submit:
			// The only feedback is the empty-description toast; in every other state this branch
			// takes no further action.
			if(isOther && other_description_et.getText().length() <= 0){
				ToastUtils.showShortToast("请输入备注信息");
			}
			break;

		default:
			break;
		}
	}
	

}
