package com.bradano.anycall.timecall.calender;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历与农历互相转换（农历1900年正月初一至2100年腊月底）
 */
public class LunarCalendarout {

	/**
	 * 农历1900-2100年每年的信息，每年一个数：
	 * 低4位为闰月月份（0 无闰月）；第4-15位依次为12月到正月的大小（1 为大月30天，0 为小月29天，正月在第15位）；
	 * 第16位为闰月的大小。数据按北京时间的朔日算出。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};

	/** 表中第一年 */
	private static final int MIN_YEAR = 1900;

	/** 农历1900年正月初一为公历1900年1月31日 */
	private static final long BASE_DAY = dayNumber(1900, 1, 31);

	/**
	 * 农历某年闰哪个月，1-12；没有闰月返回 0
	 */
	public static int leapMonth(int lunarYear) {
		return LUNAR_INFO[lunarYear - MIN_YEAR] & 0xf;
	}

	/**
	 * 农历某年闰月的天数；没有闰月返回 0
	 */
	private static int leapDays(int lunarYear) {
		if (leapMonth(lunarYear) == 0) {
			return 0;
		}
		return (LUNAR_INFO[lunarYear - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/**
	 * 农历某年某月（非闰月）的天数，29 或 30；month 为 13 时是下一年正月
	 */
	public static int daysInMonth(int lunarYear, int month) {
		if (month == 13) {
			return daysInMonth(lunarYear + 1, 1);
		}
		return (LUNAR_INFO[lunarYear - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/**
	 * 农历某年的总天数
	 */
	private static int daysInYear(int lunarYear) {
		int sum = 0;
		for (int i = 1; i <= 12; i++) {
			sum += daysInMonth(lunarYear, i);
		}
		return sum + leapDays(lunarYear);
	}

	/**
	 * 公历转农历
	 * 
	 * @param year 公历年
	 * @param month 公历月 1-12
	 * @param day 公历日
	 * @return {农历年, 农历月 1-12, 农历日 1-30, 是否闰月 (1 是 0 否)}
	 */
	public static int[] solarToLunar(int year, int month, int day) {
		long offset = dayNumber(year, month, day) - BASE_DAY;
		if (offset < 0) {
			throw new IllegalArgumentException("date before 1900-1-31: " + year + "-" + month + "-" + day);
		}
		int lunarYear = MIN_YEAR;
		while (offset >= daysInYear(lunarYear)) {
			offset -= daysInYear(lunarYear);
			lunarYear++;
		}
		int leap = leapMonth(lunarYear);
		for (int m = 1; m <= 12; m++) {
			int days = daysInMonth(lunarYear, m);
			if (offset < days) {
				return new int[] { lunarYear, m, (int) offset + 1, 0 };
			}
			offset -= days;
			if (leap == m) {
				days = leapDays(lunarYear);
				if (offset < days) {
					return new int[] { lunarYear, m, (int) offset + 1, 1 };
				}
				offset -= days;
			}
		}
		// 不会到达：offset 小于当年总天数
		throw new IllegalStateException();
	}

	/**
	 * 农历转公历
	 * 
	 * @param lunarYear 农历年
	 * @param lunarMonth 农历月 1-12（13 即下一年正月）
	 * @param lunarDay 农历日
	 * @param isLeapMonth 是否为闰月；该年闰月不是 lunarMonth 时按非闰月算
	 * @return {公历年, 公历月 1-12, 公历日}
	 */
	public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean isLeapMonth) {
		long offset = 0;
		for (int y = MIN_YEAR; y < lunarYear; y++) {
			offset += daysInYear(y);
		}
		int leap = leapMonth(lunarYear);
		for (int m = 1; m < lunarMonth; m++) {
			offset += daysInMonth(lunarYear, m);
			if (leap == m) {
				offset += leapDays(lunarYear);
			}
		}
		if (isLeapMonth && leap == lunarMonth) {
			offset += daysInMonth(lunarYear, lunarMonth);
		}
		offset += lunarDay - 1;

		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.setTimeInMillis((BASE_DAY + offset) * 86400000L);
		return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * 公历日期距1970-1-1的天数
	 */
	private static long dayNumber(int year, int month, int day) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTimeInMillis() / 86400000L;
	}
}
