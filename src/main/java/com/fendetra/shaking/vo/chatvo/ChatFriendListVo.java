/*
 * Page of the friend list. It hands its friend items to the generic paging code through
 * getDataList as a raw List.
 */
package com.fendetra.shaking.vo.chatvo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表（F00.00.01.11 的body）。
 */
public class ChatFriendListVo extends CommonResultList {

	/**
	 * Private and without a setter, so it is null until filled. getDataList returns this same
	 * ArrayList, not a copy.
	 */
	private ArrayList<ChatFriendVo> friend;

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.friend;
	}
}
