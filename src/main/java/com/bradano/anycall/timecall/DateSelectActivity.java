/*
 * Shows a month grid for picking the date of a repeating reminder, starting from a date passed in
 * the Intent or from today. The starting date and each tapped day become three strings: strG is
 * the solar date, cut down to the day or to month-day for cycle modes "3" and "4". strN is the
 * matching lunar date from LunarCalendarout, and strShow is lunar text followed by the solar date
 * in brackets. The previous and next buttons rebuild the CalendarAdapter with a month offset.
 * Leaving through any of the three exit buttons copies the strings and an isGN flag into
 * ClockUtil.ClockConstant before finishing.
 */
package com.bradano.anycall.timecall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.timecall.calender.CalendarAdapter;
import com.bradano.anycall.timecall.calender.LunarCalendar;
import com.bradano.anycall.timecall.calender.LunarCalendarout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSelectActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced on every month change and every tap; the header text and the tap handler read the
	 * shown year, month and day cells from whichever adapter is current.
	 */
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;

	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	/**
	 * Months moved away from year_c/month_c by the arrow buttons, e.g. two presses of previous
	 * give -2; jumpYear is never changed here and stays 0.
	 */
	private int jumpMonth = 0;
	private int jumpYear = 0;
	private String state = "";
	private String strG = "";
	private String strN = "";
	private String strShow = "";
	private String isGN = "1";

	private String repeti = "0";
	private int isItemId = -1;

	private Button button_break, buttonG, buttonN;
	/**
	 * Index 0 holds a placeholder so that a lunar month number 1 to 12 indexes its numeral
	 * directly, e.g. strMonth[11] is "十一".
	 */
	public static String[] strMonth = new String[] { "零", "一", "二", "三", "四",
			"五", "六", "七", "八", "九", "十", "十一", "十二" };

	/**
	 * Seeds year_c, month_c and day_c with today; the "yyyy-M-d" pattern writes month and day
	 * without leading zeros, and splitting on "-" gives three integer fields.
	 */
	public DateSelectActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dateselect);
		try {
			Intent intent = getIntent();

			repeti = intent.getStringExtra("cycleWay");
			// A missing or empty cycle way becomes "", which matches neither "3" nor "4" and so
			// takes the full-date branch below.
			if (repeti == null || "".equals(repeti)) {
				repeti = "";
			}
			// The screen starts from the date it is handed: "dateN" is a day ("3"), a month-day
			// ("4") or a full date; a lunar one (isGN "2") is turned into the solar date first.
			String dateN = intent.getStringExtra("dateN");
			if (dateN != null) {
				try {
					String[] d = dateN.split("-");
					boolean lunar = "2".equals(ClockUtil.ClockConstant.isGN);
					// For a lunar input, the fields the string leaves out are filled from today's
					// lunar date, so they are in the same calendar as the given ones before
					// conversion.
					int[] now = lunar ? LunarCalendarout.solarToLunar(year_c, month_c, day_c) : new int[] { year_c, month_c, day_c };
					// Fields are read from the right: "5-12" has two parts, so the year comes from
					// now[0], the month is 5 and the day 12; a single part such as "12" takes both
					// year and month from now.
					int[] date = { d.length == 3 ? Integer.parseInt(d[0]) : now[0],
							d.length > 1 ? Integer.parseInt(d[d.length - 2]) : now[1], Integer.parseInt(d[d.length - 1]) };
					if (lunar) {
						date = LunarCalendarout.lunarToSolar(date[0], date[1], date[2], false);
					}
					year_c = date[0];
					month_c = date[1];
					day_c = date[2];
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// -2 is passed here and on every month change; only isShow passes a real grid position
			// in that slot.
			calV = new CalendarAdapter(this, this.getResources(), year_c,
					month_c, day_c, -2, state);
			addGridView();
			gridView.setAdapter(calV);

			// The converted array is read as lunar year, month and day at indexes 0, 1 and 2.
			int[] calendar1 = LunarCalendarout.solarToLunar(year_c, month_c,
					day_c);
			// Mode "3" keeps only the day: strG is the solar day, strN the lunar day, and state is
			// year-month-cycleWay.
			if ("3".equals(repeti)) {// 按农历每月
				strG = day_c + "";
				strN = calendar1[2] + "";

				strShow = LunarCalendar.getChinaDayString(calendar1[2]) + "("
						+ strG + ")";

				state = year_c + "-" + month_c + "-"
						+ intent.getStringExtra("cycleWay");
			} else if ("4".equals(repeti)) {// 按农历每年
				strG = month_c + "-" + day_c;
				strN = calendar1[1] + "-" + calendar1[2];

				strShow = strMonth[calendar1[1]] + "月"
						+ LunarCalendar.getChinaDayString(calendar1[2]) + "("
						+ strG + ")";

				state = year_c + "-" + intent.getStringExtra("cycleWay");
			} else {// 按公历
				strG = year_c + "-" + month_c + "-" + day_c;
				strN = calendar1[0] + "-" + calendar1[1] + "-" + calendar1[2];

				strShow = strMonth[calendar1[1]] + "月"
						+ LunarCalendar.getChinaDayString(calendar1[2]) + "("
						+ strG + ")";

				state = intent.getStringExtra("cycleWay");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		button_break = (Button) this.findViewById(R.id.button_break);
		topText = (TextView) findViewById(R.id.tv_month);

		buttonN = (Button) this.findViewById(R.id.buttonN);
		buttonG = (Button) this.findViewById(R.id.buttonG);

		// Must run after calV is built, since the header text comes from the adapter's shown year
		// and month.
		addTextToTopTextView(topText);

		button_break.setOnClickListener(this);
		findViewById(R.id.btn_prev_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		buttonN.setOnClickListener(this);
		buttonG.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// button_break and buttonG publish the same values with isGN "1"; the picked strings
		// travel back through the static fields of ClockUtil.ClockConstant, not through a result
		// Intent.
		case R.id.button_break:
			isGN = "1";
			ClockUtil.ClockConstant.isGN = isGN;
			ClockUtil.ClockConstant.strG = strG;
			ClockUtil.ClockConstant.strN = strN;
			ClockUtil.ClockConstant.strShow = strShow;
			finish();
			break;
		case R.id.btn_prev_month:
			// The offset is cumulative and is passed together with the unchanged year_c/month_c,
			// so the adapter works out which month to show.
			jumpMonth--;

			addGridView(); // 添加一个gridView
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c, -2, state);
			gridView.setAdapter(calV);

			addTextToTopTextView(topText);
			break;
		case R.id.btn_next_month:
			jumpMonth++;

			addGridView(); // 添加一个gridView
			calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
					jumpYear, year_c, month_c, day_c, -2, state);
			gridView.setAdapter(calV);

			addTextToTopTextView(topText);
			break;
		// Same as buttonG except that isGN becomes "2".
		case R.id.buttonN:
			isGN = "2";
			ClockUtil.ClockConstant.isGN = isGN;
			ClockUtil.ClockConstant.strG = strG;
			ClockUtil.ClockConstant.strN = strN;
			ClockUtil.ClockConstant.strShow = strShow;
			finish();
			break;
		case R.id.buttonG:
			isGN = "1";
			ClockUtil.ClockConstant.isGN = isGN;
			ClockUtil.ClockConstant.strG = strG;
			ClockUtil.ClockConstant.strN = strN;
			ClockUtil.ClockConstant.strShow = strShow;
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Writes the adapter's shown year and month as "<year>年<month>月" followed by a tab, in bold.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Looks up the same GridView each time and replaces its click listener; the listener reads
	 * calV only when a tap happens, so it sees the latest adapter.
	 */
	private void addGridView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// A tap is handled only when position + 7 ≥ startPosition and position ≤
				// endPosition − 7; with 3 and 33, for example, positions 0 through 26 pass and
				// later ones are ignored.
				if (startPosition <= position + 7
						&& position <= endPosition - 7) {
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					// The item text is split on "." and the part before the dot is the day number.
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0];
					String isBang = calV.getDateByClickItem(position).split(
							"\\.")[1];

					// The shown year and month plus the tapped day are converted, so a pick in
					// another month uses that month, not month_c.
					int[] calendar = LunarCalendarout.solarToLunar(
							Integer.parseInt(scheduleYear),
							Integer.parseInt(scheduleMonth),
							Integer.parseInt(scheduleDay));

					String lunarStr = "农历" + "    " + calendar[0] + "年"
							+ strMonth[calendar[1]] + "月"
							+ LunarCalendar.getChinaDayString(calendar[2]);

					// The three branches build the strings the same way onCreate does for the same
					// cycle modes.
					if ("3".equals(repeti)) {// 按农历每月
						strG = scheduleDay + "";
						strN = calendar[2] + "";
						strShow = LunarCalendar.getChinaDayString(calendar[2])
								+ "(" + strG + ")";
					} else if ("4".equals(repeti)) {// 按农历每年
						strG = scheduleMonth + "-" + scheduleDay;
						strN = calendar[1] + "-" + calendar[2];
						strShow = strMonth[calendar[1]] + "月"
								+ LunarCalendar.getChinaDayString(calendar[2])
								+ "(" + strG + ")";
					} else {
						strG = scheduleYear + "-" + scheduleMonth + "-"
								+ scheduleDay;
						strN = calendar[0] + "-" + calendar[1] + "-"
								+ calendar[2];
						strShow = strMonth[calendar[1]] + "月"
								+ LunarCalendar.getChinaDayString(calendar[2])
								+ "(" + strG + ")";
					}
					// Redraws the grid with the tapped position in place of -2; the strings set
					// above wait until an exit button publishes them.
					isShow(position);
				}
			}
		});
	}

	/**
	 * Builds a new adapter with the current month offset and the given position and swaps it into
	 * the existing grid; the header stays as it is because the month has not changed.
	 */
	public void isShow(int position) {
		System.out.println("----------isShow-------------------" + jumpMonth
				+ "--" + jumpYear + "--" + year_c + "-" + month_c + "-"
				+ day_c);
		calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c, position, state);
		gridView.setAdapter(calV);
	}
}
