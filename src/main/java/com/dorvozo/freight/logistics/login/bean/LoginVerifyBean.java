/*
 * Response whose databody holds a token and an authority string, both empty by default.
 */
package com.dorvozo.freight.logistics.login.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class LoginVerifyBean extends KCBaseBean {

    public LoginVerifyDatabody databody;

    public class LoginVerifyDatabody {
        public String token = "";

        public String authority = "";
    }

}
