/*
 * Response shape for the server's configuration table. Its databody groups option lists: address
 * types, vehicle relations and requirements, fee-change reasons, goods-rejection reasons,
 * cancellation reasons and review entries. Each list item holds an id, usually a code, and a
 * display text. The nested classes are inner and non-static, so each instance is tied to an
 * enclosing ConfigBean.
 */
package com.dorvozo.freight.logistics.common.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/**
 * Description:配置表的格式
 */
public class ConfigBean extends KCBaseBean {
    public ConfigInfo databody;

    public class ConfigInfo {
        public List<AddressType> address_type;
        /**
         * Plain strings, unlike the other lists, which hold small objects.
         */
        public String[] car_relation;
        public List<CarRequire> car_require;
        public List<ModifyPay> modify_pay;
        public List<RejectGoods> reject_goods;
        public List<CancelOrder> cancel_order;
        public List<Judge> judge;
    }

    /**
     * 地址类型
     */
    public class AddressType {
        /**
         * Fields start as empty strings rather than null when the object is built through its
         * constructor.
         */
        public String addressType = "";
        public String code = "";
        public String id = "";
    }


    /**
     * 修改费用原因
     */
    public class ModifyPay {
        public String code = "";
        public String id = "";
        public String modifyReason = "";
    }

    /**
     * 拒绝物品原因列表
     */
    public class RejectGoods {
        public String code = "";
        public String id = "";
        public String rejectReason = "";
    }

    /**
     * 车辆类型列表
     */
    public class CarRequire {
        public String id = "";
        public String ldict = "";
        public String name = "";
        /**
         * Starts as a one-element array holding an empty string, not as an empty array.
         */
        public String[] dicts = {""};
        public String companyId = "";
    }

    public class CancelOrder {
        public String code = "";
        public String id = "";
        /**
         * Same id, code and text layout as the other reason lists.
         */
        public String cancelReason = "";
    }

    /**
     * 评论订单
     */
    public class Judge {
        public String id = "";
        public String evaluationStar = "";
        public String evaluationContent = "";
    }

}
