/*
 * Fetches the detail of one message for a logged-in account in the background and reports it to a
 * Handler. The message id and type go in the JSON body, and the account and password go in as the
 * credentials. The decoded reply's state is mapped to 1, 100, -10 or -1, and the result is -3 when
 * offline.
 */
package com.bradano.anycall.task;

import android.content.Context;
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
 * 获取消息
 * 
 * 
 */
public class MessageDetailTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	/**
	 * One static flag for all instances: true while any run is between doInBackground and
	 * onPostExecute.
	 */
	public static boolean isTasking = false;
	ResponseParser parser = null;

	public MessageDetailTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	
	/**
	 * params 0 登录账号 1 登录密码 2 messageId 3 type
	 */
	@Override
	protected Integer doInBackground(String... params) {

		isTasking = true;
		Integer integer = 1;
		if (!HttpClient.isConnect(context)) {
			integer = -3;

		} else {
			try {

				JSONObject paramObject = new JSONObject();
				// Params 2 and 3 fill the body. Params 0 and 1 are passed to Request.request as
				// separate arguments, not in the JSON.
				paramObject.put("messageId", params[2]);
				paramObject.put("type", params[3]);


				String str = Request.request(context,
						"/anycall_app/msg/detail.lk", paramObject,
						params[0], params[1]);
				str = Base64Util.decode2Str(str);
				SLog.out("获取的消息：" + str);
				if (!TextUtils.isEmpty(str)) {
					// The parser carries the fetched content to the handler. It is set only when
					// the decoded reply is non-empty.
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
