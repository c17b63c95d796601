/*
 * Handles the scheduled-call alarm broadcast. It loads the TimedCall whose clockDate equals the
 * "createTime" extra and shows a draggable overlay with the reminder title and call and cancel
 * buttons. When the record's nextRingDate is non-zero, it schedules the next occurrence for
 * repeating entries and plays a ringtone. The next-date helpers find the following lunar-monthly
 * or solar-monthly occurrence, moving forward month by month while the chosen day does not exist
 * in the target month. onReceive must fill the per-broadcast fields first, because the helpers,
 * the button listeners and CallBy365Handler all read them later.
 */
package com.bradano.anycall.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.TimedCall;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.timecall.ClockUtil;
import com.bradano.anycall.timecall.calender.LunarCalendarout;
import com.bradano.anycall.timecall.calender.SpecialCalendar;
import com.bradano.anycall.utils.CallUtil;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * [定时呼叫 广播接收]
 * 
 */
public class TimedCallReceiver extends BroadcastReceiver {
	/**
	 * The incoming extras, passed unchanged to ClockUtil.setReminder so the rescheduled alarm
	 * carries the same createTime key.
	 */
	Bundle mBundle;
	private FinalDb db;
	private String mAccount;
	private SharedPreferences shared;
	/**
	 * Saved so the helpers and the call-result handler can reach a context after onReceive has
	 * returned.
	 */
	Context mContext;
	/**
	 * The current ringtone player. It is reset to null on each broadcast and released by stopPlay
	 * or by the error listener.
	 */
	private MediaPlayer mp;// 音频对象
	/**
	 * Loaded in onReceive. Every helper reads date_mode, dateValue and startTime from it, so they
	 * may run only after it is set.
	 */
	private TimedCall timedCall;
	/**
	 * Numeric string that matches the record's clockDate. It is also the id given to
	 * ClockUtil.setReminder.
	 */
	private String timedCallID;
	private LayoutInflater mInflater;
	/**
	 * Set to 1 for monthly-mode dialing and 0 otherwise, then handed to CallUtil.callTask.
	 */
	int funcType;// 模块标记
	/**
	 * Trimmed called number, read by CallBy365Handler on success to save the call record.
	 */
	String callNum;// 外拨号码

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Inflater for getContentView, which inflates the overlay lazily on first use.
		mInflater = LayoutInflater.from(context);
		mp = null;
		// Any other broadcast action is ignored.
		if ("com.bradano.anycall.ALARM_TIMED_CALL".equals(intent.getAction())) {
			System.out.println("\u95f9\u94c3 \u5f00\u542f\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
			final Bundle bundle = intent.getExtras();
			mContext = context;
			mBundle = bundle;
			timedCallID = bundle.getString("createTime");
			try {
				AnycallApplication application = (AnycallApplication) context.getApplicationContext();
				db = application.getFinalDb();
				shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				mAccount = shared.getString("account", "");
				// A non-numeric id throws here, and the outer catch then ends the broadcast with
				// no overlay and no sound.
				long clockDate = Long.parseLong(timedCallID.trim());
				// Looks up the record by exact clockDate. If nothing matches, get(0) throws and
				// the outer catch skips the rest.
				List<TimedCall> datas = db.findAllByWhere(TimedCall.class, "clockDate=" + clockDate, "clockDate DESC");
				System.out.println("timedCallID=" + timedCallID);
				timedCall = datas.get(0);
				String tip = "";
				// Guarded so a failure reading the title leaves the overlay text empty instead of
				// aborting.
				try {
					tip = timedCall.getClockTitle();
				} catch (Exception e) {
				}
				System.out.println("提示信息=" + tip);
				System.out.println("timedCall.getRingPath()=" + timedCall.getRingPath());// 铃声(定时设置的)
				// The overlay is shown before any rescheduling, so it still appears if date
				// parsing below fails.
				showLocation(context, tip);
				System.out.println("timedCall.getNextRingDate()=" + timedCall.getNextRingDate());
				// 判断，重复闹钟
				if (timedCall.getNextRingDate() != 0) {
					@SuppressWarnings("unused")
					Date date = new Date();
					// Single alarms skip rescheduling but still reach startPlay.
					if (!timedCall.getRepeatWay().equals("0")) {// 非单次闹钟，再次设置下个闹钟
						int date_mode = timedCall.getDate_mode();
						String startTime = timedCall.getStartTime();
						// isChinese "2" selects lunar scheduling; any other value uses the solar
						// branch.
						if (timedCall.getIsChinese().equals("2")) {
							// 农历
							if (timedCall.getRepeatWay().equals("3")) {
								// 设置--每月--的下一次闹钟
								int[] nDate = LunarCalendarout.solarToLunar(
										Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
										Calendar.getInstance().get(Calendar.DATE)); // 农历--年 月 日
								// solarToLunar returns {year, month, day}; only year and month are
								// used here.
								int nYear = nDate[0]; // 农历年
								int nMonth = nDate[1]; // 农历月
								LunarCalendarout.leapMonth(nYear); // 闰几月
								// dateValue is stored as "month|day", so index 1 is the day;
								// "3|15" gives 15.
								int setDay = Integer.parseInt(timedCall.getDateValue().split("\\|")[1]); // 设置闹钟几号
								System.out.println("新闹铃--农历响起时间的 月=" + setDay);
								System.out.println("农历时间为=" + nYear + "_" + nMonth + "_" + setDay);
								int nDateSum = LunarCalendarout.daysInMonth(nYear, nMonth);
								// getNextMonth re-reads the day and works out the next lunar month
								// on its own; it uses nYear and nMonth as the starting point.
								getNextMonth(nYear, nMonth, setDay, nDateSum);
							} else if (timedCall.getRepeatWay().equals("4")) {
								// 设置--每年-的下一次闹钟，
								Calendar c = Calendar.getInstance();
								// 取得当前农历年
								int[] lDate = LunarCalendarout.solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
										c.get(Calendar.DATE)); // 农历--年 月 日
								// Yearly lunar repeat: convert this lunar year's set month and day
								// for the following lunar year back to solar.
								int nYear = lDate[0]; // 农历年
								int leapMonth = LunarCalendarout.leapMonth(nYear); // 闰几月
								String[] setDate = timedCall.getDateValue().split("\\|");// 数组内
								int setMonth = Integer.parseInt(setDate[0]);// 设置闹钟几月
								int setDay = Integer.parseInt(setDate[1]); // 设置闹钟几号
								System.out.println("新闹铃设置----农历年=" + nYear + "[][][][]" + "设置时间=" + setMonth + "_" + setDay);
								// 计算出农历年的下一年
								Calendar cc = Calendar.getInstance();
								// The Calendar only serves to add one year, so cc.get(YEAR) yields
								// nYear + 1.
								cc.set(nYear, setMonth - 1, setDay);
								cc.add(Calendar.YEAR, 1);
								System.out.println("下次 农历年时间===" + cc.get(Calendar.YEAR) + "_" + setMonth + "_" + setDay);
								int gDate[] = null;
								// Passes the leap flag when the set month equals the leap month
								// found for the current lunar year.
								if (leapMonth == setMonth) {
									// 是闰月
									gDate = LunarCalendarout.lunarToSolar(cc.get(Calendar.YEAR), setMonth, setDay, true);
								} else {
									gDate = LunarCalendarout.lunarToSolar(cc.get(Calendar.YEAR), setMonth, setDay, false);
								}
								// 下次农历--公历时间{月,日}
								System.out.println("下次农历年公历时间=0" + gDate[0] + "_" + gDate[1] + "_" + gDate[2]);
								// 设置闹钟时间格式
								String dateValue = gDate[1] + "|" + gDate[2];
								// 需要循环---开启下次闹钟
								System.out.println("需要循环---开启下次闹铃===" + ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, false, -1, -1));
								// The arguments false, -1, -1 give no month override; the same
								// call on the line above is only logged.
								ClockUtil.setReminder(context, bundle, Long.parseLong(timedCallID), ClockUtil.getNextAlarmTime(date_mode, dateValue,
										startTime, false, -1, -1));
							} else {
								// Other lunar repeat ways reuse the stored dateValue unchanged.
								String dateValue = timedCall.getDateValue();
								System.out.println("需要循环---开启下次闹铃===" + ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, false, -1, -1));
								ClockUtil.setReminder(context, bundle, Long.parseLong(timedCallID), ClockUtil.getNextAlarmTime(date_mode, dateValue,
										startTime, false, -1, -1));
							}
						} else {
							// 公历,
							if (timedCall.getRepeatWay().equals("3")) {
								// Solar monthly repeat; the day is index 1 of "month|day".
								int setDay = Integer.parseInt(timedCall.getDateValue().split("\\|")[1]); // 设置闹钟几号
								// 设置-----日
								Calendar cc = Calendar.getInstance();
								// Calendar is lenient by default, so a day past the current
								// month's end rolls into the next month. monthSum below is then
								// that month's length.
								cc.set(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH), setDay);
								// 时间转日期
								SimpleDateFormat fmt = new SimpleDateFormat();
								// Only hours and minutes come from the parsed "HH:mm" start time.
								fmt.applyPattern("HH:mm");
								Date d = fmt.parse(startTime);
								cc.set(Calendar.HOUR_OF_DAY, d.getHours());
								cc.set(Calendar.MINUTE, d.getMinutes());
								int monthSum = cc.getActualMaximum(Calendar.DAY_OF_MONTH);
								// If the set day exceeds the month's length, getGNextMonyh steps
								// forward month by month until a month is long enough.
								if (setDay > monthSum) {
									// ---------先设置该闹钟不成真，在下月没有该日期，需循环往后找日期
									getGNextMonyh(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH) + 1, setDay, monthSum);
								} else {
									String dateValue = timedCall.getDateValue();
									System.out.println("需要循环---开启下次闹铃===" + ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, false, -1, -1));
									ClockUtil.setReminder(context, bundle, Long.parseLong(timedCallID), ClockUtil.getNextAlarmTime(date_mode, dateValue,
											startTime, false, -1, -1));
								}
							} else {
								// The remaining solar repeat ways pass the stored dateValue
								// straight to ClockUtil; getStringDate is used only to log the
								// time readably.
								String dateValue = timedCall.getDateValue();
								System.out.println("需要循环---开启下次闹铃===" + getStringDate(ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, false, -1, -1)));
								ClockUtil.setReminder(context, bundle, Long.parseLong(timedCallID), ClockUtil.getNextAlarmTime(date_mode, dateValue,
										startTime, false, -1, -1));
							}
						}
					}
					// Reached for both repeating and single alarms whenever nextRingDate is
					// non-zero.
					startPlay(context);
				}
			} catch (Exception e) {
				// Any failure in lookup, parsing or scheduling stops the rest of the handling
				// after printing the trace.
				e.printStackTrace();
			}
		}
	}

	// 获取公历下次的准确时间的 年
	public void getGNextYear(int nYear, int nMonth, int settDay, int showDay) {
		// Parse or scheduling errors are swallowed by the empty catch, so no reminder is set on
		// failure.
		try {
			int date_mode = timedCall.getDate_mode();
			String dateValue = timedCall.getDateValue();
			String startTime = timedCall.getStartTime();
			int setYear = nYear;// 下一个公历年
			int setMonth = nMonth;
			int setM = 0;// 取真实日期，应为设置时间为32号，真实下月没有32号，或-成闰月，取日。eg 0229
			// Moves to the next year and recomputes the month length with SpecialCalendar,
			// recursing until it fits. With settDay 31 and showDay 30, the year goes up by one and
			// the check repeats with that year's length.
			if (settDay > showDay) {
				setYear = setYear + 1;// 闹钟响起年增加
				SpecialCalendar specialCalendar = new SpecialCalendar();
				int monthSum = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(setYear), setMonth);
				getGNextYear(setYear, setMonth, settDay, monthSum);
				return;
			} else {
				SpecialCalendar specialCalendar = new SpecialCalendar();
				int sum = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(setYear), setMonth);
				// When the day fits, the alarm day becomes the month's length (sum), not settDay.
				setM = sum;
			}
			Calendar cc = Calendar.getInstance();
			cc.set(setYear, setMonth, setM);
			// 时间转日期
			SimpleDateFormat fmt = new SimpleDateFormat();
			fmt.applyPattern("HH:mm");
			Date d = fmt.parse(startTime);
			cc.set(Calendar.HOUR_OF_DAY, d.getHours());
			cc.set(Calendar.MINUTE, d.getMinutes());
			System.out.println("需要循环---开启下次闹铃===" + ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, false, -1, -1));
			// The reminder uses the computed cc time; the getNextAlarmTime result on the line
			// above is only logged.
			ClockUtil.setReminder(mContext, mBundle, Long.parseLong(timedCallID), cc.getTimeInMillis());
		} catch (Exception e) {
		}
	}

	// 获取公历下次的准确时间的 月
	public void getGNextMonyh(int nYear, int nMonth, int settDay, int showDay) {
		// Errors are swallowed, so a bad startTime leaves the alarm unscheduled.
		try {
			int date_mode = timedCall.getDate_mode();
			String dateValue = timedCall.getDateValue();
			String startTime = timedCall.getStartTime();
			int setYear = nYear;// 下一个公历年
			int setMonth = nMonth;// 下一个公历月
			// With settDay 31 and month 4 of length 30, month becomes 5 and the length is
			// recomputed; 31 fits, so the recursion stops there. Month 13 wraps to 1 of the next
			// year.
			if (settDay > showDay) {
				// 设置--日--大于一个月天数，
				setMonth = setMonth + 1;// 闹钟响起月增加
				if (setMonth > 12) {
					setMonth = 1;
					setYear = setYear + 1;// 闹钟响起年增加
				}
				SpecialCalendar specialCalendar = new SpecialCalendar();
				int monthSum = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(setYear), setMonth);
				getGNextMonyh(setYear, setMonth, settDay, monthSum);
				return;
			}
			Calendar cc = Calendar.getInstance();
			// nMonth is 1-based here, so it is reduced by one for Calendar's zero-based month.
			cc.set(setYear, setMonth - 1, settDay);
			// 时间转日期
			SimpleDateFormat fmt = new SimpleDateFormat();
			fmt.applyPattern("HH:mm");
			Date d = fmt.parse(startTime);
			cc.set(Calendar.HOUR_OF_DAY, d.getHours());
			cc.set(Calendar.MINUTE, d.getMinutes());
			int monthSum = 0;
			SpecialCalendar specialCalendar = new SpecialCalendar();
			monthSum = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(setYear), setMonth);
			// Passes true together with the target month (1-based again) and its day count to
			// getNextAlarmTime.
			ClockUtil.setReminder(mContext, mBundle, Long.parseLong(timedCallID), ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, true,
					cc.get(Calendar.MONTH) + 1, monthSum));
		} catch (Exception e) {
		}
	}

	// 获取下次的准确时间
	public void getNextMonth(int nYear, int nMonth, int settDay, int showDay) {
		// Lunar monthly: finds the first following lunar month long enough for the set day and
		// converts it to solar.
		int date_mode = timedCall.getDate_mode();
		String startTime = timedCall.getStartTime();
		int leapMonth = LunarCalendarout.leapMonth(nYear); // 闰几月
		int setDay = Integer.parseInt(timedCall.getDateValue().split("\\|")[1]); // 设置闹钟几号
		System.out.println("新闹铃--农历响起时间的 月=" + setDay);
		System.out.println("农历时间为=" + nYear + "_" + nMonth + "_" + setDay);
		// nextMonth is the candidate month; newYear and newMonth hold its wrapped form and are
		// used only for the recursive call.
		int nextMonth = nMonth + 1;// 闹钟响起月增加
		// 递归查找时使用的年、月
		int newYear;
		int newMonth;
		if (nextMonth > 12) {
			newYear = nYear + 1;// 闹钟响起年增加
			newMonth = 1;
		} else {
			newYear = nYear;
			newMonth = nextMonth;
		}
		System.out.println("nMonth=" + nextMonth);
		int nDateSum = 0;
		// Number of days in lunar month nextMonth of nYear.
		nDateSum = LunarCalendarout.daysInMonth(nYear, nextMonth); // 农历月--天数
		System.out.println("nDateSum=" + nDateSum);
		// If the set day is 30 and the candidate month has 29 days, the search recurses from the
		// month after.
		if (setDay > nDateSum) {
			getNextMonth(newYear, newMonth, setDay, nDateSum);
			return;
		}
		System.out.println("下次农行里=" + nYear + "_" + nextMonth + "_" + setDay);
		int gDate[] = null;
		// Marks the conversion as a leap month when the candidate equals this lunar year's leap
		// month.
		if (leapMonth == nextMonth) {
			// 是闰月
			gDate = LunarCalendarout.lunarToSolar(nYear, nextMonth, setDay, true);
		} else {
			gDate = LunarCalendarout.lunarToSolar(nYear, nextMonth, setDay, false);
		}
		System.out.println("下次公历时间=" + gDate[0] + "_" + gDate[1] + "_" + gDate[2]);
		// 设置闹钟时间格式
		String dateValue = "1,2,3,4,5,6,7,8,9,10,11,12" + "|" + gDate[2];
		System.out.println("月dateValue=" + dateValue);
		// 需要循环---开启下次闹钟
		System.out.println("需要循环---开启下次闹铃===" + ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, true, gDate[1], gDate[2]));
		ClockUtil.setReminder(mContext, mBundle, Long.parseLong(timedCallID), ClockUtil.getNextAlarmTime(date_mode, dateValue, startTime, true, gDate[1],
				gDate[2]));
	}

	/**
	 * Formats epoch milliseconds in the default time zone; SimpleDateFormat.format accepts the
	 * boxed Long as a Number.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * Tries the record's ring path first. Any exception, including start on a null player when
	 * create fails, falls back to the default notification sound.
	 */
	private void startPlay(Context context) {
		try {
			mp = MediaPlayer.create(context, Uri.parse(timedCall.getRingPath()));
			mp.start();
		} catch (Exception e1) {
			mp = MediaPlayer.create(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
			mp.start();
		}
		// Playback is not looped, so the sound ends with the file; the listener does nothing.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		// Releases on error and clears the field. Returning false lets MediaPlayer also invoke the
		// completion listener.
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int i, int j) {
				try {
					mp.release();
					TimedCallReceiver.this.mp = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * Stops the ringtone when either overlay button closes the window.
	 */
	private void stopPlay() {
		if (mp != null) {
			mp.stop();
			mp.release();
		}
	}

	private WindowManager.LayoutParams params;
	private View view;

	/**
	 * Inflates the overlay once per receiver instance. showLocation, the listeners and
	 * clearTopWindow must share this one view so removeView finds the view that was added.
	 */
	private View getContentView() {
		synchronized (TimedCallReceiver.class) {
			if (view == null) {
				view = mInflater.inflate(R.layout.activity_clock_notice, null);
			}
			return view;
		}
	}

	private WindowManager wm = null;

	/**
	 * Builds the overlay window, wires drag and button handling, then adds it to the
	 * WindowManager.
	 */
	public void showLocation(final Context context, String tip) {
		try {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Drag moves the window by the raw pointer delta since the last event. A press at
			// (100,200) and then a move to (110,190) shift params by +10 and -10.
			getContentView().setOnTouchListener(new View.OnTouchListener() {
				int startX;
				int startY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.i("TimedCall", "摸到");
						startX = (int) event.getRawX();
						startY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						Log.i("TimedCall", "移动");
						int newX = (int) event.getRawX();
						int newY = (int) event.getRawY();
						int dx = newX - startX;
						int dy = newY - startY;
						params.x += dx;
						params.y += dy;
						// 更新布局
						wm.updateViewLayout(getContentView(), params);
						// The start point is reset after each move, so the next delta is
						// incremental rather than from the first touch.
						startX = (int) event.getRawX();
						startY = (int) event.getRawY();
						break;
					default:
						break;
					}
					// Consuming every event keeps MOVE events arriving after DOWN.
					return true;
				}
			});
			TextView showstate = (TextView) getContentView().findViewById(R.id.showstate);
			showstate.setText(tip);
			Button dialog_button_ok = (Button) getContentView().findViewById(R.id.dialog_button_ok);
			Button dialog_button_cancel = (Button) getContentView().findViewById(R.id.dialog_button_cancel);

			// 窗体的布局样式

			params = new WindowManager.LayoutParams();
			// 窗口高度
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 窗口的宽度
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// 窗口对齐方式
			params.gravity = Gravity.CENTER;
			// 窗口x偏移量
			params.x = 0;
			// 窗口y偏移量
			params.y = 0;
			// Not focusable, so key input goes to whatever is behind. The window also shows over
			// the lock screen and wakes the display.
			params.flags =
			// 悬浮窗不能获取焦点
					LayoutParams.FLAG_NOT_FOCUSABLE
					// 锁屏时显示
					| LayoutParams.FLAG_SHOW_WHEN_LOCKED
					// 点亮屏幕
					| LayoutParams.FLAG_TURN_SCREEN_ON
					// 解除键盘锁
					| LayoutParams.FLAG_DISMISS_KEYGUARD
					// 保持屏幕常亮
					| LayoutParams.FLAG_KEEP_SCREEN_ON
					// 屏幕亮着时允许锁屏
					| LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
			// 设置弹出框的背景
			params.format = PixelFormat.TRANSLUCENT;
			// 2003 系统提示窗口
			params.type = LayoutParams.TYPE_SYSTEM_ALERT;
			// 2007 优先电话窗口
			params.type = LayoutParams.TYPE_PRIORITY_PHONE;
			// The call button dials the record's number using the account settings in
			// SharedPreferences.
			dialog_button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String phoneNumber = timedCall.getCalledTel();
					// An empty or invalid number only shows a toast; the overlay and sound stay.
					if (TextUtils.isEmpty(phoneNumber) || !Utils.isPhoneNumber(phoneNumber)) {
						try {
							UiTools.myToastString(context, "呼叫失败，请手动呼叫");
						} catch (Exception e) {
						}
						return;
					}
					// key is a value stored under the account name. If it is absent or
					// non-numeric, the account itself is used as caller and funcType becomes 0.
					String callMode = shared.getString("callMode", "");
					String Calling = shared.getString("account", "");
					String key = shared.getString(Calling, "").trim();
					String openAttr = shared.getString("openAttr", "");
					if (TextUtils.isEmpty(key) || !Utils.isNumber(key)) {
						key = Calling;
						funcType = 0;
					}
					final Dialog dialog = Utils.createLoadingDialog(mContext, mContext.getString(R.string.request_dial));
					callNum = timedCall.getCalledTel().trim();// 拨号
					// Only openAttr "1" with monthlyMode dials from the account with funcType 1;
					// every other case dials from key with funcType 0.
					if ("1".equals(openAttr)) {
						if ("monthlyMode".equals(callMode)) {
							// 包月模式
							funcType = 1;
							// A caller equal to the callee returns early and leaves the overlay
							// and ringtone in place.
							if (Calling.equals(callNum)) {
								// 主叫与被叫相同
								UiTools.myToastString(context, "主叫与被叫相同");
								return;
							}
							CallUtil.callTask(context, Calling, callNum, new CallBy365Handler(), db, funcType, dialog);
						} else {
							funcType = 0;
							if (key.equals(callNum)) {
								// 主叫与被叫相同
								UiTools.myToastString(context, "主叫与被叫相同");
								return;
							}
							CallUtil.callTask(context, key, callNum, new CallBy365Handler(), db, funcType, dialog);
						}
					} else {
						funcType = 0;
						if (key.equals(callNum)) {
							// 主叫与被叫相同
							UiTools.myToastString(context, "主叫与被叫相同");
							return;
						}
						CallUtil.callTask(context, key, callNum, new CallBy365Handler(), db, funcType, dialog);
					}
					// Reached only after a call task has started.
					stopPlay();
					clearTopWindow(getContentView(), context);
				}
			});
			// Cancel just silences the alarm and removes the overlay.
			dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					stopPlay();
					clearTopWindow(getContentView(), context);
				}
			});

			// If adding the window throws, the error is logged and the alarm continues without an
			// overlay.
			wm.addView(getContentView(), params);
		} catch (Exception e) {
			e.printStackTrace();
			SLog.e("定时呼叫", "异常--->关闭");
		}
	}

	/**
	 * 清除置顶窗口
	 * 
	 * @param windowView
	 * @param context
	 */
	public void clearTopWindow(final View windowView, Context context) {
		// The isShown check restricts removeView to a view that is currently attached and visible.
		if (windowView != null && windowView.isShown()) {
			// 获取windowmanager对象
			WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(windowView);
		}
	}

	/**
	 * [请求网络返回处理类]
	 * 
	 */
	private class CallBy365Handler extends Handler {

		/**
		 * Reacts to the msg.what result codes that CallUtil reports for the dial request.
		 */
		@Override
		public void handleMessage(Message msg) {
			final ResponseParser res = (ResponseParser) msg.obj;
			// 判断请求状态
			switch (msg.what) {
			case 1:
				// Stores the called number globally and saves a call record under the account read
				// in onReceive.
				Constants.CURRENT_CALLED_NUM = callNum;
				UiTools.myToastString(mContext, "拨号成功，请等待服务器接通");
				// 保存记录数据到数据库，并显示
				Tools.saveCalltoRecord(mContext, db, callNum, 2, 0, mAccount);
				break;
			case -8: // 号码不合法
				try {
					UiTools.myToastString(mContext, "号码不合法");
				} catch (Exception e) {
				}
				break;
			case -3: // 无网络连接
				try {
					UiTools.myToast(mContext, R.string.no_connect, 0);
				} catch (Exception e) {
				}
				break;
			// 请求接口数据错误
			case -2:
			// Codes -1 and -2 both show the server message carried by the ResponseParser in
			// msg.obj.
			case -1:
				try {
					// 显示请求数据错误
					UiTools.myToast(mContext, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}

	}
}
