package com.bradano.anycall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.http.Request;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.Base64Util;
import com.bradano.anycall.utils.SLog;

/**
 * 获取下载应用赚到的赠送时长（赚话费页）
 * 
 */
public class getBalanceTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private ResponseParser parser;
	private Handler handler;
	private SharedPreferences shared;
	private boolean isTasking;

	public getBalanceTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		} else {
			try {
				String account = shared.getString("account", "");
				String pwd = shared.getString("password", "");
				String re = Request.request(context, "/anycall_app/MT/appBalance.do", null, account, pwd);
				String res = Base64Util.decode2Str(re);
				SLog.out("获取下载赠送时长返回值：" + res);
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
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
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
