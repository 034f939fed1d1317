/*
 * Body of the follow/unfollow response, reduced to one string that gives the relation after the
 * action.
 */
package com.fendetra.shaking.vo.focusvo;

/**
 * 关注/取消关注返回的body（F00.00.01.59）。
 */
public class FocusActionVo {

	private String contact; // "0"未关注 "1"已关注 "2"互相关注

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
