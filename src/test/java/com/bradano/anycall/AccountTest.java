package com.bradano.anycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bradano.anycall.AppTestSupport.click;
import static com.bradano.anycall.AppTestSupport.text;
import static com.bradano.anycall.AppTestSupport.toast;
import static com.bradano.anycall.AppTestSupport.type;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bradano.anycall.activitys.FindBackPwdActivity;
import com.bradano.anycall.activitys.InputNumActivity;
import com.bradano.anycall.activitys.LaunchActivity;
import com.bradano.anycall.activitys.LoginActivity;
import com.bradano.anycall.activitys.MoreActivity;
import com.bradano.anycall.activitys.PasswordActivity;
import com.bradano.anycall.activitys.RegisterActivity;
import com.bradano.anycall.activitys.SystemSetActivity;
import com.bradano.anycall.db.DatabaseHelper;
import com.bradano.anycall.listener.ListenService;
import com.valvilor.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import stubserver.CallServer;

/**
 * Start and account: launch, number entry, login, register, find password, change
 * password, log out and the login-expired dialog, through the screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String NUM = "13800138000";
	private CallServer server;
	private SharedPreferences user;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		user = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity launch() {
		Activity launch = AppTestSupport.launch();
		assertEquals(LaunchActivity.class, launch.getClass());
		return launch;
	}

	private static <T extends Activity> T open(Class<T> cls, String phoneNum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		return AppTestSupport.open(phoneNum == null ? intent : intent.putExtra("phoneNum", phoneNum));
	}

	private static String md5md5(String pwd) throws Exception {
		for (int i = 0; i < 2; i++) {
			byte[] d = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
			pwd = String.format("%032x", new BigInteger(1, d));
		}
		return pwd;
	}

	private static Intent started(Activity from, Class<?> cls) {
		Intent next = AppTestSupport.awaitStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void startWithStoredLoginLogsInReportsInstalledAppAndOpensTabs() throws Exception {
		user.edit().putString("account", NUM).putString("password", md5md5("abc123")).commit();
		// A recommended app downloaded earlier whose process now runs: the app's own process here.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "anycall_db", 2).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("appId", 101);
		row.put("appName", "示例应用一");
		row.put("executableName", RuntimeEnvironment.getApplication().getPackageName());
		row.put("downloadedFlag", "1");
		row.put("installedFlag", "0");
		db.insert("appRecordList", null, row);
		db.close();

		// AnycallApplication.onCreate: the manifest's integer channel, the call listener service.
		assertEquals("1", AnycallApplication.downSource);
		assertEquals(ListenService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Activity launch = launch();
		started(launch, Tab.class);
		assertTrue(launch.isFinishing());
		assertTrue(server.requests().containsAll(Arrays.asList("/anycall_app/MT/installApp.do",
				"/anycall_app//Message/unreadMessageCounts.do", "/anycall_app/MT/login.do")));
		AppTestSupport.await(() -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("Messageinfo", Context.MODE_PRIVATE).getInt("systemCounts", -1) == 2);
		assertEquals("10001", user.getString("userId", ""));
		assertEquals("1", user.getString("isOpenApp", ""));
		assertEquals("0", user.getString("openAttr", ""));
		assertTrue(user.getBoolean("haveLogin", false));
		db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "anycall_db", 2).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT installedFlag FROM appRecordList WHERE appId=?", new String[] { "101" });
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void storedLoginOpensTabsThoughTheMessageCheckFailsAndATagIsInvalid() throws Exception {
		user.edit().putString("account", NUM).putString("password", md5md5("abc123")).commit();
		// the login is accepted with one tag that JPush can't take; every other request fails
		HttpServer service = AppTestSupport.serve(path -> path.equals("/anycall_app/MT/login.do")
				? "{\"state\":1,\"msg\":\"\",\"data\":[{\"userID\":\"10001\",\"isOpenApp\":1,"
						+ "\"openAttr\":\"0\",\"jpushTags\":\"vip,new user\"}]}"
				: "{\"state\":-1,\"msg\":\"\",\"data\":[]}");
		try {
			Activity launch = launch();
			started(launch, Tab.class);
			assertTrue(user.getBoolean("haveLogin", false));
		} finally {
			service.stop(0);
		}
	}

	@Test
	public void numberEntryChecksElevenDigitsAndSendsANewNumberToRegister() {
		Activity launch = launch();
		InputNumActivity input = AppTestSupport.open(started(launch, InputNumActivity.class));
		type(input, R.id.input_phone, "1380013800");
		click(input, R.id.next);
		assertEquals(input.getString(R.string.tip_for_register_tel_length_error), toast());
		assertFalse(server.requests().contains("/anycall_app/MT/isUser.do"));

		type(input, R.id.input_phone, NUM);
		click(input, R.id.next);
		Intent next = started(input, RegisterActivity.class);
		assertEquals(NUM, next.getStringExtra("phoneNum"));
		assertTrue(server.requests().contains("/anycall_app/MT/isUser.do"));
	}

	@Test
	public void registerGetsACodeRegistersLogsInAndTheNumberIsThenKnown() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, NUM);
		click(reg, R.id.newregister_code_bt);
		TextView code = reg.findViewById(R.id.newregister_code_bt);
		AppTestSupport.await(() -> code.getText().toString().matches("(39|40)秒"));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.register_ms).getVisibility());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertFalse(code.isClickable());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("重新获取", code.getText().toString());

		type(reg, R.id.newregister_code_et, "1234");
		type(reg, R.id.newregister_pwd_et, "abc12");
		click(reg, R.id.newregister_ok_bt);
		assertEquals(reg.getString(R.string.tip_for_pwd_length_error), toast());
		assertFalse(server.requests().contains("/anycall_app/MT/authReg.do"));

		type(reg, R.id.newregister_pwd_et, "abc123");
		click(reg, R.id.newregister_ok_bt);
		started(reg, Tab.class);
		assertTrue(server.requests().containsAll(Arrays.asList("/anycall_app/MT/regCode.do",
				"/anycall_app/MT/authReg.do", "/anycall_app/MT/login.do")));
		assertEquals(NUM, user.getString("account", ""));
		assertEquals(md5md5("abc123"), user.getString("password", ""));
		assertEquals("10001", user.getString("userId", ""));
		assertTrue(user.getBoolean("haveLogin", false));

		InputNumActivity input = open(InputNumActivity.class, null);
		assertEquals(NUM, text(input, R.id.input_phone));
		click(input, R.id.next);
		assertEquals(NUM, started(input, LoginActivity.class).getStringExtra("phoneNum"));
	}

	@Test
	public void loginHashesThePasswordTwiceStoresTheReplyAndOpensTabs() throws Exception {
		LoginActivity login = open(LoginActivity.class, NUM);
		click(login, R.id.login);
		assertEquals("手机号或密码不能为空", toast());
		assertFalse(server.requests().contains("/anycall_app/MT/login.do"));

		type(login, R.id.input_pwd, "abc123");
		click(login, R.id.login);
		started(login, Tab.class);
		assertEquals(NUM, user.getString("account", ""));
		assertEquals(md5md5("abc123"), user.getString("password", ""));
		assertEquals("10001", user.getString("userId", ""));
		assertEquals("1", user.getString("isOpenApp", ""));
		assertEquals("0", user.getString("openAttr", ""));
		assertTrue(user.getBoolean("haveLogin", false));

		// on a phone without Wi-Fi, over mobile data only, logging in works the same
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		LoginActivity again = open(LoginActivity.class, NUM);
		type(again, R.id.input_pwd, "abc123");
		click(again, R.id.login);
		started(again, Tab.class);
		assertEquals(2, Collections.frequency(server.requests(), "/anycall_app/MT/login.do"));
	}

	@Test
	public void forgottenPasswordIsResetByCodeThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, NUM);
		click(login, R.id.findpwd);
		FindBackPwdActivity find = AppTestSupport.open(started(login, FindBackPwdActivity.class));
		assertEquals(NUM, text(find, R.id.findbackpwd_tel_et));
		click(find, R.id.findbackpwd_code_bt);
		AppTestSupport.await(() -> text(find, R.id.findbackpwd_code_bt).matches("(39|40)秒"));

		type(find, R.id.findbackpwd_pwd_et, "xyz789");
		click(find, R.id.findbackpwd_ok_bt);
		assertEquals(find.getString(R.string.tip_for_input_code), toast());
		assertFalse(server.requests().contains("/anycall_app/MT/pwd.do"));

		type(find, R.id.findbackpwd_code_et, "1234");
		click(find, R.id.findbackpwd_ok_bt);
		started(find, Tab.class);
		assertEquals(Arrays.asList("/anycall_app/MT/pwdCode.do", "/anycall_app/MT/pwd.do",
				"/anycall_app/MT/login.do"), server.requests());
		assertEquals(NUM, user.getString("account", ""));
		assertEquals(md5md5("xyz789"), user.getString("password", ""));
		assertTrue(user.getBoolean("haveLogin", false));
	}

	/** The account is kept, its password and login flag are gone. */
	private void assertLoggedOut() {
		assertEquals(NUM, user.getString("account", ""));
		assertEquals("", user.getString("password", null));
		assertFalse(user.getBoolean("haveLogin", true));
	}

	/** Settings, opened from the user centre tab of a logged-in user past the first-run guide. */
	private SystemSetActivity settings() throws Exception {
		user.edit().putString("account", NUM).putString("password", md5md5("abc123")).putBoolean("haveLogin", true)
				.putString("isFirst", "0").commit();
		MoreActivity more = AppTestSupport.open(MoreActivity.class);
		click(more, R.id.user_seting);
		return AppTestSupport.open(started(more, SystemSetActivity.class));
	}

	@Test
	public void changePasswordFromSettingsSendsItAndReturnsToLogin() throws Exception {
		SystemSetActivity set = settings();
		click(set, R.id.modifypassword);
		PasswordActivity pwd = AppTestSupport.open(started(set, PasswordActivity.class));
		type(pwd, R.id.editoldkey, "abc123");
		type(pwd, R.id.editnewkey, "xyz78");
		click(pwd, R.id.OK);
		assertEquals("新密码不能低于6位", toast());

		type(pwd, R.id.editnewkey, "xyz789");
		click(pwd, R.id.OK);
		AppTestSupport.confirmAlert("修改成功，请重新登录！");
		assertTrue(server.requests().contains("/anycall_app/MT/xgmm.do"));
		assertEquals(NUM, started(pwd, LoginActivity.class).getStringExtra("phoneNum"));
		assertLoggedOut();
	}

	@Test
	public void logOutFromSettingsKeepsTheAccountAndOpensLogin() throws Exception {
		SystemSetActivity set = settings();
		click(set, R.id.logout_btn);
		assertEquals(NUM, started(set, LoginActivity.class).getStringExtra("phoneNum"));
		assertTrue(set.isFinishing());
		assertLoggedOut();
	}

	private static Tab openTel(String uri) {
		Context context = RuntimeEnvironment.getApplication();
		Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager().resolveActivity(tel, 0).activityInfo;
		assertEquals(Tab.class.getName(), info.name);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		return AppTestSupport.open(tel.setClassName(context, info.name));
	}

	@Test
	public void storedPasswordRejectedAtLaunchOrInTabsLeadsBackToLogin() throws Exception {
		user.edit().putString("account", NUM).putString("password", md5md5("abc123")).commit();
		server.changePasswordElsewhere();
		started(launch(), InputNumActivity.class);

		server.changePasswordElsewhere();
		Tab tab = openTel("tel:10086");
		AppTestSupport.confirmAlert("密码错误，请重新登录！");
		assertEquals(NUM, started(tab, LoginActivity.class).getStringExtra("phoneNum"));
		assertTrue(tab.isFinishing());
		assertLoggedOut();
	}

	@Test
	public void telLinkWithoutLoginGoesThroughLaunchToNumberEntryKeepingTheNumber() {
		Tab tab = openTel("tel:010-8888");
		Intent launch = started(tab, LaunchActivity.class);
		assertTrue(launch.getBooleanExtra("fromTab", false));
		assertTrue(tab.isFinishing());
		started(AppTestSupport.open(launch), InputNumActivity.class);
		assertEquals("0108888", user.getString("calledNumber", ""));
	}
}
