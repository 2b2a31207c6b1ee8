/*
 * Holds the personal-centre response, whose databody carries the user's company, phone, role,
 * verification state and member-application figures.
 */
package com.dorvozo.freight.logistics.main.bean;

import com.dorvozo.freight.bean.KCBaseBean;

/**
 * 个人中心
 */

public class MyBean extends KCBaseBean {

	public MyBeanBody databody;

	@SuppressWarnings("unused")
	public class MyBeanBody {
		public String user_company_name = "";//公司名称
		public String user_mobile = "";//用户电话
		public String user_company_url = "";
		public String user_role = "";//用户角色
		public String verify_status = "";
		public String related_enterprise = "";
		public String isLoging = "";
		/**
		 * Unlike the text fields, which default to empty strings, these three counters are int and
		 * default to 0.
		 */
		public int have_new_version;
		public int members_apply_num;// 申请人数
		public int members_apply;
	}
}
