/*
 * One chat message with its text, sender and receiver ids, send and receive times, direction and
 * unread flag. It is a plain bean with no logic and implements neither Serializable nor
 * Parcelable.
 */
package com.fendetra.shaking.vo.chatvo;

import java.util.Date;

/**
 * 一条聊天消息。
 */
public class MessageVo {

	private String content;
	/**
	 * Both times are Date objects stored without copying, and either may be null until set.
	 */
	private Date timestamp; // 发送时间
	private Date recvTime; // 收到时间
	/**
	 * A fresh object starts at 0, and only 1 is given a meaning here.
	 */
	private int direction; // 1=收到的消息
	private String toId;
	private String fromId;
	/**
	 * Defaults to false, so a message counts as read until setUnread(true) is called.
	 */
	private boolean unread;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Date getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(Date recvTime) {
		this.recvTime = recvTime;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
