/*
 * Describes one blocked user, with every value kept as a string, age and time included, so callers
 * do any parsing; every field has a getter and a setter.
 */
package com.fendetra.shaking.vo;

/**
 * 黑名单中的一个用户（F00.00.01.34 列表项）。
 */
public class MyBlackVo {

	private String userid;
	private String photo;
	private String nickname;
	private String sex;
	private String age;
	private String city_1;
	private String city_2;
	/**
	 * Kept as the text received; this class neither parses nor checks its format.
	 */
	private String time; // 拉黑时间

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
