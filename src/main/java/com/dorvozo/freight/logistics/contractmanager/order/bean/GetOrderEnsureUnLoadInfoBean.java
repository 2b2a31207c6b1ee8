/*
 * Data for confirming an unload: driver and vehicle, payment type, oil card fee, the unload record
 * id and url, weights and loss rate, unit prices, info cost, total and extra text; each value is a
 * string that starts empty.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class GetOrderEnsureUnLoadInfoBean extends KCBaseBean{
	public OrderEnsureUnLoadInfoBean databody;
	
	public class OrderEnsureUnLoadInfoBean{
		public String driver_name = "";
		public String driver_id = "";
		public String license_car = "";
		public String payment_type = "";
		public String oil_card_fee = "";
		public String driver_phone = "";
		public String unload_order_id = "";
		public String unload_url = "";
		public String primary_weight = "";
		public String real_weight = "";
		public String loss_rate = "";
		public String freight_price = "";
		public String coal_price = "";
		public String info_cost = "";
		public String total_price = "";
		public String extra_content = "";
	}
}
