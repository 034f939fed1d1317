/*
 * Page of whispers shared by several list responses. getWhisper returns the typed list, and
 * getDataList returns the same list as a raw List for paging.
 */
package com.fendetra.shaking.vo.whispervo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 悠悠话列表（F00.00.01.67/.70/.71/.96/.99 的body）。
 */
public class WhisperHomePhotoListVo extends CommonResultList {

	/**
	 * No setter, so it is null until filled. Both getters return this instance rather than a copy.
	 */
	private ArrayList<WhisperHomePhotoVo> whisper;

	public ArrayList<WhisperHomePhotoVo> getWhisper() {
		return whisper;
	}

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.whisper;
	}
}
