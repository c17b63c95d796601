/*
 * Sends a request carrying a privilege id and the stored user id to a path chosen by the caller,
 * in the background, and posts the result to a Handler. The user id comes from the "userinfo"
 * preferences, and the body is sent with null credentials. The decoded reply state is mapped to a
 * code, which onPostExecute posts together with the parser.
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
 * 获取特权操作的请求
 * 
 * 
 */
public class PrivilegeControlTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	/**
	 * Static flag shared by all instances; true from the start of doInBackground until
	 * onPostExecute.
	 */
	public static boolean isTasking = false;
	private SharedPreferences mPrefer;
	ResponseParser parser = null;

	public PrivilegeControlTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		mPrefer = context
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * 添加特权地址 params 0 特权操作对应的ID 1 请求地址
	 */
	@Override
	protected Integer doInBackground(String... params) {

		isTasking = true;
		Integer integer = 1;
		if (!HttpClient.isConnect(context)) {
			integer = -3;

		} else {
			try {
				// params[1] is used directly as the request path, so each call can target a
				// different endpoint; params[0] is the privilege id.
				String baseUrl = params[1];
				// A missing user id reads as an empty string and is still sent.
				String userID = mPrefer.getString("userId", "");
				StringBuffer msgBuffer = new StringBuffer();

				JSONObject paramObject = new JSONObject();
				paramObject.put("userId", userID);
				paramObject.put("privilegeId", params[0]);


				String str = Request.request(context, baseUrl,
						paramObject, null, null);
				str = Base64Util.decode2Str(str);

				SLog.out("获取特权操作的返回值：" + str);
				if (!TextUtils.isEmpty(str)) {
					parser = new ResponseParser(str);
					if (parser.getState() == 1) {
						integer = 1;
					} else if (parser.getState() == 100) {
						integer = 100;
					} else if(parser.getState() == -10){
						integer = -10;
					}else {
						integer = -1;
					}
				} else {
					integer = -1;
				}

			} catch (Exception e) {
				// Any exception, including the one thrown when fewer than two params are given,
				// ends as -1 with parser null.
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
