/*
 * Holds the registration reply: the token, read-only.
 */
package com.fendetra.shaking.vo;

/**
 * 注册返回的body（F00.00.01.03）。
 */
public class RegistResultVo {

	private String token;

	public String getToken() {
		return token;
	}

}
