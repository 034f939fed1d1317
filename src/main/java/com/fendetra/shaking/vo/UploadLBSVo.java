/*
 * Holds the province and city returned for an uploaded position, as two strings that can also be
 * set.
 */
package com.fendetra.shaking.vo;

/**
 * 上传位置返回的body（F00.00.01.88）：省、市。
 */
public class UploadLBSVo {

	private String city_1;
	private String city_2;

	public String getCity_1() {
		return city_1;
	}

	public void setCity_1(String city_1) {
		this.city_1 = city_1;
	}

	public String getCity_2() {
		return city_2;
	}

	public void setCity_2(String city_2) {
		this.city_2 = city_2;
	}
}
