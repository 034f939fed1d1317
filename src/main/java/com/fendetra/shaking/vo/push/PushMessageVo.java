/*
 * Payload of a pass-through push message. type picks the kind, message is the text to show, badge
 * is the count for the icon, and p1 to p17 are slots whose meaning depends on type. Only message
 * has a setter, so the rest are read-only through this bean.
 */
package com.fendetra.shaking.vo.push;

/**
 * 小米推送的透传消息内容：type 消息类型，message 通知文字，badge 角标数，p1..p17 按类型而定的参数。
 */
public class PushMessageVo {

	/**
	 * Compared as text. Turning it into a number needs a parse, which throws on null or
	 * non-digits.
	 */
	private String type; // 推送类型（数字串）
	private String message;
	private String badge; // 数字串
	/**
	 * Nothing here interprets p1 to p17, so the same slot can mean different things for different
	 * types.
	 */
	private String p1;
	private String p2;
	private String p3;
	private String p4;
	private String p5;
	private String p6;
	private String p7;
	private String p8;
	private String p9;
	private String p10;
	private String p11;
	private String p12;
	private String p13;
	private String p14;
	private String p15;
	private String p16;
	private String p17;

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBadge() {
		return badge;
	}

	public String getP1() {
		return p1;
	}

	public String getP2() {
		return p2;
	}

	public String getP3() {
		return p3;
	}

	public String getP4() {
		return p4;
	}

	public String getP5() {
		return p5;
	}

	public String getP6() {
		return p6;
	}

	public String getP7() {
		return p7;
	}

	public String getP8() {
		return p8;
	}

	public String getP9() {
		return p9;
	}

	public String getP10() {
		return p10;
	}

	public String getP11() {
		return p11;
	}

	public String getP13() {
		return p13;
	}

	public String getP15() {
		return p15;
	}

	public String getP16() {
		return p16;
	}

	public String getP17() {
		return p17;
	}

}
