/*
 * Holds one page of WhisperPhotoCommentVo items for the CommonResultList base and hands back the
 * comment field itself from getDataList.
 */
package com.fendetra.shaking.vo.whispervo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

/**
 * 悠悠话的评论列表（F00.00.01.72 的body）。
 */
public class WhisperPhotoCommentListVo extends CommonResultList {

	private ArrayList<WhisperPhotoCommentVo> comment;

	/**
	 * The items of this page, the list that paging reads.
	 */
	@Override
	public List getDataList() {
		return this.comment;
	}
}
