/*
 * Changes the account password in the background and reports the result to a Handler. The new
 * password goes in the JSON body as given. The account and the old password, passed through
 * EncryptTool.MD5 twice, go to Request.request as the credentials. The decoded reply state becomes
 * the result code.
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

import org.json.JSONObject;

/**
 * 修改密码
 * 
 * 
 */
public class PasswordTask extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private Handler handler;
	private String oldPwd;
	private String newPwd;
	private boolean isTasking;
	private Message msg = new Message();
	private ResponseParser parser;
	private String account;

	/**
	 * Takes the old password in plain form; it is hashed only when the request is built.
	 */
	public PasswordTask(Context context, String account, String oldPwd,
			String newPwd, Handler handler) {
		this.context = context;
		this.account = account;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		Integer integer = 1;
		if (!HttpClient.isConnect(context)) {
			integer = -3;

		} else {
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("newPass", newPwd);
				String str = Request.request(context, "/anycall_app/MT/xgmm.do",
						jsonObject, account, EncryptTool.MD5(EncryptTool.MD5(oldPwd)));
				str = Base64Util.decode2Str(str);
				SLog.out("修改密码返回：" + str);
				if (!TextUtils.isEmpty(str)) {
					parser = new ResponseParser(str);
					// States 1, 100 and -10 pass through; other states and an empty reply give -1.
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
			// obj is the parser when a reply was parsed, and null otherwise.
			handler.sendMessage(msg);
		}
	}

}
