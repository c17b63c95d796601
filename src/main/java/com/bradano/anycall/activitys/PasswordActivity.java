/*
 * Lets a logged-in user change their password. OK validates the two fields, shows a blocking
 * progress dialog and runs PasswordTask, which reports back through mHandler. The handler closes
 * the dialog and turns the result code into a toast or, on success, a confirmation dialog. That
 * dialog clears the saved login state and sends the user back to LoginActivity with the account
 * number.
 */
package com.bradano.anycall.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.PasswordTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * 密码修改Activity
 */
public class PasswordActivity extends BaseFinalActivity{
	/**
	 * Holds the "userinfo" preferences; the account is read from it for the request and rewritten
	 * after a successful change.
	 */
	private SharedPreferences shared;
	/**原密码*/
	@ViewInject(id=R.id.editoldkey)
	EditText oldKey;
	/**新密码*/
	@ViewInject(id=R.id.editnewkey)
	EditText newKey1;
	/**确认修改*/
	@ViewInject(id=R.id.OK,click="OK")
	Button OK;
	/**取消*/
	@ViewInject(id=R.id.cancle,click="cancle")
	Button cancle;
	/**获取短信验证码*/
	@ViewInject(id=R.id.change_password_send_msg,click="toSendMsg")
	TextView changePwdByMsg;
	private ProgressDialog progressDialog;
	
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The -10, -3 and 1 cases never read res, so only the -1, -2 and 100 cases need a
			// parser in msg.obj.
			ResponseParser res = (ResponseParser) msg.obj;
			// progressDialog is set in OK just before the task starts, so every reply first closes
			// the dialog that request opened.
			progressDialog.dismiss();
			JSONArray requ;
			switch (msg.what) {
			case -10:
				try {
					UiTools.myToast(PasswordActivity.this, "原密码输入错误", 0);
				} catch (Exception e) {
				}
				break;
			case -2:
			case -1:
				try {
					UiTools.myToast(PasswordActivity.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(PasswordActivity.this, R.string.no_connect, 0);
				break;
			case 100:
				requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, PasswordActivity.this, false);
				break;
			case 1:
				dialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
	    changePwdByMsg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		// Mode 0 is MODE_PRIVATE.
		shared=this.getSharedPreferences("userinfo", 0);
	}
	
	public void cancle(View v){
		finish();
	}
	
	public void OK(View v){
		// Each check runs on trimmed text, and the same trimmed values are sent, so "  abc12 "
		// counts as 5 characters and is rejected by the six-character rule.
		if(oldKey.getText().toString().trim().equals("")){
			Tools.myToast(this, "请输入原密码", R.drawable.toast_net);
		}else if(newKey1.getText().toString().trim().equals("")){
			Tools.myToast(this, "请输入新密码", R.drawable.toast_net);
		}else if(newKey1.getText().toString().trim().length()<6){
			Tools.myToast(this, "新密码不能低于6位", R.drawable.toast_net);
		}else {
			progressDialog=ProgressDialog.show(this, "", getResources().getString(R.string.request_password), true);
			// The account falls back to "" when none is stored.
			new PasswordTask(this, shared.getString("account", ""), oldKey.getText().toString().trim(), newKey1.getText().toString().trim(), mHandler).execute();
		}
	}
	
	/**
	 * 验证码找回密码
	 */
	public void toSendMsg(View v) {
		// Opens the user's SMS app addressed to this number with a prefilled body; nothing is sent
		// automatically.
		Uri smsToUri = Uri.parse("smsto:10690000000");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", getString(R.string.password_change_msg));
		startActivity(mIntent);
	}
    /**
     * 修改密码成功
     */
    protected void dialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("修改成功，请重新登录！");
		builder.setTitle("修改密码");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent=new Intent(PasswordActivity.this,LoginActivity.class);
				String phoneNum=shared.getString("account", "");
				intent.putExtra("phoneNum", phoneNum);
				// The password and logged-in flag are cleared before the login screen starts, so
				// the old credentials cannot be reused.
				shared.edit().putBoolean("haveLogin", false).putString("password", "").commit();
				startActivity(intent);
				finish();
			}
		});
		builder.create().show();
	}

}
