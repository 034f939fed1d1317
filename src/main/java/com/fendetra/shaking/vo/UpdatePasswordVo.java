/*
 * Holds the password-change reply: the replacement token, read-only.
 */
package com.fendetra.shaking.vo;

/**
 * 修改密码返回的body（F00.00.01.17）：新token。
 */
public class UpdatePasswordVo {

	private String token;

	public String getToken() {
		return token;
	}

}
