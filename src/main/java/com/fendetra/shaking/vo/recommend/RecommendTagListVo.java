/*
 * Holds the RecommendTagVo entries of a recommended-tag response and exposes them through the
 * CommonResultList contract.
 */
package com.fendetra.shaking.vo.recommend;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagListVo extends CommonResultList {
	private ArrayList<RecommendTagVo> tag;

	public ArrayList<RecommendTagVo> getTag() {
		return tag;
	}

	public void setTag(ArrayList<RecommendTagVo> tag) {
		this.tag = tag;
	}

	/**
	 * Returns the tag field itself, not a copy, as a raw List; it is null until setTag is called.
	 */
	@Override
	public List getDataList() {
		return this.tag;
	}
	
	
}
