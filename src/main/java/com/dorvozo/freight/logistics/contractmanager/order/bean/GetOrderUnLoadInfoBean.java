/*
 * Unload record of an order under databody: pound id and picture url, weights and loss rate, info
 * cost and oil card fee, prices and total, and the operator, status and time, each a string that
 * starts empty.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class GetOrderUnLoadInfoBean extends KCBaseBean{
	public OrderUnLoadInfoBean databody;
	
	public class OrderUnLoadInfoBean{
		public String pound_id = "";
		public String pic_url = "";
		public String primary_weight = "";
		public String real_weight = "";
		public String loss_rate = "";
		public String info_cost = "";
		public String extra_content = "";
		public String oil_card_fee = "";
		public String coal_price = "";
		public String operator_people = "";
		public String freight_price = "";
		public String total_price = "";
		public String order_status = "";
		public String operate_time = "";
	}
}
