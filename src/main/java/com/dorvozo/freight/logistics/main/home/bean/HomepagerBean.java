/*
 * Holds a list of entries as the databody of a KCBaseBean subclass; each entry has a default flag
 * set at construction and three string fields that start empty.
 */
package com.dorvozo.freight.logistics.main.home.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

public class HomepagerBean extends KCBaseBean {

	public List<HomepagerMessage> databody;

	public static class HomepagerMessage {
		public boolean isisDefault = false;

		public HomepagerMessage(boolean isDefault) {
			this.isisDefault = isDefault;
		}

		public String ad_url = "";
		public String pic_url = "";
		public String ad_desc = "";

	}
}
