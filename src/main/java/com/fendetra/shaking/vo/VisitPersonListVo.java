/*
 * Holds the recent-visitor list; user stays null until filled.
 */
package com.fendetra.shaking.vo;

import java.util.ArrayList;

/**
 * 最近来访列表（F00.00.01.29 的body）。
 */
public class VisitPersonListVo {

	private ArrayList<VisitPersonVo> user;

	public ArrayList<VisitPersonVo> getUser() {
		return user;
	}

}
