/*
 * Reads the channel code once from the application's manifest meta-data and keeps it in a static
 * field for later calls. It falls back to the default when the value is missing, blank or
 * unreadable.
 */
package com.garrilix.androidnetwork.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道号：请求头中的 src。取 manifest 中 application 的 meta-data "CHANNEL_CODE"，没有配置时为 "android"。
 */
public class ChannelCode {

	public static final String CHANNEL_META_DATA_KEY = "CHANNEL_CODE";

	public static final String DEFAULT_CHANNEL_CODE = "android";

	private static String channelCode;

	public static String getChannelCode(Context context) {
		// The default is cached too, so a missing entry is not looked up again.
		if (channelCode == null) {
			channelCode = readChannelCode(context);
		}
		return channelCode;
	}

	private static String readChannelCode(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				// 纯数字的值会被解析成 Integer，所以按 Object 取
				Object value = metaData.get(CHANNEL_META_DATA_KEY);
				if (value != null && !StringUtil.isEmpty(value.toString())) {
					// A whitespace-only value counts as missing because isEmpty trims.
					return value.toString().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL_CODE;
	}
}
