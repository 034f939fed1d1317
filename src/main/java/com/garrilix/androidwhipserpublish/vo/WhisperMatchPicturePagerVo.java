/*
 * Holds paging counts as strings, so callers must parse currentPage and totalRows before any
 * arithmetic.
 */
package com.garrilix.androidwhipserpublish.vo;

/**
 * 配图查询返回的分页信息（顶层的 "pager"），值均为字符串。
 */
public class WhisperMatchPicturePagerVo {
	private String currentPage;
	private String pagesize;
	private String totalRows;

	public String getCurrentPage() {
		return currentPage;
	}

	public String getTotalRows() {
		return totalRows;
	}

}
