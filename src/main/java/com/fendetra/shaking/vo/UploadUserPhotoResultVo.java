/*
 * Holds the two image addresses returned by a photo upload; url can be replaced, while url_1 is
 * read-only.
 */
package com.fendetra.shaking.vo;

/**
 * 上传头像的返回（/img，type=1），直接由整个JSON解析：url 大图，url_1 小图（含"100x100"）。
 */
public class UploadUserPhotoResultVo {

	private String url;
	private String url_1;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_1() {
		return url_1;
	}

}
