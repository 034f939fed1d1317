/*
 * Page of the follow feed. It hands the trend items to the paging code through getDataList as a
 * raw List.
 */
package com.fendetra.shaking.vo.focusvo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注动态列表（F00.00.01.91 的body）。
 */
public class FocusTrendsListVo extends CommonResultList {

	/**
	 * No setter, so it stays null until filled. getDataList returns this instance, not a copy.
	 */
	private ArrayList<FocusTrendsVo> trends;

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.trends;
	}
}
