/*
 * A password-reset screen: the user enters a phone number, asks for an SMS code, then enters the
 * code and a new password. After a successful reset it logs in with those values and opens Tab.
 * Each network step runs as a task that answers with msg.what through its own Handler class.
 * mProgressDialog and the task fields serve as in-flight guards, so taps while a request runs are
 * ignored. The dialog opened for the reset stays up through the login, and LoginHandler dismisses
 * it. Any login result other than 0 sends the user to LoginActivity.
 */
package com.valvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvilor.net.ConnectService;
import com.valvilor.task.FindbackPwdTask;
import com.valvilor.task.GetCodeTask;
import com.valvilor.task.LoginTask;

public class FindBackPwdActivity extends Activity implements View.OnClickListener {

	/* 找回密码管理： */
	private Button mBackBtn;
	private Button mSureBtn;
	private TextView mGetCodeTv;//获取验证码按钮
	private EditText mTelNumEt;//手机号码编辑框
	private EditText mCodeEt;//验证码编辑框
	private EditText mPwdEt;//新密码编辑框
	
	/**
	 * The "userinfo" preferences; only LoginHandler writes to them.
	 */
	private SharedPreferences shared;
	/**
	 * Stays non-null while a code request runs; GetCodeHandler clears it.
	 */
	private GetCodeTask mGetCodeTask;
	/**
	 * Shared by both requests, so a code request in flight also blocks a reset tap, and the other
	 * way round.
	 */
	private ProgressDialog mProgressDialog;
	private FindbackPwdTask mFindbackPwdTask;
	
	//登录验证
	private String requestAccount;
	/**
	 * Saved by login so that LoginHandler can store the account and password that were actually
	 * sent.
	 */
	private String requestPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbackpwd);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		/* 找回密码页面管理 */
		mBackBtn = (Button) this.findViewById(R.id.findbackpwd_back_bt);//返回
		mSureBtn = (Button) this.findViewById(R.id.findbackpwd_ok_bt);//完成
		mGetCodeTv = (TextView) this.findViewById(R.id.findbackpwd_code_bt);
		mTelNumEt = (EditText) this.findViewById(R.id.findbackpwd_tel_et);
		mCodeEt = (EditText) this.findViewById(R.id.findbackpwd_code_et);
		mPwdEt = (EditText) this.findViewById(R.id.findbackpwd_pwd_et);
		mBackBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back goes to LoginActivity and finishes, the same as onBackPressed, so this screen is
		// never left behind it.
		case R.id.findbackpwd_back_bt://点击返回按钮
			startActivity(new Intent(FindBackPwdActivity.this,
					LoginActivity.class));
			finish();
			break;
		case R.id.findbackpwd_code_bt://获取验证码
			getCode();
			break;
		case R.id.findbackpwd_ok_bt://点击完成按钮
			findBackPwd();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		startActivity(new Intent(FindBackPwdActivity.this,
				LoginActivity.class));
		finish();
	}
	/**
	 * 获取验证码
	 */
	private void getCode(){
		String regtel = mTelNumEt.getText().toString().trim();
		// An empty field fails here; an 11-character value must also pass Tools.isPhoneNumber.
		if (TextUtils.isEmpty(regtel) || regtel.length() != 11) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_register_tel_length_error),R.drawable.toast_error);
			return;
		}

		if (!Tools.isPhoneNumber(regtel)) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_register_tel_input_error),R.drawable.toast_error);
			return;
		}
		// Both fields null means no request is running; any other state drops the tap silently.
		// The dialog can't be cancelled, so only the handler clears it.
		if (mGetCodeTask == null && mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.request_code), true);
			mProgressDialog.setCancelable(false);
			// TYPE_CODE_FOR_FINDBACK_PASSWORD tells the code request it belongs to the reset flow
			// and not to registration.
			mGetCodeTask = new GetCodeTask(this,regtel,
					AnycallApplication.TYPE_CODE_FOR_FINDBACK_PASSWORD,
					new GetCodeHandler());
			mGetCodeTask.execute();
		}
	}

	/**
	 * 申请验证码handler
	 * 
	 */
	private class GetCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The guards are cleared before the switch, so any result re-enables the button.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mGetCodeTask = null;
			String resStr = null;
			switch (msg.what) {
			case 0:// 成功
				resStr = "验证码已通过短信发送,请注意查收";
				Tools.myToast(FindBackPwdActivity.this, resStr,R.drawable.toast_succ);
				break;
			case -21:// 网络异常

				Tools.myToast(FindBackPwdActivity.this,
						getString(R.string.net_exception),R.drawable.toast_net);
				break;
			case 131:
				Tools.myToast(FindBackPwdActivity.this, "请输入正确的手机号码",
						R.drawable.toast_error);
				break;
			case 301:
				Tools.myToast(FindBackPwdActivity.this, "该手机号码不是注册用户，请检查",
						R.drawable.toast_error);
				break;
			case 302:
				Tools.myToast(FindBackPwdActivity.this, "验证码申请发送间隔为5分钟，请稍后重试",
						R.drawable.toast_error);
				break;
			case 303:
				Tools.myToast(FindBackPwdActivity.this,
						"对不起，每天的验证码最多申请10次", R.drawable.toast_error);
				break;
			case 304:

				Tools.myToast(FindBackPwdActivity.this,
						"对不起，生成验证码失败，请重试", R.drawable.toast_error);
				break;
			case 901:

				Tools.myToast(FindBackPwdActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			case 305:
				resStr = "对不起，验证码发送失败，请重试";
				Tools.myToast(FindBackPwdActivity.this, "对不起，验证码发送失败，请重试",
						R.drawable.toast_error);
				break;

			default:
				// Any code not listed shows msg.obj as text; with no obj, nothing is shown.
				if (msg.obj != null) {
					resStr = (String) msg.obj;
					Tools.myToast(FindBackPwdActivity.this, resStr,
							R.drawable.toast_net);
				}

				break;

			}
		}
	}

	/**
	 * 找回密码
	 */
	private void findBackPwd() {
		String regtel = mTelNumEt.getText().toString().trim();
		if (TextUtils.isEmpty(regtel) || regtel.length() != 11) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_register_tel_length_error),R.drawable.toast_error);
			return;
		}

		if (!Tools.isPhoneNumber(regtel)) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_register_tel_input_error),R.drawable.toast_error);
			return;
		}

		String newPwd = mPwdEt.getText().toString().trim();
		// The new password is trimmed, then needs at least six characters drawn only from ASCII
		// letters and digits: "abc12" fails on length and "abc 123" fails the pattern.
		if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_pwd_length_error),R.drawable.toast_error);
			return;
		}

		if (!newPwd.matches("^[a-zA-Z0-9]+$")) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_pwd_input_error),R.drawable.toast_error);
			return;
		}
		String validateCode = mCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(validateCode)) {
			Tools.myToast(FindBackPwdActivity.this,
					getString(R.string.tip_for_input_code),R.drawable.toast_error);
			return;
		}
		// The same pair of guards as getCode, with this task field in place of the code task.
		if (mFindbackPwdTask == null && mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.request_register), true);
			mProgressDialog.setCancelable(false);
			// Argument order is new password, phone number, code.
			mFindbackPwdTask = new FindbackPwdTask(this, newPwd, regtel,
					validateCode, new FindbackPwdHandler());
			mFindbackPwdTask.execute();
		}
	}

	/**
	 * 重置密码handler
	 * 
	 */
	private class FindbackPwdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the task is cleared here: on success the dialog stays open and shows the login
			// progress.
			mFindbackPwdTask = null;
			switch (msg.what) {
			case 0:// 成功
				mProgressDialog.setMessage("密码设置成功，正在登录...");
				// The fields are read again at reply time, so edits made while the request ran are
				// used for the login.
				String account = mTelNumEt.getText().toString().trim();
				String pwd = mPwdEt.getText().toString().trim();
				login(account, pwd);
				break;
			case -21:// 网络异常
				Tools.myToast(FindBackPwdActivity.this,
						getString(R.string.net_exception),R.drawable.toast_net);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			case 901:
				Tools.myToast(FindBackPwdActivity.this, "参数错误",
						R.drawable.toast_error);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			case 306:
				Tools.myToast(FindBackPwdActivity.this, "验证码不匹配或已过验证期",
						R.drawable.toast_error);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			default:
				String resStr;
				if (msg.obj != null) {
					resStr = (String) msg.obj;
					Tools.myToast(FindBackPwdActivity.this, resStr,
							R.drawable.toast_net);
				}
				// Every non-success branch dismisses and nulls the dialog, which reopens both
				// guards.
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 登陆
	 * 
	 * @param account
	 * @param password
	 */
	private void login(String account, String password) {
		requestAccount = account;
		requestPwd = password;
		// Offline, no login is tried; the dialog closes and the user stays on this screen.
		if (ConnectService.isConnect(this)) {
			new LoginTask(this, account, password, new LoginHandler())
					.execute();
		} else {
			Tools.myToast(FindBackPwdActivity.this, getResources().getString(
					R.string.networkerror), R.drawable.toast_error);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
	/**
	 * 登陆的处理类
	 * 
	 */
	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// This relies on the dialog still being open from the reset success path, the only
			// caller of login.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			boolean isNeedtoLoginActivity = true;//当前页面是否需要跳转到登陆页面

			switch (msg.what) {
			case 0:// 成功
				// 密码对称加密放入SharedPreferences
				isNeedtoLoginActivity = false;
				// The password is stored as the hex of encryptByTea's bytes, together with
				// haveLogin true. commit writes these before Tab starts.
				TEA tea = new TEA();
				byte[] bytes = tea.encryptByTea(requestPwd.trim());
				shared.edit()
						.putString("account", requestAccount)
						.putString("password", Tools.bytesToHexString(bytes))
						.putBoolean("haveLogin", true).commit();
				// 跳转到通讯录页面
				Intent intent = new Intent(FindBackPwdActivity.this, Tab.class);
				startActivity(intent);
				FindBackPwdActivity.this.finish();
				break;
			case 124:
				Tools.myToast(FindBackPwdActivity.this, "版本号过低",R.drawable.toast_error);
				break;
			case 901:
				Tools.myToast(FindBackPwdActivity.this, "参数错误",R.drawable.toast_error);
				break;
			case 101:
				Tools.myToast(FindBackPwdActivity.this, "账号或密码错误",
						R.drawable.toast_error);
				// A 101 result also empties the stored password, then falls through to the
				// LoginActivity redirect.
				shared.edit().putString("password", "").commit();
				break;
			case 111:
				Tools.myToast(FindBackPwdActivity.this,
						getString(R.string.net_exception),R.drawable.toast_error);
				isNeedtoLoginActivity = true;
				break;
			default:
				break;
			}

			// This runs for every code except 0, including ones not listed. Only the account is
			// stored before this screen closes.
			if (isNeedtoLoginActivity) {
				shared.edit().putString("account", requestAccount).commit();
				Intent intent = new Intent(FindBackPwdActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
}
