/*
 * Holds the profile-completion reply: only the remaining count, as read-only text.
 */
package com.fendetra.shaking.vo;

/**
 * 完善资料返回的body（F00.00.01.05）。
 */
public class CompleteUserInfoResultVo {

	private String times; // 剩余摇一摇次数

	public String getTimes() {
		return times;
	}

}
