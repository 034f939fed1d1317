/*
 * Holds one page of blocked users and exposes it to paging through CommonResultList.
 */
package com.fendetra.shaking.vo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表（F00.00.01.34 的body）。
 */
public class MyBlackListVo extends CommonResultList {

	private ArrayList<MyBlackVo> user;

	public ArrayList<MyBlackVo> getUser() {
		return user;
	}

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		// The same list as getUser, possibly null; CommonResultListBody.getList turns null into an
		// empty list.
		return this.user;
	}
}
