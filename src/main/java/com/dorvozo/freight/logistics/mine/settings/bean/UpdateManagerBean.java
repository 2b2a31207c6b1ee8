/*
 * Holds the parsed result of a version-update check: inherited base fields plus a databody whose
 * string fields start as empty strings rather than null.
 */
package com.dorvozo.freight.logistics.mine.settings.bean;

import com.dorvozo.freight.bean.KCBaseBean;

/**
 * 检查版本更新对象
 */
public class UpdateManagerBean extends KCBaseBean {

    public UpdateBean databody;

    public class UpdateBean {
        public String download_url="";
        public String state="";
        public String version_name="";
        public String version_number="";
        public String context="";
    }
}
