package com.fendetra.shaking.utils;

/**
 * 字符串工具类：isEmpty、getVersionName 与网络库的 StringUtil 相同
 */
public class StringUtil extends com.garrilix.androidnetwork.util.StringUtil {
}
