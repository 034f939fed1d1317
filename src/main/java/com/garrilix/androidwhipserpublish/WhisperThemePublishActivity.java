/*
 * Theme variant of the publish screen: after the base onCreate it loads the starting photo from
 * imgPath, or from saveTempPicPath when imgPath is empty, and it supplies the layout and the theme
 * tip strings.
 */
package com.garrilix.androidwhipserpublish;

import android.os.Bundle;

import com.garrilix.androidnetwork.util.StringUtil;

/**
 * 参加主题: publishes the picture the theme screen picked (imgPath, or the camera shot at
 * saveTempPicPath) with one line of text; postUrlParams carry the theme's subjectid.
 */
public class WhisperThemePublishActivity extends WhisperPublishBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// needParams is null when the base finished for a bad extra, and no views exist in that
		// case.
		if (needParams == null) {
			return;
		}
		String path = needParams.getImgPath();
		if (StringUtil.isEmpty(path)) {
			path = needParams.getSaveTempPicPath();
		}
		setPhotoFromFile(path);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_whisper_publish;
	}

	@Override
	protected int getPublishSuccessTipId() {
		return R.string.whipser_theme_publish_success_tip;
	}

	@Override
	protected int getPublishFailureTipId() {
		return R.string.whipser_theme_publish_failure_tip;
	}
}
