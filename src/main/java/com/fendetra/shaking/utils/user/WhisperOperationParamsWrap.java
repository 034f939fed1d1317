/*
 * Holds the arguments of one whisper request for WhisperPictureUtil: the target user and wid, the
 * operation type, the list row to report back, and whether a progress dialog is shown.
 */
package com.fendetra.shaking.utils.user;

/**
 * 操作参数封装类
 */
public class WhisperOperationParamsWrap {

	/**
	 * Sent as "type"; only "1" makes WhisperPictureUtil call back on success.
	 */
	private String type;
	/**
	 * Passed unchanged to whisperOperationCallBack.
	 */
	private int listViewPosition;
	private String userId;
	private String wid;
	
	private boolean isShowProgress;
	
	public WhisperOperationParamsWrap(String type,int listViewPosition,String userId,String wid,boolean isShowProgress) {
		super();
		this.type = type;
		this.listViewPosition = listViewPosition;
		this.userId = userId;
		this.wid = wid;
		this.isShowProgress = isShowProgress;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getListViewPosition() {
		return listViewPosition;
	}
	public void setListViewPosition(int listViewPosition) {
		this.listViewPosition = listViewPosition;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getWid() {
		return wid;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public boolean isShowProgress() {
		return isShowProgress;
	}
	public void setShowProgress(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}
	
	
}
