/*
 * Resets a forgotten password using a verification code and reports the result code and parsed
 * reply to a Handler. The request carries the registered phone number as "mobile", the new
 * password as "pwd" and the code as "code", with no stored credentials. onPostExecute sends a
 * Message with what set to the code and obj set to the parser, which is null when no reply was
 * parsed.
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
 * <p>
 * <b>Description: 找回密码</b>
 * </p>
 * 
 */
public class FindbackPwdTask extends AsyncTask<Void, Integer, Integer> {

	private ResponseParser parser;
	private Context context;
	private String validateCode;
	private String newPwd;
	private String regtel;
	private Handler handler;
	private Message msg = new Message();

	private boolean isTasking;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public FindbackPwdTask(Context context, String newPwd,String regtel, String validateCode, Handler handler) {
		// The constructor takes the new password before the phone number; both are Strings, so
		// swapped arguments still compile and send the wrong values.
		this.context = context;
		this.regtel = regtel;
		this.newPwd = newPwd;
		this.validateCode = validateCode;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		}
		else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", regtel);
				jsonObject.put("pwd", newPwd);
				jsonObject.put("code", validateCode);
				// Null account and password send the request without stored credentials.
				String text = Request.request(context, "/anycall_app/MT/pwd.do", jsonObject,null,null);
				String str = Base64Util.decode2Str(text);
				
				SLog.out("获取的消息：" + str);
				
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
				// The stack trace is printed, and the task then ends as -1.
				e.printStackTrace();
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
