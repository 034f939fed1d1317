/*
 * Holds the parsed upload reply; publishResponse reads only header.result, and url_1 has a getter
 * but, unlike url, no setter.
 */
package com.garrilix.androidwhipserpublish.vo;

/**
 * 发表细语（上传图片）的返回：{"header":{"result":"1"},"url":"..","url_1":".."}。
 * url 为大图地址，url_1 为小图地址；header 中的 result 保持服务端的原始码。
 */
public class UploadWhisperPhotoResultVo {
	private ResultHeaderVo header;
	private String url;
	private String url_1;

	public ResultHeaderVo getHeader() {
		return header;
	}

	public void setHeader(ResultHeaderVo header) {
		this.header = header;
	}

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
