/*
 * Unload details under databody: driver name and id, vehicle, oil card fee, phone and unload
 * record id, then the picture, weights, loss rate, unit prices, info cost, total and extra text.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class WatchUnLoadInfoBean extends KCBaseBean{
	public UnloadInfoBean databody;

	/**
	 * A non-static inner class, so each instance needs an enclosing WatchUnLoadInfoBean; each
	 * field starts as an empty string.
	 */
	public class UnloadInfoBean{
		public String driver_name = "";
		public String driver_id = "";
		public String license_car = "";
		public String oil_card_fee = "";
		public String driver_phone = "";
		public String unload_order_id = "";

		public String pic_url = "";//图片地址
		public String primary_weight = "";//货源原始吨
		public String real_weight = "";//卸货过磅吨
		public String loss_rate = "";//损耗
		public String freight_price = "";//运费单价
		public String coal_price = "";//货物单价
		public String info_cost = "";//信息费
		public String total_price = "";//总计
		public String extra_content = "";
	}
}
