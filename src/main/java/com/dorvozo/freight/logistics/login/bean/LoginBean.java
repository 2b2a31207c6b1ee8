/*
 * Login response carrying the access token and user id that the fragment stores, plus verify
 * status and mobile.
 */
package com.dorvozo.freight.logistics.login.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class LoginBean extends KCBaseBean {



    public LoginDatabody databody;

    public class LoginDatabody {

        public String access_token = "";
        public int verify_status;
        public String user_id = "";
        public String user_mobile = "";

    }


}
