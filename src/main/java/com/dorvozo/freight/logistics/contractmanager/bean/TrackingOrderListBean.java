/*
 * Carries an order's tracking history as a list, each entry recording a status, who acted and
 * when, weights, weighbridge data and a note.
 */
package com.dorvozo.freight.logistics.contractmanager.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

// 运单跟踪记录列表
public class TrackingOrderListBean extends KCBaseBean {
    public List<TrackingOrderItem> databody;

    /**
     * Every field defaults to empty, so an entry without weights reads as "".
     */
    public class TrackingOrderItem {
        public String order_status = "";
        public String order_id = "";
        public String operator = "";
        public String operator_mobile = "";
        public String operate_time = "";
        public String unload_pound_num = "";
        public String load_weight = "";
        public String unload_weight = "";
        public String unload_pound_url = "";
        public String operator_desc = "";
    }

}
