/*
 * Carries the reply after an order is taken: order id and status, driver name, phone and plate,
 * and payment type, each defaulting to empty.
 */
package com.dorvozo.freight.logistics.contractmanager.bean;

import com.dorvozo.freight.bean.KCBaseBean;

// 接单之后返回
public class OrderLoadBean extends  KCBaseBean{

	public  OrderLoadDatabody databody;

	public class OrderLoadDatabody {

		public String order_id = "";
		public String order_status = "";
		public String driver_name = "";
		public String driver_mobile = "";
		public String driver_plate = "";
		public String payment_type = "";
		public String ver_star = "";
		
	}
}
