/*
 * Changes the logged-in account's password, or opens the SMS composer prefilled with a
 * password-change message. OK checks the fields, shows a progress dialog and starts PasswordTask
 * with the saved account, the old and new passwords, and mHandler. mHandler dismisses the dialog
 * and maps the result code to a toast or, on success, to a dialog that forces a fresh login.
 */
package com.valvilor.tab.more;

import android.annotation.SuppressLint;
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

import com.valvilor.LoginActivity;
import com.valvilor.R;
import com.valvilor.Tools;
import com.valvilor.task.PasswordTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint({ "WorldReadableFiles", "HandlerLeak" })
public class PasswordActivity extends FinalActivity{
	@ViewInject(id = R.id.editoldkey)
	EditText oldKey;
	@ViewInject(id = R.id.editnewkey)
	EditText newKey1;
	@ViewInject(id = R.id.change_password_send_msg,click = "toSendMsg")
	TextView changePwdByMsg;
	
	@ViewInject(id = R.id.OK, click = "OK")
	Button OK;
	@ViewInject(id = R.id.cancle, click = "cancle")
	Button cancle;
	private SharedPreferences shared;
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		// Underlines the link text through the paint flags; setFlags replaces any flags already
		// set on that paint.
		changePwdByMsg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		shared = getSharedPreferences("userinfo", 0);
	}

	public void cancle(View v) {
		this.finish();
	}

	public void OK(View v) {
		// The checks run in order and stop at the first failure. Blank-only input counts as empty,
		// and the 6-character minimum is measured after trimming, while PasswordTask receives the
		// text as typed.
		if (oldKey.getText().toString().trim().equals("")) {
			Tools.myToast(this, "请输入原密码", R.drawable.toast_net);
		} else if (newKey1.getText().toString().trim().equals("")) {
			Tools.myToast(this, "请输入新密码", R.drawable.toast_net);
		} else if (newKey1.getText().toString().trim().length() < 6) {
			Tools.myToast(this, "新密码不能低于6位", R.drawable.toast_net);
		} else {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.request_password), true);
			new PasswordTask(this,shared.getString("account", ""), oldKey.getText().toString(), newKey1.getText()
					.toString(),mHandler).execute();
		}

	}
	
	
	public void toSendMsg(View v){
	    // Opens the messaging app addressed to a fixed number with the body from
	    // password_change_msg; the user sends it from there.
	    Uri  smsToUri = Uri.parse("smsto:106900000000");
	    Intent  mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
	    mIntent.putExtra("sms_body", getString(R.string.password_change_msg));
	    startActivity(mIntent);
	}
	
	public Handler mHandler  = new Handler(){
        public void handleMessage(Message msg) {
        	// Dismissed first so the progress dialog closes for every code, including unlisted
        	// ones.
        	progressDialog.dismiss();
            switch (msg.what) {
            case 0:
            	dialog();
            	break;
            case 141:
				Tools.myToast(PasswordActivity.this, "新密码过于简单", R.drawable.toast_net);
				break;
			case 901:
			    Tools.myToast(PasswordActivity.this, "参数错误", R.drawable.toast_error);
                break;
			case 101:
				Tools.myToast(PasswordActivity.this, "原密码错误", R.drawable.toast_error);
                break;
			case 111:
				Tools.myToast(PasswordActivity.this, getString(R.string.net_exception), R.drawable.toast_net);
			    break;
            // Unlisted codes only close the progress dialog and show no message.
            default:
                break;
            }
        }
    };


	protected void dialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("修改成功，请重新登录！");
		dialog.setTitle("修改密码");
		dialog.setIcon(R.drawable.alert_dialog_icon);
		// With cancel disabled, the confirm button is the only way out, and it logs the user out.
		dialog.setCancelable(false);//设置对话框不可取消
		dialog.setPositiveButton("确认",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(PasswordActivity.this,LoginActivity.class);
				// Clears haveLogin and the stored password but leaves the account entry untouched.
				shared.edit().putBoolean("haveLogin",false).putString("password", "").commit();		
				startActivity(intent);
				// Finishing here means Back from the login screen does not return to this screen.
				PasswordActivity.this.finish();
			}
		});
		dialog.create().show();
	}
	

}
