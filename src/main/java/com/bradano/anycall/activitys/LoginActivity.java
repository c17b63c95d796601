/*
 * Password login screen: it shows the phone number passed in by the previous screen, reads the
 * typed password and, when the network is up, starts a LoginTask with mHandler and shows a loading
 * dialog. mHandler dismisses that dialog and acts on the result code. On success it saves the
 * account, a double-MD5 of the password and the returned flags to the "userinfo" preferences,
 * registers the user id as a JPush alias through mJPushHandler, and opens Tab. The soft keyboard
 * is raised on a short timer after creation and after each resume.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvilor.R;
import com.bradano.anycall.Tab;
import com.bradano.anycall.net.ConnectService;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.tool.EncryptTool;
import com.bradano.anycall.task.LoginTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入密码登录页面
 */
public class LoginActivity extends BaseFinalActivity {
	private TelephonyManager telephonyManager;
	/**
	 * The click attribute names a method of this class by string, so renaming back, btnClick or
	 * retrievePwd breaks the binding.
	 */
	@ViewInject(click = "back", id = R.id.systemset_back_bt)
	Button back;
	@ViewInject(click = "btnClick", id = R.id.login)
	Button button;// 登录按钮
	@ViewInject(id = R.id.input_num)
	TextView inputNum;
	@ViewInject(id = R.id.input_pwd)
	EditText inputPassword;// 输入密码
	@ViewInject(click = "retrievePwd", id = R.id.findpwd)
	TextView rePwd;
	private String phoneNumber = "";
	/**
	 * Both shard and shared open the same "userinfo" file; mode 0 is MODE_PRIVATE.
	 */
	private SharedPreferences shard;
	private String requestAccount;// 请求账号
	private String requestPassword;// 请求密码
	private SharedPreferences shared;// sp文件
	private Dialog dialog;// 加载弹出框
	private ProgressDialog progressDialog;
	private String oneKeyPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes a running Tab screen so this login screen does not sit on top of the main tabs.
		if (Tab.instance != null) {
			Tab.instance.finish();
		}
		setContentView(R.layout.activity_login_pwd);
		inputPassword.requestFocus();
		shard = getSharedPreferences("userinfo", 0);
		Intent intent = getIntent();
		// The number normally comes from the launching screen's "phoneNum" extra; the saved
		// account is read only when there is no intent.
		if (intent != null) {
			phoneNumber = intent.getStringExtra("phoneNum");
			inputNum.setText("您正在使用：" + phoneNumber + "登录全能通");
		} else {
			phoneNumber = shard.getString("account", "");
		}

		// The keyboard is requested after a 298 ms delay rather than at once, and the timer
		// cancels itself after its single run so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputPassword
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputPassword, 0);
				timer.cancel();
			}
		}, 298);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		// btnClick overwrites requestAccount, so this saved value only holds until the first login
		// attempt.
		requestAccount = shared.getString("account", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		inputPassword.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputPassword
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputPassword, 0);
				timer.cancel();
			}
		}, 298);
	}

	/**
	 * 登录按钮
	 * 
	 * @param v
	 */
	public void btnClick(View v) {
		// Both values are trimmed before the empty check, so a password of "  " becomes "" and
		// only the toast is shown.
		requestAccount = phoneNumber.toString().trim();
		requestPassword = inputPassword.getText().toString().trim();
		if (0 == requestAccount.length() || 0 == requestPassword.length()) {
			Tools.myToast(this, "手机号或密码不能为空", R.drawable.toast_net);
		} else {
			Login(requestAccount, requestPassword);
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		Intent intent = new Intent(this, InputNumActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 找回密码按钮
	 * 
	 * @param v
	 */
	public void retrievePwd(View v) {
		Intent intent = new Intent(this, FindBackPwdActivity.class);
		intent.putExtra("phoneNum", phoneNumber);
		MobclickAgent.onEvent(this, "findpwd");
		startActivity(intent);
		finish();
	}

	/** 登录方法 */
	private void Login(String account, String password) {
		// mHandler dismisses the dialog created here as the first step for every message it
		// receives.
		if (ConnectService.isConnect(this)) {
			// 开启任务进行登录
			new LoginTask(this, account, password, mHandler, false).execute();
			dialog = Utils.createLoadingDialog(this, "登陆中...");
			dialog.show();

		} else {
			UiTools.myToastString(this, "网络未连接");
		}
	}

	/**
	 * 联网成功后的操作，结果集的解析，跳转
	 */
	public Handler mHandler = new Handler() {
		// Result codes: 1 success, 100 version update, -1, -2 and -10 show the server message, -3
		// means no network. Any other code only closes the dialog.
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {

			// 登录成功
			case 1:
				JSONArray array = res.getDataJsonArray();
				try {
					MobclickAgent.onEvent(LoginActivity.this, "login");
					// Only the first element of the data array is read. A missing key throws
					// JSONException, which skips the remaining saves and the alias but still opens
					// Tab below.
					JSONObject jsonObj = array.getJSONObject(0);
					String userId = jsonObj.getString("userID");
					int isOpenApp = jsonObj.getInt("isOpenApp");
					String openAttr = jsonObj.getString("openAttr");
					shared.edit().putString("openAttr", openAttr).commit();
					shared.edit()
							.putString("isOpenApp", isOpenApp + "").commit();
					// 保存的密码是两次MD5后的密文
					shared.edit()
							.putString("account", requestAccount)
							.putString("password",
									EncryptTool.MD5(EncryptTool
											.MD5(requestPassword)))
							.putString("userId", userId).commit();
					shared.edit().putBoolean("isNeedReadSysRecord", true)
							.commit();
					shared.edit().putBoolean("haveLogin", true).commit();
					shared.edit().putString("userId", userId).commit();
					// 设置别名达到推送效果
					setAlias(userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(LoginActivity.this, Tab.class);
				startActivity(intent);
				finish();
				break;
			// 版本更新
			case 100:
				JSONArray arr = res.getDataJsonArray();
				// Passes false as the third argument to the version handler.
				HandleResult.handleVersion(arr, LoginActivity.this, false);
				break;
			// 错误提醒
			case -1:
			case -2:
				try {
					// Any exception while showing the server message is ignored; the dialog is
					// already closed at this point.
					UiTools.myToast(LoginActivity.this, res.getMsg(),
							Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			// 错误提醒
			case -10:
				try {
					UiTools.myToast(LoginActivity.this, res.getMsg(),
							Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
				// 无网络
			case -3:
				UiTools.myToast(LoginActivity.this, R.string.no_connect,
						Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	private String apkURL;
	private String apkMsg;

	// 设置别名的消息
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Code 0 is success. Code 6002 (timeout) re-queues the same alias after 60,000 ms, but only
	 * when connected. Every other code is logged as an error. A retry goes back through
	 * mJPushHandler, so while timeouts continue and the network stays up, an attempt is made every
	 * minute.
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
					mJPushHandler.sendMessageDelayed(
							mJPushHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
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

	protected String TAG = "loginAcitity";

	private String userId;

	private int isOpenApp;

	private String openAttr;

	private final Handler mJPushHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Sets only the alias; tags are passed as null, and mAliasCallback receives the
				// outcome.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private void setAlias(String aliasString) {
		String alias = aliasString;
		// A null or empty user id skips alias registration entirely.
		if (TextUtils.isEmpty(alias)) {
			return;
		}

		// 调用JPush API设置Alias
		mJPushHandler.sendMessage(mJPushHandler.obtainMessage(MSG_SET_ALIAS,
				alias));
		SLog.out("========设置别名");
	}

}
