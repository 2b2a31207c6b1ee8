/*
 * Response whose databody holds a user id and an access token, both empty by default.
 */
package com.dorvozo.freight.logistics.login.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class RegisterMobileBean extends KCBaseBean {

    public RegisterMobileDatabody databody;

    public class RegisterMobileDatabody {
        public String user_id = "";

        public String access_token = "";
    }

}
