/*
 * Lets the user set the calling number, stored in the "userinfo" preferences under a key equal to
 * the logged-in account. onCreate loads the account and any saved value, and setDatas prefills the
 * field. saveHost checks the entry and asks for confirmation through MyDialog.
 * MyDialogClickHandler writes the value only when the dialog reports what 1.
 */
package com.bradano.anycall.activitys;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvilor.R;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.utils.Tools;

import java.util.ArrayList;

/**
 * 设置主叫
 * 
 */
public class SetHostActivity extends BaseActivity {

	private final String TAG = "SetHostActivity";

	private EditText mSetHostEt;

	private Button mBackBt, mSaveBt;

	private SharedPreferences mPrefer;

	private SharedPreferences.Editor editor;

	private String mAccount, mAlreadySetHost, host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sethost);

		mPrefer = getSharedPreferences("userinfo", 0);
		mAccount = mPrefer.getString("account", "");
		// The key is the account string itself, so each account keeps its own saved calling
		// number.
		mAlreadySetHost = mPrefer.getString(mAccount, "");
		// A single Editor is created here and reused by MyDialogClickHandler for its commits.
		editor = mPrefer.edit();

		initsView();
		setDatas();
	}

	private void setDatas() {
		String host = mAlreadySetHost;

		// If nothing is saved for this account, the field is prefilled with the account number
		// itself.
		if (TextUtils.isEmpty(host)) {
			host = mAccount;
		}
		if (!TextUtils.isEmpty(host)) {
			mSetHostEt.setText(host);
			mSetHostEt.setSelection(host.length());
		}

	}

	private void initsView() {
		mSetHostEt = (EditText) findViewById(R.id.set_host_phonenum);
		mBackBt = (Button) findViewById(R.id.set_host_back);
		mSaveBt = (Button) findViewById(R.id.set_host_submit);

		mBackBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSaveBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveHost();
			}
		});

	}

	public void saveHost() {
		// Kept in a field because the dialog handler reads it later, after the user confirms.
		host = mSetHostEt.getText().toString().trim();

		if (TextUtils.isEmpty(host)) {
			Tools.myToast(this, "主叫不能为空", 0);
		} else {
			if (Tools.isTelLeagal(host) || Tools.isPhoneNumber(host)) {
				MyDialog dialog = new MyDialog(this, R.style.MyDialog, "提示",
						"●修改后仅在自由模式下有效\n●畅聊模式不支持修改主叫\n●呼叫模式可在设置页修改",
						"callMode", true);
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add("取消");
				nameList.add("确定");

				dialog.setButtonText(nameList);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new MyDialogClickHandler(dialog));
			} else if (host.length() == 8 || host.length() == 7) {
				Tools.myToast(this, getString(R.string.set_host_plane_need_to_area_code), R.drawable.toast_net);
			}
			else {
				Tools.myToast(this, "主叫填写有误", R.drawable.toast_net);
			}
		}
	}

	// handler
	private class MyDialogClickHandler extends Handler {
		private Dialog dialog;
		private int state;

		public MyDialogClickHandler(Dialog _dialog) {
			this.dialog = _dialog;
			this.state = state;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				dialog.dismiss();
				// Commits the value under the account key. The callMode change below happens only
				// when the new value differs from the account.
				editor.putString(mAccount, host).commit();
				if (!host.equals(mAccount))// 如果设置的不是本机号码，则把模式改为呼叫模式
				{
					editor.putString("callMode", "otherMode")
							.commit();
				}

				Tools.myToast(SetHostActivity.this,
						getString(R.string.host_set_success),
						R.drawable.toast_succ);
				SetHostActivity.this.finish();

			} else if (msg.what == 0) {
				dialog.dismiss();
			}
		}
	}

}
