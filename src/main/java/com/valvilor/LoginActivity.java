/*
 * Provides the login form. The afinal @ViewInject annotations bind its views and name its click
 * methods by string. onCreate prefills the account from "userinfo", and a short timer raises the
 * soft keyboard on the account field. btnClick rejects empty input. Login then checks
 * connectivity, shows a blocking progress dialog and runs LoginTask, which reports to mHandler. A
 * success reply stores the account and encrypted password, sets flags and opens Tab. The register
 * and find-password buttons replace this screen.
 */
package com.valvilor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvilor.net.ConnectService;
import com.valvilor.task.LoginTask;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends FinalActivity {

	@ViewInject(id = R.id.input_account)
	EditText inputAccount;
	@ViewInject(id = R.id.input_pwd)
	EditText inputPassword;

	/**
	 * The click attribute names a method of this class by string, so renaming btnClick, register
	 * or retrievePwd means updating these strings as well.
	 */
	@ViewInject(id = R.id.login, click = "btnClick")
	TextView button;

	/** 注册 */
	@ViewInject(id = R.id.register, click = "register")
	Button registerBtn;

	/** 找回密码 */
	@ViewInject(id = R.id.findpwd, click = "retrievePwd")
	TextView rePwd;

	private SharedPreferences shared;
	private ProgressDialog progressDialog;
	private String requestAccount, requestPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		inputAccount.requestFocus();
		// Shows the keyboard 298 ms later from a timer thread. The task cancels its own Timer, so
		// the timer does only this one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) inputAccount
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputAccount, 0);
			}

		}, 298);

		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		requestAccount = shared.getString("account", "");
		inputAccount.setText(requestAccount);
		// Places the cursor after the prefilled account text.
		inputAccount.setSelection(inputAccount.getText().length());
	}

	@Override
	protected void onResume() {
		super.onResume();
		inputAccount.requestFocus();
		// Repeats the keyboard request on every resume, so on first launch both this timer and the
		// one in onCreate fire.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) inputAccount
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputAccount, 0);
			}

		}, 298);
	}

	public void btnClick(View v) {

		// Values are trimmed, so input made only of spaces counts as empty.
		requestAccount = inputAccount.getText().toString().trim();
		requestPassword = inputPassword.getText().toString().trim();

		// 账号和密码长度非空判断
		if (requestAccount.length() == 0 || requestPassword.length() == 0) {
			Tools.myToast(this, "手机号或密码不能为空", R.drawable.toast_net);
		} else {
			// 登录请求
			Login(requestAccount, requestPassword);
		}
	}

	/**
	 * 注册按钮
	 * 
	 * @param v
	 */
	public void register(View v) {
		Intent intent = new Intent(this, NewRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 找回密码
	 * 
	 * @param v
	 */
	public void retrievePwd(View v) {
		startActivity(new Intent(this, FindBackPwdActivity.class));
		finish();
	}

	/**
	 * 用户登录
	 * 
	 * @param users
	 * @param passwords
	 */
	private void Login(String users, String passwords) {
		// 检测手机网络状态
		if (ConnectService.isConnect(this)) {
			// The dialog cannot be cancelled by the user while LoginTask runs; mHandler dismisses
			// it when a result arrives.
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.request_login), true);
			progressDialog.setCancelable(false);
			new LoginTask(this, users, passwords, mHandler).execute();
		} else {
			Tools.myToast(this, getResources().getString(R.string.networkerror),
					R.drawable.toast_error);
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the dialog for every result code, including
			// unlisted ones. This relies on Login having created progressDialog.
			progressDialog.dismiss();
			switch (msg.what) {
			// 登录成功，前往Tab
			case 0:
				TEA tea = new TEA();
				// Uses the trimmed password from btnClick. It is stored as hex of TEA-encrypted
				// bytes, the form LaunchActivity.login decodes.
				byte[] bytes = tea.encryptByTea(requestPassword.trim());

				// 存储用户名密码
				shared.edit()
						.putString("account", requestAccount)
						.putString("password",
								Tools.bytesToHexString(bytes))
						.commit();

				// 设置需要读取系统通话记录的标志
				shared.edit().putBoolean("isNeedReadSysRecord", true).commit();

				// 设置登录成功标志
				shared.edit().putBoolean("haveLogin", true).commit();

				// 进入Tab
				Intent intent = new Intent(LoginActivity.this, Tab.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
			// 账号或密码错误
			case 101:
				Tools.myToast(LoginActivity.this, "账号或密码错误",
						R.drawable.toast_error);
				inputPassword.setText("");
				// Clearing only the password makes LaunchActivity.isAutoLogin return false on the
				// next start, while the account stays for prefill.
				shared.edit().putString("password", "").commit();
				break;

			// 版本号过低
			case 124:
				Tools.myToast(LoginActivity.this, "版本号过低",
						R.drawable.toast_error);
				break;
			// 参数错误
			case 901:
				Tools.myToast(LoginActivity.this, "参数错误",
						R.drawable.toast_error);
				break;
			case 111:
				Tools.myToast(LoginActivity.this,
						getString(R.string.net_exception),
						R.drawable.toast_error);
				break;

			}
		}
	};
}
