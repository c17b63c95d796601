/*
 * Asks the server for unread message counts, given the latest system and marketing message IDs,
 * and reports the result code and ResponseParser to the caller's Handler. All inputs come through
 * the constructor's array rather than execute(): [0] system message ID, [1] marketing message ID,
 * [2] account, [3] password. The background method keeps its outcome in one variable and returns
 * it at the end, mapping states 1, 100 and -10 through, -1 otherwise, and -3 when offline.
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
 * 消息处理异步任务
 */
public class IsMessageTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Must hold at least four elements. A shorter array throws inside the try block and yields -1.
	 */
	private String[] params = null;
	private Context context;
	private Handler handler;
	private static final String TAG = "MessageTask";
	public boolean isTasking = false;
	ResponseParser parser = null;
	
	public IsMessageTask(Context context,Handler handler,String[] params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
	}

	@Override
	protected Integer doInBackground(Void... v) {
		// Every branch assigns a value before the return, so the boxed null here is never
		// returned.
		Integer result = null;
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			result = -3;
		} else {
			try {
				JSONObject param = new JSONObject();
				param.put("sysMessageId", params[0]);
				param.put("marketMessageId", params[1]);
				String re = Request.request(context, "/anycall_app//Message/unreadMessageCounts.do", param, params[2], params[3]);
				String res = Base64Util.decode2Str(re);
				SLog.out("登录返回值：" + res);
				
				// An empty decoded response is a failure, and the parser stays null.
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
					if (parser.getState() == 1) {
						SLog.out("hander返回成功");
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
				// Logs the exception with its stack trace under TAG and then reports -1.
				SLog.e(TAG, "连接失败", e);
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
			// The handler gets null as obj when offline, when the response was empty, or when the
			// exception came before parsing.
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
