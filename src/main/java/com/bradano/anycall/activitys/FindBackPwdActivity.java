/*
 * Runs password recovery by phone. The user enters an 11-digit number and gets an SMS code through
 * GetCodeTask, which on success starts a 40-second resend countdown. The new password and code
 * then go to FindbackPwdTask. When the reset succeeds, the activity logs in with the same fields
 * through LoginTask, saves the account to the "userinfo" preferences and opens Tab. One loading
 * dialog, dialog2, is shared by all three requests. Together with the task fields it keeps a new
 * request from starting while one is pending, and each handler clears these fields when its result
 * arrives.
 */
package com.bradano.anycall.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.Tab;
import com.bradano.anycall.net.ConnectService;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.tool.EncryptTool;
import com.bradano.anycall.task.FindbackPwdTask;
import com.bradano.anycall.task.GetCodeTask;
import com.bradano.anycall.task.LoginTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

@SuppressLint("ResourceAsColor")
public class FindBackPwdActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Non-null from the moment a reset request starts until FindbackPwdHandler receives its
	 * result.
	 */
	private FindbackPwdTask mFindbackPwdTask;
	/**
	 * Non-null from the moment a code request starts until GetCodeHandler receives its result.
	 */
	private GetCodeTask mGetCodeTask;
	private EditText mTelNumEt, mCodeEt, mPwdEt;

	private Button mBackBtn, mSureBtn;
	private TextView mGetCodeTv;
	/**
	 * Shows the server's message after a code is sent, and is hidden again when the countdown
	 * ends.
	 */
	private TextView mregister_ms;

	/**
	 * Resend countdown; it is started only after a code request succeeds.
	 */
	private TimeCount time;
	private SharedPreferences shared;

	private String phoneNumber;
	/**
	 * requestAccount and requestPwd are kept by login() so that LoginHandler can store them after
	 * a successful login.
	 */
	private String requestAccount;
	private String requestPwd;

	/**
	 * Null means no request dialog is on screen, and both getCode and findBackPwd refuse to start
	 * while it is set.
	 */
	private Dialog dialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbackpwd);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		// 40000 ms in total with 1000 ms ticks, so the label counts down from about 40 seconds.
		time = new TimeCount(40000, 1000);
		initViews();

	}

	private void initViews() {
		mregister_ms = (TextView) findViewById(R.id.register_ms);
		mBackBtn = (Button) findViewById(R.id.findbackpwd_back_bt);
		mSureBtn = (Button) findViewById(R.id.findbackpwd_ok_bt);
		mGetCodeTv = (TextView) findViewById(R.id.findbackpwd_code_bt);

		mTelNumEt = (EditText) findViewById(R.id.findbackpwd_tel_et);
		mCodeEt = (EditText) findViewById(R.id.findbackpwd_code_et);
		mPwdEt = (EditText) findViewById(R.id.findbackpwd_pwd_et);

		mBackBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);

		Intent intent = getIntent();

		if (intent != null) {
			phoneNumber = intent.getStringExtra("phoneNum");
			mTelNumEt.setText(phoneNumber);
			// The null check is needed because setText accepts a missing extra, but length() would
			// throw on it.
			if (phoneNumber != null) {
				mTelNumEt.setSelection(phoneNumber.length());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findbackpwd_back_bt:
			// 返回登录界面，并带上当前输入的账号
			Intent intent = new Intent(FindBackPwdActivity.this,
					LoginActivity.class);
			// Sends the typed number back so the login screen can prefill it.
			intent.putExtra("phoneNum", mTelNumEt.getText().toString().trim());
			startActivity(intent);
			finish();
			break;
		case R.id.findbackpwd_code_bt:
			getCode();
			break;
		case R.id.findbackpwd_ok_bt:
			findBackPwd();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The system back key leads to InputNumActivity, not to the previous screen.
		startActivity(new Intent(FindBackPwdActivity.this,
				InputNumActivity.class));
		finish();
	}

	/**
	 * Accepts only trimmed input exactly 11 characters long that also passes Tools.isPhoneNumber.
	 * A 10-character entry gets the length toast, and an 11-character entry in the wrong format
	 * gets the format toast.
	 */
	private void getCode() {
		String regtel = mTelNumEt.getText().toString().trim();
		if (!TextUtils.isEmpty(regtel) && regtel.length() == 11) {
			if (!Tools.isPhoneNumber(regtel)) {// 手机号格式不正确
				Tools.myToast(FindBackPwdActivity.this,
						getString(R.string.tip_for_register_tel_input_error),
						R.drawable.toast_error);
				return;
			}
		} else {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_register_tel_length_error),
					R.drawable.toast_error);
			return;
		}
		// dialog2 is shared, so a pending reset or login also blocks a new code request, and
		// repeated taps while loading do nothing.
		if (mGetCodeTask == null && dialog2 == null) {
			dialog2 = Utils.createLoadingDialog(this, getResources()
					.getString(R.string.request_code));
			dialog2.show();
			mGetCodeTask = new GetCodeTask(FindBackPwdActivity.this, regtel,
					2, new GetCodeHandler());
			mGetCodeTask.execute();
		}
	}

	private void findBackPwd() {
		String regtel = mTelNumEt.getText().toString().trim();
		if (!TextUtils.isEmpty(regtel) && regtel.length() == 11) {
			if (!Tools.isPhoneNumber(regtel)) {// 手机号格式不正确
				Tools.myToast(FindBackPwdActivity.this,
						getString(R.string.tip_for_register_tel_input_error),
						R.drawable.toast_error);
				return;
			}
		} else {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_register_tel_length_error),
					R.drawable.toast_error);
			return;
		}
		// The password must be at least 6 characters after trimming and contain only ASCII letters
		// and digits. "abc12" fails the length check, and "abc12!" fails the pattern.
		String newPwd=mPwdEt.getText().toString().trim();
		if (!TextUtils.isEmpty(newPwd) && newPwd.length()>=6) {
			String s = newPwd+"";
			if (!s.matches("^[a-zA-Z0-9]+$")) {
				Tools.myToast(FindBackPwdActivity.this,
						getString(R.string.tip_for_pwd_input_error),
						R.drawable.toast_error);
				return;				
			}
		} else {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_pwd_length_error),
					R.drawable.toast_error);
			return;
		}
		// The code is only checked for being non-empty; the server judges whether it is valid.
		String code = mCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_input_code),
					R.drawable.toast_error);
			return;
		}
		if (mFindbackPwdTask == null && dialog2 == null) {
			dialog2 = Utils.createLoadingDialog(this, getResources()
					.getString(R.string.request_password));

								dialog2.show();
								mFindbackPwdTask = new FindbackPwdTask(
										FindBackPwdActivity.this, newPwd, regtel,
										code, new FindbackPwdHandler());
								mFindbackPwdTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer update views after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public void onFinish() {// 计时完毕时触发
			mGetCodeTv.setText("重新获取");
			mGetCodeTv.setTextColor(getResources().getColor(R.color.app_blue));
			mGetCodeTv.setClickable(true);
			mregister_ms.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Blocks taps during the countdown. The seconds use integer division, so 39500 ms
			// shows as "39秒".
			mGetCodeTv.setClickable(false);
			mGetCodeTv.setText(millisUntilFinished / 1000 + "秒");

			mGetCodeTv.setTextColor(getResources().getColor(R.color.app_blue));
		}
	}

	private class FindbackPwdHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			// The task is cleared before the result is examined, so any outcome allows a new
			// submission once the dialog is gone.
			mFindbackPwdTask = null;
			switch (msg.what) {
			case 1:// 找回密码成功
				// On success the dialog is replaced rather than cleared. dialog2 stays set until
				// LoginHandler runs, or until login() finds no connection.
				dialog2.dismiss();
				dialog2 = Utils.createLoadingDialog(FindBackPwdActivity.this,
						"密码设置成功，正在登录...");
				dialog2.show();

				// Login reuses the current field text, trimmed the same way as in findBackPwd.
				String account = mTelNumEt.getText().toString().trim();
				String pwd = mPwdEt.getText().toString().trim();
				login(account, pwd);

				break;
			case -10:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
					if (dialog2 != null) {
						dialog2.dismiss();
						dialog2 = null;
					}
				} catch (Exception e) {
					if (dialog2 != null) {
						dialog2.dismiss();
						dialog2 = null;
					}
				}
				break;

			case -1:
			case -2:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
					if (dialog2 != null) {
						dialog2.dismiss();
						dialog2 = null;
					}
				} catch (Exception e) {
					if (dialog2 != null) {
						dialog2.dismiss();
						dialog2 = null;
					}
				}
				break;
			case -3:
				UiTools.myToast(FindBackPwdActivity.this, R.string.no_connect, 0);

				if (dialog2 != null) {
					dialog2.dismiss();
					dialog2 = null;
				}

				break;
			case 100: // 系统升级
				// A version response is handed to HandleResult with false, while GetCodeHandler
				// passes true for the same case.
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, FindBackPwdActivity.this,
						false);
				if (dialog2 != null) {
					dialog2.dismiss();
					dialog2 = null;
				}
				break;

			}
		}
	}

	private void login(String account, String password) {
		requestAccount = account;
		requestPwd = password;
		// With no connection, the dialog left from the reset step is dismissed here and no login
		// task is started.
		if (ConnectService.isConnect(this)) {
			new LoginTask(FindBackPwdActivity.this, account, password,
					new LoginHandler(), false).execute();
		} else {
			if (dialog2 != null) {
				dialog2.dismiss();
				dialog2 = null;
			}
			Tools.myToast(FindBackPwdActivity.this, getResources()
					.getString(R.string.networkerror), R.drawable.toast_error);
		}
	}

	private class GetCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog and clears it together with the task first, so every outcome,
			// including an unmatched code, unblocks new requests.
			dialog2.dismiss();
			ResponseParser res = (ResponseParser) msg.obj;
			dialog2 = null;
			mGetCodeTask = null;
			switch (msg.what) {
			// Only a successful response starts the countdown and records a "GetCode" analytics
			// event; failures leave the button clickable.
			case 1:
				try {
					mregister_ms.setVisibility(View.VISIBLE);
					mregister_ms.setText(res.getMsg());
				} catch (Exception e) {
				}
				MobclickAgent.onEvent(FindBackPwdActivity.this, "GetCode");
				time.start();
				break;
			case -10:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;

			case -1:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -2:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}

				break;
			case -3:
				UiTools.myToast(FindBackPwdActivity.this, R.string.no_connect, 0);
				break;
			case 100: // 系统升级
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, FindBackPwdActivity.this, true);
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			dialog2.dismiss();
			boolean isNeedtoLoginActivity = false;
			ResponseParser res = (ResponseParser) msg.obj;
			dialog2 = null;
			switch (msg.what) {
			case 1:
				isNeedtoLoginActivity = false;
				String pwd = requestPwd.trim();
				// Stores the trimmed password as MD5 applied twice, together with haveLogin=true;
				// commit writes it before Tab is opened.
				shared.edit().putString("account", requestAccount)
						.putString("password", EncryptTool.MD5(EncryptTool.MD5(pwd)))
						.putBoolean("haveLogin", true).commit();

				Intent intent = new Intent(FindBackPwdActivity.this, Tab.class);
				startActivity(intent);
				finish();
				break;
			case -10:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -1:
			case -2:
				try {
					UiTools.myToast(FindBackPwdActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case 100: // 系统升级
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, FindBackPwdActivity.this,
						false);
				break;
			case -3:
				UiTools.myToast(FindBackPwdActivity.this, R.string.no_connect, 0);
				break;
			}
			if (isNeedtoLoginActivity) {
				shared.edit().putString("account", requestAccount).commit();
				startActivity(new Intent(FindBackPwdActivity.this,
						InputNumActivity.class));
				finish();
			}
		}

	}

}
