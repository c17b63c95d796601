package com.bradano.anycall.timecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bradano.anycall.db.TimedCall;
import com.bradano.anycall.receiver.TimedCallReceiver;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.tsz.afinal.FinalDb;

/**
 * 定时呼叫的闹铃工具：保存定时呼叫、设置/取消闹铃、计算下次响铃时间、星期的写法
 */
public class ClockUtil {

	/** 闹铃广播的 action，TimedCallReceiver 按它处理 */
	private static final String ACTION_TIMED_CALL = "com.bradano.anycall.ALARM_TIMED_CALL";

	/**
	 * 定时呼叫设置界面之间传递的值（设置界面、重复、日期、星期、时间各界面读写）
	 */
	public static class ClockConstant {
		public static String clockTheme = ""; // 主题
		public static String calledNum = ""; // 被叫号码
		/** 重复方式："0" 仅一次，"1" 每天，"2" 每周，"3" 每月，"4" 每年 */
		public static String cycleWay = "0";
		/** 日期模式：1 "年-月-日"，2 "星期几,星期几"（1 周一 … 7 周日），3 "月,月,…|日" */
		public static int dateMode = 1;
		public static String clockTime = ""; // 响铃时间 "HH:mm"
		public static String dateValue = ""; // 计算响铃时间用的日期值（公历）
		public static String saveDataValue = ""; // 保存到数据库的日期值（农历时为农历）
		public static String isGN = "1"; // "1" 公历，"2" 农历
		public static String strG = ""; // 选择的公历日期
		public static String strN = ""; // 选择的农历日期
		public static String strShow = ""; // 农历的显示文字
		public static String strShowDate = ""; // 列表里显示的日期文字
		public static String weekRepeatDays = ""; // 每周重复的星期几，如 "1,3,5"

		// 当前日期时间（类加载时取）
		public static int curYear;
		public static int curMonth; // 0-11
		public static int curDays;
		public static String curHours; // 两位，如 "07"
		public static String curMinutes; // 两位，如 "05"

		static {
			Calendar c = Calendar.getInstance();
			curYear = c.get(Calendar.YEAR);
			curMonth = c.get(Calendar.MONTH);
			curDays = c.get(Calendar.DAY_OF_MONTH);
			curHours = String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
			curMinutes = String.format("%02d", c.get(Calendar.MINUTE));
		}
	}

	/**
	 * 保存定时呼叫到数据库
	 * 
	 * @param clockDate 创建时间，作为闹铃 id
	 * @param repeatWay 重复方式
	 * @param dateMode 日期模式
	 * @param nextRingDate 下次响铃时间
	 * @param dateValue 日期值
	 * @param startTime 响铃时间 "HH:mm"
	 * @param isChinese "1" 公历，"2" 农历
	 * @param chineseTime 显示用的日期文字
	 * @param ringPath 铃声 uri
	 * @param ringName 铃声名称
	 */
	public static void saveReminder(Context context, FinalDb db, String account, String title, String calledTel,
			long clockDate, String repeatWay, int dateMode, long nextRingDate, String dateValue, String startTime,
			String isChinese, String chineseTime, String ringPath, String ringName) {
		TimedCall timedCall = new TimedCall();
		timedCall.setAccount(account);
		timedCall.setClockTitle(title);
		timedCall.setCalledTel(calledTel);
		timedCall.setClockDate(clockDate);
		timedCall.setRepeatWay(repeatWay);
		timedCall.setDate_mode(dateMode);
		timedCall.setNextRingDate(nextRingDate);
		timedCall.setDateValue(dateValue);
		timedCall.setStartTime(startTime);
		timedCall.setIsChinese(isChinese);
		timedCall.setChineseTime(chineseTime);
		timedCall.setRingPath(ringPath);
		timedCall.setData_2(ringName);
		db.save(timedCall);
	}

	/**
	 * 设置闹铃：到 time 时向 TimedCallReceiver 发广播，带上 bundle（其中 "createTime" 为闹铃 id）。
	 * 同一 id 再次设置时替换原来的闹铃；time 不大于 0（没有下次响铃时间）时只取消原来的闹铃。
	 */
	public static void setReminder(Context context, Bundle bundle, long id, long time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TimedCallReceiver.class);
		intent.setAction(ACTION_TIMED_CALL);
		intent.putExtras(bundle);
		PendingIntent pi = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (time <= 0) {
			am.cancel(pi);
			return;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		}
	}

	/**
	 * 取消 id 的闹铃
	 */
	public static void cancelReminder(Context context, long id) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TimedCallReceiver.class);
		intent.setAction(ACTION_TIMED_CALL);
		PendingIntent pi = PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		pi.cancel();
	}

	/**
	 * 计算响铃时间（毫秒）
	 * <ul>
	 * <li>dateMode 1：dateValue 为 "年-月-日"，返回那天的 startTime（可能已过）；</li>
	 * <li>dateMode 2：dateValue 为星期几的列表 "1,3,5"（1 周一 … 7 周日），返回现在之后最近的一次；</li>
	 * <li>dateMode 3：dateValue 为 "月,月,…|日"，返回现在之后最近的、月份在列表中且有这一日的一次；
	 * isMonth 为 true 时只在 setNewMonth 月（1-12），日取 dateValue 的日与 setNewDay 中较小的，
	 * 今年已过则为明年。</li>
	 * </ul>
	 * 没有这样的时间（如星期列表为空）时返回 0。
	 * 
	 * @param startTime 响铃时间 "HH:mm"
	 */
	public static long getNextAlarmTime(int dateMode, String dateValue, String startTime, boolean isMonth,
			int setNewMonth, int setNewDay) {
		String[] hm = startTime.split(":");
		int hour = Integer.parseInt(hm[0].trim());
		int minute = Integer.parseInt(hm[1].trim());
		long now = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (dateMode == 1) {
			String[] ymd = dateValue.split("-");
			cal.set(Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()) - 1,
					Integer.parseInt(ymd[2].trim()), hour, minute);
			return cal.getTimeInMillis();
		} else if (dateMode == 2) {
			Set<Integer> days = toIntSet(dateValue.split(","));
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			// 今天起 8 天内（含下周的今天）
			for (int i = 0; i <= 7; i++) {
				int week = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 周一为 1，周日为 7
				if (days.contains(week) && cal.getTimeInMillis() > now) {
					return cal.getTimeInMillis();
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			return 0;
		} else if (dateMode == 3) {
			String[] parts = dateValue.split("\\|");
			Set<Integer> months = toIntSet(parts[0].split(","));
			int day = Integer.parseInt(parts[1].trim());
			if (isMonth) {
				cal.set(cal.get(Calendar.YEAR), setNewMonth - 1, Math.min(day, setNewDay), hour, minute);
				if (cal.getTimeInMillis() <= now) {
					cal.add(Calendar.YEAR, 1);
				}
				return cal.getTimeInMillis();
			}
			// 从本月起逐月找，9 年内（2月29日最多隔 8 年）
			cal.set(Calendar.DAY_OF_MONTH, 1);
			for (int i = 0; i <= 12 * 9; i++) {
				if (months.contains(cal.get(Calendar.MONTH) + 1) && day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					Calendar ring = (Calendar) cal.clone();
					ring.set(Calendar.DAY_OF_MONTH, day);
					ring.set(Calendar.HOUR_OF_DAY, hour);
					ring.set(Calendar.MINUTE, minute);
					if (ring.getTimeInMillis() > now) {
						return ring.getTimeInMillis();
					}
				}
				cal.add(Calendar.MONTH, 1);
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 星期几的写法："1" 为“周一”，… "7" 为“周日”；其它返回 ""
	 */
	public static String getWeek(String day) {
		String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		try {
			int i = Integer.parseInt(day.trim());
			if (i >= 1 && i <= 7) {
				return weeks[i - 1];
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 星期列表的写法：如 "5,1,3" 为“周一 周三 周五”（按星期排序）；空或 null 返回 ""
	 */
	public static String getWeekDays(String days) {
		if (days == null) {
			return "";
		}
		TreeSet<Integer> sorted = new TreeSet<Integer>(toIntSet(days.split(",")));
		StringBuilder sb = new StringBuilder();
		for (Integer d : sorted) {
			String week = getWeek(d + "");
			if (week.length() > 0) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(week);
			}
		}
		return sb.toString();
	}

	/**
	 * 把数字串转成整数集合，不是数字的跳过
	 */
	private static Set<Integer> toIntSet(String[] values) {
		Set<Integer> set = new HashSet<Integer>();
		for (String v : values) {
			try {
				set.add(Integer.parseInt(v.trim()));
			} catch (NumberFormatException e) {
			}
		}
		return set;
	}
}
