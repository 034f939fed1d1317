// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.media;

/**
 * Common part of the per-platform share contents: text, title, link and image.
 */
public abstract class BaseShareContent {
	private String shareContent;
	private String title;
	private String targetUrl;
	private final UMImage shareImage;

	protected BaseShareContent(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[title=" + title + ", content=" + shareContent + ", url=" + targetUrl
				+ ", image=" + (shareImage == null ? null : shareImage.toUrl()) + "]";
	}
}
