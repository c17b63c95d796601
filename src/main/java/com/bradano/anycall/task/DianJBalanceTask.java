/*
 * Queries a separate balance for the stored user and forwards the result code and parsed reply to
 * a Handler. The account, password and userId are read from the "userinfo" preferences when the
 * task runs, not when it is built. The body sends userId as "userID" together with the caller's
 * sendTime. Unlike the other tasks, it uses a Request.request overload that takes two extra 20000
 * arguments and a null. onPostExecute sends a Message with what set to the code and obj set to the
 * parser, which is null when no reply was parsed.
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
 * 点金余额
 * 
 */
public class DianJBalanceTask extends AsyncTask<Void, Integer, Integer> {

	private ResponseParser parser;
	private Context context;
	private Handler handler;
	private String sendTime;
	private SharedPreferences shared;
	private Message msg = new Message();

	private boolean isTasking;

	public DianJBalanceTask(Context context, String sendTime, Handler handler) {
		this.context = context;
		this.sendTime = sendTime;
		this.handler = handler;
		shared = context.getSharedPreferences("userinfo", 0);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		}
		else {
			try {
				String account = shared.getString("account", "");
				// A missing userId is sent as an empty string rather than being left out of the
				// body.
				String userId = shared.getString("userId", "");
				String pwd = shared.getString("password", "");
				JSONObject paramObject = new JSONObject();
				paramObject.put("userID", userId);
				paramObject.put("sendTime", sendTime);
				String text = Request.request(context, "/anycall_app/MT/djApp.do", paramObject,
						account, pwd, 20000, 20000, null);
				String str = Base64Util.decode2Str(text);

				SLog.out("点金获取的余额信息：" + str);

				// An empty decoded reply skips parsing and ends as -1 with a null parser.
				if (!TextUtils.isEmpty(str)) {

					parser = new ResponseParser(str);
					// 返回值：已知状态原样返回，其它为 -1
					int state = parser.getState();
					if (state == 1) {
						return 1;
					}
					else if (state == 100) {
						return 100;
					}
					else if (state == -10) {
						return -10;
					}
					else {
						return -1;
					}
				}
			} catch (Exception e) {
			}
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		if (handler != null) {
			final Message msg = handler.obtainMessage();
			msg.what = result;
			msg.obj = parser;
			handler.sendMessage(msg);
		}

	}
}
