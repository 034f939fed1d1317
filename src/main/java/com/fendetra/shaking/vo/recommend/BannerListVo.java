/*
 * Holds the BannerVo entries that BannerBody carries; the list stays null until setBanner is
 * called.
 */
package com.fendetra.shaking.vo.recommend;

import java.util.ArrayList;

public class BannerListVo {
	
	private ArrayList<BannerVo> banner;

	public ArrayList<BannerVo> getBanner() {
		return banner;
	}

	public void setBanner(ArrayList<BannerVo> banner) {
		this.banner = banner;
	}
	
	

}
