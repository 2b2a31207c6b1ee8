/*
 * Payment details of an order: unit prices, weights and loss rate, info cost and total fee,
 * online, offline and oil card amounts, a payment change entry and extra text, each a string that
 * starts empty.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class GetOrderPayInfoBean extends KCBaseBean{
	public OrderPayInfoBean databody;

	public class OrderPayInfoBean{
		public String freight_price = "";
		public String cargo_price = "";
		public String primary_weight = "";
		public String real_weight = "";
		public String loss_rate = "";
		public String info_cost = "";
		public String total_fee = "";
		public String online_payment = "";
		public String offline_payment = "";
		public String oil_card_fee = "";
		public String payment_modify = "";
		public String extra_content = "";		
	}
}
