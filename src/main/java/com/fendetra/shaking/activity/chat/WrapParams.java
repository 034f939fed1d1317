package com.fendetra.shaking.activity.chat;

/**
 * 好友操作（关注/取消关注、删除好友）的参数：对方id、列表位置、操作类型
 */
public class WrapParams {

	private String fuid;
	private int position;
	private int type;

	public WrapParams(String fuid, int position, int type) {
		this.fuid = fuid;
		this.position = position;
		this.type = type;
	}

	public String getFuid() {
		return fuid;
	}

	public int getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}
}
