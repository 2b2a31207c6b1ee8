/*
 * Record of a rejected unload under databody: status, date, time and operator of the rejection,
 * its reason and extra text, each a string that starts empty.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class GetRefuseUnLoadInfoBean extends KCBaseBean{
	public RefuseUnLoadInfoBean databody;

	public class RefuseUnLoadInfoBean{
		public String order_status = "";
		public String refuse_date = "";
		public String refuse_time = "";
		public String refuse_operator = "";
		public String refuse_reason = "";
		public String extra_content = "";
	}
}
