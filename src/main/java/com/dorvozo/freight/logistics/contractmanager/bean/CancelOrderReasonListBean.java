/*
 * Holds a response whose databody lists cancellation reasons, each an id and its text, both
 * defaulting to empty.
 */
package com.dorvozo.freight.logistics.contractmanager.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

// 运单 - 取消订单 -- 取消订单的原因列表
public class CancelOrderReasonListBean extends KCBaseBean {

	public List<ReasonItem> databody;
	
	public class ReasonItem {
		public String reason_id = "";
		public String reason_content = "";
	}
	
}
