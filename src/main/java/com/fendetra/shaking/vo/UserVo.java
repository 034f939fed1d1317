/*
 * Holds the signed-in user's profile and session values as strings, plus the int newnum. Because
 * it is Serializable, an instance can be written to a stream or passed whole between Android
 * components. Session values (token, times, host, port, refuse, newnum) have only getters; the
 * editable profile fields have setters.
 */
package com.fendetra.shaking.vo;

import java.io.Serializable;

/**
 * 登录用户的资料（F00.00.01.04 / .51 返回的body），也用于本地保存和完善资料。
 * Field names are the JSON keys.
 */
public class UserVo implements Serializable {

	private String token;
	private String userid;
	private String photo;
	private String times; // 剩余摇一摇次数
	private String nickname;
	private String sex; // "1"女 "2"男
	private String birthday; // yyyy-MM-dd
	private String city_1;
	private String city_2;
	private String createtime;
	/**
	 * An int, unlike the other fields, so a reply without it leaves 0 instead of null.
	 */
	private int newnum; // 未读提示数
	private String host; // xmpp服务器
	/**
	 * Kept as text and must be parsed to an int before use; an empty or missing value fails that
	 * parse.
	 */
	private String port; // xmpp端口（数字串）
	private String refuse; // "0"=关闭聊天
	private String sign; // 签名

	public String getToken() {
		return token;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTimes() {
		return times;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getNewnum() {
		return newnum;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getRefuse() {
		return refuse;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
