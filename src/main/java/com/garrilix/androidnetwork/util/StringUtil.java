/*
 * Holds static helpers that test a string for blank content and read the app's versionName,
 * returning "" when it cannot be read.
 */
package com.garrilix.androidnetwork.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null、空串或只含空白字符时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 获取当前应用的版本名（manifest 中的 versionName），取不到时返回空串
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null versionName and a failed lookup both give "".
		return versionName == null ? "" : versionName;
	}
}
