package com.bradano.anycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.idle;
import static com.bradano.anycall.AppTestSupport.toast;
import static com.bradano.anycall.AppTestSupport.windows;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.anycall.activitys.CallModeSetActivity;
import com.bradano.anycall.activitys.CallWaitActivity;
import com.bradano.anycall.activitys.ContactInActivity;
import com.bradano.anycall.activitys.LoginActivity;
import com.bradano.anycall.activitys.NewCallActivity;
import com.bradano.anycall.activitys.QuestionActivity;
import com.bradano.anycall.activitys.SetHostActivity;
import com.bradano.anycall.activitys.SystemSetActivity;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.db.Person;
import com.bradano.anycall.direct.DirectCallActivity;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.listener.TimerService;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.utils.Tools;
import com.valvilor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import net.tsz.afinal.db.sqlite.DbModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CallServer;

/**
 * The dialer tab and the calls it places: dial pad, T9 search, call records, the wait screen, the
 * phone state during the callback, the direct-call shortcut and the caller/call-mode settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	private static final String ACCOUNT = "13800138000";
	private static final String P2P = "/anycall_app/MT/p2p.an";
	private static final String DETAIL = "/anycall_app/MT/detail.do";
	private CallServer server;
	private AnycallApplication app;
	private SharedPreferences userinfo;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = (AnycallApplication) RuntimeEnvironment.getApplication();
		userinfo = AppTestSupport.storeLogin(ACCOUNT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app from the launcher and opens the dial pad, the first tab, as Tab builds it. */
	private NewCallActivity dialer() {
		Tab tab = AppTestSupport.follow(AppTestSupport.launch());
		return AppTestSupport.open(new Intent().setClass(tab, NewCallActivity.class)
				.putExtra("calledNumber", userinfo.getString("calledNumber", "")));
	}

	private static void type(NewCallActivity dialer, String digits) {
		int[] keys = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
				R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9 };
		for (char c : digits.toCharArray()) {
			dialer.findViewById(keys[c - '0']).performClick();
		}
	}

	private static String number(NewCallActivity dialer) {
		return ((TextView) dialer.findViewById(R.id.switchboard_call_phonenum_tv)).getText().toString();
	}

	/** Presses the call button that Tab shows beside the dial pad. */
	private static void pressCall() {
		Tab.instance.findViewById(R.id.sweep_call_iv).performClick();
		idle();
	}

	/** Types the number, presses call and returns the wait screen's intent. */
	private static Intent dial(NewCallActivity dialer, String digits) {
		type(dialer, digits);
		pressCall();
		return AppTestSupport.awaitStarted(dialer);
	}

	/** Presses the MyDialog button that carries the label. */
	private static void press(Dialog dialog, String label) {
		for (int id : new int[] { R.id.dialog_button_ok, R.id.dialog_button_cancel }) {
			Button button = (Button) dialog.findViewById(id);
			if (label.equals(button.getText().toString())) {
				button.performClick();
				idle();
				return;
			}
		}
		fail("no button " + label);
	}

	private int p2pCount() {
		return Collections.frequency(server.requests(), P2P);
	}

	private List<String> records(String columns) {
		List<String> rows = new ArrayList<String>();
		app.getFinalDb().findAll(CallRecord.class, null); // the table, made on first use
		for (DbModel row : app.getFinalDb().findDbModelListBySQL(
				"SELECT " + columns + " AS r FROM Anycall_CallRecord ORDER BY id")) {
			rows.add(row.getString("r"));
		}
		return rows;
	}

	private static View recordRow(NewCallActivity dialer, int position) {
		ListView list = (ListView) dialer.findViewById(R.id.switchboard_call_contacts_ltv);
		return list.getAdapter().getView(position, null, list);
	}

	/** The name (or number) and the shown count of each row of the call records list, top first. */
	private static List<String> recordRows(NewCallActivity dialer) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) dialer.findViewById(R.id.switchboard_call_contacts_ltv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = recordRow(dialer, i);
			TextView count = (TextView) row.findViewById(R.id.call_record_count);
			rows.add(((TextView) row.findViewById(R.id.call_record_name)).getText()
					+ (count.getVisibility() == View.VISIBLE ? count.getText().toString() : ""));
		}
		return rows;
	}

	/** The contacts provider with the contacts given, once the app has read them again. */
	private void contacts(String... nameAndNumber) {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		for (int i = 0; i < nameAndNumber.length; i += 2) {
			contacts.add(nameAndNumber[i], nameAndNumber[i], 0, nameAndNumber[i + 1]);
		}
		app.getContentResolver().notifyChange(Phone.CONTENT_URI, null); // as the provider tells of a change
		AppTestSupport.await(() -> app.getContactsList().size() == nameAndNumber.length / 2);
	}

	// ---------------------------------------------------------------- dial pad and call

	@Test
	public void dialPadPlacesTheCallbackCallAndOpensTheWaitScreen() {
		NewCallActivity dialer = dialer();
		type(dialer, "1395");
		dialer.findViewById(R.id.switchboard_call_delete_btn).performClick();
		assertEquals("139", number(dialer));
		assertTrue(Tab.instance.findViewById(R.id.call_fl).isShown());
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("13910001234");
		dialer.findViewById(R.id.number1).performLongClick();
		assertEquals("13910001234", number(dialer));

		pressCall();
		Intent wait = AppTestSupport.awaitStarted(dialer);

		assertEquals(CallWaitActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("13910001234", wait.getStringExtra("tel"));
		assertEquals("拨号成功，请等待服务器接通", toast());
		assertEquals(1, p2pCount());
		assertEquals("[13910001234 2 0 13800138000]",
				records("phone || ' ' || callType || ' ' || type || ' ' || account").toString());
		assertEquals("", number(dialer));
		assertEquals("[13910001234]", recordRows(dialer).toString());
	}

	@Test
	public void theCallButtonRefusesBadNumbersAndTheOwnCallerNumber() {
		NewCallActivity dialer = dialer();
		type(dialer, "12345");
		pressCall();
		assertEquals("被叫号码不合法", toast());
		dialer.findViewById(R.id.switchboard_call_delete_btn).performLongClick();
		type(dialer, "1234567");
		pressCall();
		assertEquals(dialer.getString(R.string.call_plane_need_to_area_code), toast());
		dialer.findViewById(R.id.switchboard_call_delete_btn).performLongClick();
		type(dialer, ACCOUNT);
		pressCall();
		assertEquals("主叫与被叫相同", toast());
		assertEquals(0, p2pCount());
		assertTrue(records("phone").isEmpty());
	}

	@Test
	public void roamingWarningComesBeforeTheCallWhenTheCallerIsAwayFromHome() {
		// 010 is Beijing; the test's location finds no address, so the caller is away from home.
		userinfo.edit().putBoolean("roam", true).putString(ACCOUNT, "01012345678").commit();
		NewCallActivity dialer = dialer();
		type(dialer, "13910001234");
		pressCall();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("你的主叫在非归属地接听电话，运营商或许会收取漫游费，是否继续？",
				((TextView) warning.findViewById(R.id.showstate)).getText().toString());
		assertEquals(0, p2pCount());
		press(warning, "继续");
		assertEquals("13910001234", AppTestSupport.awaitStarted(dialer).getStringExtra("tel"));
		assertEquals(1, p2pCount());
	}

	/** Points the app at a call service that refuses every call with the state given. */
	private static HttpServer refusing(int state) throws IOException {
		return AppTestSupport.serve(path -> "{\"state\":" + state + ",\"msg\":\"\",\"data\":[]}");
	}

	@Test
	public void refusedCallsLeadWhereTheServiceSends() throws IOException {
		NewCallActivity dialer = dialer();
		type(dialer, "13910001234");
		// -13, no money left: 充值 opens the account tab
		HttpServer refusing = refusing(-13);
		pressCall();
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		press(ShadowDialog.getLatestDialog(), "充值");
		assertEquals("right", Tab.instance.getTabHost().getCurrentTabTag());
		refusing.stop(0);
		// -12, no monthly calls left: 确定 calls again in free mode
		refusing = refusing(-12);
		pressCall();
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		assertEquals("畅聊模式次数不足，是否切换到自由模式？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.showstate)).getText().toString());
		Dialog first = ShadowDialog.getLatestDialog();
		press(first, "确定");
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != first
				&& ShadowDialog.getLatestDialog() instanceof MyDialog);
		refusing.stop(0);
		// without a stored password the task refuses before asking (-10): sign in again
		userinfo.edit().putString("password", "").commit();
		pressCall();
		AppTestSupport.confirmAlert("密码错误，请重新登录！");
		Intent login = shadowOf(dialer).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(ACCOUNT, login.getStringExtra("phoneNum"));
		assertTrue(records("phone").isEmpty());
	}

	// ---------------------------------------------------------------- T9 search

	@Test
	public void t9SearchFindsContactsByPinyinAndCallsTheHit() {
		contacts("张三", "139-1000-1234", "李四", "13600001111");
		ContentValues starred = new ContentValues();
		starred.put(ContactsContract.Contacts.STARRED, 1);
		app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, starred, "display_name=?",
				new String[] { "张三" });
		NewCallActivity dialer = dialer();
		ListView found = (ListView) dialer.findViewById(R.id.switchboard_call_search_ltv);
		type(dialer, "97"); // z s: the first letters of zhang san
		AppTestSupport.await(() -> found.getAdapter().getCount() == 1);
		assertTrue(found.isShown());
		View hit = found.getAdapter().getView(0, null, found);
		assertEquals("张三", ((TextView) hit.findViewById(R.id.contact_search_name)).getText().toString());
		assertEquals("13910001234", ((TextView) hit.findViewById(R.id.contact_search_phone)).getText().toString());
		assertEquals(" - 北京", ((TextView) hit.findViewById(R.id.contact_search_codeArea)).getText().toString());

		// the arrow opens the contact's detail, which knows the contact by name: starred
		hit.findViewById(R.id.contact_search_btns_rl).performClick();
		ContactInActivity detail = AppTestSupport.follow(dialer);
		assertTrue(AppTestSupport.visibleTexts(detail).contains("取消收藏"));

		dialer.findViewById(R.id.switchboard_call_delete_btn).performLongClick();
		type(dialer, "1360"); // digits of 李四's number
		AppTestSupport.await(() -> found.getAdapter().getCount() == 1
				&& "李四".equals(((Person) found.getAdapter().getItem(0)).getName()));
		found.performItemClick(hit, 0, 0);
		assertEquals("13600001111", AppTestSupport.awaitStarted(dialer).getStringExtra("tel"));
		assertEquals("[李四 13600001111 1]", records("name || ' ' || phone || ' ' || isContact").toString());
	}

	// ---------------------------------------------------------------- call records

	@Test
	public void callRecordsAreGroupedCalledFromEditedAndCleared() {
		// a call of another account on this phone is not listed
		Tools.saveCalltoRecord(app, app.getFinalDb(), "13600001111", 2, 0, "13900000000");
		NewCallActivity dialer = dialer();
		dial(dialer, "13910001234");
		dial(dialer, "01012345678");
		assertEquals("[01012345678, 13910001234]", recordRows(dialer).toString());

		ListView list = (ListView) dialer.findViewById(R.id.switchboard_call_contacts_ltv);
		list.performItemClick(recordRow(dialer, 1), 1, 1);
		AppTestSupport.awaitStarted(dialer);
		assertEquals("[13910001234(2), 01012345678]", recordRows(dialer).toString());

		recordRow(dialer, 0).findViewById(R.id.call_record_btns_rl).performClick();
		ContactInActivity detail = AppTestSupport.follow(dialer);
		assertTrue(AppTestSupport.visibleTexts(detail).contains("13910001234"));

		dialer.findViewById(R.id.switchboard_call_head_edit_records_bt).performClick();
		assertTrue(dialer.findViewById(R.id.switchboard_call_head_clear_records_bt).isShown());
		recordRow(dialer, 0).findViewById(R.id.call_record_btns_rl).performClick();
		assertEquals("[01012345678]", recordRows(dialer).toString());
		assertEquals("[13600001111, 01012345678]", records("phone").toString());

		// a double tap on 取消 closes the dialog and keeps the records
		dialer.findViewById(R.id.switchboard_call_head_clear_records_bt).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		View cancel = AppTestSupport.byText(ask.getWindow().getDecorView(), "取消");
		cancel.performClick();
		cancel.performClick();
		idle();
		assertFalse(ask.isShowing());
		assertEquals("[01012345678]", recordRows(dialer).toString());
		assertEquals("[13600001111, 01012345678]", records("phone").toString());

		dialer.findViewById(R.id.switchboard_call_head_clear_records_bt).performClick();
		press(ShadowDialog.getLatestDialog(), "清空");
		assertEquals("[]", recordRows(dialer).toString());
		assertTrue(records("phone").isEmpty());
		assertTrue(dialer.findViewById(R.id.call_help).isShown());
	}

	@Test
	public void longPressMenuActsOnTheRecord() {
		contacts("张三", "13910001234");
		NewCallActivity dialer = dialer();
		dial(dialer, "01012345678");
		dial(dialer, "13910001234");
		ListView list = (ListView) dialer.findViewById(R.id.switchboard_call_contacts_ltv);

		// a stranger's number: new contact, add to contact, no star
		list.getOnItemLongClickListener().onItemLongClick(list, recordRow(dialer, 1), 1, 1);
		Dialog menu = dialer.mLongClickDialog;
		assertEquals("01012345678", ((TextView) menu.findViewById(R.id.text_record_name)).getText().toString());
		assertFalse(menu.findViewById(R.id.layout_record_collection).isShown());
		menu.findViewById(R.id.layout_record_new_contact).performClick();
		Intent insert = shadowOf(dialer).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("01012345678", insert.getStringExtra("phone"));
		assertFalse(menu.isShowing());

		// a contact: star it, then the menu offers to unstar
		list.getOnItemLongClickListener().onItemLongClick(list, recordRow(dialer, 0), 0, 0);
		menu = dialer.mLongClickDialog;
		assertEquals("张三", ((TextView) menu.findViewById(R.id.text_record_name)).getText().toString());
		assertFalse(menu.findViewById(R.id.layout_record_new_contact).isShown());
		assertEquals("收藏联系人", ((TextView) menu.findViewById(R.id.tv_record_collection)).getText().toString());
		menu.findViewById(R.id.layout_record_collection).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, recordRow(dialer, 0), 0, 0);
		menu = dialer.mLongClickDialog;
		assertEquals("取消收藏", ((TextView) menu.findViewById(R.id.tv_record_collection)).getText().toString());

		menu.findViewById(R.id.layout_record_delete).performClick();
		assertEquals("[01012345678]", recordRows(dialer).toString());
		assertEquals("[01012345678]", records("phone").toString());
	}

	@Test
	public void theSystemCallLogIsImportedOnRequestAndKeptUpToDate() {
		Robolectric.setupContentProvider(HostContacts.class, CallLog.AUTHORITY);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13600001111");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

		SystemSetActivity settings = AppTestSupport.open(new Intent(app, SystemSetActivity.class));
		settings.findViewById(R.id.cb_read_sys_callrecord).performClick();
		press(ShadowDialog.getLatestDialog(), "确定");
		AppTestSupport.awaitToast("读取完成");
		assertEquals("[13600001111 1 1]", records("phone || ' ' || callType || ' ' || type").toString());

		call.put(CallLog.Calls.NUMBER, "01012345678");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		NewCallActivity dialer = dialer();
		AppTestSupport.await(() -> recordRows(dialer).size() == 2);
		assertEquals("[01012345678, 13600001111]", recordRows(dialer).toString());
		assertEquals("[13600001111 1, 01012345678 3]", records("phone || ' ' || callType").toString());
	}

	// ---------------------------------------------------------------- wait screen

	@Test
	public void waitScreenShowsWhoIsCalledAndLeadsToHelpOrBack() {
		contacts("张三", "13910001234");
		NewCallActivity dialer = dialer();
		CallWaitActivity wait = AppTestSupport.open(dial(dialer, "13910001234"));
		assertEquals("13910001234 | 北京",
				((TextView) wait.findViewById(R.id.call_wait_phone_msg)).getText().toString());
		assertEquals("张三", ((TextView) wait.findViewById(R.id.call_wait_contant_name)).getText().toString());

		// the tip shown after 15 s opens the answer to "no callback came"
		wait.findViewById(R.id.call_fail_tip).performClick();
		QuestionActivity help = AppTestSupport.follow(wait);
		List<String> texts = AppTestSupport.visibleTexts(help);
		assertEquals("[返回, 常见问题, 提示拨号成功，怎么没有回拨电话？]", texts.subList(0, 3).toString());
		assertTrue(texts.get(3).startsWith("1.常规设置中的主叫号码不是您正在使用的号码"));
		assertFalse(wait.isFinishing());
		wait.findViewById(R.id.bt_cancel).performClick();
		assertTrue(wait.isFinishing());
	}

	// ---------------------------------------------------------------- call state

	@Test
	public void theCallbackRingShowsThePopupThatTimesTheCallUntilHangUp() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ListenService.class.getName(), started.getComponent().getClassName());
		ListenService listen = Robolectric.buildService(ListenService.class, started).create().get();
		NewCallActivity dialer = dialer();
		CallWaitActivity wait = AppTestSupport.open(dial(dialer, "13910001234"));
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		int before = windows().size();

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "4000000000");
		idle();
		assertTrue(wait.isFinishing());
		assertEquals(before + 1, windows().size());
		View popup = windows().get(before);
		WindowManager.LayoutParams size = (WindowManager.LayoutParams) popup.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, size.type);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, size.width);
		assertTrue(size.height > 0);
		assertEquals("13910001234 | 北京",
				((TextView) popup.findViewById(R.id.call_pop_phone_msg)).getText().toString());
		assertEquals("来电等待接听",
				((TextView) popup.findViewById(R.id.call_pop_phone_state)).getText().toString());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "4000000000");
		idle();
		assertEquals("通话中", ((TextView) popup.findViewById(R.id.call_pop_phone_state)).getText().toString());
		Intent timer = shadowOf(listen).getNextStartedService();
		assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
		Robolectric.buildService(TimerService.class, timer).create();
		idle();
		assertEquals("通话时长 00:00:00",
				((TextView) popup.findViewById(R.id.call_pop_phone_time)).getText().toString());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		idle();
		assertFalse(windows().contains(popup));
		assertEquals(TimerService.class.getName(),
				shadowOf(listen).getNextStoppedService().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- direct call

	@Test
	public void theRecordShortcutCallsDirectlyFromTheHomeScreen() {
		NewCallActivity dialer = dialer();
		dial(dialer, "13910001234");
		ListView list = (ListView) dialer.findViewById(R.id.switchboard_call_contacts_ltv);
		list.getOnItemLongClickListener().onItemLongClick(list, recordRow(dialer, 0), 0, 0);
		dialer.mLongClickDialog.findViewById(R.id.layout_record_shortcut).performClick();
		assertEquals("快捷方式创建成功", toast());
		// the name goes with the other shortcut names, not into the account's "userinfo"
		assertTrue(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("13910001234"));
		assertFalse(userinfo.contains("13910001234"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		// the launcher starts the shortcut's intent; the manifest sends it to DirectCallActivity
		String target = app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name;
		assertEquals(DirectCallActivity.class.getName(), target);
		Activity direct = AppTestSupport.open(new Intent(shortcut).setClassName(app, target));
		AppTestSupport.await(direct::isFinishing);
		assertEquals("拨号成功，请等待服务器接通", toast());
		assertEquals(2, p2pCount());
		assertEquals("[13910001234, 13910001234]", records("phone").toString());
		assertEquals("com.bradano.anycall.direct.SaveDataService", app.getPackageManager()
				.resolveService(new Intent("android.intent.action.mService"), 0).serviceInfo.name);
	}

	// ---------------------------------------------------------------- caller and call mode

	@Test
	public void theCallerSetOnTheSettingsScreenPlacesTheNextCall() {
		NewCallActivity dialer = dialer();
		dialer.findViewById(R.id.ib_call_set).performClick();
		SystemSetActivity settings = AppTestSupport.follow(dialer);
		// the call-settings view: auto-answer shows, the account's rows do not
		assertTrue(settings.findViewById(R.id.auto_myslipswitch).isShown());
		assertFalse(settings.findViewById(R.id.modifypassword).isShown());
		settings.findViewById(R.id.CallerSettings).performClick();
		SetHostActivity host = AppTestSupport.follow(settings);
		EditText field = (EditText) host.findViewById(R.id.set_host_phonenum);
		assertEquals(ACCOUNT, field.getText().toString());

		field.setText("");
		host.findViewById(R.id.set_host_submit).performClick();
		assertEquals("主叫不能为空", toast());
		field.setText("01012345678");
		host.findViewById(R.id.set_host_submit).performClick();
		press(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(host.isFinishing());
		assertEquals("01012345678", userinfo.getString(ACCOUNT, ""));
		assertEquals("otherMode", userinfo.getString("callMode", ""));

		// the next call is placed from the new caller, so calling it is refused, the account is not
		type(dialer, "01012345678");
		pressCall();
		assertEquals("主叫与被叫相同", toast());
		assertEquals(0, p2pCount());
		dialer.findViewById(R.id.switchboard_call_delete_btn).performLongClick();
		assertEquals(ACCOUNT, dial(dialer, ACCOUNT).getStringExtra("tel"));
	}

	@Test
	public void theCallModeIsChosenOnTheFirstCallAndChangedInTheSettings() {
		userinfo.edit().putString(ACCOUNT, "01012345678").commit(); // the caller for free mode
		NewCallActivity dialer = dialer();
		// signed in as a monthly-plan account (openAttr 1, which the stand-in never grants), no
		// call mode chosen yet
		userinfo.edit().putString("openAttr", "1").commit();
		type(dialer, "13910001234");
		pressCall();
		AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ll_free_mode) != null);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(server.requests().contains(DETAIL));
		assertEquals("去电显示系统号码\n0.1 元/分钟\n剩余余额：5.0元",
				((TextView) chooser.findViewById(R.id.tv_free_calling)).getText().toString());
		assertEquals("去电显示本机号\n按次计费\n剩余次数：0次",
				((TextView) chooser.findViewById(R.id.tv_monthly_calling)).getText().toString());
		chooser.findViewById(R.id.call_mode_checkBox).performClick();
		chooser.findViewById(R.id.ll_free_mode).performClick();
		AppTestSupport.awaitStarted(dialer);
		assertEquals("freeMode", userinfo.getString("callMode", ""));

		dialer.findViewById(R.id.ib_call_set).performClick();
		SystemSetActivity settings = AppTestSupport.follow(dialer);
		settings.findViewById(R.id.rl_call_mode).performClick();
		CallModeSetActivity mode = AppTestSupport.follow(settings);
		assertTrue(mode.findViewById(R.id.ib_free_mode).isShown());
		mode.findViewById(R.id.rl_monthly_mode).performClick();
		assertTrue(mode.findViewById(R.id.ib_monthly_mode).isShown());
		assertEquals("monthlyMode", userinfo.getString("callMode", ""));

		// monthly mode calls from the account, not the free-mode caller, without asking again
		int before = server.requests().size();
		type(dialer, ACCOUNT);
		pressCall();
		assertEquals("主叫与被叫相同", toast());
		dialer.findViewById(R.id.switchboard_call_delete_btn).performLongClick();
		assertEquals("01012345678", dial(dialer, "01012345678").getStringExtra("tel"));
		assertFalse(server.requests().subList(before, server.requests().size()).contains(DETAIL));
		assertEquals(2, p2pCount());
	}
}
