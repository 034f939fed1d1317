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

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getPagesize() {
		return pagesize;
	}

	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}

	public String getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(String totalRows) {
		this.totalRows = totalRows;
	}
}
