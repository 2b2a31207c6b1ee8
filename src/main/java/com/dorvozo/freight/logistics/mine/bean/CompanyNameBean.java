/*
 * Response bean whose databody holds user_company_name, user_company_url and user_role as strings
 * that default to empty.
 */
package com.dorvozo.freight.logistics.mine.bean;

import com.dorvozo.freight.bean.KCBaseBean;

/**
 * 公司名称bean
 */
public class CompanyNameBean extends KCBaseBean {
    public CompanyNameDatabody databody;

    public class CompanyNameDatabody {
        public String user_company_name = "";
        public String user_company_url = "";
        public String user_role = "";
    }
}
