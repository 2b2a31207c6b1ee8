/*
 * Data holder for a driver list: databody carries a driver_total string and a list of Driver
 * entries. Their string fields default to "" so unset ones never read as null, while the lists
 * stay null until assigned.
 */
package com.dorvozo.freight.logistics.mycar.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

public class DriverListBean extends KCBaseBean {

	public DriverListResult databody;

	@SuppressWarnings("unused")
	public class DriverListResult {

		public String driver_total = "";

		public List<Driver> driver_list;
	}

	@SuppressWarnings("unused")
	public class Driver {

		public String driver_name = "";

		public String driver_mobile = "";

		public String licence_plate = "";

		public String truck_type = "";

		public String truck_capacity = "";

		public String truck_length = "";

		public String driver_frequent_city = "";
	}
}
