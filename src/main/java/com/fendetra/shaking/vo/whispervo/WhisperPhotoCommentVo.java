/*
 * Carries one comment as plain string fields with getters and setters, including createtime, which
 * is kept as text rather than a date type.
 */
package com.fendetra.shaking.vo.whispervo;

/**
 * 悠悠话的一条评论（F00.00.01.72 列表项）。
 */
public class WhisperPhotoCommentVo {

	private String id;
	private String userid;
	private String nickname;
	private String photo;
	private String content;
	private String createtime;

	public WhisperPhotoCommentVo() {
	}

	/**
	 * Fills only id, userid and content; nickname, photo and createtime stay null until their
	 * setters are called, so a view built from this object must allow for them being missing.
	 */
	public WhisperPhotoCommentVo(String id, String userid, String content) {
		this.id = id;
		this.userid = userid;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
