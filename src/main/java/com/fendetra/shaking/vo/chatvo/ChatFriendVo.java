/*
 * One chat partner, used as a friend-list item: who they are, where they are, their look, their
 * follow relation, block and report markers, and when the last message came. It is a plain bean
 * with paired getters and setters and no logic. Being Serializable, the whole object can go
 * through Java serialization.
 */
package com.fendetra.shaking.vo.chatvo;

import java.io.Serializable;
import java.util.Date;

/**
 * 聊天好友。Also the item of the friend list (F00.00.01.11), so its names are JSON keys too.
 */
public class ChatFriendVo implements Serializable {

	private String userid;
	private String nickname;
	private String city_1;
	private String city_2;
	private String avatarUrl;
	private String photo;
	/**
	 * Age and sex stay strings as received, and nothing here parses or checks them.
	 */
	private String age;
	private String sex;
	private String level; // 关注关系（follow）
	/**
	 * A primitive, so it reads false whenever it was never set.
	 */
	private boolean newFriend; // 首次聊天
	/**
	 * black and report are kept as strings rather than booleans, and this class gives them no
	 * meaning.
	 */
	private String black;
	private String report;
	/**
	 * Null until set. The getter and setter pass the same Date instance, so changing that Date
	 * later also changes this field.
	 */
	private Date lastMsgTime; // 最后一条消息的时间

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

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public boolean isNewFriend() {
		return newFriend;
	}

	public void setNewFriend(boolean newFriend) {
		this.newFriend = newFriend;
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

	public Date getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(Date lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}
}
