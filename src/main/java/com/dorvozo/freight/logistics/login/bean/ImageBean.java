/*
 * Response whose databody carries the captcha image as a base64 string.
 */
package com.dorvozo.freight.logistics.login.bean;

import com.dorvozo.freight.bean.KCBaseBean;

public class ImageBean extends KCBaseBean {

    public Image databody;

    public class Image {
        public String imagebase64 = "";

    }

}
