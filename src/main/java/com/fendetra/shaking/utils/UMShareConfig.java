/*
 * Holds the QQ app id and key and the WeChat app id as mutable public static strings.
 */
package com.fendetra.shaking.utils;

/**
 * 友盟分享用到的第三方平台的应用id与key（在各开放平台注册后填写）
 */
public class UMShareConfig {
	public static String qqAppID = "YOUR_QQ_APP_ID";
	public static String qqAppKey = "YOUR_QQ_APP_KEY";
	public static String wxAppID = "YOUR_WX_APP_ID";
}
