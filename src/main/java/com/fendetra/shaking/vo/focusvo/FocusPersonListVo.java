/*
 * Page of followed people. getUser gives the typed ArrayList, and getDataList gives the same list
 * as a raw List for the paging code.
 */
package com.fendetra.shaking.vo.focusvo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人列表（F00.00.01.92 / .95 的body）。
 */
public class FocusPersonListVo extends CommonResultList {

	/**
	 * No setter, so it is null until filled. Both getters hand out this same instance rather than
	 * a copy.
	 */
	private ArrayList<FocusPersonVo> user;

	public ArrayList<FocusPersonVo> getUser() {
		return user;
	}

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.user;
	}
}
