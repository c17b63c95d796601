/*
 * Decides at startup where the app goes, based on the "userinfo" preferences. onCreate starts an
 * update check on a background thread, resets two preference flags, and then calls goWhere.
 * goWhere opens Tab when both an account and a password are stored, and opens LoginActivity
 * otherwise. The launch screen finishes in either case. login and mHandler form a second path:
 * they decrypt the stored password, run LoginTask, and route on the result code it posts.
 */
package com.valvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valvilor.net.AnalysisService;
import com.valvilor.task.LoginTask;
import com.log.SLog;

/**
 * 应用启动界面：检查更新，并根据是否已保存账号密码决定进入Tab或登录界面
 */
public class LaunchActivity extends Activity {

	private static final String TAG = "LaunchActivity";
	private SharedPreferences shared;
	/**
	 * Receives LoginTask result codes in msg.what. Code 0 records haveLogin true and targets Tab;
	 * the other listed codes show a toast and target LoginActivity. The chosen screen is then
	 * started and the launch screen finished.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();

			switch (msg.what) {
			// 登录成功，前往Tab
			case 0:
				intent.setClass(LaunchActivity.this, Tab.class);
				shared.edit().putBoolean("haveLogin", true).commit();
				break;
			// 账号或密码错误
			case 101:
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				Tools.myToast(LaunchActivity.this, "账号或密码错误",
						R.drawable.toast_error);
				break;
			// 版本号过低
			case 124:
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				Tools.myToast(LaunchActivity.this, "版本号过低",
						R.drawable.toast_error);
				break;
			case 901:
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				Tools.myToast(LaunchActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			case 111:
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				Tools.myToast(LaunchActivity.this,
						getString(R.string.net_exception),
						R.drawable.toast_error);
				break;

			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		// The update check runs on its own thread, so goWhere below proceeds without waiting for
		// it.
		checkUpdate();
		boolean fromTab = getIntent().getBooleanExtra("fromTab", false);
		if (!fromTab) {
			// 清空保存的呼出号码
			shared.edit().putString("calledNumber", "").commit();
		}

		/* 重置标志，使每次登录后，重新读取系统通话记录 */
		shared.edit().putBoolean("isNeedReadSysRecord", true).commit();

		// 根据条件判断登录或进入tab
		goWhere();
	}

	/**
	 * 登录或进入tab
	 */
	private void goWhere() {
		// 账号和密码已保存则直接进入tab，否则进入登录界面
		if (isAutoLogin()) {
			SLog.v(TAG, "用户之前登录过，账号和密码已记住，直接前往Tab");
			Intent intent = new Intent(this, Tab.class);
			// haveLogin is false on this path because Tab is entered with remembered credentials
			// and no server login has taken place.
			shared.edit().putBoolean("haveLogin", false).commit();
			startActivity(intent);
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * 是否自动登录
	 * 
	 * @return
	 */
	private boolean isAutoLogin() {
		String account = shared.getString("account", "");
		String pwd = shared.getString("password", "");

		// True only when both values are non-empty. For example, an account whose password was
		// cleared by a 101 reply in LoginActivity gives false and leads to the login screen.
		return !(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd));
	}

	private void checkUpdate() {
		new Thread() {
			public void run() {
				SLog.v(TAG, "启动新线程执行检查更新任务");
				AnalysisService.getupdateurl_analysisString(LaunchActivity.this);
			}
		}.start();
	}

	/**
	 * 自动登录请求
	 */
	private void login() {
		String pwd = shared.getString("password", "");
		TEA tea = new TEA();
		// The password is stored as a hex string of TEA-encrypted bytes, the form LoginActivity
		// writes. It is turned back into bytes and decrypted before being sent.
		pwd = tea.decryptByTea(Tools.hexStringToBytes(pwd));
		SLog.v(TAG, "启动自动登录任务");
		new LoginTask(this, shared.getString("account", ""), pwd, mHandler)
				.execute();
	}
}
