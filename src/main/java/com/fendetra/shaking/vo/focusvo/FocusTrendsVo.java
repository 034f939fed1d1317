/*
 * One follow-feed entry: what a followed person did, when, and the whisper it concerns. The
 * f-prefixed fields describe the followed person, and the w-prefixed fields describe the whisper
 * and its author. opt1 to opt3 and myopt1 to myopt3 use the same names as in WhisperHomePhotoVo.
 * Several fields have getters only.
 */
package com.fendetra.shaking.vo.focusvo;

/**
 * 关注的人的动态（F00.00.01.91 列表项）。
 */
public class FocusTrendsVo {

	private String id;
	/**
	 * A primitive, so an entry sent without a type reads 0, which is none of the listed kinds.
	 */
	private int type; // 2更新照片 3参加主题 6赞 7评论
	/**
	 * fuid, fphoto and fnickname have getters only, so they cannot be changed through this bean.
	 */
	private String fuid; // 关注的人
	private String fphoto;
	private String fnickname;
	/**
	 * Two timestamps are kept as unparsed strings: createtime belongs to the entry and wcreatetime
	 * to the whisper.
	 */
	private String createtime;
	private String title;
	private String url;
	private String wid; // 悠悠话
	private String wuid; // 悠悠话的作者
	private String wphoto;
	private String wnickname;
	private String wcreatetime;
	private String wcontent;
	/**
	 * Counts and own-action flags are strings, so callers must parse them and handle null.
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

	public int getType() {
		return type;
	}

	public String getFuid() {
		return fuid;
	}

	public String getFphoto() {
		return fphoto;
	}

	public String getFnickname() {
		return fnickname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getWphoto() {
		return wphoto;
	}

	public String getWnickname() {
		return wnickname;
	}

	public String getWcreatetime() {
		return wcreatetime;
	}

	public String getWcontent() {
		return wcontent;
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
