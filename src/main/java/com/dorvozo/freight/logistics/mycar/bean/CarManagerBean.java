/*
 * Data holder for a car list: databody carries a truck_total string and a list of cars, and each
 * car carries its own list of drivers. The classes are non-static inner classes, so each instance
 * needs an enclosing CarManagerBean.
 */
package com.dorvozo.freight.logistics.mycar.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

public class CarManagerBean extends KCBaseBean {

	public CarManagerResult databody;

	@SuppressWarnings("unused")
	public class CarManagerResult {

		public String truck_total = "";

		public List<CarManager> car_list;
	}

	@SuppressWarnings("unused")
	public class CarManager {

		public String licence_plate = "";

		public String truck_orders = "";

		public String truck_type = "";

		public String truck_relationship = "";

		public String truck_capacity = "";

		public String truck_length = "";

		// 车对应的司机列表

		public List<DriverInfo> driver_info;

	}

	/**
	 * 司机的信息
	 */
	@SuppressWarnings("unused")
	public class DriverInfo {

		/**
		 * Unlike the car fields, these strings have no default, so they stay null until assigned.
		 */
		public String driver_name;

		public String driver_mobile;

		public String driver_property;

	}
}
