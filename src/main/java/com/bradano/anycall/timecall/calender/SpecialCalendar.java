package com.bradano.anycall.timecall.calender;

import java.util.Calendar;

/**
 * 公历工具：闰年、每月天数、每月1号是星期几
 */
public class SpecialCalendar {

	/**
	 * 是否闰年：能被4整除且不能被100整除，或能被400整除
	 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 某月的天数，month 为 1-12；其它值返回 0
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			return isLeapyear ? 29 : 28;
		default:
			return 0;
		}
	}

	/**
	 * 某月1号是星期几，0 为星期日，6 为星期六；month 为 1-12
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
