/*
 * Common shape of a paging response. The header and pager are parsed here; each subclass declares
 * its own body field and returns it, along with its page's list, through the abstract getters.
 */
package com.garrilix.androidcommonpaginglibrary.vo;

import java.util.List;

/**
 * 分页列表返回数据的基类：{"header":{..},"pager":{..},"body":{..}}。
 * header 与 pager 在这里声明；"body" 字段由子类按各自的类型声明，这里不能再有名为 body 的字段（Gson 会报重复字段）。
 */
public abstract class ResponseBodyBase {
	private ResultHeaderVo header;
	private PagerVo pager;

	public ResultHeaderVo getHeader() {
		return header;
	}

	public void setHeader(ResultHeaderVo header) {
		this.header = header;
	}

	public PagerVo getPager() {
		return pager;
	}

	/**
	 * 返回 body 对象，由子类给出具体类型
	 */
	public abstract Object getBody();

	/**
	 * 返回本页的数据列表
	 */
	public abstract List getList();
}
