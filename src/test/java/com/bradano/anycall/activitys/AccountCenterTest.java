package com.bradano.anycall.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.text;
import static com.bradano.anycall.AppTestSupport.toast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.AppTestSupport;
import com.bradano.anycall.HostContacts;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.timecall.TimedCallActivity;
import com.valvilor.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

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
 * The account center (the fourth tab, MoreActivity) and the settings, about, help and customer
 * service screens it leads to, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {
	private static final String DETAIL = "/anycall_app/MT/detail.do";
	private static final String SOURCE_FILE = "/anycall_app/MT/downSourceFile.do";

	private CallServer server;
	private Context app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.storeLogin("13800138000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void balanceIsShownStoredAndRefreshedByPullingDown() {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		server.bindCallBackPhone("02000000001");
		MoreActivity more = openMore();
		AppTestSupport.await(() -> server.requests().contains(SOURCE_FILE)
				&& app.getFileStreamPath("bradano.res").length() > 0);

		assertEquals("余额：5.0元", text(more, R.id.userbalance));
		assertEquals("可通话：65.0分钟", text(more, R.id.call_duration)); // 5 元 = 50 分钟，赠送 15 分钟
		assertEquals("剩余次数：0次", text(more, R.id.tv_call_count));
		assertEquals("开通 >", text(more, R.id.tv_center_monthly_explain));
		assertEquals("0", prefs("userinfo").getString("openAttr", null));
		assertEquals("1", prefs("share_data").getString("downSFS", null));
		// the service's callback number is kept as the contact "全能通"
		Cursor c = contacts.db().rawQuery("select display_name, data1 from raw_contacts r join data d"
				+ " on d.raw_contact_id = r._id where mimetype = 'vnd.android.cursor.item/phone_v2'", null);
		assertTrue(c.moveToFirst());
		assertEquals("全能通", c.getString(0));
		assertEquals("02000000001", c.getString(1));
		c.close();

		// pull the list down past the refresh header and let go
		View list = more.findViewById(R.id.refresh_root);
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_MOVE, 1100);
		touch(list, MotionEvent.ACTION_UP, 1100);
		assertEquals("正在刷新...", text(more, R.id.refresh_hint));
		AppTestSupport.await(() -> "下拉刷新".equals(text(more, R.id.refresh_hint)));
		assertEquals(2, Collections.frequency(server.requests(), DETAIL));
		// downSFS is unchanged and the file is there: the numbers are not fetched again
		assertEquals(1, Collections.frequency(server.requests(), SOURCE_FILE));
	}

	@Test
	public void aPasswordChangedElsewhereLeadsBackToLogin() {
		server.changePasswordElsewhere();
		MoreActivity more = openMore();
		AppTestSupport.confirmAlert("密码错误，请重新登录！");
		Intent login = AppTestSupport.awaitStarted(more);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13800138000", login.getStringExtra("phoneNum"));
		assertEquals("", prefs("userinfo").getString("password", null));
		assertTrue(more.isFinishing());
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		MoreActivity more = openMore();
		assertOpens(more, more.findViewById(R.id.rl_message_info), MessageCenterActivity.class);
		assertOpens(more, more.findViewById(R.id.feedback), HelpandfeedbackActivity.class);
		assertOpens(more, more.findViewById(R.id.user_seting), SystemSetActivity.class);
		Intent calls = assertOpens(more, more.findViewById(R.id.detailed_call_list), QandAActivity.class);
		assertTrue(calls.getStringExtra("url").contains("callhis.php&name=13800138000"));
		assertOpens(more, more.findViewById(R.id.btn_to_charge), ChargeSelectActivity.class);
		assertOpens(more, more.findViewById(R.id.ll_monthly_mode), MonthlyDetailActivity.class);
		assertOpens(more, more.findViewById(R.id.ll_free_mode), FreeModeActivity.class);
		assertOpens(more, row(more, "赚话费"), EarnDownloadActivity.class);
		assertOpens(more, row(more, "赠送记录"), GiftDetailActivity.class);
	}

	@Test
	public void settingsStoreTheSwitchesAndImportAndRemoveTheCallLog() {
		HostContacts log = Robolectric.setupContentProvider(HostContacts.class, CallLog.AUTHORITY);
		log.addCall(11, "13900000001", "张三", 2, 1000);
		log.addCall(12, "13900000002", "李四", 1, 2000);
		SystemSetActivity set = openSettings();

		set.findViewById(R.id.auto_myslipswitch).performClick();
		assertTrue(prefs("userinfo").getBoolean("autoanswer", false));
		assertEquals("开", toast());
		set.findViewById(R.id.roam).performClick();
		assertTrue(prefs("userinfo").getBoolean("roam", false));
		set.findViewById(R.id.cb_call_popup).performClick();
		assertEquals(false, prefs("share_data").getBoolean("isCallPop", true));
		set.findViewById(R.id.cb_show_contact_notel).performClick();
		assertEquals(false, prefs("share_data").getBoolean("showContactNotel", true));

		// 读取系统通话记录：确认后导入为 type 1 的通话记录
		set.findViewById(R.id.cb_read_sys_callrecord).performClick();
		assertEquals("读取系统通话记录？", confirm());
		AppTestSupport.await(() -> prefs("share_data").getBoolean("isReadSysRecode", false));
		assertEquals("读取完成", toast());
		assertEquals(12, prefs("share_data").getInt("maxRecordId", 0));
		assertEquals(2, imported().size());
		// 去除系统通话记录
		set.findViewById(R.id.cb_read_sys_callrecord).performClick();
		assertEquals("去除系统通话记录？", confirm());
		assertEquals("已去除", toast());
		assertEquals(0, imported().size());
		assertEquals(false, prefs("share_data").getBoolean("isReadSysRecode", true));

		// 呼叫方式设置 shows only with a monthly plan (openAttr "1"); the account has none
		assertEquals(View.GONE, set.findViewById(R.id.rl_call_mode).getVisibility());
		assertOpens(set, set.findViewById(R.id.modifypassword), PasswordActivity.class);
		assertOpens(set, set.findViewById(R.id.CallerSettings), SetHostActivity.class);
		assertOpens(set, set.findViewById(R.id.rl_timed_call), TimedCallActivity.class);
		assertOpens(set, set.findViewById(R.id.rl_set_abuot), AboutActivity.class);
		Intent login = assertOpens(set, set.findViewById(R.id.logout_btn), LoginActivity.class);
		assertEquals("13800138000", login.getStringExtra("phoneNum"));
		assertEquals("", prefs("userinfo").getString("password", null));
		assertTrue(set.isFinishing());
	}

	@Test
	public void importingAnEmptyCallLogOffersThePermissionSettings() {
		Robolectric.setupContentProvider(HostContacts.class, CallLog.AUTHORITY);
		SystemSetActivity set = openSettings();
		CheckBox box = (CheckBox) set.findViewById(R.id.cb_read_sys_callrecord);
		box.performClick();
		confirm();
		AppTestSupport.await(() -> "未成功获取通话记录，可能未设置权限，是否去设置？".equals(dialogText()));
		assertEquals(false, box.isChecked());
		assertEquals(false, prefs("share_data").getBoolean("isReadSysRecode", false));
		assertEquals(0, imported().size());
		confirm();
		assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());
	}

	@Test
	public void updateCheckSaysTheVersionIsCurrent() {
		SystemSetActivity set = openSettings();
		set.findViewById(R.id.rl_set_updata).performClick();
		AppTestSupport.await(() -> "您的软件目前已经是最新版本，无需更新".equals(dialogText()));
		assertTrue(server.requests().contains("/anycall_app/MT/checkVersion.do"));
	}

	@Test
	public void aboutHelpAndBindPagesShowThePageTheirUrlNames() throws IOException {
		SystemSetActivity set = openSettings();
		set.findViewById(R.id.rl_set_abuot).performClick();
		AboutActivity about = AppTestSupport.follow(set);
		assertEquals("全能通 Version " + AnycallApplication.getVersionName(), text(about, R.id.about_top_version_tv));
		about.findViewById(R.id.about_service_ll).performClick();
		assertPage(AppTestSupport.follow(about), "服务条款", "file:///android_asset/raw/sevice_rule.html");
		assertTrue(app.getAssets().open("raw/sevice_rule.html").read() > 0);
		about.findViewById(R.id.about_privacy_ll).performClick();
		assertPage(AppTestSupport.follow(about), "隐私政策", "file:///android_asset/raw/privacy.html");
		assertTrue(app.getAssets().open("raw/privacy.html").read() > 0);

		MoreActivity more = openMore();
		more.findViewById(R.id.feedback).performClick();
		HelpandfeedbackActivity help = AppTestSupport.follow(more);
		help.findViewById(R.id.q_and_a).performClick();
		assertPage(AppTestSupport.follow(help), "如何使用", "https://www.help-portal.example/m/guidePage.php");
		more.findViewById(R.id.ll_free_mode).performClick();
		FreeModeActivity free = AppTestSupport.follow(more);
		free.findViewById(R.id.bt_user_binding_number).performClick();
		assertPage(AppTestSupport.follow(free), "绑定号码", "https://www.provider.example/transfer.php?url="
				+ "https://www.provider.example/m/callbackCenter.php&name=13800138000&password=hashed");
	}

	@Test
	public void feedbackCustomerServiceCallAndAnswers() {
		MoreActivity more = openMore();
		more.findViewById(R.id.feedback).performClick();
		HelpandfeedbackActivity help = AppTestSupport.follow(more);
		help.findViewById(R.id.feedback).performClick();
		assertEquals("本版本不提供意见反馈服务", toast());

		CustomerServiceActivity service = AppTestSupport.open(new Intent(app, CustomerServiceActivity.class));
		service.findViewById(R.id.customer_call).performClick();
		AppTestSupport.awaitToast("拨号成功，请等待服务器接通");
		assertTrue(server.requests().contains("/anycall_app/MT/p2p.an"));
		List<CallRecord> records = ((AnycallApplication) app).getFinalDb().findAllByWhere(CallRecord.class, "type=0");
		assertEquals(1, records.size());
		assertEquals("02355501234", records.get(0).getPhone());

		service.findViewById(R.id.btn_q_2).performClick();
		QuestionActivity answers = AppTestSupport.follow(service);
		ListView list = (ListView) answers.findViewById(R.id.question_list);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.question_content).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.question_content).getVisibility());
		list.getChildAt(0).findViewById(R.id.rel_question_title).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.question_content).getVisibility());
	}

	@Test
	public void updateCheckDownloadsTheNewVersionAndStartsTheInstaller() {
		server.publishNewVersion();
		SystemSetActivity set = openSettings();
		set.findViewById(R.id.rl_set_updata).performClick();
		AppTestSupport.await(() -> "新版本已发布，现在升级体验更多功能".equals(dialogText()));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("有新版本啦!", ((TextView) offer.findViewById(R.id.showtitle)).getText().toString());
		// 立即体验 (the second button) starts DownLoadTask
		assertEquals("立即体验", ((TextView) offer.findViewById(R.id.dialog_button_cancel)).getText().toString());
		confirm();
		AppTestSupport.awaitToast("下载成功");

		File apk = new File(Environment.getExternalStorageDirectory(), "365Update/365call.apk");
		assertTrue(apk.length() > 0);
		assertTrue(server.requests().contains("/download/anycall.apk"));
		Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertEquals("下载完成", progress.tickerText.toString());
		Intent install = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	// ---------------------------------------------------------------- helpers

	private SystemSetActivity openSettings() {
		MoreActivity more = openMore();
		more.findViewById(R.id.user_seting).performClick();
		return AppTestSupport.follow(more);
	}

	private Intent assertOpens(Activity from, View view, Class<?> screen) {
		view.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static View row(Activity activity, String label) {
		return (View) AppTestSupport.byText(activity.getWindow().getDecorView(), label).getParent();
	}

	private static void assertPage(QandAActivity page, String title, String url) {
		assertEquals(title, text(page, R.id.q_and_a_title));
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_ll)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	private List<CallRecord> imported() {
		return ((AnycallApplication) app).getFinalDb().findAllByWhere(CallRecord.class, "type=1");
	}

	/** Presses 确定 in the latest MyDialog (its second button) and returns the dialog's text. */
	private static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = dialogText();
		AppTestSupport.click(dialog.findViewById(R.id.dialog_button_cancel));
		return text;
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView state = dialog == null ? null : (TextView) dialog.findViewById(R.id.showstate);
		return state == null ? null : state.getText().toString();
	}

	private MoreActivity openMore() {
		return AppTestSupport.open(MoreActivity.class);
	}

	private android.content.SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
