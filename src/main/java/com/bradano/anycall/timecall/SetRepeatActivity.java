/*
 * Lets the user choose how a reminder repeats: once (0), daily (1), weekly (2), monthly (3) or
 * yearly (4), starting from the cycleWay passed in. Whenever the screen is left, by cancle or
 * Back, the checked option is written to ClockUtil.ClockConstant.cycleWay. For modes 0, 3 and 4,
 * strG, strN and strShow are also rebuilt from ClockConstant's current date, in the same formats
 * DateSelectActivity uses. The radio buttons are filled in from the layout ids by the @ViewInject
 * annotations.
 */
package com.bradano.anycall.timecall;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvilor.R;
import com.bradano.anycall.activitys.BaseFinalActivity;
import com.bradano.anycall.timecall.calender.LunarCalendar;
import com.bradano.anycall.timecall.calender.LunarCalendarout;

import net.tsz.afinal.annotation.view.ViewInject;

public class SetRepeatActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.rb_only_one)
	RadioButton rb_only_one;
	@ViewInject(id = R.id.rb_every_day)
	RadioButton rb_every_day;
	@ViewInject(id = R.id.rb_every_week)
	RadioButton rb_every_week;
	@ViewInject(id = R.id.rb_every_month)
	RadioButton rb_every_month;
	@ViewInject(id = R.id.rb_every_year)
	RadioButton rb_every_year;

	@ViewInject(id = R.id.rg_repreat)
	RadioGroup rg_repreat;

	/**
	 * Option index 0 to 4 from the Intent; missing extras, a null value or non-numeric text all
	 * end in 0 through the catch.
	 */
	private int repeatPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setrepeat);

		try {
			repeatPos = Integer.parseInt(getIntent().getExtras().getString(
					"cycleWay"));
		} catch (Exception e) {
			repeatPos = 0;
		}

		init();
	}

	private void init() {
		setSelection(repeatPos);
	}

	public void cancle(View v) {
		// Saves the choice just as Back does, so both ways out keep the selection.
		saveData();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The choice is saved before finishing, so Back confirms rather than discards it.
		saveData();
		finish();
		super.onBackPressed();
	}

	private void saveData() {
		// Modes 1 and 2 fall into the empty branch below, which leaves strG, strN and strShow as
		// they were.
		ClockUtil.ClockConstant.cycleWay = this.getSelection() + "";

		// ClockConstant.curMonth is treated as zero-based, hence the + 1 here and in strG; the
		// lunar array is read as year, month, day.
		int[] calendar = LunarCalendarout.solarToLunar(ClockUtil.ClockConstant.curYear,
				ClockUtil.ClockConstant.curMonth + 1, ClockUtil.ClockConstant.curDays);

		if (ClockUtil.ClockConstant.cycleWay.equals("0")) {// 公历（默认）不会再重复
			// Mode 0 stores the full date in both calendars; e.g. curMonth 2 and curDays 5 give
			// strG "<year>-3-5".
			ClockUtil.ClockConstant.strG = ClockUtil.ClockConstant.curYear + "-"
					+ (ClockUtil.ClockConstant.curMonth + 1) + "-"
					+ ClockUtil.ClockConstant.curDays;
			ClockUtil.ClockConstant.strN = calendar[0] + "-" + calendar[1] + "-"
					+ calendar[2];
			ClockUtil.ClockConstant.strShow = DateSelectActivity.strMonth[calendar[1]]
					+ "月" + LunarCalendar.getChinaDayString(calendar[2]) + "("
					+ ClockUtil.ClockConstant.strG + ")";
		} else if (ClockUtil.ClockConstant.cycleWay.equals("1")
				|| ClockUtil.ClockConstant.cycleWay.equals("2")) {// 每天、每周:公历

		} else if (ClockUtil.ClockConstant.cycleWay.equals("3")) {// 每月:农历
			// Mode 3 keeps only the day, e.g. curDays 5 gives strG "5".
			ClockUtil.ClockConstant.strG = ClockUtil.ClockConstant.curDays + "";
			ClockUtil.ClockConstant.strN = calendar[2] + "";
			ClockUtil.ClockConstant.strShow = LunarCalendar
					.getChinaDayString(calendar[2])
					+ "("
					+ ClockUtil.ClockConstant.strG
					+ ")";
		} else if (ClockUtil.ClockConstant.cycleWay.equals("4")) {// 每年:农历
			// Mode 4 keeps month and day, e.g. curMonth 2 and curDays 5 give strG "3-5".
			ClockUtil.ClockConstant.strG = (ClockUtil.ClockConstant.curMonth + 1) + "-"
					+ ClockUtil.ClockConstant.curDays;
			ClockUtil.ClockConstant.strN = calendar[1] + "-" + calendar[2];
			ClockUtil.ClockConstant.strShow = DateSelectActivity.strMonth[calendar[1]]
					+ "月" + LunarCalendar.getChinaDayString(calendar[2]) + "("
					+ ClockUtil.ClockConstant.strG + ")";
		}
	}

	/**
	 * The first checked button in this order wins; with none checked the result is 0.
	 */
	private int getSelection() {
		int type = 0;
		if (rb_only_one.isChecked()) {
			type = 0;
		} else if (rb_every_day.isChecked()) {
			type = 1;
		} else if (rb_every_week.isChecked()) {
			type = 2;
		} else if (rb_every_month.isChecked()) {
			type = 3;
		} else if (rb_every_year.isChecked()) {
			type = 4;
		}

		return type;
	}

	/**
	 * Checks exactly one button; any key outside 0 to 4 is handled like 0.
	 */
	private void setSelection(int key) {
		switch (key) {
		case 0:
			rb_only_one.setChecked(true);
			rb_every_day.setChecked(false);
			rb_every_week.setChecked(false);
			rb_every_month.setChecked(false);
			rb_every_year.setChecked(false);
			break;
		case 1:
			rb_only_one.setChecked(false);
			rb_every_day.setChecked(true);
			rb_every_week.setChecked(false);
			rb_every_month.setChecked(false);
			rb_every_year.setChecked(false);
			break;
		case 2:
			rb_only_one.setChecked(false);
			rb_every_day.setChecked(false);
			rb_every_week.setChecked(true);
			rb_every_month.setChecked(false);
			rb_every_year.setChecked(false);
			break;
		case 3:
			rb_only_one.setChecked(false);
			rb_every_day.setChecked(false);
			rb_every_week.setChecked(false);
			rb_every_month.setChecked(true);
			rb_every_year.setChecked(false);
			break;
		case 4:
			rb_only_one.setChecked(false);
			rb_every_day.setChecked(false);
			rb_every_week.setChecked(false);
			rb_every_month.setChecked(false);
			rb_every_year.setChecked(true);
			break;
		default:
			rb_only_one.setChecked(true);
			rb_every_day.setChecked(false);
			rb_every_week.setChecked(false);
			rb_every_month.setChecked(false);
			rb_every_year.setChecked(false);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
