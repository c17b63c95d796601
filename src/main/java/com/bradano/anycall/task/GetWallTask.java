/*
 * Fetches a content list from the server for the stored user ID, authenticated with the stored
 * account and password, and reports a result code plus the ResponseParser to the caller's Handler.
 * The background method builds its outcome in one local variable and returns it at the end. It
 * uses the same mapping as the other tasks: -3 when offline, 1, 100 or -10 passed through, and -1
 * otherwise. isTasking is static, so every instance shares it and any code can check whether such
 * a task is in flight.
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

public class GetWallTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	private SharedPreferences mPrefer;
	/**
	 * Set true when background work starts and false in onPostExecute. AsyncTask calls onCancelled
	 * instead of onPostExecute for a cancelled task, and onCancelled leaves the flag as it is.
	 */
	public static boolean isTasking = false;
	ResponseParser parser = null;
	private String user;
	private String pwd;

	public GetWallTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		mPrefer = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer result;
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			result = -3;
		} else {
			try {
				// 1.封装参数
				JSONObject param = new JSONObject();
				// A missing "userId" preference is sent as an empty string under the key "userID".
				String userId = mPrefer.getString("userId", "");
				param.put("userID", userId);
				user = mPrefer.getString("account", "");
				pwd = mPrefer.getString("password", "");

				// 2.获取响应字符串
				String re = Request.request(context,
						"/anycall_app/MT/downSouCon.do", param, user, pwd);
				String res = Base64Util.decode2Str(re);
				SLog.out("获取积分墙-返回值：" + res);
				// 3.解析数据
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
					// States 1, 100 and -10 become the same result codes, and any other state
					// becomes -1.
					if (parser.getState() == 1) {
						result = 1;
					} else if (parser.getState() == 100) {
						result = 100;
					} else if (parser.getState() == -10) {
						result = -10;
					} else {
						result = -1;
					}
				} else {
					// An empty decoded response is treated as a failure and leaves the parser
					// null.
					result = -1;
				}
			} catch (Exception e) {
				result = -1;
			}

		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = result;
			// The parser is null when offline, when the response was empty, or when an exception
			// occurred before parsing.
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
