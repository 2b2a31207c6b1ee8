/*
 * Provides one page of the send-goods pager: a RelativeLayout that inflates the cargo and fee
 * form, fills it from a shared SendGoodsBean, and on "next" validates each field, writes it back
 * into the bean and moves the pager to page 2. The constructor fixes the order: initView binds the
 * views and runs initShow and initRule, then initListener wires the clicks, then setCargoType
 * fills the cargo-name array. That array feeds a NumberPicker popup, and its confirm button copies
 * the picked name into the cargo field. The oil-card checkbox decides whether the deduction amount
 * field can be edited.
 */
package com.dorvozo.freight.logistics.sendgoods;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.view.NoScrollViewPager;
import com.dorvozo.freight.logistics.sendgoods.bean.CargoListBean;
import com.dorvozo.freight.logistics.sendgoods.bean.SendGoodsBean;
import com.dorvozo.freight.logistics.utils.EditTextRuleUtil;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.NumberPickerUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.List;

public class SendGoodsTwoView extends RelativeLayout implements View.OnClickListener {

	/**
	 * The same object is also cast to BaseActivity here and to Activity in nextStep, so the
	 * context passed in must be a BaseActivity.
	 */
	private Context context;
	private View fragment_send_goods2;
	private Button btn_pre_sendgoods;
	private EditText et_cargo_name;
	private EditText et_message_sendgoods_yunfei;
	private EditText et_message_sendgoods_tuhaolv;
	private EditText et_message_sendgoods_huowujiage;
	private EditText et_message_sendgoods_xinxifei;
	private EditText et_message_sendgoods_zhuangchefei;
	private EditText et_message_sendgoods_xiechefei;
	private RadioGroup driver_evaluate_rg;
	private CheckBox ib_card;
	private EditText et_desc;
	private Button btn_next_sendgoods;
	private EditText et_sendgoods_count;
	private RelativeLayout sendgoods_count;
	private TextView rl_cargo_name_click;
	private NumberPicker np_goods_cargo;
	private Button btn_miss;
	/**
	 * Cargo names shown in the popup picker, where the picker value is the index. The array is
	 * null until setCargoType runs, which happens after initView.
	 */
	private String[] cargo_name;
	BaseActivity activity;
	NoScrollViewPager nvp_send_goods;
	/**
	 * Shared with the other pager pages: initShow reads it into the fields and nextStep writes the
	 * validated fields back.
	 */
	SendGoodsBean sendGoodsBean;
	private RelativeLayout cargo_unit_price;
	private RelativeLayout unload_fee;
	private RelativeLayout loss_rate;
	private RelativeLayout load_fee;
	private RelativeLayout info_fee;
	private int currentPosition;
	private View sendgoods_cargo_name;

	public SendGoodsTwoView(Context context, NoScrollViewPager nvp_send_goods,
			List<CargoListBean.CargoName> cargo_name_list, SendGoodsBean sendGoodsBean) {
		super(context);
		this.context = context;
		// Throws ClassCastException if the context is not a BaseActivity.
		this.activity = (BaseActivity) context;
		this.nvp_send_goods = nvp_send_goods;
		this.sendGoodsBean = sendGoodsBean;
		setVerticalScrollBarEnabled(false);
		// initView must come before initListener, because initListener dereferences views bound
		// here. setCargoType runs last, so cargo_name is still null while initShow runs.
		initView();
		initListener();
		setCargoType(cargo_name_list);
	}

	/**
	 * Copies each entry's cargo_name in list order and replaces any earlier array. An empty list
	 * gives an empty array, which makes initPopwindow show its toast instead of a picker.
	 */
	public void setCargoType(List<CargoListBean.CargoName> cargo_name_list) {

		cargo_name = new String[cargo_name_list.size()];
		for (int i = 0; i < cargo_name_list.size(); i++) {
			cargo_name[i] = cargo_name_list.get(i).cargo_name;
		}
	}

	/**
	 * Checks fields top to bottom. The first failure toasts, usually focuses that field and
	 * returns. Bean fields written before the failure keep their new values; later ones are left
	 * as they were. Only a full pass reaches the page change at the end.
	 */
	private void nextStep() {
		SoftInputUtils.hideSoftKeyboard(activity);

		String st_sgrl_cargo_name = et_cargo_name.getText().toString().trim();
		if (TextUtils.isEmpty(st_sgrl_cargo_name)) {
			ToastUtils.showShortToast("请输入货物类型");
			et_cargo_name.requestFocus();
			return;
		} else if (st_sgrl_cargo_name.length() > 4) {
			ToastUtils.showShortToast("货物类型的长度不能超过4位");
			et_cargo_name.requestFocus();
			return;
		} else {
			sendGoodsBean.cargo_name = et_cargo_name.getText().toString()
					.trim();
		}

		String st_freight_unit_price = et_message_sendgoods_yunfei.getText()
				.toString().trim();
		if (TextUtils.isEmpty(st_freight_unit_price)) {
			ToastUtils.showShortToast("请输入运费单价");
			et_message_sendgoods_yunfei.requestFocus();
			return;
		}
		// Accepted range is 1 to 999 inclusive. For example, "0" fails the first test and "1000"
		// fails the second.
		int freight_unit_price_int = Integer.valueOf(st_freight_unit_price);
		if (freight_unit_price_int <= 0) {
			et_message_sendgoods_yunfei.requestFocus();
			ToastUtils.showShortToast("运费单价不能为0");
			return;
		} else if (freight_unit_price_int > 999) {
			et_message_sendgoods_yunfei.requestFocus();
			ToastUtils.showShortToast("运费单价不能大于999");
			return;
		} else {
			sendGoodsBean.freight_unit_price = et_message_sendgoods_yunfei
					.getText().toString().trim();
		}

		String st_loss_rate = et_message_sendgoods_tuhaolv.getText()
				.toString().trim();
		// The trimmed text is tested with inner spaces removed, so a value made only of spaces
		// counts as empty.
		if (TextUtils.isEmpty(st_loss_rate.replace(" ", ""))) {
			et_message_sendgoods_tuhaolv.requestFocus();
			ToastUtils.showShortToast("请输入途耗率");
			return;
		}
		// Rejects a leading or trailing dot, such as ".5" or "5.", before the text reaches
		// Float.valueOf.
		if(st_loss_rate.charAt(0)=='.'||st_loss_rate.charAt(st_loss_rate.length()-1)=='.'){
			et_message_sendgoods_tuhaolv.requestFocus();
			ToastUtils.showShortToast("途耗率格式不正确");
			return;
		}
		
		// Accepted range is 0.1 to 10 inclusive. "0.1" passes because the float 0.1f is slightly
		// larger than the double 0.1; "0.05" and "10.5" are rejected.
		Float fl_loss_rate = Float.valueOf(st_loss_rate);
		if (fl_loss_rate < 0.1) {
			ToastUtils.showShortToast("途耗率不能小于0.1");
			et_message_sendgoods_tuhaolv.requestFocus();
			return;
		} else if (fl_loss_rate > 10) {
			ToastUtils.showShortToast("途耗率不能大于10");
			et_message_sendgoods_tuhaolv.requestFocus();
			return;
		} else {
			sendGoodsBean.loss_rate = et_message_sendgoods_tuhaolv.getText()
					.toString().trim();
		}

		String st_cargo_unit_price = et_message_sendgoods_huowujiage.getText()
				.toString().trim();
		if (TextUtils.isEmpty(st_cargo_unit_price)) {
			et_message_sendgoods_huowujiage.requestFocus();
			ToastUtils.showShortToast("请输入货物价格");
			return;
		}
		// Accepted range is 10 to 2000 inclusive.
		int cargo_unit_price = Integer.valueOf(st_cargo_unit_price);
		if (cargo_unit_price < 10) {
			ToastUtils.showShortToast("货物价格不能小于10");
			et_message_sendgoods_huowujiage.requestFocus();
			return;
		} else if (cargo_unit_price > 2000) {
			ToastUtils.showShortToast("货物价格不能大于2000");
			et_message_sendgoods_huowujiage.requestFocus();
			return;
		} else {
			sendGoodsBean.cargo_unit_price = et_message_sendgoods_huowujiage
					.getText().toString().trim();
		}

		String st_info_fee = et_message_sendgoods_xinxifei.getText().toString()
				.trim();
		// The info fee is optional: empty is stored as "0", and any other value must be at most
		// 999.
		if (TextUtils.isEmpty(st_info_fee)) {
			sendGoodsBean.info_fee = "0";
		} else {
			Integer info_fee_int = Integer.valueOf(st_info_fee);
			if (info_fee_int > 999) {
				ToastUtils.showShortToast("信息费不能大于999");
				et_message_sendgoods_xinxifei.requestFocus();
				return;
			}
			sendGoodsBean.info_fee = et_message_sendgoods_xinxifei.getText()
					.toString().trim();
		}

		String st_load_fee = et_message_sendgoods_zhuangchefei.getText()
				.toString().trim();
		if (TextUtils.isEmpty(st_load_fee)) {
			// The "0" is written into the field as well, because the bean value at the end of this
			// step is read back from the field text.
			st_load_fee = "0";
			et_message_sendgoods_zhuangchefei.setText("0");
		}
		Integer load_fee = Integer.valueOf(st_load_fee);
		if (load_fee > 999) {
			ToastUtils.showShortToast("装车费不能大于999");
			et_message_sendgoods_zhuangchefei.requestFocus();
			return;
		}
		sendGoodsBean.load_fee = et_message_sendgoods_zhuangchefei.getText()
				.toString().trim();

		String st_unload_fee = et_message_sendgoods_xiechefei.getText()
				.toString().trim();
		if (TextUtils.isEmpty(st_unload_fee)) {
			st_unload_fee = "0";
			et_message_sendgoods_xiechefei.setText("0");
		}
		Integer unload_fee = Integer.valueOf(st_unload_fee);
		if (unload_fee > 999) {
			ToastUtils.showShortToast("卸车费不能大于999");
			et_message_sendgoods_xiechefei.requestFocus();
			return;
		}
		sendGoodsBean.unload_fee = et_message_sendgoods_xiechefei.getText()
				.toString().trim();

		// Zaixian maps to "0" and xianxia to "1". When neither button is checked, payment_way
		// keeps whatever the bean already held.
		int checkedRadioButtonId = driver_evaluate_rg
				.getCheckedRadioButtonId();
		if (checkedRadioButtonId == R.id.driver_evaluate_rg_zaixian) {
			sendGoodsBean.payment_way = "0";
		} else if (checkedRadioButtonId == R.id.driver_evaluate_rg_xianxia) {
			sendGoodsBean.payment_way = "1";
		}
		sendGoodsBean.desc = et_desc.getText().toString().trim();

		String oil_fee = et_sendgoods_count.getText().toString().trim();
		// The normalized string is both parsed here and stored as oil_card_fee, so it must be an
		// integer string.
		oil_fee = FormUtils.getNum(oil_fee);
		Integer oil_fee_int = Integer.valueOf(oil_fee);
		// The negative check applies only while the card box is checked; the 20000 cap applies in
		// both states.
		if (ib_card.isChecked()) {
			if (oil_fee_int < 0) {
				ToastUtils.showShortToast("油卡抵扣费用不能小于0");
				return;
			}
		}
		if (oil_fee_int > 20000) {
			ToastUtils.showShortToast("油卡抵扣费用不能大于20000");
			return;
		}
		// Writes the stored info fee back, so an empty field now shows "0".
		et_message_sendgoods_xinxifei.setText(sendGoodsBean.info_fee);
		sendGoodsBean.oil_card_fee = oil_fee;
		// 进入下一步
		((TextView) ((Activity) context).findViewById(R.id.center_title))
				.setText("合同预览");
		((TextView) ((Activity) context).findViewById(R.id.right_text))
				.setText("修改");
		// Reached only after every check passes; index 2 is the next pager page, rebuilt from
		// the bean as it is now.
		nvp_send_goods.getAdapter().notifyDataSetChanged();
		nvp_send_goods.setCurrentItem(2);
	}

	/**
	 * Copies the bean into the form. A payment radio is checked only when payment_way equals one
	 * of the two label strings; any other value leaves the group unchanged.
	 */
	private void initShow() {

		et_cargo_name.setText(sendGoodsBean.cargo_name);
		et_message_sendgoods_yunfei
				.setText(sendGoodsBean.freight_unit_price);
		et_message_sendgoods_tuhaolv.setText(sendGoodsBean.loss_rate);
		et_message_sendgoods_huowujiage
				.setText(sendGoodsBean.cargo_unit_price);
		et_message_sendgoods_xinxifei.setText(sendGoodsBean.info_fee);
		et_message_sendgoods_zhuangchefei.setText(sendGoodsBean.load_fee);
		et_message_sendgoods_xiechefei.setText(sendGoodsBean.unload_fee);
		if (!TextUtils.isEmpty(sendGoodsBean.payment_way)) {
			// 支付方式
			if ("线上支付".equals(sendGoodsBean.payment_way)) {
				((RadioButton) fragment_send_goods2
						.findViewById(R.id.driver_evaluate_rg_zaixian))
						.setChecked(true);
			} else if ("线下支付".equals(sendGoodsBean.payment_way)) {
				((RadioButton) fragment_send_goods2
						.findViewById(R.id.driver_evaluate_rg_xianxia))
						.setChecked(true);
			}
		}

		// 油卡checkbox
		if (!TextUtils.isEmpty(sendGoodsBean.oil_card_fee)) {
			// A positive amount checks the box and shows that amount. Zero or a negative amount
			// leaves the amount field non-focusable.
			Integer money = Integer.valueOf(sendGoodsBean.oil_card_fee);
			if (money > 0) {
				// setChecked runs with no checked listener attached, so onCheckedChanged does not
				// clear the amount field. initListener attaches the listener afterwards.
				ib_card.setOnCheckedChangeListener(null);
				ib_card.setChecked(true);
				et_sendgoods_count.setFocusableInTouchMode(true);

				et_sendgoods_count
						.setText((sendGoodsBean.oil_card_fee));
			} else {
				et_sendgoods_count.setFocusable(false);
				et_sendgoods_count.setFocusableInTouchMode(false);
			}
		} else {
			ib_card.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		}
		et_desc.setText(sendGoodsBean.desc);
	}

	/**
	 * Passing this as the root attaches the inflated layout to this view, which is why
	 * initListener can call findViewById on this directly.
	 */
	private void initView() {
		fragment_send_goods2 = View.inflate(context,
				R.layout.fragment_send_goods2you, this);
		btn_pre_sendgoods = (Button) fragment_send_goods2
				.findViewById(R.id.btn_pre_sendgoods);
		rl_cargo_name_click = (TextView) fragment_send_goods2
				.findViewById(R.id.rl_cargo_name_click);
		// 发货>货物类型
		et_cargo_name = (EditText) fragment_send_goods2
				.findViewById(R.id.et_cargo_name);
		// The cargo type field starts with focus.
		et_cargo_name.requestFocus();
		// 发货>运费单价
		et_message_sendgoods_yunfei = (EditText) fragment_send_goods2
				.findViewById(R.id.et_message_sendgoods_yunfei);
		// 发货>途耗率
		et_message_sendgoods_tuhaolv = (EditText) fragment_send_goods2
				.findViewById(R.id.et_message_sendgoods_tuhaolv);
		// 发货>货物单价
		et_message_sendgoods_huowujiage = (EditText) fragment_send_goods2
				.findViewById(R.id.et_message_sendgoods_huowujiage);
		// 发货>信息费
		et_message_sendgoods_xinxifei = (EditText) fragment_send_goods2
				.findViewById(R.id.et_message_sendgoods_xinxifei);
		// 发货>装车费
		et_message_sendgoods_zhuangchefei = (EditText) fragment_send_goods2
				.findViewById(R.id.et_message_sendgoods_zhuangchefei);
		// 发货>卸车费
		et_message_sendgoods_xiechefei = (EditText) fragment_send_goods2
				.findViewById(R.id.et_message_sendgoods_xiechefei);

		cargo_unit_price = (RelativeLayout) fragment_send_goods2
				.findViewById(R.id.cargo_unit_price);
		unload_fee = (RelativeLayout) fragment_send_goods2
				.findViewById(R.id.unload_fee);
		loss_rate = (RelativeLayout) fragment_send_goods2
				.findViewById(R.id.loss_rate);
		load_fee = (RelativeLayout) fragment_send_goods2
				.findViewById(R.id.load_fee);
		info_fee = (RelativeLayout) fragment_send_goods2
				.findViewById(R.id.info_fee);
		// 发货>付款方式
		driver_evaluate_rg = (RadioGroup) fragment_send_goods2
				.findViewById(R.id.driver_evaluate_rg);

		// 发货>油卡的checkbox
		ib_card = (CheckBox) fragment_send_goods2.findViewById(R.id.ib_card);
		et_desc = (EditText) fragment_send_goods2.findViewById(R.id.et_desc);
		// 发货>下一步
		btn_next_sendgoods = (Button) fragment_send_goods2
				.findViewById(R.id.btn_next_sendgoods);
		et_sendgoods_count = (EditText) fragment_send_goods2
				.findViewById(R.id.et_sendgoods_count);
		sendgoods_count = (RelativeLayout) fragment_send_goods2
				.findViewById(R.id.sendgoods_count);

		
		// 显示数据
		initShow();
		
		// 输入规则
		initRule();
	}


	/**
	 * Applies EditTextRuleUtil input rules to the cargo name and loss rate fields; what the rules
	 * enforce is defined in that helper.
	 */
	private void initRule() {
		EditTextRuleUtil.setTextFilters(et_cargo_name);
		EditTextRuleUtil.setPricePoint(et_message_sendgoods_tuhaolv, 1);
	}

	/**
	 * Each row layout opens the keyboard on its own field. The sendgoods_count row is not wired
	 * here; MyOnCheckedChangeListener wires it only while the box is checked.
	 */
	private void initListener() {
		btn_pre_sendgoods.setOnClickListener(this);
		btn_next_sendgoods.setOnClickListener(this);
		rl_cargo_name_click.setOnClickListener(this);

		ib_card.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		findViewById(R.id.sgrl_cargo_name).setOnClickListener(this);
		findViewById(R.id.freight_unit_price).setOnClickListener(this);
		loss_rate.setOnClickListener(this);
		cargo_unit_price.setOnClickListener(this);
		info_fee.setOnClickListener(this);
		load_fee.setOnClickListener(this);
		unload_fee.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the form rows, the two pager buttons and the popup confirm
		// button, which initPopwindow registers with this same listener.
		switch (v.getId()) {
		case R.id.rl_cargo_name_click:
			initPopwindow();
			break;
		case R.id.sgrl_cargo_name:
			SoftInputUtils.showInput(et_cargo_name);
			break;
		case R.id.freight_unit_price:
			SoftInputUtils.showInput(et_message_sendgoods_yunfei);
			break;
		case R.id.loss_rate:
			SoftInputUtils.showInput(et_message_sendgoods_tuhaolv);
			break;
		case R.id.cargo_unit_price:
			SoftInputUtils.showInput(et_message_sendgoods_huowujiage);

			break;
		case R.id.info_fee:
			SoftInputUtils.showInput(et_message_sendgoods_xinxifei);
			break;
		case R.id.load_fee:
			SoftInputUtils.showInput(et_message_sendgoods_zhuangchefei);
			break;
		case R.id.unload_fee:
			SoftInputUtils.showInput(et_message_sendgoods_xiechefei);
			break;
		case R.id.sendgoods_count:
			SoftInputUtils.showInput(et_sendgoods_count);
			break;
		case R.id.btn_pre_sendgoods:
			// Goes back to page 0 without copying the current fields into the bean.
			nvp_send_goods.setCurrentItem(0);
			break;
		case R.id.btn_next_sendgoods:
			nextStep();
			break;
		case R.id.btn_popwindow_queding:
			queding();
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the picker value as an index into cargo_name. It is in range because initPopwindow set
	 * the bounds to 0..length-1; for three names, the values are 0, 1 and 2. np_goods_cargo is
	 * only set in initPopwindow, which also wires the button that leads here.
	 */
	private void queding() {
		int value = np_goods_cargo.getValue();
		et_cargo_name.setText(cargo_name[value]);
		et_cargo_name.clearFocus();
		PopupWindowUtils.cancelPopup(context);
	}

	// 货物类型的弹出框
	private void initPopwindow() {
		// Without names the popup is never built, so np_goods_cargo stays unset and queding is
		// unreachable.
		if (cargo_name != null && cargo_name.length > 0) {
			View showPopup = PopupWindowUtils.showPopupWithLayout(
					R.layout.popwindow_goods_cagro, context);
			np_goods_cargo = (NumberPicker) showPopup
					.findViewById(R.id.np_goods_cargo);
			Button btn_popwindow_queding = (Button) showPopup
					.findViewById(R.id.btn_popwindow_queding);
			btn_popwindow_queding.setOnClickListener(this);
			// Takes the picker's first child as its EditText and makes it unfocusable, so the
			// value can only be scrolled, not typed.
			EditText editText = (EditText) np_goods_cargo.getChildAt(0);
			editText.setFocusable(false);

			NumberPickerUtil.setNumberPickerTextColor(np_goods_cargo);
			// The displayed values are set before the bounds, so that the range 0..length-1
			// matches the array length.
			np_goods_cargo.setDisplayedValues(cargo_name);
			np_goods_cargo.setMinValue(0);
			np_goods_cargo.setMaxValue(cargo_name.length - 1);

		} else {
			ToastUtils.showShortToast("没有获取到货物类型");
		}
	}

	/**
	 * Checking clears the amount, wires the row click, makes the field editable, focuses it and
	 * opens the keyboard. Unchecking hides the keyboard, sets the amount to "0", unwires the row
	 * and makes the field non-focusable, so nextStep then parses 0.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				et_sendgoods_count.setText("");
				sendgoods_count.setOnClickListener(SendGoodsTwoView.this);
				et_sendgoods_count.setFocusable(true);
				et_sendgoods_count.setFocusableInTouchMode(true);
				et_sendgoods_count.requestFocus();

				SoftInputUtils.showInput(et_sendgoods_count);
			} else {
				SoftInputUtils.hintSoft(activity, et_sendgoods_count);
				et_sendgoods_count.setText("0");
				sendgoods_count.setOnClickListener(null);
				et_sendgoods_count.setFocusable(false);
				et_sendgoods_count.setFocusableInTouchMode(false);
			}

		}

	}

}
