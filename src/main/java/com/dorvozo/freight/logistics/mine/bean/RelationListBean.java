/*
 * Response of the member application list: databody holds one item per application, with its id,
 * enterprise name, status code and apply time.
 */
package com.dorvozo.freight.logistics.mine.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/**
 * 成员申请列表
 */
public class RelationListBean extends KCBaseBean {
	public List<RelationItem> databody;

	public class RelationItem {
		public String relation_id = "";
		public String enterprise_name = "";// 申请的企业
		public String relation_status = "";// 0待处理 1已同意 2已拒绝 3已解除
		public String apply_time = "";
	}
}
