/*
 * Gives every class the same fixed log tag and ignores the class argument.
 */
package com.fendetra.shaking.xmpp.config;

/**
 * 设置tag的工具类
 */
public class LogUtil {
    public static String makeLogTag(Class logUtilClass) {
        return "Androidpn_";
    }
}
