/*
 * Holds four per-user relationship flags (report, follow, black, refuse) for a FriendStatusBody
 * response, each read and written through its own getter and setter.
 */
package com.fendetra.shaking.vo.user;

/**
 * 关注，拉黑，举报
 */
public class FriendStatusVo {

	/* 举报的状态 0-未举报，1-已举报 */
	private String report;
	/**
	 * The 0/1 states noted beside these fields are held as Strings, not ints.
	 */
	private String follow; // 关注的状态 0-未关注，1-已关注
	private String black; // 拉黑的状态 0-未拉黑，1-已拉黑
	private String refuse;// 设置拒听

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getBlack() {
		return black;
	}

	public void setBlack(String black) {
		this.black = black;
	}

	public String getRefuse() {
		return refuse;
	}

	public void setRefuse(String refuse) {
		this.refuse = refuse;
	}
}
