/*
 * Body of the reply-to-comment response: the replied comment's id and author, both read-only.
 */
package com.fendetra.shaking.vo.whispervo;

/**
 * 回复评论返回的body（F00.00.01.78）。
 */
public class WhisperCommentReplyVo {

	private String did; // 被回复的评论id
	private String duid; // 被回复的评论作者

	public String getDid() {
		return did;
	}

	public String getDuid() {
		return duid;
	}

}
