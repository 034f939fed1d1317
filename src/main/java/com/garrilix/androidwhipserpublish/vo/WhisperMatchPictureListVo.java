/*
 * Wraps the picture array; picture has only a getter and stays null until it is populated.
 */
package com.garrilix.androidwhipserpublish.vo;

import java.util.ArrayList;

/**
 * 配图列表的 body：{"picture":[{"id":"..","url":".."}, ..]}。
 */
public class WhisperMatchPictureListVo {
	private ArrayList<WhisperMatchPictureVo> picture;

	public ArrayList<WhisperMatchPictureVo> getPicture() {
		return picture;
	}

}
