/*
 * Holds a parsed picture-list reply; on a failed upload publishResponse uses it only to take the
 * tip text from header.result. pager can be read but has no setter.
 */
package com.garrilix.androidwhipserpublish.vo;

/**
 * 配图查询（F00.00.01.94）的返回：{"header":{"result":"1"},"pager":{..},"body":{"picture":[..]}}。
 * 解析后 header 中的 result 已换成提示文字（见 WhisperPublishJsonParser）。
 */
public class WhisperMatchPictureBody {
	private ResultHeaderVo header;
	private WhisperMatchPicturePagerVo pager;
	private WhisperMatchPictureListVo body;

	public ResultHeaderVo getHeader() {
		return header;
	}

	public void setHeader(ResultHeaderVo header) {
		this.header = header;
	}

	public WhisperMatchPicturePagerVo getPager() {
		return pager;
	}

	public WhisperMatchPictureListVo getBody() {
		return body;
	}

	public void setBody(WhisperMatchPictureListVo body) {
		this.body = body;
	}
}
