/*
 * Body of the comment-on-whisper response: the new comment's id, author and text, with plain
 * getters and setters.
 */
package com.fendetra.shaking.vo.whispervo;

/**
 * 评论悠悠话返回的body（F00.00.01.69）。
 */
public class WhisperCommentVo {

	private String id;
	private String userid;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
