/*
 * Lets the user create or edit one timed callback: its theme, the number to call, the repeat
 * cycle, the date or weekdays, the time and the ringtone. The working values live in static fields
 * of ClockConstant rather than in this activity. onCreate fills them either from an existing
 * TimedCall row or with defaults, and initView draws them again on every onResume. toSave checks
 * the input, then calls buildDateValue to turn the cycle and the solar/lunar choice into dateMode,
 * dateValue, saveDataValue and strShowDate. It then works out the next alarm time, stores the row
 * with ClockUtil.saveReminder and schedules it with ClockUtil.setReminder. The ringtone comes back
 * from the system picker in onActivityResult.
 */
package com.bradano.anycall.timecall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.activitys.BaseFinalActivity;
import com.bradano.anycall.db.TimedCall;
import com.bradano.anycall.timecall.ClockUtil.ClockConstant;
import com.bradano.anycall.timecall.calender.LunarCalendarout;
import com.bradano.anycall.timecall.calender.SpecialCalendar;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 定时回拨内容设置界面
 */

public class TimedCallContextActivity extends BaseFinalActivity {
	/**
	 * Request codes. In this class only RESULT_FOR_SET_CYCLE is used, as the request code of the
	 * ringtone picker, and onActivityResult matches it.
	 */
	public static final int RESULT_FOR_SET_TIME = 0x0004;
	public static final int RESULT_FOR_SET_CYCLE = 0x0001;
	public static final int RESULT_FOR_SET_DATE = 0x0002;
	public static final int RESULT_FOR_SET_WEEK = 0x0003;
	

	/**
	 * The click attribute names a method of this class by string, so renaming a handler such as
	 * toSetCycle also means changing this string.
	 */
	@ViewInject(id = R.id.layout_cycle_select, click = "toSetCycle")
	RelativeLayout layout_cycle_select;
	@ViewInject(id = R.id.layout_set_date, click = "toSetDate")
	RelativeLayout layout_set_date;
	@ViewInject(id = R.id.layout_set_time, click = "toSetTime")
	RelativeLayout layout_set_time;
	@ViewInject(id = R.id.layout_set_tinkle, click = "toSetTinkle")
	RelativeLayout layout_set_tinkle;
	@ViewInject(id = R.id.layout_set_week, click = "toSetWeek")
	RelativeLayout layout_set_week;// 选择时间_周几
	@ViewInject(id = R.id.textview_cycle)
	// 选择的重复周期 显示“ 仅一次”之类的
	TextView textview_cycle;
	@ViewInject(id = R.id.textview_tinkle)
	TextView textview_tinkle;
	@ViewInject(id = R.id.textview_time)
	TextView textview_time;
	@ViewInject(id = R.id.editText_timecall_theme)
	EditText editText_timecall_theme;
	@ViewInject(id = R.id.editText_timecall_num)
	EditText editText_timecall_num;
	@ViewInject(id = R.id.layout_date)
	RelativeLayout layout_date;
	@ViewInject(id = R.id.layout_week)
	RelativeLayout layout_week;
	@ViewInject(id = R.id.tv_repeat_week_days)
	TextView tv_repeat_week_days;// 需要重复的天数
	@ViewInject(id = R.id.tv_call_dete)
	TextView tv_call_dete;

	// 保存 或 取消定时回拨
	@ViewInject(id = R.id.bt_create_cancel, click = "toCancel")
	Button bt_create_cancel;
	@ViewInject(id = R.id.bt_create_save, click = "toSave")
	Button bt_create_save;

	/**
	 * The database comes from the application object, and mAccount is read from the "userinfo"
	 * preferences ("" when absent). Both are handed to ClockUtil.saveReminder.
	 */
	private FinalDb db;
	private SharedPreferences shared;
	private String mAccount;
	private String strAlarmFolder = "/sdcard/music/alarms";
	/**
	 * The ringtone URI as a string, and the name shown for it. Both are saved with the clock and
	 * replaced when a tone is picked.
	 */
	private String TinkleUrl="";
	private String TinkleName="默认";

	@ViewInject(id = R.id.relative_03)
	RelativeLayout relative_03;
	
	/**
	 * The "createDate" extra of an edited clock. It is the clockDate value in the delete and query
	 * clauses and, through Long.parseLong, the id given to saveReminder and setReminder.
	 */
	private String clockID="";
	private boolean isOld=false;//判断是 修改  还是添加定时回拨
	/**
	 * Only the lunar monthly branch of buildDateValue writes these, and they are passed to
	 * getNextAlarmTime. Other cycles pass them as initialised: false, -1, -1.
	 */
	boolean isMonth = false;
	int setNewMonth = -1;
	int setNewDay = -1;
	
	public static  final int ButtonAlarm = 0x0001;
	public static  final int ButtonselNum = 0x0002;
	/**
	 * Static and shared. initView copies a non-empty value into the number field and then clears
	 * it, and the new-clock path of onCreate also clears it.
	 */
	public static String SelectNumber = "";
	
	@ViewInject(id = R.id.imageButton_select_num, click = "to_select_num")
	Button imageButton_select_num;
	
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.activity_timedcallcontext);
		
		db = ((AnycallApplication) getApplication()).getFinalDb();
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		mAccount = shared.getString("account", "");	
		
		// Anything that throws in this block, such as missing extras or an empty query result,
		// drops into the catch and sets the screen up as a new clock.
		try {
			System.out.println("修改");
			//启动意图带有createDate时为修改闹铃，否则新建闹铃。
			clockID = getIntent().getExtras().getString("createDate");
			// clockID is appended unquoted, so it has to be numeric text. The first row of the
			// descending order is used.
			List<?> list = db.findAllByWhere(TimedCall.class, "clockDate="+clockID, "clockDate DESC");
			TimedCall oldClock=((TimedCall) list.get(0));
			
			
			//每次到该界面都初始化一下。
			ClockConstant.clockTheme = oldClock.getClockTitle();//定时回拨主题
			ClockConstant.calledNum = oldClock.getCalledTel();
			editText_timecall_theme.setText(ClockConstant.clockTheme);
			editText_timecall_num.setText(ClockConstant.calledNum);	
			
			// The stored clock fills ClockConstant so that initView, the sub-screens and
			// buildDateValue all start from its saved values.
			ClockConstant.cycleWay=oldClock.getRepeatWay();
			ClockConstant.dateMode = oldClock.getDate_mode();	
			ClockConstant.clockTime = oldClock.getStartTime();
			ClockConstant.dateValue = oldClock.getDateValue();
			ClockConstant.isGN=oldClock.getIsChinese();//阴阳历标志
			// 解析 显示 的时间 
			if(oldClock.getRepeatWay().equals("0")){//仅1次 是阴阳历
				ClockConstant.strN=oldClock.getDateValue();
			}else if(oldClock.getRepeatWay().equals("3")){//月 是阴阳历
				ClockConstant.strN=oldClock.getDateValue().split("\\|")[1];
			}else if(oldClock.getRepeatWay().equals("4")){//年 是阴阳历
				ClockConstant.strN=oldClock.getDateValue().replace("|", "-");
			}else{
				ClockConstant.strN=oldClock.getIsChinese();
			}
			
			System.out.println("==========================="+ClockConstant.strN);
			// dateMode 2 belongs to the daily and weekly cycles, whose dateValue is a comma list
			// of weekday numbers.
			if (ClockConstant.dateMode == 2) {
				ClockConstant.weekRepeatDays =oldClock.getDateValue();
			}
			// saveDataValue starts as the stored dateValue, so a save that keeps the same cycle
			// and input writes back the same form.
			ClockConstant.saveDataValue = oldClock.getDateValue();
			ClockConstant.strG =oldClock.getChineseTime();
			ClockConstant.strShow=oldClock.getChineseTime();
			
			// 初始化 铃声
			
			TinkleUrl = oldClock.getRingPath();
			TinkleName = oldClock.getData_2();
			
			
			// isOld is set only after every step above has succeeded. Only an edit reuses clockID
			// as the id.
			isOld=true;
		} catch (Exception e) {
			 
			System.out.println("新建");
			// New-clock defaults: the one-time cycle, dateMode 1, the solar calendar ("1") and the
			// current time and date.
			ClockConstant.clockTheme = "";//定时回拨主题
			ClockConstant.calledNum = "";
			SelectNumber="";
			editText_timecall_theme.setText(ClockConstant.clockTheme);
			editText_timecall_num.setText(ClockConstant.calledNum);	
			ClockConstant.cycleWay="0";//没有闹铃项目:仅一次
			ClockConstant.weekRepeatDays = "";
			ClockConstant.dateMode = 1;
			// The time uses the "hours:minutes" form that toSave later splits on ":".
			ClockConstant.clockTime = ClockConstant.curHours + ":" + ClockConstant.curMinutes;
			// curMonth is zero-based, so it is raised by one: a curMonth of 4 is written as month
			// 5.
			ClockConstant.dateValue = ClockConstant.curYear+"-"+(ClockConstant.curMonth+1)+"-"+ClockConstant.curDays;
			ClockConstant.isGN = "1";
			ClockConstant.strN="";
			
			//只选择公历的时候  此逻辑开始执行
			ClockConstant.strG=ClockConstant.curYear+"-"+(ClockConstant.curMonth+1)+"-"+ClockConstant.curDays;

			//新建闹铃时，默认选择系统通知铃声
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
			// getActualDefaultRingtoneUri can return null when no default is set, and an empty URL
			// is kept in that case.
			TinkleUrl = defaultUri != null ? defaultUri.toString() : "";
			TinkleName = "默认";
			isOld=false;
		}	
		
		// Views are injected during setContentView, so the text set in the try or the catch is
		// already on screen. initView then shows the rest.
		initView();
	}

	/**
	 * Draws the ringtone name, the time and the cycle text from ClockConstant. It shows either the
	 * date row or the weekday row inside relative_03, depending on the cycle. It runs from both
	 * onCreate and onResume, so each step must be safe to repeat.
	 */
	private void initView() {
		
		
		
		// 设置界面中铃声 的显示
		textview_tinkle.setText(TinkleName);
		textview_time.setText(ClockConstant.clockTime);
		// Cycles "0", "3" and "4" show the date row and "2" shows the weekday row. A cycleWay
		// outside "0" to "4" leaves every view as it was.
		if (ClockConstant.cycleWay.equals("0")) {
			// 仅一次
			textview_cycle.setText("仅一次");
			relative_03.setVisibility(View.VISIBLE);
			layout_date.setVisibility(View.VISIBLE);
			layout_week.setVisibility(View.GONE);
			// isGN ending in "1" shows the solar text strG, and ending in "2" shows strShow. Any
			// other value keeps the previous date text.
			if (ClockConstant.isGN.endsWith("1")) {
				tv_call_dete.setText(ClockConstant.strG);
			}else if(ClockConstant.isGN.endsWith("2")){
				tv_call_dete.setText(ClockConstant.strShow);
				
			}
		} else if (ClockConstant.cycleWay.equals("1")) {
			// 每天
			textview_cycle.setText("每天");
			// For a daily clock the whole date and weekday container is hidden, so layout_date and
			// layout_week are left as they were.
			relative_03.setVisibility(View.GONE);
			 
		} else if (ClockConstant.cycleWay.equals("2")) {
			// 每周
			textview_cycle.setText("每周");
			relative_03.setVisibility(View.VISIBLE);
			layout_date.setVisibility(View.GONE);
			layout_week.setVisibility(View.VISIBLE);
			// getWeekDays turns the stored comma list of weekdays into display text.
			tv_repeat_week_days.setText(ClockUtil.getWeekDays(ClockConstant.weekRepeatDays));
		} else if (ClockConstant.cycleWay.equals("3")) {
			// 每月
			textview_cycle.setText("每月");
			relative_03.setVisibility(View.VISIBLE);
			layout_date.setVisibility(View.VISIBLE);
			layout_week.setVisibility(View.GONE);
			if (ClockConstant.isGN.endsWith("1")) {
				tv_call_dete.setText(ClockConstant.strG);
			}else if(ClockConstant.isGN.endsWith("2")){
				tv_call_dete.setText(ClockConstant.strShow);
				
			}
		} else if (ClockConstant.cycleWay.equals("4")) {
			// 每年
			textview_cycle.setText("每年");
			relative_03.setVisibility(View.VISIBLE);
			layout_date.setVisibility(View.VISIBLE);
			layout_week.setVisibility(View.GONE);
			if (ClockConstant.isGN.endsWith("1")) {
				tv_call_dete.setText(ClockConstant.strG);
			}else if(ClockConstant.isGN.endsWith("2")){
				tv_call_dete.setText(ClockConstant.strShow);
				
			}
		}
		
		// A view holds one click listener, so this replaces the one bound by the annotation. Taps
		// open SelectContactsActivity with request code ButtonselNum, and the listener is set
		// again on each resume.
		findViewById(R.id.imageButton_select_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimedCallContextActivity.this,SelectContactsActivity.class);
				startActivityForResult(intent,ButtonselNum);
				
			}
		});
		
		// A number picked from contacts fills the field once; SelectNumber is static, so it is
		// cleared here and the next initView keeps what the field holds.
		if (!TextUtils.isEmpty(SelectNumber)) 
		{
			editText_timecall_num.setText(SelectNumber);
			SelectNumber = "";
		}
	}

	public void cancle(View v) {
		finish();
	}

	/**
	 * 1.执行按钮点击跳转
	 * 
	 * @param v
	 */
	public void toSetCycle(View v) {
		// 将这个数据带到 选择 重复周期 的界面
		Intent intent = new Intent(this, SetRepeatActivity.class);
		// No result is requested. When this screen comes back, onResume draws the cycle again from
		// ClockConstant.
		intent.putExtra("cycleWay", ClockConstant.cycleWay);
		startActivity(intent);
	}

	/**
	 * Opens the date picker with the cycle and a "dateN" seed whose form depends on the cycle.
	 * Cycles "1" and "2" get no seed.
	 */
	public void toSetDate(View v) {
		Intent intent = new Intent(this, DateSelectActivity.class);
		intent.putExtra("cycleWay",ClockConstant.cycleWay);
		// Draws the date text again in the same way as initView, before leaving the screen.
		if (ClockConstant.isGN.endsWith("1")) {
			tv_call_dete.setText(ClockConstant.strG);
		}else if(ClockConstant.isGN.endsWith("2")){
			tv_call_dete.setText(ClockConstant.strShow);
			
		}
		String dateN;
		// An edited clock seeds from the stored dateValue. A monthly one passes the day after "|",
		// and a yearly one turns "8|15" into "8-15".
		if(isOld){
			if(ClockConstant.cycleWay.equals("0")){//仅1次
				dateN=ClockConstant.dateValue;
				intent.putExtra("dateN",dateN);
			}else if(ClockConstant.cycleWay.equals("3")){//月是 农历
				
				System.out.println("sssssssssssssssss="+ClockConstant.dateValue);
				// An edited monthly dateValue without "|" throws here and falls back to today's
				// day.
				try {
					dateN=ClockConstant.dateValue.split("\\|")[1];
				} catch (Exception e) {
					dateN=ClockConstant.curDays+"";
				}
				
				intent.putExtra("dateN",dateN);
			}else if(ClockConstant.cycleWay.equals("4")){//年

				// A yearly dateValue of "8|15" becomes the seed "8-15".
				dateN=ClockConstant.dateValue.replace("|", "-");
				intent.putExtra("dateN",dateN);
			}
		}else{
			// A new clock seeds from today: the full date for one-time clocks, the day for monthly
			// ones and "month-day" for yearly ones, with month 0-based plus one.
			if(ClockConstant.cycleWay.equals("0")){//仅1次
				dateN=ClockConstant.dateValue;
				intent.putExtra("dateN",dateN);
			}else if(ClockConstant.cycleWay.equals("3")){//月
				// A new monthly clock passes today's day, and a yearly one today's month-day.
				dateN=ClockConstant.curDays+"";
				intent.putExtra("dateN",dateN);
			}else if(ClockConstant.cycleWay.equals("4")){//年
				dateN=(ClockConstant.curMonth+1)+"-"+ClockConstant.curDays;
				intent.putExtra("dateN",dateN);
				
			}
			
			
		}
		
		
		
		startActivity(intent);
	}

	public void toSetWeek(View v) {
		// Passes the current comma list of weekdays. initView shows the weekdays from
		// weekRepeatDays.
		Intent intent = new Intent(this, SetWeekActivity.class);
		intent.putExtra("repeatWeeks",ClockConstant.weekRepeatDays);
		startActivity(intent);
	}

	public void toSetTime(View v) {
		// Passes the current "hours:minutes" string so that the time screen opens on it.
		Intent intent = new Intent(this, SetTimeActivity.class);
		intent.putExtra("clockTime", ClockConstant.clockTime);
		startActivity(intent);
	}

	
	public void toSetTinkle(View v) {
		 
		// The system picker is limited to alarm tones. The picked URI arrives in onActivityResult
		// under RESULT_FOR_SET_CYCLE.
		Intent localIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		localIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		localIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置闹铃铃声");

		startActivityForResult(localIntent, RESULT_FOR_SET_CYCLE);
 
	}
	
	
 

	public void toCancel(View v) {
		finish();
	}

	/**
	 * 2.设置定时回拨 标题 和 电话，周期，时间，数据值，公农历
	 * 
	 * @param v
	 */
	public void toSave(View v) {

		// Taken before any other step. It is both "now" for the past-time check and the id of a
		// newly created clock.
		long createTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		ClockConstant.clockTheme = editText_timecall_theme.getText().toString().trim();
		ClockConstant.calledNum = editText_timecall_num.getText().toString().trim();
		// Theme and number are trimmed before the check, so input made only of spaces counts as
		// empty. The number must pass either isPhoneNumber or isTelLeagal.
		if (TextUtils.isEmpty(ClockConstant.clockTheme) || TextUtils.isEmpty(ClockConstant.calledNum)) {
			UiTools.myToastString(TimedCallContextActivity.this, "主题或电话不能为空！");
		}else if (Tools.isPhoneNumber(ClockConstant.calledNum) || Tools.isTelLeagal(ClockConstant.calledNum)) {
			
			
			// This has to run before getNextAlarmTime, because it sets dateMode, dateValue and the
			// isMonth/setNewMonth/setNewDay values that the next alarm time is worked out from.
			buildDateValue();
			
			long nextAlarmTime=ClockUtil.getNextAlarmTime(ClockConstant.dateMode, ClockConstant.dateValue, ClockConstant.clockTime,isMonth,setNewMonth,setNewDay);
			
			
			
			// Only one-time clocks are rejected when their time has passed. Repeating cycles are
			// saved whatever nextAlarmTime returns.
			if (ClockConstant.cycleWay.equals("0") && (nextAlarmTime <= createTime)) {
				UiTools.myToastString(TimedCallContextActivity.this, "设置的时间已经过了哦！");
			} else {
			 
				
				//修改
				if(isOld){
					
					// If clockID is empty, nothing is written or scheduled, yet the screen still
					// finishes below.
					if(!TextUtils.isEmpty(clockID)){
						// The old row is deleted and a new one is saved under the same clockID.
						// The clock keeps its id and only its fields change.
						db.deleteByWhere(TimedCall.class, "clockDate="+clockID);
					 ClockUtil.saveReminder(TimedCallContextActivity.this, db, mAccount,
								ClockConstant.clockTheme, ClockConstant.calledNum, Long.parseLong(clockID), ClockConstant.cycleWay, ClockConstant.dateMode,
								ClockUtil.getNextAlarmTime(ClockConstant.dateMode, ClockConstant.dateValue,
										ClockConstant.clockTime, isMonth, setNewMonth, setNewDay),
								ClockConstant.saveDataValue,
								ClockConstant.clockTime,ClockConstant.isGN,ClockConstant.strShowDate,TinkleUrl,TinkleName);
						 
						 bundle.putString("createTime", clockID);//创建时间作为ID
						System.out.println("OldcreateTime="+clockID);
						 System.out.println("dateValue="+ClockConstant.dateValue+"TinkleUrl="+TinkleUrl);
						
						// The alarm is scheduled again under the old id, with the "createTime"
						// bundle entry carrying that id as text.
						ClockUtil.setReminder(TimedCallContextActivity.this, bundle, Long.parseLong(clockID),
								nextAlarmTime);
					}
					 
					
				}else{
					//添加
					// 保存数据库
					ClockUtil.saveReminder(TimedCallContextActivity.this, db, mAccount, ClockConstant.clockTheme,
							ClockConstant.calledNum, createTime, ClockConstant.cycleWay, ClockConstant.dateMode,
							ClockUtil.getNextAlarmTime(ClockConstant.dateMode, ClockConstant.dateValue,
									ClockConstant.clockTime, isMonth, setNewMonth, setNewDay),
							ClockConstant.saveDataValue,
							ClockConstant.clockTime,ClockConstant.isGN,ClockConstant.strShowDate,TinkleUrl,TinkleName);
					
					
					bundle.putString("createTime", createTime+"");//创建时间作为ID
					System.out.println("NewcreateTime="+createTime);
					System.out.println("dateValue="+ClockConstant.dateValue+"TinkleUrl="+TinkleUrl);
					
					// A new clock uses createTime both as its stored id and as its alarm id, in
					// saveReminder and in the bundle.
					ClockUtil.setReminder(TimedCallContextActivity.this, bundle, createTime,
							nextAlarmTime);
				}
				

				// Reached only after a save. The validation failures above show a toast and keep
				// the screen open.
				finish();
				 
			}
		}else {
			UiTools.myToastString(TimedCallContextActivity.this, "请输入正确的号码！");
		}

	}

	/**
	 * 拼装 公历 和 阴历的时间
	 */
	private void buildDateValue() {
		
		// 根据设置的模式计算出闹铃需要显示的值
		if (ClockConstant.cycleWay.equals("0")) {// 仅一次
			
			// One-time clocks use dateMode 1, and dateValue holds a single solar "Y-M-D" date.
			ClockConstant.dateMode = 1;
			// 农历处理
			if (ClockConstant.isGN.equals("2")) {
				// 设置农历的时间
				
				ClockConstant.saveDataValue = ClockConstant.strN;
					// strN is a lunar "year-month-day", parsed by position. The lunar text itself
					// is stored as saveDataValue, and dateValue gets the solar date.
					String[] setDate = ClockConstant.strN.split("-");
					int setYear = Integer.parseInt(setDate[0]);
					int setMonth = Integer.parseInt(setDate[1]);
					int setDay = Integer.parseInt(setDate[2]);
					// strN has no leap mark: the leap month is meant only when the picked solar
					// date, strG or the "(Y-M-D)" that ends an unchanged clock's text, is its date.
					int[] gDate = LunarCalendarout.lunarToSolar(setYear, setMonth, setDay, false);
					if (LunarCalendarout.leapMonth(setYear) == setMonth) {
						int[] leapDate = LunarCalendarout.lunarToSolar(setYear, setMonth, setDay, true);
						String leapText = leapDate[0] + "-" + leapDate[1] + "-" + leapDate[2];
						if (ClockConstant.strG.equals(leapText) || ClockConstant.strG.endsWith("(" + leapText + ")")) {
							gDate = leapDate;
						}
					}
					// dateValue is the solar date that getNextAlarmTime schedules, for example a
					// lunar date converted to "Y-M-D" in solar terms.
					ClockConstant.dateValue = gDate[0] + "-" + gDate[1] + "-" + gDate[2];
				 
				ClockConstant.strShowDate = ClockConstant.strShow;
			} else {
				// On the solar calendar strG serves as the stored value, the scheduled date and
				// the display text.
				ClockConstant.saveDataValue=ClockConstant.strG;
				ClockConstant.dateValue = ClockConstant.strG;// 设置公历的时间
				ClockConstant.strShowDate = ClockConstant.strG;
			}
		} else if (ClockConstant.cycleWay.equals("1")) {// 每天
		
			// Daily is weekly mode with all seven weekdays listed, and the time alone is the
			// display text.
			ClockConstant.dateMode = 2;
			
			ClockConstant.dateValue = "1,2,3,4,5,6,7";
			ClockConstant.saveDataValue="1,2,3,4,5,6,7";
			ClockConstant.strShowDate = ClockConstant.clockTime;
		} else if (ClockConstant.cycleWay.equals("2")) {// 每周
			
			// Weekly stores the chosen comma list as given. With an empty list, dateValue is empty
			// too.
			ClockConstant.dateMode = 2;
			
			ClockConstant.dateValue = ClockConstant.weekRepeatDays;
			ClockConstant.saveDataValue=ClockConstant.weekRepeatDays;
			ClockConstant.strShowDate = ClockUtil.getWeekDays(ClockConstant.weekRepeatDays);
		} else if (ClockConstant.cycleWay.equals("3")) {// 每月
			
			// Monthly uses dateMode 3 with the form "months|day". All twelve months are listed, so
			// only the day varies.
			ClockConstant.dateMode = 3;
			if (ClockConstant.isGN.equals("2")) {
				// 设置农历的时间
				//1,2,3,4,5,6,7,8,9,10,11,12|13
				ClockConstant.saveDataValue="1,2,3,4,5,6,7,8,9,10,11,12|"+ClockConstant.strN;
				// Today's solar date is turned into the lunar year, month, day and, at index 3, a
				// leap flag (1 for a leap month).
				int[] nDate = LunarCalendarout.solarToLunar(
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.MONTH) + 1, // 因为系统月份从0开始
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));// 当前农历的年，月，日
				int nYear = nDate[0];//	当前农历的年
				int nMonth = nDate[1];//	当前农历的月
				int i = nDate[2];//当前农历哪一天
				int leapMonth = LunarCalendarout.leapMonth(nYear); 
				
				// strN holds only the lunar day of the month for a monthly clock, such as "15".
				int setDay=Integer.parseInt(ClockConstant.strN);
				
				System.out.println("设置月农历循环 那天？="+setDay);
				System.out.println("设置的农历时间="+nYear+"_"+nMonth+"_"+setDay);
				boolean isLeapMonth=false;
				if (nDate[3] == 1) {
					isLeapMonth=true;
				} else {
					isLeapMonth=false;
				}
				
				String[] oldTime = ClockConstant.clockTime.split(":");
				for (int k = 0; k < oldTime.length; k++) {
					System.out.println(oldTime[k]);
				}
				// This is the chosen lunar day of the current lunar month, as a solar date, used
				// to decide whether this month's occurrence is still ahead.
				int[] oldYMD = LunarCalendarout.lunarToSolar(nYear, nMonth, setDay, isLeapMonth);// 获取老的公历
				for (int k = 0; k < oldYMD.length; k++) {
					System.out.println(oldYMD[k]);
				}
				
				// The old Date constructor takes the year minus 1900 and a zero-based month, hence
				// the two offsets. The hours and minutes come from clockTime.
				Date date = new Date(oldYMD[0] - 1900, oldYMD[1] - 1, oldYMD[2],
						Integer.parseInt(oldTime[0]), Integer.parseInt(oldTime[1]));
				
				int[] gDate;
				// If that moment is now or earlier, the next lunar month is used. Otherwise this
				// month's occurrence is kept and isMonth stays false.
				if (new Date().getTime() >= date.getTime()) {
					Calendar cc = Calendar.getInstance();
					// The 1-based lunar month goes into the zero-based MONTH field as nMonth - 1
					// on day 1, so after adding one month get(MONTH) + 1 is the next 1-based
					// month. For example, 5 gives 6, and nMonth 12 rolls into the next year and
					// gives 1 with YEAR one higher.
					cc.set(nYear, nMonth - 1, 1);//设置的农历时间
					cc.add(Calendar.MONTH,1);//加上一个月
					System.out.println("老的"+getStringDate(date.getTime()));
					System.out.println("new的"+getStringDate(new Date().getTime()));
					int setMonth = cc.get(Calendar.MONTH) + 1;
					System.out.println("下次农行里="+cc.get(Calendar.YEAR)+"_"+setMonth+"_"+setDay);
					System.out.println("setMonth=" + setMonth);
					System.out.println("cc.get(Calendar.YEAR)=" + cc.get(Calendar.YEAR));
					// The leap flag for the next month is true when this lunar year's leap month
					// equals the current lunar month number.
					if (leapMonth == nMonth) {
						gDate = LunarCalendarout.lunarToSolar(cc.get(Calendar.YEAR), setMonth, setDay, true);
					} else {
						gDate = LunarCalendarout.lunarToSolar(cc.get(Calendar.YEAR), setMonth, setDay, false);
					}
					
					System.out.println("下次公历时间="+gDate[0]+"_"+gDate[1]+"_"+gDate[2]);
					// The solar month and day of the next occurrence go to getNextAlarmTime
					// through isMonth.
					setNewMonth = gDate[1];
					setNewDay = gDate[2];
					isMonth = true;
				} else {
					// The occurrence is still ahead in this lunar month, so it is converted with
					// the current month's leap flag.
					int setMonth = nMonth;
					if (setMonth == 0) {
						setMonth = 12;
					}
					System.out.println("setMonth=" + setMonth);
					System.out.println("cc.get(Calendar.YEAR)=" +nYear);
					if (isLeapMonth) {
						gDate = LunarCalendarout.lunarToSolar(nYear, setMonth, setDay, true);
					} else {
						gDate = LunarCalendarout.lunarToSolar(nYear, setMonth, setDay, false);
						
					}
					isMonth = false;
				}
				
				
				// The solar day of the chosen occurrence is scheduled, while saveDataValue keeps
				// the lunar day for editing later. A lunar 15 that falls on solar day 3 gives
				// "...|3".
				ClockConstant.dateValue = "1,2,3,4,5,6,7,8,9,10,11,12|"+gDate[2];
				System.out.println("设置月农历循环时间="+ClockConstant.dateValue);
				ClockConstant.strShowDate = ClockConstant.strShow;
			} else {
				// Solar monthly puts strG after "|" in both the stored value and the scheduled
				// value.
				ClockConstant.saveDataValue="1,2,3,4,5,6,7,8,9,10,11,12|"+ClockConstant.strG;
				ClockConstant.dateValue = "1,2,3,4,5,6,7,8,9,10,11,12|"+ClockConstant.strG;
				ClockConstant.strShowDate = ClockConstant.strG;
			}
		} else if (ClockConstant.cycleWay.equals("4")) {// 每年
			
		
			
			// Yearly also uses dateMode 3, with dateValue in the form "month|day".
			ClockConstant.dateMode = 3;
			if (ClockConstant.isGN.equals("2")) {
				// 设置农历的时间
				ClockConstant.saveDataValue=ClockConstant.strN.replace("-", "|");
				
				// strN is a lunar "month-day". nDateSum is the length of that lunar month in the
				// current lunar year.
				int nYear = LunarCalendarout.solarToLunar(
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.MONTH) + 1, // 因为系统月份从0开始
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH))[0];// 当前农历的年，
				String[] setDate = ClockConstant.strN.split("-");
				int setMonth = Integer.parseInt(setDate[0]);
				int setDay = Integer.parseInt(setDate[1]);
				
				// getNYearNextDay sets dateValue and strShowDate itself, so this branch assigns
				// neither of them.
				int nDateSum=LunarCalendarout.daysInMonth(nYear, setMonth);//设置的这个月有多少天
				getNYearNextDay(setDay, nDateSum);
				
			} else {
				// Solar yearly turns each "-" of strG into "|" for both the stored value and the
				// scheduled value.
				ClockConstant.saveDataValue=ClockConstant.strG.replace("-", "|");
				
				ClockConstant.dateValue = ClockConstant.strG.replace("-", "|");
				
				ClockConstant.strShowDate = ClockConstant.strG;
			}
			
			
		} 
	}
	public  void getGYearNextDay(int nYear, int nMonth, int settDay,
			int showDay) {
		int setYear = nYear;
		int setMonth = nMonth;
		if (settDay > showDay) {// 总天数（当月总天数）
			setYear +=1;
			SpecialCalendar sc = new SpecialCalendar();
			int monthSum = sc.getDaysOfMonth(sc.isLeapYear(setYear), setMonth);
			getGYearNextDay(setYear, setMonth, settDay, monthSum);
		} else {
			
			SpecialCalendar sc = new SpecialCalendar();
			int monthSum = sc.getDaysOfMonth(sc.isLeapYear(setYear), setMonth);
			int setM = monthSum;
			System.out.println("setMonth=" + setMonth);
			System.out.println("monthSum=" + monthSum);
			
			ClockConstant.dateValue = setMonth+"|"+setM;
			ClockConstant.strShowDate = ClockConstant.strG;
		}
	}
	 
	/**
	 * Finds a lunar year in which the chosen month has at least settDay days, then stores that
	 * lunar month-day as a solar "month|day" in dateValue. It reads strN again itself, so its
	 * arguments only limit the day.
	 */
	public  void getNYearNextDay( int settDay,
			int showDay) {
		
		
		int nYear = LunarCalendarout.solarToLunar(
				Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH) + 1, // 因为系统月份从0开始
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH))[0];// 当前农历的年，
		
		int setMonth;
		int setDay;
		System.out.println("");
		String[] setDate = ClockConstant.strN.split("-");
		setMonth = Integer.parseInt(setDate[0]);
		setDay = Integer.parseInt(setDate[1]);
		// Moves forward one lunar year at a time. For example, day 30 of a month that has 29 days
		// this year moves to the first later year in which that month has 30.
		while (settDay > LunarCalendarout.daysInMonth(nYear, setMonth)) {
			nYear++;
		}
		
		System.out.println("农历年="+nYear+"[][][][]设置时间="+setMonth+"_"+setDay);
		Calendar cc = Calendar.getInstance();
		// MONTH is zero-based, so setMonth - 1 is passed and cc.get(YEAR) stays nYear.
		cc.set(nYear, setMonth - 1, setDay);
		System.out.println("下次 农历年时间==="+cc.get(Calendar.YEAR)+"_"+setMonth+"_"+setDay);
		
		int nDateSum=LunarCalendarout.daysInMonth(nYear, setMonth);//设置的这个月有多少天
		// showDay is the month length from the caller. When it was too short, the single recursive
		// call receives the longer length of the year found and so takes the else branch.
		if (settDay > showDay) {// 总天数（当月总天数）
			getNYearNextDay(settDay, nDateSum);
		} else {
			
			
			  
			
			// Converts with the lunar year found by the loop and keeps the solar month and day for
			// the "month|day" dateValue.
			int[] gDate;
			
			// A yearly clock keeps the regular month: the picked month-day carries no leap mark.
			gDate = LunarCalendarout.lunarToSolar(cc.get(Calendar.YEAR), setMonth, setDay, false);
			
			
			
			ClockConstant.dateValue = gDate[1]+"|"+gDate[2];
			
			System.out.println("年循环---转换后="+ClockConstant.dateValue);
			ClockConstant.strShowDate = ClockConstant.strShow;
		}
	}
	 
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone.
	 * SimpleDateFormat accepts the boxed Long as a Number.
	 */
	public static String  getStringDate(Long date) {  
        //yyyy-MM-dd HH:mm:ss 格式化  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        //获取指定毫秒数的字符串如date.getTime()  
        String dateString = formatter.format(date);  
        return dateString;  
          
    }  
	
	@Override
	protected void onResume() {
		// Draws the screen again from ClockConstant after other screens close. Because onCreate
		// also calls initView, the first display runs it twice.
		super.onResume();

		initView();

	} 
	
 
	
	
	
	/***
	 * 3.选取铃声等数据显示
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	// 返回时重新数据赋值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("---------回调函数-------");
		// Cancelled pickers are ignored. onActivityResult is delivered before onResume, so
		// initView then shows whatever was updated here.
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
		{
		// Only logged here. The picked number reaches the field through SelectNumber when onResume
		// calls initView.
		case ButtonselNum:
			 
			System.out.println("----------选号结束----------------->");
			break;
		case RESULT_FOR_SET_CYCLE:// 选取铃声
		{
			
			try {
				// A null URI is skipped and the previous ringtone is kept. Any exception in this
				// branch is swallowed.
				Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				if (pickedUri != null) {
					RingtoneManager.getRingtone(this, pickedUri);
				 
					
					// 得到铃声的url
					TinkleUrl = pickedUri+"";
					System.out.println("========我们选择的铃声====url  ========="+pickedUri);
					// 设置此url为默认的闹铃声
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, pickedUri);
					
					
					// The picked URI has just been stored and made the system default alarm sound.
					// The DATA column is now queried for the file path so that a display name can
					// be derived from it.
					String url[] = {MediaStore.Images.Media.DATA};

					try {

					Cursor cursor = managedQuery(pickedUri, url, null, null, null);   

					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   

					cursor.moveToFirst();   

					// 得到的是文件，在sd上的绝对路径。
					String string = cursor.getString(column_index);   
					
					
					System.out.println("========选择的铃声  =得到是文件，在sd上的绝对路径。========"+string);
					
					// The name is the last path segment cut at its first dot:
					// ".../alarms/Morning.ogg" gives "Morning".
					String[] spli = string.split("/");
					String strName = spli[spli.length -1].split("\\.")[0];
					TinkleName=strName;
					textview_tinkle.setText(TinkleName);
					System.out.println("========选择的铃声 ==得到是文件，title========"+strName);

					} catch (Exception e) {   

					// If the query or path parsing fails, TinkleUrl keeps the new URI while
					// TinkleName and its text keep the old name.
					e.printStackTrace();   
					} 
					
				}
			} catch (Exception e) {
			}
			
		}
			break;
		}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 文件夹不存在时创建，返回文件夹是否可用
	private boolean bFolder(String strFolder) {
		boolean btmp = false;
		File f = new File(strFolder);
		if (!f.exists()) {
			if (f.mkdirs()) {
				btmp = true;
			} else {
				btmp = false;
			}
		} else {
			btmp = true;
		}
		return btmp;
	}

}
