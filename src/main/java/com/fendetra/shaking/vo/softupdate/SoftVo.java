/*
 * Latest-version record for the update check: version name, apk download address and release
 * notes. All three are strings, and the class has no logic.
 */
package com.fendetra.shaking.vo.softupdate;

/**
 * 最新版本信息（F00.00.01.26 的body）。
 */
public class SoftVo {

	/**
	 * Kept as text; this class does no version comparison.
	 */
	private String version; // 版本名
	private String url; // apk下载地址
	private String content; // 更新说明

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
