/*
 * Holds another user's profile and relation flags as strings. remark and refuse have no setters
 * and keep the values received, while contact, black and report can be changed on the object after
 * parsing.
 */
package com.fendetra.shaking.vo;

/**
 * 查看其他用户资料返回的body（F00.00.01.08）。
 */
public class OtherUserVo {

	private String userid;
	private String nickname;
	private String sex;
	private String age;
	private String city_1;
	private String city_2;
	private String photo;
	private String remark; // 签名
	private String contact; // "0"未关注 "1"已关注 "2"互相关注
	/**
	 * Only "0" is given a meaning here; any comparison should use equals on the string.
	 */
	private String refuse; // "0"=对方关闭聊天
	/**
	 * black and report have no documented values here and are stored and returned as received.
	 */
	private String black;
	private String report;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRemark() {
		return remark;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getRefuse() {
		return refuse;
	}

	public String getBlack() {
		return black;
	}

	public void setBlack(String black) {
		this.black = black;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}
}
