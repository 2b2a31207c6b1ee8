/*
 * Response bean whose databody carries a single auth_state string that defaults to empty.
 */
package com.dorvozo.freight.logistics.mine.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class AuthenticateBean extends KCBaseBean {
    public AuthenticateDatabody databody;

    public class AuthenticateDatabody {
        public String auth_state = "";
    }
}
