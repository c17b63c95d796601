package com.bradano.anycall.timecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.click;
import static com.bradano.anycall.AppTestSupport.idle;
import static com.bradano.anycall.AppTestSupport.text;
import static com.bradano.anycall.AppTestSupport.toast;
import static com.bradano.anycall.AppTestSupport.type;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.AppTestSupport;
import com.bradano.anycall.HostContacts;
import com.bradano.anycall.activitys.SystemSetActivity;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.db.TimedCall;
import com.bradano.anycall.timecall.calender.SpecialCalendar;
import com.bradano.anycall.ui.MyContactDialog;
import com.bradano.anycall.ui.wheel.WheelView;
import com.valvilor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.CallServer;

/**
 * Timed calls: the list reached from the settings screen, creating and editing a call
 * through its screens (contacts, time wheels, repeat, weekdays, calendar grid, ringtone), and the
 * alarm that shows the window, rings and places the call through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedCallTest {
	private static final String ACCOUNT = "13800138000";
	/** The phone's default notification sound, which a new timed call takes as its ringtone. */
	private static final Uri NOTIFICATION = Uri.parse("content://media/internal/audio/media/7");

	private CallServer server;
	private Context app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.storeLogin(ACCOUNT);
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, NOTIFICATION.toString());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The account's calls newest first; edit one, delete one, delete all; the prompt when empty. */
	@Test
	public void listShowsTheAccountsCallsAndEditsAndDeletesThem() {
		String date = dateIn(1, 15);
		saveAndSet(1000L, "早会", date);
		saveAndSet(2000L, "晚会", date);
		ClockUtil.saveReminder(app, db(), "13900000000", "别人的", "13912345678", 3000L, "0", 1, 0, date, "08:30", "1",
				date, NOTIFICATION.toString(), "默认");
		ActivityController<SystemSetActivity> set = Robolectric.buildActivity(SystemSetActivity.class).setup();
		click(set.get(), R.id.rl_timed_call);
		ActivityController<TimedCallActivity> list = next(set.get());
		assertEquals(List.of("晚会", "早会"), rows(list.get()));

		// edit: a click on a row opens it with its values; saving keeps its id and its alarm
		ListView lv = list.get().findViewById(R.id.lv_clock_list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ActivityController<TimedCallContextActivity> edit = next(list.get());
		assertEquals("晚会", text(edit.get(), R.id.editText_timecall_theme));
		assertEquals(date, text(edit.get(), R.id.tv_call_dete));
		// the date screen starts from the call's date, and 返回 keeps it
		click(edit.get(), R.id.layout_set_date);
		ActivityController<DateSelectActivity> dates = next(edit.get());
		click(dates.get(), R.id.button_break);
		back(edit);
		assertEquals(date, text(edit.get(), R.id.tv_call_dete));
		type(edit.get(), R.id.editText_timecall_theme, "晚会改");
		click(edit.get(), R.id.bt_create_save);
		assertTrue(edit.get().isFinishing());
		back(list);
		assertEquals(List.of("晚会改", "早会"), rows(list.get()));
		assertEquals(2, alarms().size());

		// delete one: the edit mode's delete mark on a row, which also cancels its alarm
		click(list.get(), R.id.timedcall_edit_clock_bt);
		lv.getChildAt(1).findViewById(R.id.timed_call_delete_iv).performClick();
		idle();
		assertEquals(List.of("晚会改"), rows(list.get()));
		assertEquals(1, alarms().size());
		assertEquals("2000", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("createTime"));

		// delete all: long press, "删除所有", confirm; the prompt to create one comes back
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		click(list.get().mLongClickDialog.findViewById(R.id.layout_clock_del_all));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel));
		assertEquals(0, alarms().size());
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.ll_create_new_clock).getVisibility());
		assertEquals(View.GONE, list.get().findViewById(R.id.ll_clock_list).getVisibility());
		// another account's call is still listed when that account signs in
		AppTestSupport.storeLogin("13900000000");
		assertEquals(List.of("别人的"), rows(Robolectric.buildActivity(TimedCallActivity.class).setup().get()));
	}

	/** A one-time call with a contact's number, the wheels' time, a day of the calendar grid and a picked ringtone. */
	@Test
	public void createsAOneTimeCallFromItsScreensAndSetsItsAlarm() {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		contacts.add("王经理", "wang", 0, "139 1234 5678");
		Robolectric.setupContentProvider(HostContacts.class, "media");
		ActivityController<TimedCallActivity> list = Robolectric.buildActivity(TimedCallActivity.class).setup();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.ll_create_new_clock).getVisibility());
		click(list.get(), R.id.rl_create_new_clock);
		ActivityController<TimedCallContextActivity> edit = next(list.get());
		type(edit.get(), R.id.editText_timecall_theme, "开会");

		click(edit.get(), R.id.imageButton_select_num);
		ActivityController<SelectContactsActivity> pick = next(edit.get());
		((ListView) pick.get().findViewById(R.id.MyListView)).getChildAt(0).findViewById(R.id.contactitem_layout).performClick();
		assertTrue(pick.get().isFinishing());
		back(edit);
		assertEquals("13912345678", text(edit.get(), R.id.editText_timecall_num));
		type(edit.get(), R.id.editText_timecall_num, "13922334455"); // the picked number is filled in once

		click(edit.get(), R.id.layout_set_time);
		ActivityController<SetTimeActivity> time = next(edit.get());
		WheelView hour = time.get().findViewById(R.id.hour);
		WheelView mins = time.get().findViewById(R.id.mins);
		assertEquals(text(edit.get(), R.id.textview_time), String.format("%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem()));
		hour.setCurrentItem(8);
		mins.setCurrentItem(30);
		click(time.get(), R.id.bt_save_clock_time);
		back(edit);
		assertEquals("08:30", text(edit.get(), R.id.textview_time));

		click(edit.get(), R.id.layout_set_date);
		ActivityController<DateSelectActivity> dates = next(edit.get());
		click(dates.get(), R.id.btn_next_month);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		int position = new SpecialCalendar().getWeekdayOfMonth(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1) + 14;
		GridView grid = dates.get().findViewById(R.id.gridview);
		grid.performItemClick(null, position, position);
		click(dates.get(), R.id.buttonG);
		back(edit);
		String date = dateIn(1, 15);
		assertEquals(date, text(edit.get(), R.id.tv_call_dete));

		click(edit.get(), R.id.layout_set_tinkle);
		Intent picker = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri argon = Uri.parse("content://media/internal/audio/media/21");
		shadowOf(edit.get()).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, argon));
		assertEquals("Argon", text(edit.get(), R.id.textview_tinkle));

		click(edit.get(), R.id.bt_create_save);
		assertTrue(edit.get().isFinishing());
		TimedCall row = db().findAllByWhere(TimedCall.class, "account='" + ACCOUNT + "'").get(0);
		assertEquals("开会", row.getClockTitle());
		assertEquals("13922334455", row.getCalledTel());
		assertEquals("0", row.getRepeatWay());
		assertEquals(argon.toString(), row.getRingPath());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(String.valueOf(row.getClockDate()), shadowOf(alarm.operation).getSavedIntent().getStringExtra("createTime"));
		assertEquals(at(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 15, 8, 30), alarm.getTriggerAtMs());
		back(list);
		assertEquals(List.of("开会"), rows(list.get()));
	}

	/** Repeat and weekdays: a weekly call rings on the next of the chosen weekdays. */
	@Test
	public void weeklyCallRingsOnTheNextChosenWeekday() {
		// a daily call opened before leaves its weekdays in the static fields
		ClockUtil.saveReminder(app, db(), ACCOUNT, "每天", "13912345678", 4000L, "1", 2, 0, "1,2,3,4,5,6,7", "08:30", "1",
				"08:30", NOTIFICATION.toString(), "默认");
		Robolectric.buildActivity(TimedCallContextActivity.class, new Intent().putExtra("createDate", "4000")).setup();
		ActivityController<TimedCallContextActivity> edit = repeating("周会", R.id.rb_every_week);
		assertEquals("每周", text(edit.get(), R.id.textview_cycle));

		click(edit.get(), R.id.layout_set_week);
		ActivityController<SetWeekActivity> week = next(edit.get());
		ListView days = week.get().findViewById(R.id.lv_week_list);
		days.getChildAt(4).findViewById(R.id.rl_week_item).performClick(); // 周五
		days.getChildAt(0).findViewById(R.id.rl_week_item).performClick(); // 周一
		week.get().onBackPressed();
		back(edit);
		assertEquals("周一 周五", text(edit.get(), R.id.tv_repeat_week_days));

		click(edit.get(), R.id.bt_create_save);
		assertTrue(edit.get().isFinishing());
		String[] hm = ClockUtil.ClockConstant.clockTime.split(":");
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		next.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		while (next.getTimeInMillis() <= System.currentTimeMillis()
				|| (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && next.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(next.getTimeInMillis(), alarms().get(0).getTriggerAtMs());
	}

	/**
	 * A monthly call at 00:00 of today's day; its alarm shows the window with the title,
	 * rings, places the call (MT/p2p.an), records it and sets the alarm for the same day of the
	 * following month.
	 */
	@Test
	public void alarmRingsPlacesTheCallAndSetsTheNextMonth() {
		ActivityController<TimedCallContextActivity> edit = repeating("交房租", R.id.rb_every_month);
		click(edit.get(), R.id.layout_set_time);
		ActivityController<SetTimeActivity> time = next(edit.get());
		((WheelView) time.get().findViewById(R.id.hour)).setCurrentItem(0);
		((WheelView) time.get().findViewById(R.id.mins)).setCurrentItem(0);
		click(time.get(), R.id.bt_save_clock_time);
		back(edit);
		click(edit.get(), R.id.bt_create_save);
		assertTrue(edit.get().isFinishing());
		long nextMonth = nextMonthOnDay(ClockUtil.ClockConstant.curDays);
		assertEquals(nextMonth, alarms().get(0).getTriggerAtMs());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, NOTIFICATION), new ShadowMediaPlayer.MediaInfo());
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		idle();
		assertTrue(players.get(players.size() - 1).isPlaying());
		List<View> windows = AppTestSupport.windows();
		View window = windows.get(windows.size() - 1);
		assertEquals("交房租", ((TextView) window.findViewById(R.id.showstate)).getText().toString());
		assertEquals(1, alarms().size());
		assertEquals(nextMonth, alarms().get(0).getTriggerAtMs());

		click(window.findViewById(R.id.dialog_button_ok));
		AppTestSupport.awaitToast("拨号成功，请等待服务器接通");
		assertTrue(server.requests().contains("/anycall_app/MT/p2p.an"));
		assertFalse(players.get(players.size() - 1).isPlaying());
		assertEquals("13912345678", db().findAllByWhere(CallRecord.class, "account='" + ACCOUNT + "'").get(0).getPhone());
	}

	/** A saved daily call made one-time: its date row opens the date screen on the present month. */
	@Test
	public void aDailyCallMadeOneTimeOpensTheDateScreen() {
		ClockUtil.saveReminder(app, db(), ACCOUNT, "每天", "13912345678", 4000L, "1", 2, 0, "1,2,3,4,5,6,7", "08:30", "1",
				"08:30", NOTIFICATION.toString(), "默认");
		ActivityController<TimedCallActivity> list = Robolectric.buildActivity(TimedCallActivity.class).setup();
		ListView lv = list.get().findViewById(R.id.lv_clock_list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ActivityController<TimedCallContextActivity> edit = next(list.get());
		assertEquals("每天", text(edit.get(), R.id.textview_cycle));
		click(edit.get(), R.id.layout_cycle_select);
		ActivityController<SetRepeatActivity> repeat = next(edit.get());
		click(repeat.get(), R.id.rb_only_one);
		repeat.get().onBackPressed();
		back(edit);
		assertEquals("仅一次", text(edit.get(), R.id.textview_cycle));

		click(edit.get(), R.id.layout_set_date);
		ActivityController<DateSelectActivity> dates = next(edit.get());
		assertTrue(text(dates.get(), R.id.tv_month).contains("年"));
	}

	/** The contact picker: a contact with two numbers asks which one on every tap, in the list and in a search. */
	@Test
	public void aContactWithTwoNumbersAsksWhichOneOnEveryTap() {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		contacts.add("王经理", "wang", 0, "139 1234 5678");
		contacts.add("张三", "zhang", 0, "13812345678", "13887654321");
		ActivityController<TimedCallContextActivity> edit = Robolectric.buildActivity(TimedCallContextActivity.class).setup();
		click(edit.get(), R.id.imageButton_select_num);
		ActivityController<SelectContactsActivity> pick = next(edit.get());
		ListView list = pick.get().findViewById(R.id.MyListView);
		View row = list.getChildAt(1).findViewById(R.id.contactitem_layout);
		for (int tap = 0; tap < 2; tap++) {
			click(row);
			assertTrue(ShadowDialog.getLatestDialog() instanceof MyContactDialog && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().cancel();
			idle();
		}

		type(pick.get(), R.id.search_input, "zhang");
		idle();
		assertEquals(1, list.getAdapter().getCount());
		row = list.getChildAt(0).findViewById(R.id.contactitem_nick);
		assertEquals("张三", ((TextView) row).getText().toString());
		click(row);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof MyContactDialog && chooser.isShowing());
		assertFalse(pick.get().isFinishing());
		chooser.cancel();
		idle();
		click(row);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != chooser && again instanceof MyContactDialog && again.isShowing());
		ListView numbers = again.findViewById(R.id.myList);
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertTrue(pick.get().isFinishing());
		back(edit);
		assertEquals("13887654321", text(edit.get(), R.id.editText_timecall_num));
	}

	/** The checks before saving: title and number given, a valid number, a one-time call not in the past. */
	@Test
	public void saveRefusesAnEmptyTitleABadNumberAndAPastTime() {
		ActivityController<TimedCallContextActivity> edit = Robolectric.buildActivity(TimedCallContextActivity.class).setup();
		type(edit.get(), R.id.editText_timecall_num, "13912345678");
		click(edit.get(), R.id.bt_create_save);
		assertEquals("主题或电话不能为空！", toast());
		type(edit.get(), R.id.editText_timecall_theme, "开会");
		type(edit.get(), R.id.editText_timecall_num, "12345");
		click(edit.get(), R.id.bt_create_save);
		assertEquals("请输入正确的号码！", toast());
		// a new call starts at the present minute of today: already past once saved
		type(edit.get(), R.id.editText_timecall_num, "13912345678");
		click(edit.get(), R.id.bt_create_save);
		assertEquals("设置的时间已经过了哦！", toast());
		assertFalse(edit.get().isFinishing());
		assertEquals(0, db().findAll(TimedCall.class, null).size());
		assertEquals(0, alarms().size());
	}

	// ---- helpers

	private FinalDb db() {
		return ((AnycallApplication) app).getFinalDb();
	}

	/** The create screen with the title, a number, and the repeat picked on the repeat screen. */
	private static ActivityController<TimedCallContextActivity> repeating(String title, int repeat) {
		ActivityController<TimedCallContextActivity> edit = Robolectric.buildActivity(TimedCallContextActivity.class).setup();
		type(edit.get(), R.id.editText_timecall_theme, title);
		type(edit.get(), R.id.editText_timecall_num, "13912345678");
		click(edit.get(), R.id.layout_cycle_select);
		ActivityController<SetRepeatActivity> screen = next(edit.get());
		click(screen.get(), repeat);
		screen.get().onBackPressed();
		back(edit);
		return edit;
	}

	/** Stores a one-time call of this account as the create screen does, with its alarm. */
	private void saveAndSet(long id, String title, String date) {
		ClockUtil.saveReminder(app, db(), ACCOUNT, title, "13912345678", id, "0", 1, 0, date, "08:30", "1", date,
				NOTIFICATION.toString(), "默认");
		Bundle bundle = new Bundle();
		bundle.putString("createTime", id + "");
		ClockUtil.setReminder(app, bundle, id, ClockUtil.getNextAlarmTime(1, date, "08:30", false, -1, -1));
	}

	/** "Y-M-D" of the given day, months from now. */
	private static String dateIn(int months, int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + day;
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	/** 00:00 of the day in the first month after this one that has it. */
	private static long nextMonthOnDay(int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		do {
			c.add(Calendar.MONTH, 1);
		} while (c.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
		return at(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 0, 0);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static List<String> rows(TimedCallActivity list) {
		ListView lv = list.findViewById(R.id.lv_clock_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles.add(((TimedCall) lv.getAdapter().getItem(i)).getClockTitle());
		}
		return titles;
	}

	/** Follows the screen that the activity starts. */
	private static <T extends Activity> ActivityController<T> next(Activity from) {
		return AppTestSupport.controller(AppTestSupport.awaitStarted(from));
	}

	/** Comes back to the screen after the one it started has finished. */
	private static void back(ActivityController<?> screen) {
		screen.pause().stop().restart().start().resume();
		idle();
	}
}
