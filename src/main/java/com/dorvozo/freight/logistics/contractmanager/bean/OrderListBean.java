/*
 * Carries a response whose databody holds per-status order counts plus the list of orders, each
 * with contract, status, driver and payment fields.
 */
package com.dorvozo.freight.logistics.contractmanager.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

// 运单列表
public class OrderListBean extends KCBaseBean {

	public Orders databody;

	/**
	 * Its fields have no initializer, so unset counts and an absent orders list read as null.
	 */
	public class Orders {
		public String all_orders;
		public String pending_load;
		public String pending_unload;
		public String pending_confirm;
		public String pending_pay;
		public String reject;
		public List<OrderItem> orders;
	}
	public class OrderItem{
		public String contract_id = "";
		public String order_id = "";
		public String order_status = "";
		public String driver_id = "";
		public String order_create_date = "";
		public String driver_name = "";
		public String driver_star = "";
		public String licence_plate = "";
		public String driver_mobile = "";
		public int driver_collect;
		public String payment_type = "";
	}

}
