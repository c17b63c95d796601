/*
 * Shows the individual call records for one number, each row with date, time, number, area and
 * call-type icon, plus call and SMS buttons. A call tap goes through tryCall, which validates the
 * number, may ask for roaming confirmation, and then starts a dial through CallUtil with a loading
 * dialog and mHandler. mHandler turns dial result codes into toasts, the waiting screen, or
 * follow-up dialogs. The confirm handlers of those dialogs redial via CallUtil.callAgain or jump
 * to another tab. The fields calledNumber, mAccount and dialog2 are shared across these steps, and
 * tryCall sets them before any handler reads them.
 */
package com.bradano.anycall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.fenrelix.aicontact.fphone.FindAreaByPhoneNumber;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.Tab;
import com.bradano.anycall.activitys.CallWaitActivity;
import com.bradano.anycall.activitys.ContactInActivity;
import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.CallRecord;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.timecall.IsRome;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.MyDialog;
import com.bradano.anycall.utils.CallUtil;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;

public class CallTimeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CallRecord> datas;
	/**
	 * Held as ContactInActivity because it serves as the Context, the activity that starts and
	 * finishes screens, and an argument to CallUtil.
	 */
	private ContactInActivity context;
	/**
	 * Caller number for the roaming check: the value saved under the account's key, or else the
	 * account itself.
	 */
	private String calleeNum;
	private String mAccount;
	private SharedPreferences shared;
	/**
	 * Last validated callee; mHandler reads it on success and the redial dialogs read it again.
	 */
	private String calledNumber;
	/**
	 * Loading dialog of the current dial attempt, replaced by each new attempt.
	 */
	private Dialog dialog2;


	public CallTimeAdapter(ContactInActivity context, List<CallRecord> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(this.context);

		db = ((AnycallApplication) context
				.getApplication()).getFinalDb();

		// The "userinfo" preferences supply the account, the per-account saved number, the roam
		// flag, and whatever HandleResult reads from them.
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_time_item, null);
			holder = new Holder();
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.call_time_date);
			holder.call_number = (TextView) convertView
					.findViewById(R.id.call_number);
			holder.call_attribution = (TextView) convertView
					.findViewById(R.id.call_attribution);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.call_time_time);
			holder.ib_call_record = (ImageButton) convertView
					.findViewById(R.id.ib_call_record);
			holder.ib_sms_record = (ImageButton) convertView
					.findViewById(R.id.ib_sms_record);
			holder.typeIv = (ImageView) convertView
					.findViewById(R.id.call_log_type_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CallRecord callRecord = datas.get(position);
		int callType = callRecord.getCallType();
		long callTime = callRecord.getCallTime();
		final String number = callRecord.getPhone();

		// Both buttons get fresh listeners on every bind so a recycled row acts on its current
		// number.
		holder.ib_call_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("=========通话历史==item========>" + number);
				tryCall(number);

			}
		});

		holder.ib_sms_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "contactSendSms");
				Utils.sendSms(context, number);
			}
		});

		holder.call_number.setText(number);
		// The area lookup is done only for strings Utils accepts as phone numbers; anything else
		// shows "未知".
		if (Utils.isPhoneNumber(number)) {
			holder.call_attribution.setText(FindAreaByPhoneNumber.getAreaInfo(
					number, context));
		} else {
			holder.call_attribution.setText("未知");
		}

		switch (callType) {
		case 1:
			holder.typeIv.setImageResource(R.drawable.calllog_typ_1);
			break;
		case 2:
			holder.typeIv.setImageResource(R.drawable.calllog_typ_2);
			break;
		case 3:
			holder.typeIv.setImageResource(R.drawable.calllog_typ_3);
			break;
		default:
			holder.typeIv.setImageResource(R.drawable.calllog_typ_1);
			break;
		}

		// The pattern holds two spaces, so splitting on them gives month-day in stars[0] and HH:mm
		// in stars[1].
		Date date = new Date(callTime);
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日  HH:mm");
		String oldtime = sdf1.format(date);

		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String newtime = df.format(new Date());
		// Both dates are reduced to day strings first, so the difference counts calendar days: a
		// record from yesterday evening gives 1 and shows "昨天" whatever its hour.
		long day = getTime(dateStr, newtime);
		String[] stars = oldtime.split("  ");

		if (day == 0) {
			holder.dateTv.setText("今天");
		} else if (day == 1) {
			holder.dateTv.setText("昨天");
		} else if (day == 2) {
			holder.dateTv.setText("前天");
		} else {
			// A gap of three days or more, a negative gap, or a parse failure (which yields 3)
			// shows the month and day.
			holder.dateTv.setText(stars[0]);
		}

		SLog.out(dateStr);
		holder.timeTv.setText(stars[1]);

		return convertView;
	}

	private class Holder {
		TextView dateTv;
		TextView call_number;
		TextView call_attribution;
		TextView timeTv;
		ImageButton ib_call_record, ib_sms_record;
		ImageView typeIv;
	}

	/**
	 * Parses both yyyy-MM-dd strings and divides the millisecond difference by 86,400,000; two
	 * days apart gives 172,800,000 / 86,400,000 = 2. The older day comes first, and reversing the
	 * arguments gives a negative count. Any parse error leaves the default 3, so the caller shows
	 * the plain date.
	 */
	public Long getTime(String oldtime, String time) {
		DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		long days = 3;
		try {
			Date d1 = dfs.parse(time);
			Date d2 = dfs.parse(oldtime);
			long diff = d1.getTime() - d2.getTime();
			days = diff / (1000 * 60 * 60 * 24);
			SLog.out(days + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return days;
	}
	/**
	 * Receives dial results from CallUtil and, created without a Looper, runs on the thread that
	 * built the adapter. Code 1 means dialed, -1 and -2 carry a server message, -3 means no
	 * network, -8 an invalid number, -10 to -13 open a dialog, and 100 carries version data.
	 */
	public Handler mHandler = new Handler() {

		private List<CallRecord> recordList;

		public void handleMessage(Message msg) {
			final ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:// 呼出成功
				Intent intent = new Intent(context, CallWaitActivity.class);
				intent.putExtra("tel", calledNumber);
				Constants.CURRENT_CALLED_NUM = calledNumber;
				context.startActivity(intent);
				MobclickAgent.onEvent(context, "ContactIn");
				UiTools.myToastString(context, "拨号成功，请等待服务器接通");
				// Saves the call to local history under the account that placed it, passing the
				// values 2 and 0 as given.
				Tools.saveCalltoRecord(context, db, calledNumber,
						2, 0,
						mAccount);
				break;
			case -1:
				// res may be null or lack a message; any exception is swallowed, so the toast is
				// simply skipped.
				try {
					UiTools.myToast(context, res.getMsg(), Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case -2:
				try {
					UiTools.myToast(context, res.getMsg(), Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case -3:// 没网
				UiTools.myToast(context, R.string.no_connect,
						Toast.LENGTH_SHORT);
				break;
			case -8:
				UiTools.myToastString(context, "号码不合法");
				break;
			case -10:
				try {
					HandleResult.dialog(context, shared);
				} catch (Exception e) {
				}
				break;
			case -11:// 余额不足切换到畅聊提示
				MyDialog dialog = new MyDialog(context, R.style.MyDialog,
						"账户余额不足，是否切换到畅聊模式？", true, false);
				ArrayList<String> nameList = new ArrayList<String>();
				nameList.add("取消");
				nameList.add("确定");
				dialog.setButtonText(nameList);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				// Each dialog's confirm handler gets a state: -11 uses 3, -12 uses 2 and -13 uses
				// 1, which selects the follow-up step in MyDialogClickHandler.
				dialog.listen(new MyDialogClickHandler(dialog,3));
				break;
			case -12://畅聊模式次数用完，切换回自由通话
				MyDialog dialog1 = new MyDialog(context, R.style.MyDialog,
						"畅聊模式次数不足，是否切换到自由模式？", true, false);
				ArrayList<String> nameList1 = new ArrayList<String>();
				nameList1.add("取消");
				nameList1.add("确定");
				dialog1.setButtonText(nameList1);
				dialog1.show();
				dialog1.setCancelable(false);
				dialog1.setCanceledOnTouchOutside(false);
				dialog1.listen(new MyDialogClickHandler(dialog1,2));
				break;
				
			case -13://余额不足充值提示
				// This local dialog2 shadows the field of the same name, so the field keeps the
				// current loading dialog.
				MyDialog dialog2 = new MyDialog(context, R.style.MyDialog,
						"账户余额不足，是否去充值？", true, false);
				ArrayList<String> nameList2 = new ArrayList<String>();
				nameList2.add("取消");
				nameList2.add("充值");
				dialog2.setButtonText(nameList2);
				dialog2.show();
				dialog2.setCancelable(false);
				dialog2.setCanceledOnTouchOutside(false);
				dialog2.listen(new MyDialogClickHandler(dialog2,1));
				
				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, context, false);
				break;
			default:
				break;
			}
		};

	};
	private FinalDb db;
	
	/**
	 * Listens to the roaming warning dialog: what 1 (继续) dismisses it and dials with a new loading
	 * dialog, and what 0 only dismisses it. Exceptions are printed and the dial is abandoned.
	 */
	class isShowDialogHandler extends Handler{
		private Dialog dialog;
		private String calledNum;
		public isShowDialogHandler(Dialog dialog, String calledNum) {
			super();
			this.dialog = dialog;
			this.calledNum = calledNum;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(msg.what ==1){
					dialog.dismiss();
					
					dialog2 = Utils.createLoadingDialog(context,"拨号中...");
					CallUtil.CallPhone(context, dialog2, calledNum, mHandler, context,true);
				}else if(msg.what ==0){
					//点击取消
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		
	}
	/**
	 * Handles the mode-switch and recharge dialogs, where what 1 is confirm and 0 is cancel; state
	 * picks the action taken on confirm.
	 */
	private class MyDialogClickHandler extends Handler {

		private Dialog dialog;
		private int state;

		public MyDialogClickHandler(Dialog dialog, int state) {
			this.dialog = dialog;
			this.state = state;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
				switch (state) {
				case 1:
					// State 1 switches the shared Tab singleton to its right tab, with matching
					// icons and flags, then closes this activity.
					Tab tab = Tab.instance;
					tab.setLeftBottomImagr(false);
					tab.middle1
							.setImageResource(R.drawable.zz_contact_nocurrent);
					tab.middle2
							.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
					tab.right
							.setImageResource(R.drawable.zz_personcentre_current);
					tab.setTab("right");
					tab.isCallBtn = false;
					tab.isPersonCentreBtn = false;
					tab.isContactBtn = false;
					tab.isSetBtn = true;
					tab.toggleCallButton(false);
					context.finish();
					break;
				case 2:
					dialog2 = null;
					dialog2 = Utils.createLoadingDialog(context, "拨号中...");
					// Redials the last validated calledNumber; state 2 passes 0 and state 3 passes
					// 1 as the final argument.
					CallUtil.callAgain(context, calledNumber,
							mHandler, context, dialog2, 0);
					break;
				case 3:
					dialog2 = null;
					dialog2 = Utils.createLoadingDialog(context, "拨号中...");
					CallUtil.callAgain(context, calledNumber,
							mHandler, context, dialog2, 1);
					break;
				}
			} else if (msg.what == 0) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * 打电话，开启漫游提示时先确认
	 * 
	 * @param calledNum 被呼叫号码
	 */
	protected void tryCall(String calledNum) {
		// The account is reread on every call so that mAccount matches what a later success saves.
		mAccount = shared.getString("account", "");
		// A number saved under the account name replaces the account as the caller number; blank
		// or whitespace-only values fall back to the account.
		String savedHost = shared.getString(mAccount, "").trim();
		if (TextUtils.isEmpty(savedHost)) {
			calleeNum = mAccount;
		} else {
			calleeNum = savedHost;
		}

		// The number is accepted when either check passes, and only then does calledNumber change.
		if (Tools.isPhoneNumber(calledNum) || Tools.isTelLeagal(calledNum)) {
			calledNumber = calledNum;
			shared.getString("password", "");
			try {
				// With roaming alerts on, the caller number's area goes to IsRome; a false result
				// shows a confirm dialog that dials only on 继续.
				if(shared.getBoolean("roam", false)){
					String mCityString = FindAreaByPhoneNumber.getAreaInfo(calleeNum, context);
					IsRome isRome = new IsRome(context, mCityString);
					boolean mCond = isRome.isShowRome();
					if(mCond == false){
						MyDialog dialog = new MyDialog(context, R.style.MyDialog, "温馨提示",
								"您当前主叫号码不在所属地，如接听电话有漫游费，将会产生额外通信费。？", true);
						ArrayList<String> nameList = new ArrayList<String>();
						nameList.add("取消");
						nameList.add("继续");
						dialog.setButtonText(nameList);
						dialog.show();
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.listen(new isShowDialogHandler(dialog,calledNum));
					}else {
						dialog2 = Utils.createLoadingDialog(context, "拨号中...");
						CallUtil
								.CallPhone(context, dialog2,
										calledNum, mHandler,
										context,true);
					}
				} else {
					dialog2 = Utils.createLoadingDialog(context, "拨号中...");
					CallUtil.CallPhone(context, dialog2,
							calledNum, mHandler,
							context,true);
				}
			} catch (Exception e) {
				dialog2 = Utils.createLoadingDialog(context, "拨号中...");
				CallUtil.CallPhone(context, dialog2,
						calledNum, mHandler,
						context,true);
			}
		} else {
			String toastText = "号码不合法";
			// A length of 7 or 8 gets the area-code hint, and any other length gets "被叫号码不合法".
			if (calledNum.length() == 7 || calledNum.length() == 8) {
				toastText = context
						.getString(R.string.call_plane_need_to_area_code);
			} else {
				toastText = "被叫" + toastText;
			}
			Tools.myToast(context, toastText, R.drawable.toast_error);
		}
	}
}
