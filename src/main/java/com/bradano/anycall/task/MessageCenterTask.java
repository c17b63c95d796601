/*
 * Fetches the message-center list of one type and reports a result code plus the ResponseParser to
 * the caller's Handler. execute() must be called with three strings: [0] account, [1] password and
 * [2] the message type. The background method returns -3 when offline, passes states 1, 100 and
 * -10 through, and gives -1 otherwise. isTasking is static and is shared by every instance.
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
 * 获取消息中心的消息
 */
public class MessageCenterTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	/**
	 * True from the start of background work until onPostExecute runs.
	 */
	public static boolean isTasking = false;
	ResponseParser parser = null;

	public MessageCenterTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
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
				// Only the type goes in the JSON body. The account and password are passed as
				// separate request arguments.
				param.put("type", params[2]);
				SLog.out("获取消息的类型参数 type = " + params[2]);
				// 2.获取响应字符串
				String re = Request.request(context,
						"/anycall_app/Message/messageList.do", param, params[0],
						params[1]);
				String res = Base64Util.decode2Str(re);
				SLog.out("获取的消息：" + res);
				// 3.解析数据
				if (!TextUtils.isEmpty(res)) {
					// A parser exists only when the decoded response is non-empty. Otherwise the
					// result is -1 with a null parser.
					parser = new ResponseParser(res);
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
					result = -1;
				}
			} catch (Exception e) {
				// Fewer than three params, a failed request or a parse error all end here as -1.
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
			// The handler reads the message list from this parser, which may be null on failure
			// paths.
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
