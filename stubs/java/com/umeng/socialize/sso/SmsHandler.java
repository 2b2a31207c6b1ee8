// Stand-in for Umeng social share's SmsHandler (share by SMS).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
