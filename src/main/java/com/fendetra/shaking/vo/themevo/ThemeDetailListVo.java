/*
 * Theme detail page. The theme's header fields sit beside the page of whispers in detail.
 * getDetail returns that list typed, and getDataList returns it as a raw List for the paging code.
 */
package com.fendetra.shaking.vo.themevo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题详情（F00.00.01.80 的body）：主题的标题、介绍、头图，和本页参加的悠悠话。
 */
public class ThemeDetailListVo extends CommonResultList {

	private String title;
	private String content;
	private String url; // 头图
	/**
	 * No setter, so it is null until filled. Both getters return this same list rather than a
	 * copy, so a change made through one shows in the other.
	 */
	private ArrayList<WhisperHomePhotoVo> detail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<WhisperHomePhotoVo> getDetail() {
		return detail;
	}

	/**
	 * The whispers of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.detail;
	}
}
