package com.bradano.anycall.timecall.calender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 月历表格的适配器：6 行 7 列共 42 格，星期日在第一列。
 * 本月之前、之后的格子显示上月末和下月初的日期（灰色）。
 * 日期选择界面（DateSelectActivity）每格显示公历日和农历日，标出今天和点中的格子；
 * 签到界面（SigninActivity）每格只显示公历日，已签到的日子显示签到标记。
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELL_COUNT = 42;

	private static final int COLOR_DAY = 0xFF333333;
	private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
	private static final int COLOR_SELECTED_TEXT = Color.WHITE;
	private static final int COLOR_SELECTED_BG = 0xFF3D9BE9;
	private static final int COLOR_TODAY_BG = 0xFFD9ECFB;

	private Context context;
	private SpecialCalendar sc = new SpecialCalendar();

	private int showYear = 0; // 显示的年
	private int showMonth = 0; // 显示的月 1-12
	private int daysOfMonth = 0; // 显示月的天数
	private int dayOfWeek = 0; // 显示月1号是星期几（0 星期日）

	/** 每格的日期，格式为 "公历日.农历日"，如 "15.初五" */
	private String[] dayNumber = new String[CELL_COUNT];

	private int currentFlag = -1; // 今天所在的格子，不在显示月时为 -1
	private int clickPosition = -2; // 点中的格子，-2 为没有

	private boolean signMode = false; // 签到界面
	private Set<Integer> signDays = new HashSet<Integer>(); // 本月已签到的日子

	/**
	 * 日期选择：显示今天所在的月
	 * 
	 * @param year_c 今天的年
	 * @param month_c 今天的月 1-12
	 * @param day_c 今天的日
	 * @param position 点中的格子，-2 为没有
	 * @param state 选择界面的重复方式（画表格时不需要）
	 */
	public CalendarAdapter(Context context, Resources rs, int year_c, int month_c, int day_c, int position, String state) {
		this(context, rs, 0, 0, year_c, month_c, day_c, position, state);
	}

	/**
	 * 日期选择：显示今天所在的月往后 jumpYear 年 jumpMonth 个月（负数往前）
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, int position, String state) {
		this.context = context;
		this.clickPosition = position;
		int year = year_c + jumpYear;
		int month = month_c + jumpMonth;
		while (month > 12) {
			month -= 12;
			year++;
		}
		while (month < 1) {
			month += 12;
			year--;
		}
		getCalendar(year, month, year_c, month_c, day_c);
	}

	/**
	 * 签到：显示 year 年 month 月，标出 day 日（今天）和已签到的日子
	 * 
	 * @param signMonthInfo 本月已签到的日子，用逗号分开，如 "1,2,5"
	 */
	public CalendarAdapter(Context context, int year, int month, int day, String signMonthInfo) {
		this(context, null, 0, 0, year, month, day, -2, null);
		this.signMode = true;
		if (signMonthInfo != null) {
			for (String s : signMonthInfo.split(",")) {
				try {
					signDays.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * 填写 year 年 month 月的 42 个格子
	 */
	private void getCalendar(int year, int month, int year_c, int month_c, int day_c) {
		showYear = year;
		showMonth = month;
		daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(year), month);
		dayOfWeek = sc.getWeekdayOfMonth(year, month);

		int lastYear = month == 1 ? year - 1 : year;
		int lastMonth = month == 1 ? 12 : month - 1;
		int lastDaysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(lastYear), lastMonth);
		int nextYear = month == 12 ? year + 1 : year;
		int nextMonth = month == 12 ? 1 : month + 1;

		for (int i = 0; i < CELL_COUNT; i++) {
			int y, m, d;
			if (i < dayOfWeek) {
				y = lastYear;
				m = lastMonth;
				d = lastDaysOfMonth - dayOfWeek + 1 + i;
			} else if (i < dayOfWeek + daysOfMonth) {
				y = year;
				m = month;
				d = i - dayOfWeek + 1;
				if (y == year_c && m == month_c && d == day_c) {
					currentFlag = i;
				}
			} else {
				y = nextYear;
				m = nextMonth;
				d = i - dayOfWeek - daysOfMonth + 1;
			}
			dayNumber[i] = d + "." + getLunarText(y, m, d);
		}
	}

	/**
	 * 农历日的写法，初一写月份（如“正月”）；农历表以外的日子返回 ""
	 */
	private String getLunarText(int year, int month, int day) {
		if (year < 1901 || year > 2100) {
			return "";
		}
		int[] lunar = LunarCalendarout.solarToLunar(year, month, day);
		if (lunar[2] == 1) {
			return LunarCalendar.getChinaMonthString(lunar[1], lunar[3] == 1);
		}
		return LunarCalendar.getChinaDayString(lunar[2]);
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		ImageView signIc = (ImageView) convertView.findViewById(R.id.sign_ic);

		String[] parts = dayNumber[position].split("\\.");
		String day = parts[0];
		String lunar = parts.length > 1 ? parts[1] : "";
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;

		if (signMode || lunar.length() == 0) {
			textView.setText(day);
		} else {
			SpannableString sp = new SpannableString(day + "\n" + lunar);
			sp.setSpan(new RelativeSizeSpan(0.7f), day.length() + 1, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(sp);
		}

		if (position == clickPosition) {
			textView.setTextColor(COLOR_SELECTED_TEXT);
			convertView.setBackgroundColor(COLOR_SELECTED_BG);
		} else if (position == currentFlag) {
			textView.setTextColor(COLOR_DAY);
			convertView.setBackgroundColor(COLOR_TODAY_BG);
		} else {
			textView.setTextColor(inMonth ? COLOR_DAY : COLOR_OTHER_MONTH);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		if (signMode && inMonth && signDays.contains(Integer.parseInt(day))) {
			signIc.setVisibility(View.VISIBLE);
		} else {
			signIc.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 本月1号所在格子加 7（7 为一行星期的格数）
	 */
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	/**
	 * 本月最后一天所在格子加 7
	 */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	/**
	 * 格子的日期，"公历日.农历日"，如 "15.初五"
	 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}
}
