/*
 * Paged response for the friend list. body holds a ChatFriendListVo, and the same object is handed
 * out both as the typed payload and as the CommonResultList that paging reads.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;
import com.fendetra.shaking.vo.chatvo.ChatFriendListVo;

/**
 * 好友列表返回（F00.00.01.11，分页）。
 */
public class UserChatFriendListBody extends CommonResultListBody {

	private ChatFriendListVo body;

	@Override
	public ChatFriendListVo getBody() {
		return body;
	}

	public void setBody(ChatFriendListVo body) {
		this.body = body;
	}

	/**
	 * No copy is made: this returns the body field itself, so it is null whenever setBody has not
	 * run or was given null.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}
}
