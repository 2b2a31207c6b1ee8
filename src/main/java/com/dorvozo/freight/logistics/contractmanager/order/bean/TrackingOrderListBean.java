/*
 * Tracking history of an order: databody holds one entry per recorded step, each with status,
 * track id, operator and mobile, time, description and type.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

public class TrackingOrderListBean extends KCBaseBean{
	public List<TrackingOrderBean> databody;
	public class TrackingOrderBean{
		public String order_status = "";
		public String order_track_id = "";
		public String operator = "";
		public String operator_mobile = "";
		public String operate_time = "";
		public String operator_desc = "";
		public String operator_type = "";
	}
}
