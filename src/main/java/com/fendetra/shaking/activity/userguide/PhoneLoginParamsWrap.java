package com.fendetra.shaking.activity.userguide;

/**
 * 手机号登录的参数
 */
public class PhoneLoginParamsWrap {

	private String phoneNum;
	private String password;

	public PhoneLoginParamsWrap(String phoneNum, String password) {
		this.phoneNum = phoneNum;
		this.password = password;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getPassword() {
		return password;
	}
}
