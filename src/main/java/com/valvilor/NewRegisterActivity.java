/*
 * Registers a new account from a phone number, an SMS code and a password. getCode validates the
 * number and runs GetCodeTask, which reports to GetCodeHandler. register validates all three
 * fields and runs NewRegisterTask, which reports to NewRegisterHandler. On success the same
 * progress dialog stays up while login runs LoginTask, and LoginHandler then stores the
 * credentials and opens Tab, or goes back to LoginActivity. mProgressDialog and the task fields
 * act as shared in-flight markers that each handler resets.
 */
package com.valvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.valvilor.task.GetCodeTask;
import com.valvilor.task.LoginTask;
import com.valvilor.task.NewRegisterTask;

/**
 * 注册
 */
public class NewRegisterActivity extends Activity implements View.OnClickListener {

	private EditText mTelNumEt;
	private EditText mCodeEt;
	private EditText mPwdEt;
	private Button mBackBtn, mSureBtn;
	private TextView mGetCodeTv;

	/**
	 * Non-null while a request is running. Together with mProgressDialog, these fields make
	 * repeated taps do nothing until the handler resets them.
	 */
	private GetCodeTask mGetCodeTask;
	private NewRegisterTask mNewRegisterTask;
	private ProgressDialog mProgressDialog;
	private SharedPreferences shared;
	/**
	 * Filled by login so that LoginHandler can store these exact values once the server replies.
	 */
	private String requestAccount, requestPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newregister);
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		mBackBtn = (Button) findViewById(R.id.newregister_back_bt);
		mSureBtn = (Button) findViewById(R.id.newregister_ok_bt);
		mGetCodeTv = (TextView) findViewById(R.id.newregister_code_bt);

		mTelNumEt = (EditText) findViewById(R.id.newregister_tel_et);
		mCodeEt = (EditText) findViewById(R.id.newregister_code_et);
		mPwdEt = (EditText) findViewById(R.id.newregister_pwd_et);

		mBackBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回登录界面
		case R.id.newregister_back_bt:
			startActivity(new Intent(NewRegisterActivity.this,
					LoginActivity.class));
			finish();
			break;

		// 获取验证码
		case R.id.newregister_code_bt:
			getCode();
			break;

		// 注册请求
		case R.id.newregister_ok_bt:
			register();
			break;

		default:
			break;
		}

	}

	/**
	 * The back key explicitly reopens LoginActivity, because LoginActivity.register finished that
	 * screen on the way here.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(NewRegisterActivity.this, LoginActivity.class));
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String regtel = mTelNumEt.getText().toString().trim();

		// Length is checked before Tools.isPhoneNumber. A 10-digit entry gets the length toast and
		// never reaches the format check.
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
				// Shares mProgressDialog with register, so a pending code request also blocks a
				// registration tap, and the reverse is true too.
				if (mGetCodeTask == null && mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(this, "",
							getResources().getString(R.string.request_code),
							true);
					mProgressDialog.setCancelable(false);
					mGetCodeTask = new GetCodeTask(this, regtel, 1,
							new GetCodeHandler());
					mGetCodeTask.execute();
				}
			}
		}

	}

	/**
	 * 注册请求
	 */
	private void register() {
		String regtel = mTelNumEt.getText().toString().trim();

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
				// Password rules apply in order: at least 6 characters after trimming, then ASCII
				// letters and digits only. For example, "abc12" fails the length check and
				// "abc12!" fails the pattern.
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
						String validateCode = mCodeEt.getText().toString()
								.trim();
						if (TextUtils.isEmpty(validateCode)) {
							Tools.myToast(this,
									getString(R.string.tip_for_input_code),
									R.drawable.toast_error);
						} else {
							// Same in-flight guard as getCode; NewRegisterHandler clears
							// mNewRegisterTask, and the dialog is cleared either there or after
							// login.
							if (mNewRegisterTask == null
									&& mProgressDialog == null) {
								mProgressDialog = ProgressDialog.show(this, "",
										getResources().getString(
												R.string.request_register),
										true);
								mProgressDialog.setCancelable(false);
								mNewRegisterTask = new NewRegisterTask(this,
										registePwd, regtel, validateCode,
										new NewRegisterHandler());
								mNewRegisterTask.execute();
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取验证码的回调接口
	 * 
	 */
	private class GetCodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 取消显示转圈的进度条
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mGetCodeTask = null;
			switch (msg.what) {

			// 验证码已发送
			case 0:
				Tools.myToast(NewRegisterActivity.this, "验证码已通过短信发送,请注意查收",
						R.drawable.toast_succ);
				break;

			// 该电话号码已经被注册
			case 132:
				Tools.myToast(NewRegisterActivity.this, "该电话号码已经被注册",
						R.drawable.toast_error);
				break;

			// 验证码申请发送间隔小于5分钟
			case 302:
				Tools.myToast(NewRegisterActivity.this, "验证码申请发送间隔为5分钟，请稍后重试",
						R.drawable.toast_error);
				break;

			// 验证码申请次数超过上限(10)
			case 303:
				Tools.myToast(NewRegisterActivity.this, "对不起，每天的验证码最多申请10次",
						R.drawable.toast_error);
				break;

			// 生成验证码失败
			case 304:
				Tools.myToast(NewRegisterActivity.this, "对不起，生成验证码失败，请重试",
						R.drawable.toast_error);
				break;

			// 发送验证码失败
			case 305:
				Tools.myToast(NewRegisterActivity.this, "对不起，验证码发送失败，请重试",
						R.drawable.toast_error);
				break;
			// 参数错误
			case 901:
				Tools.myToast(NewRegisterActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			// 请输入正确的手机号码
			case 131:
				Tools.myToast(NewRegisterActivity.this, "请输入正确的手机号码",
						R.drawable.toast_error);
				break;
			case -21:
				Tools.myToast(NewRegisterActivity.this,
						getString(R.string.net_exception), R.drawable.toast_net);
				break;
			// For unlisted codes, msg.obj is cast to String and shown as the message; when it is
			// null, no toast appears.
			default:
				if (msg.obj != null) {
					String resStr = (String) msg.obj;
					Tools.myToast(NewRegisterActivity.this, resStr,
							R.drawable.toast_net);
				}
				break;
			}
		}
	}

	/**
	 * 注册的回调接口
	 * 
	 */
	private class NewRegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the task marker is cleared here. The dialog stays open on success to show login
			// progress and is dismissed in every other branch.
			mNewRegisterTask = null;

			switch (msg.what) {
			// 注册成功后，进行登录
			case 0:
				// The account and password are reread from the input fields at reply time, not
				// taken from the values sent with the registration request.
				mProgressDialog.setMessage("注册成功，正在登录...");
				// 请求登录
				String account = mTelNumEt.getText().toString().trim();
				String pwd = mPwdEt.getText().toString().trim();
				login(account, pwd);
				break;
			case -21:
				Tools.myToast(NewRegisterActivity.this,
						getString(R.string.net_exception), R.drawable.toast_net);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			// 验证码不匹配或已过验证期
			case 306:
				Tools.myToast(NewRegisterActivity.this, "验证码不匹配或已过验证期",
						R.drawable.toast_error);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			// 参数错误
			case 901:
				Tools.myToast(NewRegisterActivity.this, "参数错误",
						R.drawable.toast_error);
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			default:
				if (msg.obj != null) {
					String resStr = (String) msg.obj;
					Tools.myToast(NewRegisterActivity.this, resStr,
							R.drawable.toast_net);
				}
				mProgressDialog.dismiss();
				mProgressDialog = null;
				break;
			}
		}
	}

	/**
	 * With no network, no LoginTask runs and no handler fires, so the dialog must be closed here.
	 */
	private void login(String account, String password) {
		requestAccount = account;
		requestPwd = password;
		// 检测手机网络状态
		if (ConnectService.isConnect(this)) {
			new LoginTask(this, account, password, new LoginHandler()).execute();
		} else {
			Tools.myToast(this, getResources().getString(R.string.networkerror),
					R.drawable.toast_error);
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// Any code other than 0, including unlisted ones, ends in a return to LoginActivity.
			boolean isNeedtoLoginActivity = true;
			switch (msg.what) {
			// 登录成功，前往Tab
			case 0:
				isNeedtoLoginActivity = false;
				TEA tea = new TEA();
				// Stores the password as hex of TEA-encrypted bytes, the same form LoginActivity
				// writes, and sets haveLogin in the same commit.
				byte[] bytes = tea.encryptByTea(requestPwd.trim());

				// 存储用户名密码
				shared.edit()
						.putString("account", requestAccount)
						.putString("password",
								Tools.bytesToHexString(bytes))
						.putBoolean("haveLogin", true)
						.commit();

				// 进入Tab
				Intent intent = new Intent(NewRegisterActivity.this, Tab.class);
				startActivity(intent);
				finish();
				break;
			// 账号或密码错误
			case 101:
				Tools.myToast(NewRegisterActivity.this, "账号或密码错误",
						R.drawable.toast_error);
				// Clears only the stored password; the account is still written again below.
				shared.edit().putString("password", "").commit();
				break;
			// 网络不通
			case 111:
				Tools.myToast(NewRegisterActivity.this,
						getString(R.string.net_exception),
						R.drawable.toast_error);
				break;

			// 版本号过低
			case 124:
				Tools.myToast(NewRegisterActivity.this, "版本号过低",
						R.drawable.toast_error);
				break;
			// 参数错误
			case 901:
				Tools.myToast(NewRegisterActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			}
			if (isNeedtoLoginActivity) {
				// Saving the account lets LoginActivity.onCreate prefill it.
				shared.edit().putString("account", requestAccount).commit();
				startActivity(new Intent(NewRegisterActivity.this,
						LoginActivity.class));
				finish();
			}
		}
	}
}
