/*
 * One notice in the notification center: who acted, what kind of action, whether it is read, and
 * the whisper it refers to with its photo, author and counters. It is a plain bean. The type,
 * avatar, share count and whisper reference fields have getters only, while status and the
 * counters can be changed in place.
 */
package com.fendetra.shaking.vo.notice;

/**
 * 通知中心的一条提示（F00.00.01.83 列表项）。
 */
public class WhisperNoticeVo {

	private String id;
	/**
	 * A string code, so compare it with equals: the string "6" and the number 6 are not
	 * interchangeable.
	 */
	private String type; // "6"评论 "7"赞 "9"回复 "10"分享
	/**
	 * setStatus lets a caller change the status in place, for example from "1" to "2" after
	 * marking a notice read, without rebuilding the object.
	 */
	private String status; // "1"未读 "2"已读
	private String userid; // 对方
	private String nickname;
	private String head; // 对方头像
	private String createtime;
	private String content;
	/**
	 * A count held as text, so Integer.parseInt on it throws when it is null or not all digits.
	 */
	private String nums; // 分享次数
	private String purl; // 照片
	private String pid; // 悠悠话id
	private String puid; // 悠悠话作者
	private String snickname; // 作者昵称
	private String wconten; // 悠悠话文字
	private String photo;
	/**
	 * Same counter and flag names as in WhisperHomePhotoVo, all held as strings.
	 */
	private String opt1;
	private String opt2;
	private String opt3;
	private String myopt1;
	private String myopt2;
	private String myopt3;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getHead() {
		return head;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNums() {
		return nums;
	}

	public String getPurl() {
		return purl;
	}

	public String getPid() {
		return pid;
	}

	public String getPuid() {
		return puid;
	}

	public String getSnickname() {
		return snickname;
	}

	public String getWconten() {
		return wconten;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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
}
