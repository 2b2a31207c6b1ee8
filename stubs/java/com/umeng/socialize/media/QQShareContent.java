// Stand-in for Umeng social share's QQShareContent.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
