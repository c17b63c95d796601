/*
 * Asks the server whether a mobile number, passed as params[0] to execute(), is a known user, and
 * reports the outcome to the caller's Handler. The request carries no account or password. Unlike
 * the other tasks, only states 1 and 100 are passed through. Every other state, including -10,
 * becomes -1, and -3 means offline. isTasking is static and shared by all instances.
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

public class LoginNumTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	private static final String TAG = "LoginTask";
	public static boolean isTasking = false;
	ResponseParser parser = null;

	public LoginNumTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer result = null;
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			result = -3;
		} else {
			try {
				JSONObject param = new JSONObject();
				// The number is the only body field and is sent under "mobile".
				param.put("mobile", params[0]);
				// The two credential arguments are null because the check is made before any
				// login, and both extra numeric arguments are 20000.
				String re = Request.request(context,
						"/anycall_app/MT/isUser.do", param, null, null, 20000,
						20000, null);

				String res = Base64Util.decode2Str(re);
				SLog.out("登录返回值：" + res);
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
					SLog.out("=======" + parser.getState());
					if (parser.getState() == 1) {
						result = 1;
					} else if (parser.getState() == 100) {
						result = 100;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {
				// Failures are logged with the stack trace under TAG and returned as -1 with
				// whatever parser was set.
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
			Message msg = handler.obtainMessage();// 获取message
			msg.what = result;
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
