/*
 * One whisper, used both as a list item and as an argument passed between screens: photo urls,
 * text, author profile, counters and own flags, review status, follow relation and per-endpoint
 * ids. Every field has a plain getter and setter. writeToParcel writes the 23 strings in
 * declaration order, and CREATOR reads them back in that same order into a new object.
 */
package com.fendetra.shaking.vo.whispervo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条悠悠话（照片加一行字），各个悠悠话列表的列表项，也在界面之间传递。
 * Parcelable: every field goes through the Parcel, so a round trip keeps them all.
 */
public class WhisperHomePhotoVo implements Parcelable {

	private String id;
	private String userid; // 作者
	private String url; // 小图
	private String bigUrl; // 大图
	private String content;
	private String createtime;
	/**
	 * Counters are strings, so showing them needs no parse but arithmetic does. For example, a
	 * caller adding one like must parse "12", add one and store "13" back through setOpt1.
	 */
	private String opt1; // 赞数
	private String opt2; // 分享数
	private String opt3; // 评论数
	/**
	 * Compare these flags with "1".equals(...) so that a null flag does not throw.
	 */
	private String myopt1; // "1"=我赞过
	private String myopt2; // "1"=我分享过
	private String myopt3;
	private String nickname;
	private String photo;
	private String city_1;
	private String city_2;
	/**
	 * Only "1" and "-1" are given meanings here, and a null status is neither.
	 */
	private String status; // "1"审核通过 "-1"未通过
	private String title;
	private String contact; // 与作者的关注关系
	/**
	 * newid, wid and wuid belong to particular endpoints, so code reading them should allow null
	 * on items from other lists.
	 */
	private String newid; // .67 的翻页游标
	private String wid; // .80 的悠悠话id
	private String wuid; // .80 的作者
	private String version; // 推送用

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getNewid() {
		return newid;
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getWuid() {
		return wuid;
	}

	public void setWuid(String wuid) {
		this.wuid = wuid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors; only strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the parcel format. If a field were written between url and bigUrl but not
	 * read back, every later read would shift one slot, so bigUrl would receive content's value
	 * and so on to the end. A new field must go into both methods at the same place.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(userid);
		dest.writeString(url);
		dest.writeString(bigUrl);
		dest.writeString(content);
		dest.writeString(createtime);
		dest.writeString(opt1);
		dest.writeString(opt2);
		dest.writeString(opt3);
		dest.writeString(myopt1);
		dest.writeString(myopt2);
		dest.writeString(myopt3);
		dest.writeString(nickname);
		dest.writeString(photo);
		dest.writeString(city_1);
		dest.writeString(city_2);
		dest.writeString(status);
		dest.writeString(title);
		dest.writeString(contact);
		dest.writeString(newid);
		dest.writeString(wid);
		dest.writeString(wuid);
		dest.writeString(version);
	}

	/**
	 * Android finds this field by the name CREATOR when unparcelling, so it must keep that name
	 * and stay public static final.
	 */
	public static final Parcelable.Creator<WhisperHomePhotoVo> CREATOR = new Parcelable.Creator<WhisperHomePhotoVo>() {
		@Override
		public WhisperHomePhotoVo createFromParcel(Parcel source) {
			// Fields are set directly on a new object in the order writeToParcel used. readString
			// returns null where null was written, so unset fields stay null after a round trip.
			WhisperHomePhotoVo vo = new WhisperHomePhotoVo();
			vo.id = source.readString();
			vo.userid = source.readString();
			vo.url = source.readString();
			vo.bigUrl = source.readString();
			vo.content = source.readString();
			vo.createtime = source.readString();
			vo.opt1 = source.readString();
			vo.opt2 = source.readString();
			vo.opt3 = source.readString();
			vo.myopt1 = source.readString();
			vo.myopt2 = source.readString();
			vo.myopt3 = source.readString();
			vo.nickname = source.readString();
			vo.photo = source.readString();
			vo.city_1 = source.readString();
			vo.city_2 = source.readString();
			vo.status = source.readString();
			vo.title = source.readString();
			vo.contact = source.readString();
			vo.newid = source.readString();
			vo.wid = source.readString();
			vo.wuid = source.readString();
			vo.version = source.readString();
			return vo;
		}

		// Gives Android a typed array when it rebuilds arrays of these items, for example from a
		// Bundle.
		@Override
		public WhisperHomePhotoVo[] newArray(int size) {
			return new WhisperHomePhotoVo[size];
		}
	};
}
