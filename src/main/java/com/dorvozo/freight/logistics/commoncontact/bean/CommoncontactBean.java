/*
 * Response body holding a list of common contacts, where each contact field is a string that
 * starts out empty rather than null.
 */
package com.dorvozo.freight.logistics.commoncontact.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

public class CommoncontactBean extends KCBaseBean {
    public List<CommoncontactDatabody> databody;
    public class CommoncontactDatabody{
        public String contact_name="";//联系人姓名
        public String contact_add="";//联系人地址
        public String contact_mobile="";//联系人手机号码
        public String contact_phone="";//联系人电话号码
        public String contact_desc="";//常用联系人描述
    }
}
