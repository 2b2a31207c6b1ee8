/*
 * Evaluation of an order under databody: date, time and operator, status, driver name, id and
 * stars, and the reason and text of the evaluation, each a string that starts empty.
 */
package com.dorvozo.freight.logistics.contractmanager.order.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class GetEvaluateInfoBean extends KCBaseBean{
	public EvaluateInfoBean databody;

	public class EvaluateInfoBean{
		public String eval_date = "";
		public String eval_time = "";
		public String eval_operator = "";
		public String order_status = "";
		public String driver_name = "";
		public String driver_id = "";
		public String driver_stars = "";
		public String eval_reason = "";
		public String eval_content = "";
	}
}
