/*
 * Requests a payment order number for a mobile number, amount value and terminal type. All of
 * these go in a JSON body together with the stored account and password. The result code and the
 * ResponseParser are then delivered to the caller's Handler. Like the other tasks, it returns -3
 * when offline and maps server states 1, 100 and -10 straight through. It also separates two kinds
 * of failure: -1 is a parsed response with any other state, and -2 is an empty response or an
 * exception.
 */
package com.bradano.anycall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.http.Request;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.Base64Util;
import com.bradano.anycall.utils.SLog;

import org.json.JSONObject;

/**
 * 获取银联订单号
 * 
 * 
 */
public class GetUnionpayOrderTask extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private ResponseParser parser;
	private Handler handler;
	private SharedPreferences shared;
	private Message msg = new Message();
	private String mMobile, mParvalue, mterminaltype;
	private boolean isTasking;

	public GetUnionpayOrderTask(Context context, Handler handler,
			String mMobile, String mParvalue, String mterminaltype) {
		this.context = context;
		this.handler = handler;
		// Only the preferences object is fetched here. The account and password are read in the
		// background each time the task runs.
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.mMobile = mMobile;
		this.mParvalue = mParvalue;
		this.mterminaltype = mterminaltype;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		this.isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		} else {
			try {
				String account = shared.getString("account", "");
				String pwd = shared.getString("password", "");
				// The body keys are "p" for the amount value, "m" for the mobile number, a fixed
				// "t" of "0", "ti" for the terminal type, and "name"/"pwd" for the credentials.
				// The credentials are sent inside the body rather than as separate request
				// arguments.
				JSONObject object = new JSONObject();
				object.put("p", mParvalue);
				object.put("m", mMobile);
				object.put("t", "0");
				object.put("ti", mterminaltype);
				object.put("name", account);
				object.put("pwd", pwd);
				String re = Request.request(context,
						"/anycall_app/Yeepay/ylPay.an", object);
				String res = Base64Util.decode2Str(re);
				SLog.out("银联订单号获取返回：" + res);
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
					// A parsed response whose state is not 1, 100 or -10 yields -1 and keeps the
					// parser for the handler.
					if (parser.getState() == 1) {
						return 1;
					} else if (parser.getState() == 100) {
						return 100;
					} else if (parser.getState() == -10) {
						return -10;
					} else {
						return -1;
					}
				} else {
					// -2 is kept apart from -1 so the handler can tell "no usable response" from
					// "server replied with a non-success state".
					return -2;
				}
			} catch (Exception e) {
				return -2;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		this.isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();// 获取message
			msg.what = result;
			// The parser is null on the -3 path and when the decoded response is empty.
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
