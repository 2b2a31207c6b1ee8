/*
 * Holds the parsed platform-car response: databody carries the driver total, yesterday's
 * new-driver count and a list of per-driver entries, all kept as strings.
 */
package com.dorvozo.freight.logistics.platformcar.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/**
 * 平台车list
 * 
 */
public class PlatformCarListBean extends KCBaseBean {

	/**
	 * Response payload; it is null until filled, while the String fields inside default to empty
	 * rather than null.
	 */
	public PlatformCar databody;

	public class PlatformCar {
		/**平台车总数*/
		public String driver_total = "";
		/**昨日新增司机数*/
		public String driver_yesterday_add = "";
		/**
		 * Has no default value, so this list stays null until filled, unlike the String fields
		 * beside it.
		 */
		public List<PlatformCarBean> driver_list;

		public class PlatformCarBean {
			/**司机姓名*/
			public String driver_name = "";
			/**司机星级*/
			public String driver_star = "";
			/**完成订单数*/
			public String driver_orders = "";
			/**认证状态*/
			public String driver_author_status = "";
			/**车辆状态*/
			public String driver_truck_status = "";
			/**车牌号*/
			public String licence_plate = "";
			/**车厢类型*/
			public String truck_type = "";
			/**载重*/
			public String truck_capacity = "";
			/**车长*/
			public String truck_length = "";
			/**路线*/
			public String driver_frequent_city = "";
			/**司机手机号*/
			public String driver_mobile = "";
		}
	}
	
}
