/*
 * Carries every path and URL the publish screens need across the Intent as one Serializable value.
 * WhisperPublishBaseActivity reads ttfLocalSavePath for fonts, saveTempPicPath for camera shots
 * and saveWaitUploadPicPath for the composed JPEG. It also builds the upload URL from
 * projectImgInterfaceUrl and postUrlParams, and WhisperThemePublishActivity additionally reads
 * imgPath. No field is checked here, so a null path reaches the code that uses it.
 */
package com.garrilix.androidwhipserpublish.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 启动发表页面所需的参数，作为 Intent extra "whisper_publish_need_params" 传入。
 */
public class WhisperPublishNeedParams implements Serializable {

	/**
	 * A fixed UID lets a serialized instance still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	// 转换后字体（ttf）所在目录
	private String ttfLocalSavePath;
	// 拍照的临时文件
	private String saveTempPicPath;
	// 合成后等待上传的图片文件
	private String saveWaitUploadPicPath;
	// 数据接口地址（配图查询），可为空
	private String projectDataInterfaceUrl;
	// 图片上传接口地址
	private String projectImgInterfaceUrl;
	// 配图查询的请求类型，可为空
	private String loadMatchPicRequestType;
	// 上传时附在地址后的参数：token, src, type, version[, subjectid]
	private HashMap<String, String> postUrlParams;
	// 已选图片的路径，可为空
	private String imgPath;

	public String getTtfLocalSavePath() {
		return ttfLocalSavePath;
	}

	public void setTtfLocalSavePath(String ttfLocalSavePath) {
		this.ttfLocalSavePath = ttfLocalSavePath;
	}

	public String getSaveTempPicPath() {
		return saveTempPicPath;
	}

	public void setSaveTempPicPath(String saveTempPicPath) {
		this.saveTempPicPath = saveTempPicPath;
	}

	public String getSaveWaitUploadPicPath() {
		return saveWaitUploadPicPath;
	}

	public void setSaveWaitUploadPicPath(String saveWaitUploadPicPath) {
		this.saveWaitUploadPicPath = saveWaitUploadPicPath;
	}

	public String getProjectDataInterfaceUrl() {
		return projectDataInterfaceUrl;
	}

	public void setProjectDataInterfaceUrl(String projectDataInterfaceUrl) {
		this.projectDataInterfaceUrl = projectDataInterfaceUrl;
	}

	public String getProjectImgInterfaceUrl() {
		return projectImgInterfaceUrl;
	}

	public void setProjectImgInterfaceUrl(String projectImgInterfaceUrl) {
		this.projectImgInterfaceUrl = projectImgInterfaceUrl;
	}

	public String getLoadMatchPicRequestType() {
		return loadMatchPicRequestType;
	}

	public void setLoadMatchPicRequestType(String loadMatchPicRequestType) {
		this.loadMatchPicRequestType = loadMatchPicRequestType;
	}

	/**
	 * Returns the stored map itself; the base activity copies it before adding content, so the
	 * caller's map stays as it was set.
	 */
	public HashMap<String, String> getPostUrlParams() {
		return postUrlParams;
	}

	public void setPostUrlParams(HashMap<String, String> postUrlParams) {
		this.postUrlParams = postUrlParams;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
