/*
 * Lets the user set the caller number for the current account, stored in the userinfo preferences
 * under a key equal to the account string itself. onCreate loads the account and any saved number,
 * then initsView binds the buttons and setDatas fills the field. saveHost validates the entry
 * before writing it.
 */
package com.valvilor.tab.more;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvilor.R;
import com.valvilor.Tools;

/**
 * 此页面用于设置分机主叫号码
 */
public class SetHostActivity extends Activity {
	private  final String TAG = SetHostActivity.class.getSimpleName();
	private Button mSaveBt;
	private Button mBackBt;
	private EditText mSetHostEt;
	private SharedPreferences mPrefer;
	private String mAccount;
	private String mAlreadySetHost;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sethost);
		mPrefer = getSharedPreferences("userinfo",MODE_PRIVATE);
		mAccount = mPrefer.getString("account", "");
		// The account string is the key, so each account keeps its own saved number.
		mAlreadySetHost = mPrefer.getString(mAccount, "");
		
		initsView();
		setDatas();
	}
	
	private void setDatas() {
		String host = mAlreadySetHost;
		if(TextUtils.isEmpty(host)){   //如果从来没有设置过，显示主帐号
			host = mAccount;
		}
		if(!TextUtils.isEmpty(host)){
			mSetHostEt.setText(host);
			mSetHostEt.setSelection(host.length());
		}
	}

	private void initsView() {
		mSetHostEt = (EditText)findViewById(R.id.set_host_phonenum);
		mBackBt = (Button)findViewById(R.id.set_host_back);
		mSaveBt = (Button)findViewById(R.id.set_host_submit);
		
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
	
	
	public void saveHost(){
		String host = mSetHostEt.getText().toString().trim();
		if(TextUtils.isEmpty(host)){
			Tools.myToast(SetHostActivity.this, "主叫不能为空", 0);
		}else{
			// The entry is accepted if either Tools check passes; only then is it committed and
			// the screen closed.
			if(Tools.isTelLeagal(host) || Tools.isPhoneNumber(host)){
				SharedPreferences.Editor ed = mPrefer.edit();
				ed.putString(mAccount, host);
				ed.commit();
				Tools.myToast(SetHostActivity.this, getString(R.string.host_set_success),R.drawable.toast_succ);
				finish();
			}else if(host.length() == 8 || host.length() == 7){
            	Tools.myToast(SetHostActivity.this, getString(R.string.set_host_plane_need_to_area_code),R.drawable.toast_net);
            }else{
            	Tools.myToast(SetHostActivity.this, "主叫填写有误",R.drawable.toast_net);
            }
		}
	}
	
	
}
