/*
 * Parses server time strings into Dates and formats them as detailed, relative, or day-and-month
 * text. Every formatter goes through parseDate and falls back to the original text when it returns
 * null.
 */
package com.torbelor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/** 解析服务端时间：yyyy-MM-dd HH:mm:ss（也接受T分隔）或 yyyy-MM-dd，解析不了时返回null */
	public static Date parseDate(String time) {
		if (time == null)
			return null;
		// Swapping 'T' and '/' lets 2014-05-01T12:30:00 and 2014/05/01 match the dash patterns
		// below.
		String s = time.trim().replace('T', ' ').replace('/', '-');
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		// The longest pattern is tried first because parse ignores trailing text: trying
		// yyyy-MM-dd first would accept a full timestamp and drop its time.
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(s);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/** 详细时间，如 2014-05-01 12:30 */
	public static String getDetailDate(String time) {
		Date date = parseDate(time);
		if (date == null)
			return time;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** 友好时间：刚刚、几分钟前、几小时前、昨天、前天、几天前，再早显示日期 */
	public static String friendlyTime(String time) {
		Date date = parseDate(time);
		if (date == null)
			return time;
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Whole calendar days back from today's midnight, rounded up: 23:00 yesterday is 1 h
		// before midnight, (3600000 + 86399999) / 86400000 = 1, giving 昨天; any time today gives 0.
		long days = (today.getTimeInMillis() - date.getTime() + 86399999L) / 86400000L;
		// A time in the future gives negative minutes and also shows as 刚刚.
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		// After the first hour, a time still on today's date shows whole hours, e.g. 150 minutes
		// gives 2小时前.
		if (days <= 0)
			return minutes / 60 + "小时前";
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 返回 {日, 月}，如 {"05", "3月"}；解析不了时只返回原文 */
	public static String[] formatDataForMouthDay(String time) {
		Date date = parseDate(time);
		// On failure the array has one element, so callers must check its length before reading
		// the month.
		if (date == null)
			return new String[] { time };
		// dd keeps a leading zero and M does not: 5 March gives {"05", "3月"}.
		return new String[] { new SimpleDateFormat("dd").format(date),
				new SimpleDateFormat("M").format(date) + "月" };
	}
}
