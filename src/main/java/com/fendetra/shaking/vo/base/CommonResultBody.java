/*
 * Holds only the result header of a reply; getHeader returns null when the reply had no header.
 */
package com.fendetra.shaking.vo.base;

import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;

/**
 * 接口返回的公共结构：{"header":{"result":".."},"body":{..}}。
 * Replies that carry nothing but the header are parsed into this class itself; replies with a
 * payload use a subclass that declares its own "body" field.
 */
public class CommonResultBody {

	private ResultHeaderVo header;

	public ResultHeaderVo getHeader() {
		return header;
	}

	public void setHeader(ResultHeaderVo header) {
		this.header = header;
	}

}
