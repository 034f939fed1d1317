/*
 * Home-page banner item. type selects the kind of target, purl is the image, and pid and durl name
 * the target. When type is "2", the remaining fields carry a whole whisper under the same field
 * names as in WhisperHomePhotoVo.
 */
package com.fendetra.shaking.vo.recommend;

/**
 * 首页banner（F00.00.01.97）。type "2" 时其余字段是一条悠悠话。
 */
public class BannerVo {

	/**
	 * type, purl, pid and durl have getters only, so they cannot be changed through this bean; the
	 * whisper fields below all have setters.
	 */
	private String type; // "1"用户 "2"悠悠话 "3"主题 "4"标签 "5"网页
	private String purl; // banner图片
	/**
	 * For example, type "3" with pid "25" names theme 25, while type "5" takes its target from
	 * durl instead.
	 */
	private String pid; // 按type为用户id、主题id或标签id
	private String title;
	private String durl; // 网页地址
	private String id;
	private String url;
	private String content;
	/**
	 * Counters and own-action flags held as strings, as in WhisperHomePhotoVo. They only carry a
	 * whisper's data when type is "2".
	 */
	private String opt1;
	private String opt2;
	private String opt3;
	private String myopt1;
	private String myopt2;
	private String myopt3;
	/**
	 * Unparsed text, and nothing here checks its format.
	 */
	private String createtime;
	private String userid;
	private String nickname;
	private String photo;
	private String city_1;
	private String city_2;

	public String getType() {
		return type;
	}

	public String getPurl() {
		return purl;
	}

	public String getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDurl() {
		return durl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
