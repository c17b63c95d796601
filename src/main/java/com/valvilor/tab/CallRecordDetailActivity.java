/*
 * Shows every stored call to one number for the signed-in account and offers actions on it:
 * calling back through a server-side call task or a sweep to the system dialer, sending an SMS,
 * creating a shortcut, adding to contacts and deleting the records. onCreate reads the account and
 * the caller's extras, then initViews wires the controls before setDatas resolves the calling
 * number and loads the records. recordList is shared by the adapter, the delete path and the
 * contact-update path. mCallTask and mProgressDialog together mark a pending call, and the handler
 * clears both.
 */
package com.valvilor.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.AnycallApplication;
import com.valvilor.R;
import com.valvilor.TEA;
import com.valvilor.Tools;
import com.valvilor.db.CallRecord;
import com.valvilor.task.CallTask;
import com.valvilor.ui.SweepCallback;
import com.valvilor.ui.SweepItemView;
import com.valvilor.ui.TextViewDialog;
import com.log.SLog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class CallRecordDetailActivity extends Activity implements View.OnClickListener{
	
	private final String TAG = "CallRecordDetailActivity";
	private Button mBackBt,mDeleteBt;
	private RelativeLayout mSendMsgBt,mCreateShortCutBt;
	private ImageButton mAddContactIb;
	private TextView mCalledTv;
	private ListView mCallTimeLtv;
	
	private CallTimeAdapter mCallTimeAdapter;
	private FinalDb mFinalDb;
	/**
	 * Records shown in the list. deleteCallRecords and onActivityResult work on this same list,
	 * and deletion sets it to null.
	 */
	private List<CallRecord> recordList;
	private String mAccount;
	/**
	 * mPrefer reads the account, password and saved host number from "userinfo"; sp writes
	 * shortcut names to the separately named "userInfo" file.
	 */
	private SharedPreferences mPrefer,sp;
	/**
	 * The calling-side number: the value saved under the account key, or the account itself when
	 * nothing is saved.
	 */
	private String mHostNum;
	private String mCalledName,mCalledPhone;
	/**
	 * mIsContact is 1 for a phone-book contact and 0 otherwise; mPosition is the item's index in
	 * the previous list, or -1 if the extra is absent.
	 */
	private int mIsContact,mPosition;
	
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	private static final String SHORTCUT_DIRECT_DAIL_ACTION = "android.intent.action.ANYCALL_SHORTCUT_DIRECTCALL";
	
	private TextViewDialog mTextViewDialog;

	private ProgressDialog mProgressDialog;
	private CallTask mCallTask;
	private FrameLayout mCallFl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		mFinalDb = ((AnycallApplication)getApplication()).getFinalDb();
		mPrefer = getSharedPreferences("userinfo", MODE_PRIVATE);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Falls back to "0" when no account is stored; trim strips spaces that would break both
		// the SQL match and the host-number lookup keyed by account.
		mAccount = mPrefer.getString("account", "0").trim();
		//获取从上一Activity中获取的该通话记录的信息
		Intent intent = getIntent();
		mCalledName = intent.getStringExtra("name");
		mCalledPhone = intent.getStringExtra("phone");
		// A missing isContact extra defaults to 1, so the item is treated as a contact.
		mIsContact = intent.getIntExtra("isContact", 1);
		mPosition = intent.getIntExtra("position", -1);
		
		SLog.out(mCalledName+"/"+mCalledPhone+"/"+mIsContact+"/"+mPosition);
		
		// initViews must run first because setDatas writes into mCalledTv, mAddContactIb and
		// mCallTimeLtv.
		initViews();
		setDatas();
	}

	private void setDatas() {
		// 主叫号码：优先使用为该帐号保存的号码，否则使用帐号本身
		String hostNum = mPrefer.getString(mAccount, "").trim();
		// Example: for account "1001" with nothing stored under key "1001", mHostNum becomes
		// "1001"; a stored " 5550100 " gives "5550100" after trim.
		if (TextUtils.isEmpty(hostNum)) {
			mHostNum = mAccount;
		} else {
			mHostNum = hostNum;
		}
		
		// An isContact value other than 0 or 1 leaves the header text and the add-contact button
		// untouched.
		if (mIsContact == 0) {
			mCalledTv.setText(mCalledPhone);
			// 如果为非联系人
			mAddContactIb.setVisibility(View.VISIBLE);
		} else if (mIsContact == 1) {
			mCalledTv.setText(mCalledName);
			// 如果为电话薄联系人
			mAddContactIb.setVisibility(View.GONE);
		}
		
		recordList = getCallRecords();
		mCallTimeAdapter = new CallTimeAdapter(this,recordList);
		mCallTimeLtv.setAdapter(mCallTimeAdapter);
		
	}

	private List<CallRecord> getCallRecords() {
		// Matches on account, contact flag, name and phone together and returns the newest
		// callTime first; escapeSql doubles any quotes in the values.
		List<CallRecord> list = mFinalDb.findAllByWhere(CallRecord.class, "account='"
				+ escapeSql(mAccount) + "' AND isContact=" + mIsContact
				+ " AND name='" + escapeSql(mCalledName) + "' AND phone='"
				+ escapeSql(mCalledPhone) + "'", "callTime DESC");
		// Turns a null result into an empty list so the adapter always receives a list.
		if (list == null) {
			list = new ArrayList<CallRecord>();	
		}
		return list;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void initViews(){
		
		mBackBt = (Button)findViewById(R.id.record_details_head_back_bt);
		mDeleteBt = (Button)findViewById(R.id.record_details_head_delete_bt);
		mAddContactIb = (ImageButton)findViewById(R.id.record_details_add_to_contact_ib);
		mCreateShortCutBt = (RelativeLayout)findViewById(R.id.record_details_bottom_shortcut_bt);
		mSendMsgBt = (RelativeLayout)findViewById(R.id.record_details_bottom_sendmsg_bt);
		
		mCalledTv = (TextView)findViewById(R.id.record_details_called_tv);
		
		mCallTimeLtv = (ListView)findViewById(R.id.record_details_calltime_list);
		
		mCallFl = (FrameLayout) findViewById(R.id.record_details_bottom_call_fl);
		// The sweep view wraps the inflated item. A tap calls through the server task, while
		// sweeps are reported to sweepcall.
		View callViewItem = LayoutInflater.from(this).inflate(R.layout.sweepitem, null);
		SweepItemView callView = new SweepItemView(this, callViewItem,sweepcall);
		callView.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBy365();
			}
		});
		mCallFl.addView(callView);
		
		mBackBt.setOnClickListener(this);
		mDeleteBt.setOnClickListener(this);
		mAddContactIb.setOnClickListener(this);
		mCreateShortCutBt.setOnClickListener(this);
		mSendMsgBt.setOnClickListener(this);
		
		
	}
	
	//滑动拨号回调接口
	SweepCallback sweepcall = new SweepCallback() {

		@Override
		public void responseSweep(int sweepcode) {
			// Code 768 removes the first child once the frame holds more than one view. Codes 769
			// and 770 dial through the system dialer and log the call with Tools.saveCalltoRecord.
			// Other codes are ignored.
			switch (sweepcode) {
			case 768:
				
				if (mCallFl.getChildCount() > 1)
				{
					mCallFl.removeViewAt(0);
				}
				break;
			case 769:
			case 770:

				Tools.callBySystem(mCalledPhone, CallRecordDetailActivity.this);
				Tools.saveCalltoRecord(CallRecordDetailActivity.this, mFinalDb,
						mCalledPhone, 2, 1,mAccount);
				break;

			default:
				break;
			}
		
		}
	};
	
	protected void callBy365() {

		// Both fields are null only when no call is pending, so repeated taps while the dialog is
		// showing do nothing.
		if (  mCallTask == null  &&  mProgressDialog ==  null)	// 没有正在进行的呼叫
		{
			// The host number is checked before the called number. Each failed check shows its own
			// toast and stops the call.
			if (!checkNumValide(mHostNum, 0)) {
				return;
			}

			if (!checkNumValide(mCalledPhone, 1))
				return;
			
			mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.request_dial), true);
			// The dialog cannot be cancelled, so it stays until CallBy365Handler dismisses it.
			mProgressDialog.setCancelable(false);
		
			String tempPwd = mPrefer.getString("password", "");
			TEA t = new TEA();
			// The stored password is a hex string; it is converted to bytes and decrypted with TEA
			// before being passed to the call task.
			tempPwd = t.decryptByTea(Tools.hexStringToBytes(tempPwd));

			mCallTask = new CallTask(this, mAccount, tempPwd, mHostNum, mCalledPhone, new CallBy365Handler());
			mCallTask.execute();
		}
	}

	private class CallBy365Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Clearing the dialog and task first lets callBy365 start again, whatever code comes
			// back.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mCallTask = null;

			// Each known code shows a matching toast; only 0 also logs the call with
			// Tools.saveCalltoRecord. Unknown codes do nothing beyond the reset above.
			switch (msg.what) {
			case 100:
				Tools.myToast(CallRecordDetailActivity.this,getString( R.string.net_exception), R.drawable.toast_error);
				break;
			case 101:
				Tools.myToast(CallRecordDetailActivity.this,"帐号或密码错误", R.drawable.toast_error);
				break;
			case 201:
				Tools.myToast(CallRecordDetailActivity.this,"错误的主叫或被叫号码", R.drawable.toast_error);
				break;				
			case 202:
				Tools.myToast(CallRecordDetailActivity.this,"余额不足", R.drawable.toast_net);
				break;				
			case 203:
				Tools.myToast(CallRecordDetailActivity.this,"不允许同时进行多个呼叫", R.drawable.toast_error);
				break;	
			case 204:
				Tools.myToast(CallRecordDetailActivity.this,"线路忙", R.drawable.toast_net);
				break;	
			case 205:
				Tools.myToast(CallRecordDetailActivity.this,"主叫无法接通", R.drawable.toast_net);
				break;	
			case 206:
				Tools.myToast(CallRecordDetailActivity.this,"被叫无法接通", R.drawable.toast_net);
				break;	
			case 207:
				Tools.myToast(CallRecordDetailActivity.this,"主叫忙", R.drawable.toast_net);
				break;	
			case 208:
				Tools.myToast(CallRecordDetailActivity.this,"被叫忙", R.drawable.toast_net);
				break;	
			case 209:
				Tools.myToast(CallRecordDetailActivity.this,"主叫无应答", R.drawable.toast_net);
				break;	
			case 210:
				Tools.myToast(CallRecordDetailActivity.this,"被叫无应答", R.drawable.toast_net);
				break;					
			case 901:
				Tools.myToast(CallRecordDetailActivity.this,"参数错误", R.drawable.toast_error);
				break;	
			case 0:
				Tools.myToast(CallRecordDetailActivity.this,"拨号成功，请等待服务器接通......", R.drawable.toast_succ);
				Tools.saveCalltoRecord(CallRecordDetailActivity.this, mFinalDb, mCalledPhone, 2, 0,mAccount);
				break;					
			default:
				break;
			}
		}
	}
	
	/**
	 * 校验号码位数是否满足条件，包括hostNum，calledNum
	 * 
	 * @param number
	 *            ，待校验的号码
	 * @param flag
	 *            0表示hostNum，1表示calledNum
	 * @return true表示满足条件，false表示不满足条件
	 */
	public boolean checkNumValide(String number, int flag) {
		// Checks run in order: empty first, then format, then equality with mHostNum for the
		// called number only. A number passes the format check if either Tools.isPhoneNumber or
		// Tools.isTelLeagal accepts it. For example, "" with flag 1 shows "被叫不能为空" and returns
		// false.
		if (TextUtils.isEmpty(number)) {
			String toastText = "不能为空";
			switch (flag) {
			case 0:
				toastText = "主叫" + toastText;
				break;
			case 1:
				toastText = "被叫" + toastText;
				break;
			}
			Tools.myToast(this,
					toastText,
					R.drawable.toast_error);
			return false;
		} else if (!Tools.isPhoneNumber(number) && !Tools.isTelLeagal(number)) {
			String toastText = "号码不合法";
			switch (flag) {
			case 0:
				toastText = "主叫" + toastText + "，请到系统设置中检查主叫";
				break;
			case 1:
				toastText = "被叫" + toastText;
				break;
			}
			Tools.myToast(this,
					toastText,
					R.drawable.toast_error);
			return false;
		} else if (flag == 1 && number.equals(mHostNum)) {
			Tools.myToast(this, "主叫号码和被叫号码相同",
					R.drawable.toast_net);
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_details_head_back_bt:
			finish();
			break;
		case R.id.record_details_head_delete_bt:
			deleteCallRecords();
			break;
		case R.id.record_details_add_to_contact_ib:
			addToContact();
			break;
		case R.id.record_details_bottom_shortcut_bt:
			creatShortcut(mCalledName, mCalledPhone, true);
			break;
		case R.id.record_details_bottom_sendmsg_bt:
			sendMsg();
			break;
		}	
	}
	
	
	private void deleteCallRecords(){
		// Deletes the loaded record rows one by one, then drops the list and closes the screen,
		// even when nothing was loaded.
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				mFinalDb.delete(recordList.get(i));
			}
			recordList.clear();
			recordList = null;
		}
		finish();
	}
	
	private void sendMsg() {
		// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the called number,
		// with the body prefilled.
		Uri smsToUri = Uri.parse("smsto:" + mCalledPhone);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body",
				"亲，我在使用全能通打电话，节约话费，下载试用\nwww.dl.example/m/download/app.apk");
		startActivity(mIntent);
	}
	
	protected void creatShortcut(String name, String phoneNumber, boolean isDirectDail) {
		Intent intentAdd = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Stores the name under the phone number in "userInfo", committed synchronously before the
		// broadcast is sent.
		sp.edit().putString(phoneNumber, name).commit();
		intentAdd.putExtra("duplicate", false);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("contactName", name);
		// The direct-dial variant uses the direct-call action and adds "（直拨）" to the label. Both
		// variants carry the phone number and name in the shortcut intent's extras.
		if (isDirectDail) {
			Intent shortcutIntent = new Intent(SHORTCUT_DIRECT_DAIL_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name + "（直拨）");
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		} else {
			Intent shortcutIntent = new Intent(SHORTCUT_ACTION);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcutIntent.putExtras(bundle);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAdd.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		}
		Intent.ShortcutIconResource s = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		intentAdd.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, s);
		sendBroadcast(intentAdd);
		Tools.myToast(this, "快捷方式创建成功", R.drawable.toast_succ);
	}
	
	private void addToContact() {
		mTextViewDialog = new TextViewDialog(this, R.style.MyDialog, mCalledPhone);
		mTextViewDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SLog.v(TAG, "requestCode = " + requestCode + "resultCode = "
				+ resultCode);
		String name;
		// Only request codes 3 and 4 are handled, whatever the resultCode; the phone book is then
		// searched for the called number.
		if (requestCode == 3 || requestCode == 4) {
			name = Tools.searchContactNameByPhone(mCalledPhone, this);
			SLog.v(TAG, "name = " + name);
			// When a name is found, every loaded record is renamed and flagged as a contact in the
			// database, and the header and add-contact button are updated to match.
			if (!TextUtils.isEmpty(name)) {
				if (recordList != null && recordList.size() >0) {
					for (int i = 0;i < recordList.size();i++) {
						CallRecord callRecord = recordList.get(i);
						callRecord.setName(name);
						callRecord.setIsContact(1);
						mFinalDb.update(callRecord);
					}
				}
				mCalledTv.setText(name);
				mCalledName = name;
				mAddContactIb.setVisibility(View.GONE);
			}
		}
	}
}
