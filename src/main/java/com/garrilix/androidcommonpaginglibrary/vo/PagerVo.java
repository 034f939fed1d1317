/*
 * Holds the paging object read from a response; only the current page and total row count are
 * exposed, as raw strings.
 */
package com.garrilix.androidcommonpaginglibrary.vo;

/**
 * 分页信息，请求与返回中都是顶层的 "pager" 对象：{"currentPage":"1","pagesize":"12","totalRows":"30"}，值均为字符串。
 */
public class PagerVo {
	// 当前页，从1开始
	private String currentPage;
	// 每页条数
	private String pagesize;
	// 总记录数
	private String totalRows;

	public String getCurrentPage() {
		return currentPage;
	}

	public String getTotalRows() {
		return totalRows;
	}

}
