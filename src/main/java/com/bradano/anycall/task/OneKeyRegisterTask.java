/*
 * Registers an account in one step in the background from a phone number, a password and a code,
 * and posts the result to a Handler. No verification code is sent. The body holds mobile, pwd and
 * lCode, and the credentials are null.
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
 * 一键注册
 * 
 * 
 */
public class OneKeyRegisterTask extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private Handler handler;
	private String pwd;
	private String phoneNum;
	private boolean isTasking;
	private Message msg = new Message();
	private ResponseParser parser;
	private String lCode;

	/**
	 * The icode argument is stored as lCode and sent under that key. Note that pwd comes before
	 * phoneNum.
	 */
	public OneKeyRegisterTask(Context context, String pwd, String phoneNum,
			String icode, Handler handler) {
		this.context = context;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		this.handler = handler;
		this.lCode = icode;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		// The initial 0 is always replaced: -3 when offline, otherwise 1, 100, -10 or -1 from the
		// reply.
		Integer integer = 0;
		if (!HttpClient.isConnect(context)) {
			integer = -3;
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", phoneNum);
				jsonObject.put("pwd", pwd);
				jsonObject.put("lCode", lCode);

				String str = Request.request(context,
						"/anycall_app/MT/reg.do", jsonObject, null, null);
				str = Base64Util.decode2Str(str);
				SLog.out("获取的消息：" + str);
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
				// Failures in building the JSON, sending, decoding or parsing all collapse into
				// -1.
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
			// The handler gets the parser only when a non-empty reply was parsed; otherwise obj is
			// null.
			handler.sendMessage(msg);
		}
	}

}
