// Stand-in for Umeng social share's share-content base class: the text, title, image and link
// of one share.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String shareContent;
	private String title;
	private UMImage shareImage;
	private String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
