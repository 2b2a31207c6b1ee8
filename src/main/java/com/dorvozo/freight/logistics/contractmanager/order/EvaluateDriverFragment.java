/*
 * Lets the user rate the driver of one order with stars, pick a reason for that star level and
 * optionally collect (favourite) the driver. Each star change rebuilds the reason radio buttons
 * from the activity's config `judge` entries; the checked button's tag indexes the parallel
 * `selectList`/`selectListId` lists. The last reason opens a free-text box, tracked by `isOther`.
 * On submit, `onClick` validates stars, reason and text, then `submitEvaluateDriverHttp` posts
 * them. On success it raises the activity's notify flag that `OrderListFragment.initData` reads,
 * and leaves the screen.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.StarLinear;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 司机评价
 *
 */
@SuppressLint("ValidFragment")
public class EvaluateDriverFragment extends BaseFragment implements View.OnClickListener {

	EditText other_description_et;
	RadioGroup driver_evaluate_rg;
	StarLinear evaluate_level_rb;
	TextView center_title;
	/**
	 * Parallel to `selectListId`: index i of both lists comes from the same config `judge` entry,
	 * and a reason button's tag is that index.
	 */
	List<String> selectList;
	List<String> selectListId;
	Button sure_submit;
	TextView right_text;
	View inflateView;
	/**
	 * True only while the last reason button is checked; `onClick` and `submitEvaluateDriverHttp`
	 * read it to require and send the free text.
	 */
	public boolean isOther = false;
	TextView remain_words_tv;
	ScrollView scroll;
	private static final long serialVersionUID = 5397840061673609250L;
	CheckBox collect_iv;
	/**
	 * Supplies the order id, driver name, plate, collect flag and driver id used for display and
	 * for both requests.
	 */
	OrderListBean.OrderItem orderItem;
	
	public EvaluateDriverFragment(OrderListBean.OrderItem orderItem) {
		this.orderItem = orderItem;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		center_title = (TextView) mActivity.findViewById(R.id.center_title);
		right_text = (TextView) mActivity.findViewById(R.id.right_text);
		inflateView = View.inflate(mActivity, R.layout.fragment_evaluate_driver, null);
		scroll = (ScrollView) inflateView.findViewById(R.id.scroll);
		((TextView) inflateView.findViewById(R.id.order_id_tv)).setText(orderItem.order_id);
		((TextView) inflateView.findViewById(R.id.driver_name_tv)).setText(orderItem.driver_name);
		((TextView) inflateView.findViewById(R.id.car_plate_tv)).setText(orderItem.licence_plate);
		collect_iv = (CheckBox) inflateView.findViewById(R.id.collect_iv);
		// A flag of 1 shows the driver as already collected and makes the box unclickable. A flag
		// of 0 leaves it unchecked. Any other value keeps the layout's default state.
		if (orderItem.driver_collect == 0) {
			collect_iv.setChecked(false);
		} else if(orderItem.driver_collect == 1)  {
			collect_iv.setChecked(true);
			collect_iv.setClickable(false);
		}
		collect_iv.setOnClickListener(this);
		driver_evaluate_rg = (RadioGroup) inflateView.findViewById(R.id.driver_evaluate_rg);
		other_description_et = (EditText) inflateView.findViewById(R.id.other_description_et);
		evaluate_level_rb = (StarLinear) inflateView.findViewById(R.id.evaluate_level_rb);
		selectList = new ArrayList<String>();
		selectListId = new ArrayList<String>();
		
		//设置星星评论的监听事件
		evaluate_level_rb.setOnStarChangeListener(new StarLinear.OnStarChangeListener() {
			@Override
			public void onStarChange(int starNum) {
				// Reasons are matched against `starNum + 1`: a `starNum` of 2 keeps only the
				// `judge` entries whose `evaluationStar` parses to 3.
				int currentItem = starNum + 1;
				int length = ((BaseActivity) mActivity).getConfigBean().databody.judge.size();
				//清空相关数据
				selectList.clear();
				selectListId.clear();
				for (int i = 0; i < length; i++) {
					// `Integer.parseInt` throws `NumberFormatException` if a config
					// `evaluationStar` is not an integer string.
					if (Integer.parseInt(((BaseActivity) mActivity).getConfigBean().databody.judge.get(i).evaluationStar) == currentItem) {
						selectList.add(((BaseActivity) mActivity).getConfigBean().databody.judge.get(i).evaluationContent);
						selectListId.add(((BaseActivity) mActivity).getConfigBean().databody.judge.get(i).id);
					}
				}
				
				// Old buttons are dropped, which also clears the checked reason, and the free-text
				// box is hidden until the new "other" button is chosen.
				driver_evaluate_rg.removeAllViews();
				other_description_et.setVisibility(View.GONE);
				for (int i = 0; i < selectList.size(); i++) {
					RadioButton rb = new RadioButton(mActivity);
					// The tag is the index into `selectList`/`selectListId`. It is read back when
					// a button is checked and again on submit.
					rb.setTag(i);
					rb.setText(selectList.get(i));
					rb.setTextSize(15);
					rb.setTextColor(getResources().getColor(R.color.complain_evaluate_rb_text_color));
					RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_selected_bg));
					rb.setCompoundDrawables(getResources().getDrawable(R.drawable.radio_button_selected_bg), null, null, null);
					rb.setCompoundDrawablePadding(DensityUtil.dip2px(mActivity, 10));
					rb.setPadding(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
					driver_evaluate_rg.addView(rb, lp);
				}
				driver_evaluate_rg.requestFocus();
			}
		});
		
		//设置edittext监听器，给出还有多少字可写的提示
		other_description_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is 100 minus the current length, so 30 typed characters show
				// "剩余70个字符".
				remain_words_tv.setText("剩余" + (100-s.length()) + "个字符");
			}
		});
		
		// Assigned after the watcher is added, but the watcher only runs on later text changes, so
		// the field is set by then.
		remain_words_tv = (TextView) inflateView.findViewById(R.id.remain_words_tv);
		//设置评价原因的RadioGroup监听器
		driver_evaluate_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				driver_evaluate_rg.requestFocus();
				// The checked id is looked up in the inflated view to get the button, and its tag
				// gives the reason position.
				RadioButton rb = (RadioButton) inflateView.findViewById(driver_evaluate_rg.getCheckedRadioButtonId());
				int position = (Integer) rb.getTag();
				// The last reason is the free-text option: with three reasons, only position 2
				// shows the box and the counter.
				if (position == selectList.size() - 1) {
					isOther = true;
					other_description_et.setVisibility(View.VISIBLE);
					remain_words_tv.setVisibility(View.VISIBLE);
					// Posted so the scroll runs after layout has measured the newly visible box;
					// otherwise the scroll could not reach it.
					scroll.post(new Runnable() {
						
						@Override
						public void run() {
							scroll.fullScroll(View.FOCUS_DOWN);
						}
					});
				} else {
					isOther = false;
					other_description_et.setVisibility(View.GONE);
					remain_words_tv.setVisibility(View.GONE);
				}
			}
		});
		sure_submit = (Button) inflateView.findViewById(R.id.sure_submit);
		sure_submit.setOnClickListener(this);
		return inflateView;
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		center_title.setText("评价司机");
		right_text.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			//跳转投诉页
			((CommonActivity) mActivity).replaceFragment(new ComplainDriverFragment());
			break;
		case R.id.sure_submit: 
			//星星没评
			if (evaluate_level_rb.getStarLevel() <= 0) {
				ToastUtils.showShortToast("请先选择评价星级");
			} else {
				// With no buttons, no reason is configured for this star level, and the request is
				// sent with only the stars.
				if (driver_evaluate_rg.getChildCount() > 0) {
					//没有选择评价原因
					RadioButton rb = (RadioButton) inflateView.findViewById(driver_evaluate_rg.getCheckedRadioButtonId());
					if (rb == null) {
						ToastUtils.showShortToast("请先选择评价原因");
					} else {
						//选择了其他选项却没填内容
						if (isOther && other_description_et.getText().length() <= 0) {
							ToastUtils.showShortToast("请输入备注信息");
						} else {
							//提交评论数据
							submitEvaluateDriverHttp();
						}
					}
				} else {
					submitEvaluateDriverHttp();
				}
			}
			break;
		// A CheckBox flips its state before this listener runs. An unchecked result is set back to
		// checked. A checked result is set back to unchecked and the popup is shown, so the box's
		// state is changed here only by reverting the flip.
		case R.id.collect_iv:
			if (orderItem != null) {
				if (!collect_iv.isChecked()) {
					collect_iv.setChecked(true);
				} else {
					collect_iv.setChecked(false);
					showCollectDriverPop(orderItem, collect_iv);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交司机评论
	 */
	public void submitEvaluateDriverHttp() {
		((BaseActivity) mActivity).showProgress(false);
		// The reason fields start empty and are overwritten only when reason buttons exist, so the
		// server always receives both keys.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("driver_evaluate_star",evaluate_level_rb.getStarLevel() + "");
		params.put("driver_evaluate_content", "");
		params.put("driver_advice", "");
		if (driver_evaluate_rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) inflateView.findViewById(driver_evaluate_rg.getCheckedRadioButtonId());
			// Relies on a checked button whenever buttons exist, which `onClick` ensures before
			// calling; the tag maps the button to its config id.
			params.put("driver_evaluate_content",selectListId.get((Integer) rb.getTag()));
			if (isOther) {
				params.put("driver_advice", other_description_et.getText().toString());
			} else {
				params.put("driver_advice", "");
			}
		} 
		params.put("order_id", orderItem.order_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.EVALUATE_DRIVER, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				((CommonActivity) mActivity).setNotifyOrderListState(true);
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				((CommonActivity) mActivity).onBackPressed();
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				((BaseActivity) mActivity).dissmissProgress();
			}
			
			@Override
			public void onRequestFailure(String errorMsg) {
				super.onRequestFailure(errorMsg);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}
	
	
	public void collectDriver() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends only the driver id; the result is shown through `collect_iv`.
		params.put("driver_id", "" + orderItem.driver_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.COLLECT_DRIVER, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				// A negative server code leaves the box unchecked. `parseInt` throws if the code
				// is not numeric.
				if (Integer.parseInt(((KCBaseBean) bean).getCode()) < 0) {
					collect_iv.setChecked(false);
				} else {
					collect_iv.setChecked(true);
					collect_iv.setClickable(false);
					// Any message containing "成功" is replaced by a fixed toast; other messages are
					// shown as received.
					if (((KCBaseBean) bean).getMessage().contains("成功")) {
						ToastUtils.showShortToast("收藏成功");
					} else {
						ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
					}
				}
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}
}
