/*
 * Fetches the account balance in the background and reports the outcome to a Handler on the UI
 * thread. doInBackground checks connectivity, sends a request with the stored account and password
 * and no body, Base64-decodes the reply and keeps the parsed ResponseParser in a field.
 * onPostExecute then sends a Message whose what is the result code and whose obj is that parser.
 * The parser stays null whenever no reply was parsed, so receivers must check obj before using it.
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

public class BalanceTask extends AsyncTask<Void, Integer, Integer> {

	private ResponseParser parser;
	private Context context;
	private String account;
	private String pwd;
	private Handler handler;
	private Message msg = new Message();

	private boolean isTasking;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public BalanceTask(Context context, String account, String pwd, Handler handler) {
		this.context = context;
		this.account = account;
		this.pwd = pwd;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		// With no network the task returns -3 and makes no request; the Handler still gets a
		// message, with a null parser.
		if (!HttpClient.isConnect(context)) {
			return -3;
		}
		try {
			// Passing null as the payload sends only the account and password.
			String text = Request.request(context, "/anycall_app/MT/detail.do", null, account, pwd);
			String str = Base64Util.decode2Str(text);

			SLog.out("获取的余额信息：" + str);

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
					// For example a reply with state 2 ends here as -1, the same code an empty
					// reply or any exception produces.
					return -1;
				}
			} else {
				return -1;
			}

		} catch (Exception e) {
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
