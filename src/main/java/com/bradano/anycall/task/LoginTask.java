/*
 * Logs in with an account and password and reports the result code and ResponseParser to the
 * caller's Handler. When iskey is false, the plain password is hashed twice with MD5 before
 * sending. Otherwise the given value is sent unchanged. The response is Base64-decoded and its
 * state mapped to 1, 100, -10 or -1, with -3 when offline.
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
import com.bradano.anycall.security.encrypt.tool.EncryptTool;
import com.bradano.anycall.utils.SLog;

/**
 * 登录
 */
public class LoginTask extends AsyncTask<Void, Integer, Integer> {

	private boolean isTasking;
	private ResponseParser parser;
	private Message msg = new Message();
	private String account;
	private String pwd;
	/**
	 * True when pwd is already the value to send. False when it is a plain password that must be
	 * hashed first.
	 */
	boolean iskey;
	private String pwds;
	private Context context;
	private Handler handler;
	
	public LoginTask(Context context, String account, String pwd, Handler handler, boolean iskey) {
		this.context = context;
		this.account = account;
		this.pwd = pwd;
		this.handler = handler;
		this.iskey = iskey;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		this.isTasking = true;

		if (!HttpClient.isConnect(context)) {
			return -3;
		} else {
			try {
				// 未传入密钥时对明文密码做两次MD5
				if (!iskey) {
					String md5Pwd = EncryptTool.MD5(pwd);
					pwds = EncryptTool.MD5(md5Pwd);
				} else {
					// The value sent is stored in pwds, so the field holds exactly what the
					// request used.
					pwds = pwd;
				}
				String re = Request.request(context, "/anycall_app/MT/login.do",
						null, account, pwds);
				String res = Base64Util.decode2Str(re);
				SLog.out("获取的消息：" + res);
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
					// States 1, 100 and -10 pass through. Any other state, or an empty response,
					// is -1.
					if (parser.getState() == 1) {
						return 1;
					} else if (parser.getState() == 100) {
						return 100;
					} else if (parser.getState() == -10) {
						return -10;
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		this.isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();// 获取message
			msg.what = result;
			// The handler receives the parser so it can read the login response details.
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
