/*
 * Gives typed read and write helpers over the SharedPreferences a subclass returns from getSp.
 * Every call fetches it again, so the subclass decides which file is used.
 */
package com.fendetra.shaking.utils;

import android.content.SharedPreferences;

/**
 * sharedpreferences读写的基础类，子类提供具体的SharedPreferences
 */
public abstract class PrefUtilBase {

	public abstract SharedPreferences getSp();

	/******************************** 写入 *******************************************/

	public void addString(String key, String value) {
		// Each write opens its own editor and commits synchronously. The value is on disk when the
		// call returns, at the cost of blocking the calling thread.
		getSp().edit().putString(key, value).commit();
	}

	public void addInt(String key, int value) {
		getSp().edit().putInt(key, value).commit();
	}

	public void addBoolean(String key, boolean value) {
		getSp().edit().putBoolean(key, value).commit();
	}

	/**
	 * The reset helpers only write fixed strings: empty, "0" or "1".
	 */
	public void resetStringToQuote(String key) {
		addString(key, "");
	}

	public void resetStringTo0(String key) {
		addString(key, "0");
	}

	public void resetStringTo1(String key) {
		addString(key, "1");
	}

	/******************************** 读取 *******************************************/

	public String getString(String key, String defValue) {
		return getSp().getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return getSp().getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getSp().getBoolean(key, defValue);
	}

	/**
	 * These wrappers differ only in the default returned when the key is missing. A stored value,
	 * including an empty string, is returned as is.
	 */
	public String getStringWithDefaultValueQuote(String key) {
		return getString(key, "");
	}

	public String getStringWithDefaultValue0(String key) {
		return getString(key, "0");
	}

	public String getStringWithDefaultValue1(String key) {
		return getString(key, "1");
	}

	public String getStringWithDefaultValueNull(String key) {
		return getString(key, null);
	}

	public String getStringWithDefaultValueTrue(String key) {
		return getString(key, "true");
	}

	public int getIntWithDefaultValue0(String key) {
		return getInt(key, 0);
	}

	public int getIntWithDefaultValue8(String key) {
		return getInt(key, 8);
	}

	public int getIntWithDefaultValue24(String key) {
		return getInt(key, 24);
	}

	public boolean getBooleanWithDefaultValueTrue(String key) {
		return getBoolean(key, true);
	}

	public boolean getBooleanWithDefaultValueFalse(String key) {
		return getBoolean(key, false);
	}
}
