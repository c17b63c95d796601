/*
 * Asks the server whether a newer app version exists and sends the result code and parsed reply to
 * a Handler. The static isTasking flag is shared by every instance: it is set when doInBackground
 * starts and cleared in onPostExecute, so other code can see whether a check is in flight. execute
 * must be given at least one string, which is sent as "isInit". With none, reading params[0]
 * throws inside the try, is logged and yields -1.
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
 * 监测服务器上是否有新升级版本
 */
public class CheckVersionTask extends AsyncTask<String, Integer, Integer> {

	private static final String TAG = "CheckVersionTasks";

	private Context context;
	private Handler handler;

	public static boolean isTasking = false;

	public CheckVersionTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	ResponseParser parser = null;

	@Override
	protected Integer doInBackground(String... params) {

		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		}
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("isInit", params[0]);
			// Null account and password send the request without user credentials.
			String text = Request.request(context, "/anycall_app/MT/checkVersion.do", paramObject,
					null, null);
			String str = Base64Util.decode2Str(text);
			SLog.out("登录返回值：" + str);

			if (!TextUtils.isEmpty(str)) {
				parser = new ResponseParser(str);
				// 返回值：已知状态原样返回，其它为 -1
				SLog.out("=======" + parser.getState());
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
			// Failures are logged under TAG rather than swallowed silently, and then end as -1.
			SLog.e(TAG, "连接失败", e);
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
