/*
 * Carries a list of contract summaries as a response's databody. Each summary has its route,
 * freight price, planned and sent order counts, per-status order counts and contract status. All
 * values are Strings defaulting to empty, so counts and prices need a check before parsing.
 */
package com.dorvozo.freight.logistics.contractmanager.bean;

import com.dorvozo.freight.bean.BaseInnerBean;
import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

// 合同列表
public class ContractListBean extends KCBaseBean {

	public List<ContractItem> databody;
	
	/**
	 * Non-static, so each item needs an enclosing ContractListBean instance; it also inherits
	 * whatever BaseInnerBean declares.
	 */
	public class ContractItem extends BaseInnerBean {
		public String contract_id = "";
		public String create_time = "";
		public String cargo_name = "";
		public String freight_unit_price  = "";
		public String plan_orders = "";
		public String already_send_orders = "";
		public String order_pending = "";
		public String reject = "";
		public String order_finsh = "";
		public String plan_per_orders = "";
		public String plan_per_time = "";
		public String load_addr_province = "";
		public String load_addr_city = "";
		public String load_addr_country = "";
		public String load_addr_detail = "";
		public String unload_addr_province = "";
		public String unload_addr_city = "";
		public String unload_addr_country = "";
		public String unload_addr_detail = "";
		
		public String all_orders = "";
		public String pending_load = "";
		public String pending_unload = "";
		public String pending_confirm = "";
		public String pending_pay = "";
		public String contract_status = "";
		
	}

}
