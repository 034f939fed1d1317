/*
 * Picks a phone number from the device or from the stored preferences, with opposite priority for
 * registration and login. Also strips a country prefix and checks for an 11-digit mobile number.
 */
package com.fendetra.shaking.utils;

import android.content.Context;

/**
 * 获取用户的注册电话号码或登录电话号码
 * 
 *
 */
public class UserMobileUtil {
	/**
	 * 获取注册电话号码
	 * 优先从设备获取
	 */
	public static String getRegistTelNo(Context cxt, UserInfoPreUtil prefUtil) {
		// The device number wins; the saved phone number is used only when the device returns an
		// empty value.
		String telNo = DeviceInfoUtil.getTelNumber(cxt);
		if (StringUtil.isEmpty(telNo))
			telNo = prefUtil.getSpUserPhoneNumber();
		
		return telNo;
	}
	/**
	 * 获取登录电话号码
	 * 优先获取SP里的登录电话号码
	 */
	public static String getTelNo(Context cxt, UserInfoPreUtil prefUtil) {
		// Reverse order: the saved number wins and the device is the fallback.
		String telNo = prefUtil.getSpUserPhoneNumber();
		if (StringUtil.isEmpty(telNo))
			telNo = DeviceInfoUtil.getTelNumber(cxt);
		
		return telNo;
	}
	/**
	 * 去除电话号码前缀 从左至右去
	 */
	public static String strRemovePrefix(String mobile) {
		
		// mobile must be non-null. At most one prefix is removed, so "8613912345678" becomes
		// "13912345678".
		if (mobile.startsWith("86")) {
			mobile = mobile.substring("86".length());
		}else if (mobile.startsWith("0086")) {
			mobile = mobile.substring("0086".length());
		}else if (mobile.startsWith("+86")) {
			mobile = mobile.substring("+86".length());
		}
		return mobile;
	}

	public static boolean isValidMobile(String mobile) {
		String mobilePrfix[] = { "13", "14", "15", "18", "170" };

		if (StringUtil.isEmpty(mobile))
			return false;
		mobile = mobile.trim();
		// 允许的特殊号码
		if (mobile.equals("23800300064") || mobile.equals("10010"))
			return true;
		// After trimming, a number passes only with exactly 11 characters and a listed prefix.
		// "13912345678" passes; "17112345678" fails because "170" is the only 17x prefix allowed.
		if (mobile.length() == 11) {
			for (String prfix : mobilePrfix) {
				if (mobile.startsWith(prfix))
					return true;
			}
			return false;
		}

		return false;
	}
}
