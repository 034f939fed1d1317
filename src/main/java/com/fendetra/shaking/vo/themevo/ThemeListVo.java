/*
 * Holds the ThemeVo entries of a theme list response and exposes them through the CommonResultList
 * contract.
 */
package com.fendetra.shaking.vo.themevo;

import com.fendetra.shaking.vo.base.CommonResultList;

import java.util.ArrayList;
import java.util.List;

public class ThemeListVo extends CommonResultList {

	private ArrayList<ThemeVo> subject;

	public ArrayList<ThemeVo> getSubject() {
		return subject;
	}

	public void setSubject(ArrayList<ThemeVo> subject) {
		this.subject = subject;
	}

	/**
	 * Returns the subject field itself, not a copy, as a raw List; it is null until setSubject is
	 * called.
	 */
	@Override
	public List getDataList() {
		return this.subject;
	}

}
