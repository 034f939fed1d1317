/*
 * Holds one shake result as strings: the user found, with content, url, the opt and myopt values
 * and the remaining count. Every field except times has a setter, so a kept result can be altered
 * on the object, while times stays as received.
 */
package com.fendetra.shaking.vo;

/**
 * 摇一摇返回的body（F00.00.01.06）：摇到的用户和他的一条悠悠话。
 */
public class ShakingUserVo {

	private String id;
	private String userid;
	private String nickname; // 为空表示没摇到
	private String photo;
	private String url;
	private String content;
	/**
	 * opt1 to opt3 and myopt1 to myopt3 are six independent strings; this class does not relate
	 * them to one another.
	 */
	private String opt1;
	private String opt2;
	private String opt3;
	private String myopt1;
	private String myopt2;
	private String myopt3;
	private String createtime;
	private String city_1;
	private String city_2;
	/**
	 * Must be checked for empty before any numeric parse, since Integer.parseInt fails on an empty
	 * string.
	 */
	private String times; // 剩余次数（数字串或空）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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

	public String getOpt1() {
		return opt1;
	}

	public void setOpt1(String opt1) {
		this.opt1 = opt1;
	}

	public String getOpt2() {
		return opt2;
	}

	public void setOpt2(String opt2) {
		this.opt2 = opt2;
	}

	public String getOpt3() {
		return opt3;
	}

	public void setOpt3(String opt3) {
		this.opt3 = opt3;
	}

	public String getMyopt1() {
		return myopt1;
	}

	public void setMyopt1(String myopt1) {
		this.myopt1 = myopt1;
	}

	public String getMyopt2() {
		return myopt2;
	}

	public void setMyopt2(String myopt2) {
		this.myopt2 = myopt2;
	}

	public String getMyopt3() {
		return myopt3;
	}

	public void setMyopt3(String myopt3) {
		this.myopt3 = myopt3;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public String getTimes() {
		return times;
	}

}
