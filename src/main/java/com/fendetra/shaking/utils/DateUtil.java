/*
 * Turns a Date into a relative Chinese label by comparing it with the current time, checking the
 * tightest range first.
 */
package com.fendetra.shaking.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示工具类
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 评论/通知时间的显示：
	 * 一分钟内"刚刚"，一小时内"N分钟前"，今天"N小时前"，昨天"昨天 HH:mm"，
	 * 今年"MM-dd HH:mm"，更早"yyyy-MM-dd"
	 */
	public static String formatGameDiscussDate(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		long diff = now.getTimeInMillis() - then.getTimeInMillis();

		// The diff >= 0 guards keep future dates out of the relative labels, so they fall through
		// to the calendar-based formats. Example: a time 125 minutes earlier today gives 125 / 60
		// = 2, so "2小时前".
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		if (diff >= 0 && diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		if (diff >= 0 && isSameDay(now, then)) {
			return (diff / HOUR) + "小时前";
		}
		// Working on a clone leaves now untouched for the year check below. Calendar.add crosses
		// year boundaries, so on January 1 this is December 31 of the previous year.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(yesterday, then)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
