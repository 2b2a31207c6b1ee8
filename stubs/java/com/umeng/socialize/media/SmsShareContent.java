// Stand-in for Umeng social share's SmsShareContent.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
