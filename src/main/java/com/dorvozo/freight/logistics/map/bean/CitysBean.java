/*
 * Holds a province, city and county tree: databody.data lists provinces, each with citys, each
 * with countrys that carry a numeric id and a name.
 */
package com.dorvozo.freight.logistics.map.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/**
 * 省市区联动数据（assets/linkage）
 */
public class CitysBean extends KCBaseBean {

	public Databody databody;

	public class Databody {
		public List<Data> data;

		// 省
		public class Data {
			public String province_name = "";
			public List<Citys> citys;

			// 市
			public class Citys {
				public String city_name = "";
				public List<Countrys> countrys;

				// 区县
				public class Countrys {
					public int country_id;
					public String country_name = "";
				}
			}
		}
	}
}
