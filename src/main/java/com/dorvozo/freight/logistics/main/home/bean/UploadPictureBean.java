/*
 * Wraps one inner object with two string fields, both starting empty, as the databody of a
 * KCBaseBean subclass.
 */
package com.dorvozo.freight.logistics.main.home.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class UploadPictureBean extends KCBaseBean {
	public UploadPictureUrlBean databody;

	public class UploadPictureUrlBean {
		public String fileurl = "";
		public String avatar_url = "";
	}

}
