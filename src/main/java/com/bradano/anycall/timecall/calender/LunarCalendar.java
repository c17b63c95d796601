package com.bradano.anycall.timecall.calender;

/**
 * 农历日期的中文写法
 */
public class LunarCalendar {

	private static final String[] CHINESE_NUMBER = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	private static final String[] CHINESE_TEN = { "初", "十", "廿", "三" };
	private static final String[] CHINESE_MONTH = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	/**
	 * 农历日的写法：1 为“初一”，10 为“初十”，20 为“二十”，21 为“廿一”，30 为“三十”；1-30 以外返回 ""
	 */
	public static String getChinaDayString(int day) {
		if (day < 1 || day > 30) {
			return "";
		}
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return CHINESE_TEN[day / 10] + CHINESE_NUMBER[day % 10 - 1];
	}

	/**
	 * 农历月的写法：1 为“正月”，11 为“冬月”，12 为“腊月”，闰月前加“闰”；1-12 以外返回 ""
	 */
	public static String getChinaMonthString(int month, boolean isLeapMonth) {
		if (month < 1 || month > 12) {
			return "";
		}
		return (isLeapMonth ? "闰" : "") + CHINESE_MONTH[month - 1] + "月";
	}
}
