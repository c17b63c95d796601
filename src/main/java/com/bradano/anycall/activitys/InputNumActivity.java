package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.LoginNumTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 输入手机号：已注册的号码去登录，未注册的去注册
 */
public class InputNumActivity extends BaseFinalActivity {
	@ViewInject(id = R.id.input_phone)
	EditText inputPhone;
	@ViewInject(click = "next", id = R.id.next)
	Button next;
	private String phoneNum;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		inputPhone.setText(getSharedPreferences("userinfo", MODE_PRIVATE).getString("account", ""));
		inputPhone.setSelection(inputPhone.getText().length());
	}

	/**
	 * 下一步
	 */
	public void next(View v) {
		phoneNum = inputPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
			Tools.myToast(this, getString(R.string.tip_for_register_tel_length_error), R.drawable.toast_error);
			return;
		}
		if (!Tools.isPhoneNumber(phoneNum)) {// 手机号格式不正确
			Tools.myToast(this, getString(R.string.tip_for_register_tel_input_error), R.drawable.toast_error);
			return;
		}
		dialog = Utils.createLoadingDialog(this, "正在验证号码...");
		dialog.show();
		new LoginNumTask(this, mHandler).execute(phoneNum);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:// 已注册，去登录
				toNext(LoginActivity.class);
				break;
			case 100:
				HandleResult.handleVersion(res.getDataJsonArray(), InputNumActivity.this, false);
				break;
			case -3:
				UiTools.myToast(InputNumActivity.this, R.string.no_connect, 0);
				break;
			default:
				if (res != null) {// 服务器答复未注册，去注册
					toNext(RegisterActivity.class);
				} else {
					UiTools.myToast(InputNumActivity.this, R.string.net_exception, 0);
				}
				break;
			}
		}
	};

	private void toNext(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("phoneNum", phoneNum);
		startActivity(intent);
		finish();
	}
}
