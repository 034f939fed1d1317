/*
 * Page of the notification center. It hands the notices to the paging code through getDataList as
 * a raw List.
 */
package com.fendetra.shaking.vo.notice;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表（F00.00.01.83 的body）。
 */
public class WhisperNoticeListVo extends CommonResultList {

	/**
	 * No setter, so it stays null until filled. getDataList hands out this same instance.
	 */
	private ArrayList<WhisperNoticeVo> notice;

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.notice;
	}
}
