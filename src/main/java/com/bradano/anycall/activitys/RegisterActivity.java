/*
 * Registers a phone-number account and then logs straight into it. onCreate reads the "phoneNum"
 * extra and sets isphonnumber, which picks between one-key registration (no SMS code) and
 * code-based registration. getCode runs GetCodeTask; on success its handler starts a 40-second
 * TimeCount that locks the resend label. register validates the number and password, then runs
 * OneKeyRegisterTask or NewRegisterTask. On success NewRegisterHandler calls login, which stores
 * the credentials and runs LoginTask; LoginHandler then saves the userId, sets it as the push
 * alias and opens Tab. The shared field dialog2 doubles as a busy flag: getCode and register start
 * a task only while it is null, and the result handlers dismiss and clear it.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvilor.R;
import com.bradano.anycall.Tab;
import com.bradano.anycall.net.ConnectService;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.tool.EncryptTool;
import com.bradano.anycall.task.GetCodeTask;
import com.bradano.anycall.task.LoginTask;
import com.bradano.anycall.task.NewRegisterTask;
import com.bradano.anycall.task.OneKeyRegisterTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	private Button mBackBtn, mSureBtn, show_pwd, call_bt;
	private TextView mGetCodeTv, mregister_info, mregister_ms;
	private EditText mCodeEt, mPwdEt;
	private Dialog dialog2;
	private GetCodeTask mGetCodeTask;
	private NewRegisterTask mNewRegisterTask;
	/**
	 * Countdown shared by getCode and the result handlers. It is built in initDate, started only
	 * by GetCodeHandler after a code was sent, and cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * requestAccount is the number being registered and checked by getCode and register.
	 * requestPwd is set only by login, for LoginHandler to persist.
	 */
	private String requestAccount, requestPwd, getnum;
	private TelephonyManager telephonyManager;// 打电话服务对象
	private LinearLayout input_num_layout;
	/**
	 * When true, register takes the one-key path and no SMS code is read from mCodeEt.
	 */
	private boolean isphonnumber = false;// 是否注册的是本机号码
	/**
	 * Starts true and is flipped on every tap of show_pwd, so the first tap reveals the password.
	 */
	private boolean isShowPwd = true;
	private SharedPreferences shared;

	private final static int MSG_SET_ALIAS = 1001;
	/**
	 * Result of JPushInterface.setAliasAndTags. Code 0 is logged as success. Code 6002 (timeout)
	 * re-posts the same alias to mJPushHandler, but only when Utils.isConnected; otherwise the
	 * retry is dropped. Any other code is logged as an error.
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
					// 1000 * 60 = 60000 ms, matching the one-minute wait in the log text.
					mJPushHandler
							.sendMessageDelayed(
									mJPushHandler.obtainMessage(MSG_SET_ALIAS,
											alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
			// Every outcome, including the retry case, is also written to SLog.
			SLog.out("------------" + logs);
		}

	};
	protected String TAG = "loginAcitity";

	/**
	 * Runs the alias call for both setAlias and the timeout retry; msg.obj carries the alias
	 * string and tags are passed as null.
	 */
	private final Handler mJPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		shared = getSharedPreferences("userinfo", 0);
		// initViews must run before initDate, because initDate writes to input_num_layout and
		// mregister_info.
		initViews();
		// The two branches below differ in whether the number-input layout is hidden and whether
		// isphonnumber becomes true.
		initDate();
	}

	private void initDate() {
		getnum = getIntent().getStringExtra("phoneNum");
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		try {
			requestAccount = "";
		} catch (Exception e) {
			requestAccount = "null";
		}
		SLog.out("phoneNumber = " + requestAccount);
		if (requestAccount.equals(getnum)) {
			input_num_layout.setVisibility(View.GONE);
			mregister_info.setText("创建一个全能通账户："
					+ requestAccount);
			isphonnumber = true;
		} else {
			if (requestAccount == null || requestAccount.equals("")) {
				isphonnumber = false;
			}
			// From here on, the account used by getCode and register is the number passed in by
			// the calling screen.
			requestAccount = getnum;
			input_num_layout.setVisibility(View.VISIBLE);
			mregister_info.setText("创建一个全能通账户："
					+ requestAccount);
		}

		// The timer lasts 40000 ms and ticks every 1000 ms. For example, a tick with 39500 ms left
		// shows 39 seconds on the label.
		time = new TimeCount(1000 * 40, 1000);
	}

	private void initViews() {

		// onClick dispatches on view id, so all five clickable views share this activity as their
		// listener.
		mBackBtn = (Button) findViewById(R.id.systemset_back_bt);
		mSureBtn = (Button) findViewById(R.id.newregister_ok_bt);
		show_pwd = (Button) findViewById(R.id.show_pwd);
		call_bt = (Button) findViewById(R.id.newregister_call_bt);// 呼叫客服热线
		mGetCodeTv = (TextView) findViewById(R.id.newregister_code_bt);// 获取验证码
		mregister_info = (TextView) findViewById(R.id.register_info);
		mregister_ms = (TextView) findViewById(R.id.register_ms);
		mCodeEt = (EditText) findViewById(R.id.newregister_code_et);
		mPwdEt = (EditText) findViewById(R.id.newregister_pwd_et);
		input_num_layout = (LinearLayout) findViewById(R.id.input_num_layout);

		mBackBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
		show_pwd.setOnClickListener(this);
		call_bt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back the same way onBackPressed does: restarts InputNumActivity and finishes this
		// screen.
		case R.id.systemset_back_bt:
			Intent intet = new Intent(this, InputNumActivity.class);
			startActivity(intet);
			this.finish();
			break;
		case R.id.newregister_code_bt:
			getCode();
			break;
		case R.id.show_pwd:
			isShowPwd = !isShowPwd;
			if (!isShowPwd) {
				mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Puts the caret back at the end of the text after the input type changes.
				mPwdEt.setSelection(mPwdEt.getText().length());
				show_pwd.setText(R.string.hide_pwd);
			} else {
				mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPwdEt.setSelection(mPwdEt.getText().length());
				show_pwd.setText(R.string.show_pwd);
			}
			break;
		case R.id.newregister_ok_bt:
			register();
			break;

		case R.id.newregister_call_bt:
			// Logs a Umeng event first. ACTION_DIAL only opens the dialer with the number filled
			// in; the user still has to place the call.
			MobclickAgent.onEvent(RegisterActivity.this, "RegisterCallHelp");
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + "4000000000"));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void ShowPwd() {
		String digits = "qwertyuiopasdfghjklzxcvbnm1234567890";
		if ("显示密码".equals(show_pwd.getText())) {
			mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPwdEt.setKeyListener(DigitsKeyListener.getInstance(digits));
			mPwdEt.setSelection(mPwdEt.getText().length());
			show_pwd.setText(R.string.hide_pwd);
		} else {
			mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPwdEt.setKeyListener(DigitsKeyListener.getInstance(digits));
			mPwdEt.setSelection(mPwdEt.getText().length());
			show_pwd.setText(R.string.show_pwd);
		}

	}

	/**
	 * Replaces the default back behaviour with an explicit return to InputNumActivity.
	 */
	@Override
	public void onBackPressed() {
		Intent intet = new Intent(this, InputNumActivity.class);
		startActivity(intet);
		this.finish();
	}

	private void getCode() {
		String regtel = requestAccount.toString().trim();

		// The number must have exactly 11 characters before Tools.isPhoneNumber is even tried; a
		// 10-digit entry gets the length toast.
		if (TextUtils.isEmpty(regtel) || regtel.length() != 11) {
			Tools.myToast(this,
					getString(R.string.tip_for_register_tel_length_error),
					R.drawable.toast_error);
		} else {
			if (!Tools.isPhoneNumber(regtel)) {
				Tools.myToast(this,
						getString(R.string.tip_for_register_tel_input_error),
						R.drawable.toast_error);
			} else {
				// Repeated taps are ignored while a request is in flight. GetCodeHandler clears
				// both fields, which allows the next request.
				if (mGetCodeTask == null && dialog2 == null) {
					dialog2 = Utils.createLoadingDialog(this,
							getResources().getString(R.string.request_code));
					dialog2.show();
					mGetCodeTask = new GetCodeTask(RegisterActivity.this,
							regtel, 1, new GetCodeHandler());
					mGetCodeTask.execute();
				}
			}
		}
	}

	private void register() {

		String regtel = requestAccount.trim();
		// Checks run in this order: number length 11, Tools.isPhoneNumber, trimmed password of at
		// least 6 characters, then letters and digits only. Only the first failure is shown, so
		// "ab12" gets the length toast and "abc12!" the character toast.
		if (TextUtils.isEmpty(regtel) || regtel.length() != 11) {
			Tools.myToast(this,
					getString(R.string.tip_for_register_tel_length_error),
					R.drawable.toast_error);
		} else {
			if (!Tools.isPhoneNumber(regtel)) {
				Tools.myToast(this,
						getString(R.string.tip_for_register_tel_input_error),
						R.drawable.toast_error);
			} else {
				String registePwd = mPwdEt.getText().toString().trim();
				if (TextUtils.isEmpty(registePwd) || registePwd.length() < 6) {
					Tools.myToast(this,
							getString(R.string.tip_for_pwd_length_error),
							R.drawable.toast_error);
				} else {
					if (!registePwd.matches("^[a-zA-Z0-9]+$")) {
						Tools.myToast(this,
								getString(R.string.tip_for_pwd_input_error),
								R.drawable.toast_error);
					} else {
						if (isphonnumber)// 作为一键注册
						{
							// This path is guarded by dialog2 alone, since the one-key task is not
							// kept in a field.
							if (dialog2 == null) {
								dialog2 = Utils
										.createLoadingDialog(
												this,
												getResources()
														.getString(
																R.string.request_register));
								dialog2.show();
								String lCode = "";
								new OneKeyRegisterTask(RegisterActivity.this,
										registePwd, requestAccount, lCode,
										new NewRegisterHandler()).execute();
							}
						} else {
							String validateCode = mCodeEt.getText().toString()
									.trim();

							// Code-based registration needs a non-empty code, but its content is
							// left to the server.
							if (TextUtils.isEmpty(validateCode)) {
								Tools.myToast(
										RegisterActivity.this,
										getString(R.string.tip_for_input_code),
										R.drawable.toast_error);
							} else {
								// Like getCode, a second tap does nothing until NewRegisterHandler
								// clears mNewRegisterTask and dialog2.
								if (mNewRegisterTask == null && dialog2 == null) {
									dialog2 = Utils
											.createLoadingDialog(
													RegisterActivity.this,
													getResources()
															.getString(
																	R.string.request_register));
									dialog2.show();
									String lCode = "";
									mNewRegisterTask = new NewRegisterTask(
											RegisterActivity.this, registePwd,
											regtel, validateCode, lCode,
											new NewRegisterHandler());
									mNewRegisterTask.execute();
								}
							}

						}
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish do not update views after the activity is
		// destroyed. time is always set, because onCreate calls initDate.
		time.cancel();
		super.onDestroy();
	}

	private void login(String account, String password) {
		// After NewRegisterHandler, dialog2 is already null; this only dismisses a dialog that is
		// still showing.
		if (dialog2 != null) {
			dialog2.dismiss();

		}
		requestAccount = account;
		requestPwd = password;

		if (ConnectService.isConnect(this)) {
			dialog2 = Utils.createLoadingDialog(RegisterActivity.this,
					getResources().getString(R.string.request_register));
			dialog2.show();
			// The account and the double MD5 of the password are saved before the login result
			// arrives, so they stay stored even if login fails. When there is no network, nothing
			// is stored.
			shared
					.edit()
					.putString("account", requestAccount)
					.putString(
							"password",
							EncryptTool.MD5(EncryptTool.MD5(requestPwd)))
					.commit();
			new LoginTask(this, account, password, new LoginHandler(), false)
					.execute();

		} else {
			Tools.myToast(this,
					getResources().getString(R.string.networkerror),
					R.drawable.toast_error);
		}
	}

	/********************* 极光推送--别名 ***************************/
	private void setAlias(String alias) {
		String aliasValue = alias;
		// A null or empty alias is skipped; otherwise the alias is posted at once to
		// mJPushHandler.
		if (!TextUtils.isEmpty(aliasValue)) {
			mJPushHandler.sendMessage(mJPushHandler.obtainMessage(MSG_SET_ALIAS,
					aliasValue));

			SLog.out("========设置别名");
		}
	}

	// handler
	private class GetCodeHandler extends Handler {
		/**
		 * Clears dialog2 and mGetCodeTask before anything else, so every result code lets getCode
		 * run again. dialog2 is expected to be non-null, since getCode shows it before starting
		 * the task.
		 */
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			dialog2.dismiss();
			dialog2 = null;

			ResponseParser res = (ResponseParser) msg.obj;

			mGetCodeTask = null;
			switch (msg.what) {
			case 1:
				try {
					mregister_ms.setVisibility(View.VISIBLE);
					mregister_ms.setText(res.getMsg());
				} catch (Exception e) {
				}

				MobclickAgent.onEvent(RegisterActivity.this, "GetCode");
				// The 40-second countdown starts only after a code was actually sent.
				time.start();
				break;

			case -10:

				try {
					UiTools.myToast(RegisterActivity.this, res.getMsg(), 0);
				} catch (Exception e) {

				}
				break;

			case -3:

				// Shows a fixed no-connection string without reading res.
				UiTools.myToast(RegisterActivity.this, R.string.no_connect, 0);
				break;
			case -2:
			case -1:
				try {
					UiTools.myToast(RegisterActivity.this, res.getMsg(), 0);
				} catch (Exception e) {

				}
				break;

			case 100:
				JSONArray requ = res.getDataJsonArray();
				// Version data goes to HandleResult.handleVersion with true, while the other
				// handlers pass false.
				HandleResult.handleVersion(requ, RegisterActivity.this, true);
				break;
			default:
				break;
			}
		}
	}

	private class LoginHandler extends Handler {

		private String apkURL, userId, apkMsg;

		/**
		 * Unlike the other handlers, this one dismisses dialog2 only when it is set.
		 */
		@Override
		public void handleMessage(Message msg) {

			ResponseParser res = (ResponseParser) msg.obj;

			if (dialog2 != null) {
				dialog2.dismiss();
				dialog2 = null;
			}
			switch (msg.what) {

			case -10:

				try {
					UiTools.myToast(RegisterActivity.this, res.getMsg(), 0);
				} catch (Exception e) {

				}
				// the message is followed by the version handling
				HandleResult
						.handleVersion(res.getDataJsonArray(), RegisterActivity.this, false);
				break;

			case -3:

				UiTools.myToast(RegisterActivity.this, R.string.no_connect, 0);
				break;
			case -2:
			case -1:

				try {
					UiTools.myToast(RegisterActivity.this, res.getMsg(), 0);
				} catch (Exception e) {

				}
				break;

			case 1:

				JSONArray dataJsonArray = res.getDataJsonArray();

				try {
					// The userId is read as "userID" from the first object of the data array. It
					// is saved and registered as the push alias in the same step.
					userId = dataJsonArray.getJSONObject(0).getString("userID");
					shared.edit().putString("userId", userId).commit();
					setAlias(userId);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// The credentials are written again from the fields that login set, together with
				// userId.
				shared
						.edit()
						.putString("account", RegisterActivity.this.requestAccount)
						.putString(
								"password",
								EncryptTool.MD5(EncryptTool
										.MD5(RegisterActivity.this.requestPwd)))
						.putString("userId", userId).commit();

				// 首次登陆后，应拉取数据
				shared.edit().putBoolean("isNeedReadSysRecord", true)
						.commit();
				// After the flags are set, Tab opens and this screen finishes; the return skips
				// the rest of the switch.
				shared.edit().putBoolean("haveLogin", true).commit();
				Intent intent = new Intent(RegisterActivity.this, Tab.class);
				startActivity(intent);
				RegisterActivity.this.finish();
				return;
				// 版本更新
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult
						.handleVersion(requ, RegisterActivity.this, false);
				return;

			default:
				break;
			}
		}
	}

	/**
	 * 注册的handler
	 * 
	 * 
	 */
	private class NewRegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Both register paths show dialog2 before starting their task, so it is dismissed and
			// cleared here. Clearing mNewRegisterTask lets register start a new code-based
			// attempt.
			mNewRegisterTask = null;
			dialog2.dismiss();
			dialog2 = null;

			ResponseParser res = (ResponseParser) msg.obj;

			switch (msg.what) {
			case 1:
				MobclickAgent.onEvent(RegisterActivity.this, "Register");
				// On success the account is logged in with the current trimmed password field, the
				// same value register validated, unless it was edited meanwhile.
				String account = RegisterActivity.this.requestAccount.trim();
				String pwd = RegisterActivity.this.mPwdEt.getText().toString()
						.trim();
				login(account, pwd);

				break;

			case -10:

				try {
					UiTools.myToast(RegisterActivity.this, res.getMsg(), 0);
				} catch (Exception e) {

				}
				// the message is followed by the version handling
				HandleResult
						.handleVersion(res.getDataJsonArray(), RegisterActivity.this, false);
				break;

			case -3:

				UiTools.myToast(RegisterActivity.this, R.string.no_connect, 0);
				return;
			case -2:
			case -1:
				try {
					UiTools.myToast(RegisterActivity.this, res.getMsg(), 0);
				} catch (Exception e) {

				}
				return;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult
						.handleVersion(requ, RegisterActivity.this, false);
				break;
			default:
				break;
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the label tappable again and hides the message that GetCodeHandler showed when
			// the code was sent.
			mGetCodeTv.setText("重新获取");
			mGetCodeTv.setTextColor(getResources().getColor(R.color.app_blue));
			mGetCodeTv.setClickable(true);
			mregister_ms.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Keeps the label unclickable on every tick while the countdown runs, and shows the
			// whole seconds left.
			mGetCodeTv.setClickable(false);
			mGetCodeTv.setText(millisUntilFinished / 1000 + "秒");
			mGetCodeTv.setTextColor(getResources().getColor(R.color.app_blue));
		}
	}
}
