/*
 * A chat message pushed over XMPP, also used as the sender profile of another response, and
 * Parcelable so it can pass between Android components. writeToParcel writes the twelve string
 * fields in a fixed order. CREATOR reads them back in that order, which restores every field,
 * including the getter-only type, isfirst and follow.
 */
package com.fendetra.shaking.vo.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * XMPP推送来的聊天消息（消息体的JSON），也是 F00.00.01.102 返回的发送者资料。
 */
public class XmppMessageVo implements Parcelable {

	private String type; // "1"聊天消息
	private String isfirst; // "1"首次聊天
	private String userid; // 发送者
	private String nickname;
	private String city_1;
	private String city_2;
	private String photo;
	private String age;
	private String sex;
	private String follow; // 关注关系
	private String content;
	private String createtime; // yyyy-MM-dd HH:mm:ss

	public String getType() {
		return type;
	}

	public String getIsfirst() {
		return isfirst;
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

	public String getFollow() {
		return follow;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors; only strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes is the parcel format. createFromParcel must read in exactly this
	 * order, and a field added here has to be added there at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(isfirst);
		dest.writeString(userid);
		dest.writeString(nickname);
		dest.writeString(city_1);
		dest.writeString(city_2);
		dest.writeString(photo);
		dest.writeString(age);
		dest.writeString(sex);
		dest.writeString(follow);
		dest.writeString(content);
		dest.writeString(createtime);
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild the object, so this name
	 * must not change.
	 */
	public static final Parcelable.Creator<XmppMessageVo> CREATOR = new Parcelable.Creator<XmppMessageVo>() {
		@Override
		public XmppMessageVo createFromParcel(Parcel source) {
			// Fields are assigned directly, which also fills type, isfirst and follow, which have
			// no setters. readString returns null where a null was written.
			XmppMessageVo vo = new XmppMessageVo();
			vo.type = source.readString();
			vo.isfirst = source.readString();
			vo.userid = source.readString();
			vo.nickname = source.readString();
			vo.city_1 = source.readString();
			vo.city_2 = source.readString();
			vo.photo = source.readString();
			vo.age = source.readString();
			vo.sex = source.readString();
			vo.follow = source.readString();
			vo.content = source.readString();
			vo.createtime = source.readString();
			return vo;
		}

		// Lets Android allocate typed arrays when it rebuilds arrays of these messages.
		@Override
		public XmppMessageVo[] newArray(int size) {
			return new XmppMessageVo[size];
		}
	};
}
