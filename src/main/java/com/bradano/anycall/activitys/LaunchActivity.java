/*
 * Shows a splash screen with two rotating images and the app version, then sends the user on. On
 * creation it matches running process names against a local SQLite table of downloaded apps, marks
 * each match as installed and reports it over the network. It then resets some stored flags,
 * starts a background check for message counts, and either logs in with the stored account and
 * password or opens the number input screen. Network tasks answer through Handlers, with a status
 * code in msg.what and a ResponseParser in msg.obj. A successful login stores the user's fields,
 * registers a push alias and tags through mJPushHandler, and opens Tab.
 */
package com.bradano.anycall.activitys;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.Tab;
import com.bradano.anycall.db.DatabaseHelper;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.IsMessageTask;
import com.bradano.anycall.task.LoginTask;
import com.bradano.anycall.task.SendInstalledAPPTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 *
 */
public class LaunchActivity extends BaseActivity {
	/**
	 * shared ("userinfo") holds account, password, userId and login state; mespreferences
	 * ("Messageinfo") holds message ids and counts and is written through edit.
	 */
	private SharedPreferences shared, mespreferences;
	private SharedPreferences.Editor edit;
	private MesHandler mesHandler = new MesHandler();
	private ImageView iv_launch_left, iv_launch_right;
	private TextView tv_launch_version;
	private List<String> appProcessNameList;
	private AsyncTask<Void, Integer, Integer> mMessagetask;
	public String versionName;
	/**
	 * Receives the result of every SendInstalledAPPTask: -1 and -2 toast the server message, -3 a
	 * no-connection notice, 1 a long toast, and 100 passes the data array to the version handler
	 * with false; other codes are ignored.
	 */
	public Handler sendInstalledAPPhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			// 安装上报失败时不跳转：去向由goWhere()决定
			switch (msg.what) {
			case -1:
			case -2:
				// The try keeps a null response or a failing getMsg from crashing the handler.
				try {
					UiTools.myToast(LaunchActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case -3:
				UiTools.myToast(LaunchActivity.this, R.string.no_connect, 0);
				break;
			case 1:
				Toast.makeText(LaunchActivity.this, res.getMsg(), Toast.LENGTH_LONG).show();
				break;
			case 100: {
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, LaunchActivity.this, false);
				break;
			}
			case -150:
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		iv_launch_left = (ImageView) findViewById(R.id.iv_launch_left);
		iv_launch_right = (ImageView) findViewById(R.id.iv_launch_right);
		tv_launch_version = (TextView) findViewById(R.id.tv_launch_version);
		versionName = AnycallApplication.getVersionName();
		tv_launch_version.setText("当前版本：" + versionName);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.launch_left_rotate);
		Animation operatingAnimRight = AnimationUtils.loadAnimation(this, R.anim.launch_right_rotate);
		// One linear interpolator is shared so both images turn at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		operatingAnimRight.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_launch_left.startAnimation(operatingAnim);
			iv_launch_right.startAnimation(operatingAnimRight);
		}
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		mespreferences = getSharedPreferences("Messageinfo", MODE_PRIVATE);
		edit = mespreferences.edit();
		// Any exception in the startup steps below falls back to the input screen, so the app
		// never stays on the splash.
		try {
			appProcessNameList = getRuningProcessesName();
			// Runs before navigation; a null process list makes checkInstalledAPP return at once.
			checkInstalledAPP(appProcessNameList);

			boolean fromTab = getIntent().getBooleanExtra("fromTab", false);
			// calledNumber is cleared unless Tab started this screen with fromTab set to true, so
			// a number kept by Tab survives.
			if (!fromTab) {
				shared.edit().putString("calledNumber", "").commit();
			}
			shared.edit().putBoolean("isNeedReadSysRecord", false).commit();

			// 更新消息
			updateMessage();
			// Navigation starts right after the message task is launched and does not wait for it,
			// so the counts may be stored after this screen has gone.
			goWhere();
		} catch (Exception e) {
			e.printStackTrace();
			toInput();
		}
	}

	/**
	 * Only code 1 with a non-null response does anything: it stores systemCounts and marketCounts
	 * from each array element. Every element writes the same keys, so the last one wins; for
	 * example [{"systemCounts":2,"marketCounts":1}] stores 2 and 1.
	 */
	public class MesHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				ResponseParser res = (ResponseParser) msg.obj;
				// 消息检查失败时不跳转：去向由goWhere()决定（自动登录或输入号码）
				switch (msg.what) {
				case -1:
				case -2:
					break;
				case -3:
					break;
				case 1:
					if (res != null) {
						try {
							JSONArray user = res.getDataJsonArray();
							int length = user.length();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObj = user.getJSONObject(i);
								int systemCounts = jsonObj.getInt("systemCounts");
								int marketCounts = jsonObj.getInt("marketCounts");
								edit.putInt("systemCounts", systemCounts);
								edit.putInt("marketCounts", marketCounts);
								System.out.println("是否有新活动和优惠(0无1有)=" + marketCounts);
								edit.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case -150:
					break;
				case -10:
					break;
				}
			}
		}
	}

	// 更新消息
	public void updateMessage() {
		// 请求参数的数组，这个参数的数组会在执行异步类时传入
		String[] params = new String[] { mespreferences.getString("sysMessageId", ""),
				mespreferences.getString("marketMessageId", ""), shared.getString("account", ""),
				shared.getString("password", ""), };
		// IsMessageTask类从网络获取是否有新消息，完成是通过handler执行回调.
		mMessagetask = new IsMessageTask(this, mesHandler, params);// 初始化 子线程（异步类)的一个对象
		// The task gets the last seen system and market message ids, then account and password,
		// each empty when not stored; its result arrives on mesHandler.
		mMessagetask.execute();// 执行任务
	}

	// 检查已下载的应用是否已安装，已安装的标记后上报
	public void checkInstalledAPP(List<String> runningAppProcesses) {
		if (runningAppProcesses == null) {
			return;
		}
		// One writable connection to "anycall_db" (version 2) serves every query and update below
		// and is closed at the end.
		DatabaseHelper dbHelper = new DatabaseHelper(LaunchActivity.this, "anycall_db", 2);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (String AppProcess : runningAppProcesses) {
			// Selects rows for this process name that were downloaded (flag "1") but not yet
			// marked installed ("0"). Setting installedFlag to "1" below keeps the same app from
			// being reported on a later launch.
			Cursor cursor = db.query(
					"appRecordList",
					new String[] { "appId", "executableName", "downloadedFlag", "giftMoney", "appName" },
					"executableName=? and downloadedflag=? and installedFlag=?", new String[] { AppProcess, "1", "0" },
					null, null, null);
			while (cursor.moveToNext()) {
				String appId = cursor.getInt(cursor.getColumnIndex("appId")) + "";
				String appName = cursor.getString(cursor.getColumnIndex("appName"));
				int giftMoney = cursor.getInt(cursor.getColumnIndex("giftMoney"));
				ContentValues values = new ContentValues();
				values.put("installedFlag", "1");
				// The row is marked before its report is sent, so a failed report is not retried
				// on a later launch.
				db.update("appRecordList", values, "appId=?",
						new String[] { cursor.getInt(cursor.getColumnIndex("appId")) + "" });
				// One report task per matched row, each with the stored credentials; the ids are
				// sent as strings, e.g. appId 7 becomes "7".
				new SendInstalledAPPTask(LaunchActivity.this, shared.getString("account", ""), shared.getString(
						"password", ""), appId, sendInstalledAPPhandler).execute();
			}
			// Each cursor is closed before the next process name is queried.
			cursor.close();
		}

		db.close();
	}

	// 获取当前设备上正在运行的应用进程
	public List<String> getRuningProcessesName() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		ArrayList<String> listStr = new ArrayList<String>();
		// Returns null, not an empty list, when the system gives no processes.
		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				SLog.out("query--->" + list.get(j).processName);

				listStr.add(list.get(j).processName);
			}
			return listStr;
		}

		return null;
	}

	// 执行跳转
	private void goWhere() {

		if (isAutoLogin()) {
			SLog.v(TAG, "用户之前登录过，账号和密码已记住，直接前往Tab");
			login();
		} else {
			toInput();
		}

	}

	/**
	 * 自动登录的条件：1,已有账号；2，之前记过密码
	 */
	private boolean isAutoLogin() {
		String account = shared.getString("account", "");
		String pwd = shared.getString("password", "");

		// Both values must be non-empty; an account with an empty password goes to the input
		// screen.
		return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd);
	}

	/**
	 * Starts a LoginTask with the stored credentials and true; its result arrives on mHandler.
	 */
	private void login() {
		String pwd = shared.getString("password", "");
		SLog.v(TAG, "启动自动登录任务");
		// 开始登陆
		new LoginTask(this, shared.getString("account", ""), pwd, mHandler, true).execute();
	}

	/**
	 * Codes -1, -2, -3, -10 and -150 go to the input screen, 1 stores the login and opens Tab, 100
	 * shows the version handler without navigating, and others are ignored. The fields keep the
	 * values of the last successful login.
	 */
	private Handler mHandler = new Handler() {
		private int isOpenApp;
		private String userId, apkURL, apkMsg, jpushTags, openAttr;

		@Override
		public void handleMessage(Message msg) {
			ResponseParser res = null;
			// If obj is not a ResponseParser the screen goes to input, yet the switch below still
			// runs on msg.what.
			try {
				res = (ResponseParser) msg.obj;
			} catch (Exception e) {
				toInput();
				e.printStackTrace();
			}
			switch (msg.what) {
			case -1:
			case -2:
				try {
					UiTools.myToast(LaunchActivity.this, res.getMsg(), 0);
					toInput();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -3:
				UiTools.myToast(LaunchActivity.this, R.string.no_connect, 0);
				toInput();
				break;
			case 1: { // 表示登录成功
				try {
					// The first array element carries userID, isOpenApp, jpushTags and openAttr; a
					// missing key throws JSONException, skips the later fields, and still marks
					// the user logged in and opens Tab.
					JSONObject jsonObj = res.getDataJsonArray().getJSONObject(0);
					userId = jsonObj.getString("userID");
					isOpenApp = jsonObj.getInt("isOpenApp");
					jpushTags = jsonObj.getString("jpushTags");

					openAttr = jsonObj.getString("openAttr");
					shared.edit().putString("openAttr", openAttr).commit();
					shared.edit().putString("userId", userId).commit();
					setAlias(userId);
					// Stored as a string, e.g. 1 becomes "1".
					shared.edit().putString("isOpenApp", isOpenApp + "").commit();
					if (!jpushTags.equals("")) {
						// Invalid items are skipped, and the LinkedHashSet drops duplicates in
						// first-seen order: "a,b,a" gives {a, b} when both are valid.
						String[] sArray = jpushTags.split(",");
						Set<String> tagSet = new LinkedHashSet<String>();
						for (String sTagItme : sArray) {
							if (!Utils.isValidTagAndAlias(sTagItme)) {
								continue;
							}
							tagSet.add(sTagItme);
						}
						mJPushHandler.sendMessage(mJPushHandler.obtainMessage(MSG_SET_TAGS, tagSet));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shared.edit().putBoolean("haveLogin", true).commit();// 设置已登录状态

				// 登录成功,跳转到Tab界面
				Intent intent = new Intent(LaunchActivity.this, Tab.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack.
				finish();
			break;
			}
			case 100: {
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, LaunchActivity.this, false);
				break;
			}
			case -10:
			case -150:
				toInput();
				break;
			default:
				break;
			}
		};
	};

	private static final String TAG = "LaunchActivity";

	/**
	 * These ids are the what codes handled by mJPushHandler.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Code 0 logs success; 6002 (timeout) resends the alias after 1000 * 60 = 60000 ms when a
	 * network is connected; any other code is logged as an error.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				SLog.out(logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (Utils.isConnected(getApplicationContext())) {
					mJPushHandler.sendMessageDelayed(mJPushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

			SLog.out("------------" + logs);
		}

	};

	/**
	 * Same codes as the alias callback, but a timeout resends the same tag set.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (Utils.isConnected(getApplicationContext())) {
					mJPushHandler.sendMessageDelayed(mJPushHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	/**
	 * Alias messages pass a null tag set, and tag messages a null alias, so each request sets one
	 * of the two.
	 */
	private final Handler mJPushHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private void setAlias(String alias) {
		String str = alias;
		// An empty or null alias sends nothing.
		if (TextUtils.isEmpty(str)) {
			
			return;
		}
		// 调用JPush API设置Alias
		mJPushHandler.sendMessage(mJPushHandler.obtainMessage(MSG_SET_ALIAS, str));
		SLog.out("========设置别名");
	}

	/**
	 * Unlike the login path, which skips invalid items, the first invalid item here drops the
	 * whole request.
	 */
	private void setTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			
			return;
		}
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!Utils.isValidTagAndAlias(sTagItme)) {
				
				return;
			}
			tagSet.add(sTagItme);
		}

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}

	/**
	 * Opens the number input screen and finishes this one so Back does not return to the splash.
	 */
	private void toInput() {
		startActivity(new Intent(LaunchActivity.this, InputNumActivity.class));
		finish();
	}
}
