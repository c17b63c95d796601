/*
 * Places a call request between a calling and a called number through the server, showing a dialog
 * while the request runs. Each constructor reads the stored account and password from the
 * "userinfo" preferences and, when auto-answer is on, stamps the current time as "callTime".
 * onPreExecute shows the dialog. doInBackground validates the called number, checks connectivity
 * and posts a JSON body. onPostExecute dismisses the dialog and hands the result code and parsed
 * reply to the Handler. The two constructors set the same fields and differ in where the FinalDb
 * comes from.
 */
package com.bradano.anycall.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.http.Request;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.Base64Util;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * 呼叫程序
 * 
 */
public class CallTask extends AsyncTask<Void, Integer, Integer> {

	private ResponseParser parser;
	private Handler handler;
	private Message msg = new Message();
	private boolean isTasking;
	private Context context;
	private Activity activity;
	
	private Dialog dialog;
	private String calledOne;
	private String callOne;

	private FinalDb mFinalDb;

	private SharedPreferences shared;
	private String account;
	private String pwd;
	private int funcType;

	/**
	 * * 构造函数
	 * 
	 * @param context
	 * @param callOne
	 *            主叫号码
	 * @param calledOne
	 *            被叫号码
	 * @param handler
	 * @param activity
	 * @param funcType
	 *            呼叫类型
	 */
	public CallTask(Context context, String callOne, String calledOne, Handler handler,
			Activity activity, int funcType, Dialog dialog) {
		this.context = context;
		this.callOne = callOne;
		this.calledOne = calledOne;
		this.handler = handler;
		this.activity = activity;
		this.funcType = funcType;
		this.dialog = dialog;

		// The Activity's Application must be an AnycallApplication; otherwise this cast throws and
		// the task is never built.
		mFinalDb = ((AnycallApplication) activity.getApplication()).getFinalDb();

		shared = context.getSharedPreferences("userinfo", 0);
		account = shared.getString("account", "");
		pwd = shared.getString("password", "");

		// commit() writes synchronously, so the stamp is stored before the constructor returns.
		if (shared.getBoolean("autoanswer", false)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String time = df.format(new Date());
			shared.edit().putString("callTime", time).commit();
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callOne
	 *            主叫号码
	 * @param calledOne
	 *            被叫号码
	 * @param handler
	 * @param finaldb
	 * @param funcType
	 *            呼叫类型
	 */
	public CallTask(Context context, String callOne, String calledOne, Handler handler,
			FinalDb finaldb, int funcType, Dialog dialog) {
		this.context = context;
		this.callOne = callOne;
		this.calledOne = calledOne;
		this.handler = handler;
		this.activity = activity;
		this.funcType = funcType;
		this.dialog = dialog;

		// This overload takes the database handle from the caller, so no Activity is needed to
		// reach the Application.
		mFinalDb = finaldb;

		shared = context.getSharedPreferences("userinfo", 0);
		account = shared.getString("account", "");
		pwd = shared.getString("password", "");

		if (shared.getBoolean("autoanswer", false)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String time = df.format(new Date());
			shared.edit().putString("callTime", time).commit();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A failure to show the dialog is ignored and the call request still proceeds.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// A called number that fails both checks returns -8 before any connectivity check or
		// request is made.
		if(!(Tools.isPhoneNumber(calledOne) || Tools.isTelLeagal(calledOne))){
			String toastText = "号码不合法";
			int length = calledOne.length();
			// Lengths 7 and 8 pick a different message text than other lengths; the result code is
			// -8 either way.
			if(length == 7 || length == 8){
				toastText = context.getString(R.string.call_plane_need_to_area_code);
			}
			else{
				toastText = "被叫" + toastText;
			}
			return -8;
		}

		else {
			isTasking = true;
			if (!HttpClient.isConnect(context)) {
				return -3;
			}
			// A blank or missing password returns -10 without contacting the server, the same code
			// a server state of -10 yields.
			if (pwd != null && pwd.trim().length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("e", callOne);
					jsonObject.put("d", calledOne);
					// funcType is sent as its decimal string, so 2 becomes "2".
					jsonObject.put("funcType", funcType + "");
					jsonObject.put("name", account);
					jsonObject.put("pwd", pwd);

					String text = Request.request(context, "/anycall_app/MT/p2p.an", jsonObject);
					String str = Base64Util.decode2Str(text);

					SLog.out("获取的消息：" + str);

					// An empty decoded reply skips this branch and falls through to the final -1
					// with a null parser.
					if (!TextUtils.isEmpty(str)) {
						parser = new ResponseParser(str);
						// 返回值：已知状态原样返回，其它为 -1
						int state = parser.getState();
						if (state == 1) {
							return 1;
						}
						else if (state == 100) {
							return 100;
						} else if (state == -10) {
							return -10;
						} else if (state == -11) {
							return -11;
						} else if (state == -13) {
							return -13;
						} else if (state == -12) {
							return -12;
						} else {
							return -1;
						}
					}
				} catch (Exception e) {
				}

			} else {
				return -10;
			}

		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// All of these steps share one try, so if dismiss throws, the Handler receives no message.
		try {
			isTasking = false;
			dialog.dismiss();

			if (handler != null) {
				final Message msg = handler.obtainMessage();
				msg.what = result;
				msg.obj = parser;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}
}
