/*
 * Requests information for the user saved in preferences, in the background, and posts the result
 * to a Handler. Account, password and user id are read from the "userinfo" preferences. The user
 * id goes in the JSON body, while the account and password go to an overload of Request.request
 * that takes extra arguments. The reply state becomes Message.what and the parser becomes
 * Message.obj.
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
 * 获取包月信息
 * 
 * 
 */
public class MonthlyInfoTask extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private Handler handler;
	private SharedPreferences shared;
	private boolean isTasking;
	private Message msg = new Message();
	private ResponseParser parser;

	public MonthlyInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Preferences are opened once here, so doInBackground reads whatever is stored at the time
		// the task runs.
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		Integer integer = 1;
		if (!HttpClient.isConnect(context)) {
			integer = -3;

		} else {
			try {
				// Missing keys read as empty strings. These are still sent, and the server decides
				// how to answer.
				String name = shared.getString("account", "");
				String userId = shared.getString("userId", "");
				String pass = shared.getString("password", "");

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userID", userId);

				String str = Request.request(context, "/anycall_app/Func/getFunc.do", jsonObject,
						name, pass,20000,20000,null);
				str = Base64Util.decode2Str(str);
				SLog.out("包月信息：" + str);
				if (!TextUtils.isEmpty(str)) {
					parser = new ResponseParser(str);
					if (parser.getState() == 1) {
						integer = 1;
					}else if(parser.getState() == 100){
						integer = 100;
					}else if(parser.getState() == -10){
						integer = -10;
					}else {
						integer = -1;
					}
				} else {
					integer = -1;
				}

			} catch (Exception e) {
				integer = -1;
			}

		}
		return integer;

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = result;
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}

}
