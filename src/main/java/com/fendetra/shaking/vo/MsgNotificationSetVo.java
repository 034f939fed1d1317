/*
 * Carries notification settings as strings; only message can be changed after parsing, while shake
 * and the quiet hours stay as received.
 */
package com.fendetra.shaking.vo;

/**
 * 消息通知设置（F00.00.01.36 返回的body）。
 */
public class MsgNotificationSetVo {

	private String message; // "0"关闭，其他为开启
	private String shake; // "1"震动
	private String btime; // 免打扰开始小时 "1".."24"
	private String etime; // 免打扰结束小时

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getShake() {
		return shake;
	}

	public String getBtime() {
		return btime;
	}

	public String getEtime() {
		return etime;
	}

}
