// Stand-in for Umeng social share's WeiXinShareContent (WeChat chat).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
