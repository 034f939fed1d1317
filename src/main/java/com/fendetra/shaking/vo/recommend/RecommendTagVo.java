/*
 * Recommended tag on the home page: id, title, image url and a hot marker. It is a plain bean with
 * no logic.
 */
package com.fendetra.shaking.vo.recommend;

/**
 * 首页推荐标签（F00.00.01.98 列表项）。
 */
public class RecommendTagVo {

	private String id;
	private String title;
	private String url;
	/**
	 * A primitive, so a tag sent without it reads 0 and is not shown as hot; any other value, such
	 * as 1 or 5, counts as hot. It has a getter only.
	 */
	private int hot; // 非0显示热门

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

	public int getHot() {
		return hot;
	}

}
