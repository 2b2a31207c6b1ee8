/*
 * databody holds an app_url string, empty by default, and an int update_type that is 0 until set.
 */
package com.dorvozo.freight.logistics.other.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class CheckUpBean extends KCBaseBean {

	public CheckUpDatabody databody;

	@SuppressWarnings("unused")
	public class CheckUpDatabody {

		public String app_url = "";

		public int update_type;

	}
}
