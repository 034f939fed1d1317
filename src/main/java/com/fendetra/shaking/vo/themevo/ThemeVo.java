/*
 * One theme in the theme list: id, title, cover, intro and participant text. It is a plain bean.
 */
package com.fendetra.shaking.vo.themevo;

/**
 * 主题（F00.00.01.79 列表项）。
 */
public class ThemeVo {

	private String id;
	private String title;
	private String url; // 封面
	private String content; // 简介
	/**
	 * Text, not a number, so it is shown as given. It has a getter but no setter.
	 */
	private String jnums; // 参加人数文字

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getJnums() {
		return jnums;
	}

}
