/*
 * A response whose databody list holds cargo name and id pairs, each defaulting to an empty
 * string.
 */
package com.dorvozo.freight.logistics.sendgoods.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/*
 * 货物名称清单列表
 */
public class CargoListBean extends KCBaseBean {
	public List<CargoName> databody;
	public class CargoName{
		public String cargo_name = "";
		public String cargo_id = "";
	}
}
