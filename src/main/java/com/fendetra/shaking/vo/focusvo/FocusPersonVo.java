/*
 * One followed or recommended person: id, nickname, signature, avatar and latest whisper. It is a
 * plain bean with no logic.
 */
package com.fendetra.shaking.vo.focusvo;

/**
 * 关注的人 / 推荐关注的人（F00.00.01.92 / .95 列表项）。
 */
public class FocusPersonVo {

	private String userid;
	private String nickname;
	private String content; // 签名
	private String photo;
	/**
	 * Has a getter but no setter, so outside this class it can be read but not changed through the
	 * bean.
	 */
	private String whisper; // 最近的悠悠话

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getWhisper() {
		return whisper;
	}

}
