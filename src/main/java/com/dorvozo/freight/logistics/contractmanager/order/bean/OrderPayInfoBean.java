/*
 * Payment record with unit prices, load and unload weights, loss rate, info fee and total, online,
 * offline and oil card amounts, driver and vehicle, and the reason and description of a payment
 * change; each value is a string that starts empty.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class OrderPayInfoBean extends KCBaseBean{
	public OrderPayInfo databody;

	public class OrderPayInfo{
		public String freight_unit_price = "";
		public String cargo_unit_price = "";
		public String load_weight = "";
		public String unload_weight = "";
		public String loss_rate = "";
		public String info_fee = "";
		public String total_price = "";
		public String online_pay = "";
		public String offline_pay = "";
		public String oil_card_fee = "";
		public String driver_name = "";
		public String license_car = "";
		public String driver_phone = "";
		public String pay_modify_reason = "";
		public String pay_modify_desc = "";
	}
}
