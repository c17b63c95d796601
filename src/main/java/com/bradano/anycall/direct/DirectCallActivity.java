/*
 * Places a call to the number given in the intent extras, first warning about roaming charges when
 * the "roam" preference is set and IsRome.isShowRome() returns false. Each call attempt creates a
 * fresh loading dialog in dialog2 and hands a new CallBy365Handler to CallUtil. That handler turns
 * the returned code into a toast, a saved call record or a follow-up dialog. Follow-up dialogs
 * report their button through MyDialogClickHandler, which either opens Tab or retries through
 * CallUtil.callAgain.
 */
package com.bradano.anycall.direct;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.Tab;
import com.bradano.anycall.activitys.BaseFinalActivity;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.timecall.IsRome;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.utils.CallUtil;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;

public class DirectCallActivity extends BaseFinalActivity{

	private SharedPreferences shared;
	private String mAccount;
	private String mHostNum;
	/**被叫号码*/
	private String phoneNumber;
	
	public FinalDb mFinalDb;
	private Bundle bundle;
	private String accout;
	private Dialog dialog2;
	/**
	 * The extras must carry "phoneNumber". Reading it happens outside the try block, so a launch
	 * without extras fails here rather than falling back to dialing.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.directcall);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().setAttributes(lp);
		
		mFinalDb = ((AnycallApplication)getApplication()).getFinalDb();
		
		Intent intent = getIntent();
		/** 取出封装好的字段 */
		bundle = intent.getExtras();
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		shared.getString("password", "");
		phoneNumber = bundle.getString("phoneNumber");
		
		accout = shared.getString("account", "");
		
		/**
		 * 判断是否需要进行弹窗提示是否进行接听，以及进行通信收费
		 * */
		try {
			if(shared.getBoolean("roam", false)){
				// The host number is stored under a key equal to the account itself. When that
				// entry is blank, the area lookup uses the account number instead.
				String host = shared.getString(accout, "").trim();
				String localWz = FindAreaByPhoneNumber.getAreaInfo(host.length() == 0 ? accout : host, this);
				IsRome isrom = new IsRome(this,localWz);
				if(!isrom.isShowRome()){
					/**
					 * 弹出窗口提示是否接通电话，因为有漫游费
					 * */
					MyDialog dia2 = new MyDialog(this, R.style.MyDialog, "温馨提示", "您当前主叫号码不在所属地，如接听电话有漫游费，将会产生额外通信费。？", true);
					ArrayList<String> name = new ArrayList<String>();
					name.add("取消");
					name.add("继续");
					dia2.setButtonText(name);
					dia2.show();
					dia2.setCancelable(false);
					dia2.setCanceledOnTouchOutside(false);
					// MyDialog reports its buttons as messages: what 1 continues to dial, and what
					// 0 only closes the dialog.
					dia2.listen(new isShowDialogHandler(dia2));
					
				}else{
					dialog2 = Utils.createLoadingDialog(this, "拨号中...");
					CallUtil.CallPhone(this, dialog2,phoneNumber, new CallBy365Handler(),    
							this, true);
				}
			}else{
				
				dialog2 = Utils.createLoadingDialog(this, "拨号中...");
				CallUtil.CallPhone(this, dialog2,phoneNumber, new CallBy365Handler(),    
						this, true);
			}
		} catch (Exception e) {
			dialog2 = Utils.createLoadingDialog(this, "拨号中...");
			CallUtil.CallPhone(this, dialog2,phoneNumber, new CallBy365Handler(),    
					this, true);
		}
		
	}
	
	/**
	 * Cancelling only dismisses the warning; the activity itself is left open.
	 */
	class isShowDialogHandler extends Handler{
		private Dialog dialog;

		public isShowDialogHandler(Dialog dialog){
			this.dialog = dialog;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(msg.what == 1){
					dialog.dismiss();
					dialog2 = Utils.createLoadingDialog(DirectCallActivity.this, "拨号中...");
					CallUtil.CallPhone(DirectCallActivity.this, dialog2, phoneNumber, new CallBy365Handler(),
							DirectCallActivity.this, true);
				}else if(msg.what == 0){
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
	
	/**
	 * Adds the code under "what" to the original extras, which still hold "phoneNumber". It then
	 * starts a service through an implicit action and closes the activity.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent myIntent = new Intent("android.intent.action.mService");
			bundle.putInt("what", msg.what);
			myIntent.putExtras(bundle);
			startService(myIntent);
			finish();
		};
	};
	
	// 拨打电话后等待365拨打回呼的电话
	private class CallBy365Handler extends Handler {		
		@Override
		public void handleMessage(final Message msg) {
			// Only cases -2/-1 and 100 read res. In -2/-1, an exception from getMsg is swallowed
			// before finish runs, so the activity stays open.
			ResponseParser res = (ResponseParser)msg.obj;
			switch (msg.what) {
			case -8:
				UiTools.myToastString(DirectCallActivity.this, "号码不合法");
				finish();
				break;
			case -3:

				UiTools.myToast(DirectCallActivity.this,
						R.string.no_connect, 0);
				finish();
				break;
			case -2:
			case -1:
				try {
					UiTools.myToast(DirectCallActivity.this, res.getMsg(), 0);
					finish();
				} catch (Exception e) {
				}
				break;
			case 1:
				UiTools.myToastString(DirectCallActivity.this, "拨号成功，请等待服务器接通");
				// The record is saved under the account read in onCreate before the activity
				// closes.
				Tools.saveCalltoRecord(DirectCallActivity.this, mFinalDb, phoneNumber, 2, 0,accout);
				
				finish();
				break;
			case -12:
				// State 2 makes a confirm retry with callAgain mode 0.
				final MyDialog dialog = new MyDialog(DirectCallActivity.this, R.style.MyDialog, "畅聊模式次数不足，是否切换到自由模式？", true, false);
				ArrayList<String> name = new ArrayList<String>();
				name.add("取消");
				name.add("确定");
				dialog.setButtonText(name);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new MyDialogClickHandler(dialog, 2));

				break;
				
			case -11:
				// State 3 makes a confirm retry with callAgain mode 1.
				final MyDialog dialog3 = new MyDialog(DirectCallActivity.this, R.style.MyDialog, "账户余额不足，是否切换到畅聊模式？", true, false);
				ArrayList<String> name3 = new ArrayList<String>();
				name3.add("取消");
				name3.add("确定");
				dialog3.setButtonText(name3);
				dialog3.show();
				dialog3.setCancelable(false);
				dialog3.setCanceledOnTouchOutside(false);
				dialog3.listen(new MyDialogClickHandler(dialog3, 3));

				break;
				
			case -10:
				try {
					HandleResult.dialog(DirectCallActivity.this, getSharedPreferences("userinfo", Context.MODE_PRIVATE));
				} catch (Exception e) {
				}
				break;
				
			case -13:
				// State 1 makes a confirm open Tab on its "right" tab.
				final MyDialog dialog1 = new MyDialog(DirectCallActivity.this, R.style.MyDialog, "账户余额不足，是否去充值？", true, false);
				ArrayList<String> name1 = new ArrayList<String>();
				name1.add("取消");
				name1.add("充值");
				dialog1.setButtonText(name1);
				dialog1.show();
				dialog1.setCancelable(false);
				dialog1.setCanceledOnTouchOutside(false);
				dialog1.listen(new MyDialogClickHandler(dialog1, 1));

				break;
				
			// Version data goes to HandleResult. Like -10 and any unlisted code, this branch
			// leaves the activity open.
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, DirectCallActivity.this, false); 
				break;
			default:
			}
		}
	}

	/**
	 * Applies the button choice to the dialog it was built with; state picks the action taken on
	 * what 1.
	 */
	private class MyDialogClickHandler extends Handler{
		private Dialog dialog;
		private int state;

		public MyDialogClickHandler(Dialog dialog,int state){
			this.dialog = dialog;
			this.state = state;
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				dialog.dismiss();
				switch (state) {
				case 1: 
					Intent intent = new Intent(DirectCallActivity.this,Tab.class);
					intent.putExtra("whichTab", "right");
					startActivity(intent);
					finish();
					break;
				case 2:
					/** 拨号 */
					dialog2 = null;
					dialog2 = Utils.createLoadingDialog(DirectCallActivity.this, "拨号中...");

					CallUtil.callAgain(DirectCallActivity.this, phoneNumber, new CallBy365Handler(),
							DirectCallActivity.this, dialog2, 0);
					break;
				case 3:
					/** 拨号 */
					dialog2 = null;
					dialog2 = Utils.createLoadingDialog(DirectCallActivity.this, "拨号中...");

					CallUtil.callAgain(DirectCallActivity.this, phoneNumber, new CallBy365Handler(),
							DirectCallActivity.this, dialog2, 1);
					break;
				}
			}else if(msg.what==0){
				dialog.dismiss();
			}
		}
	}
}
