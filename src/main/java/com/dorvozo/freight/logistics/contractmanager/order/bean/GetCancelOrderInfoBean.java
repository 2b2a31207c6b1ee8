/*
 * Cancellation record of an order under databody: the reason, the operator, the date and time, and
 * extra text, all as strings.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class GetCancelOrderInfoBean extends KCBaseBean{
	public CancelInfoBean databody;

	public class CancelInfoBean{
		public String cancel_reason;
		public String operator;
		public String operate_date;
		public String operate_time;
		public String extra_content;
	}
}
