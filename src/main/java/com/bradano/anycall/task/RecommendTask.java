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

/**
 * 获取推荐应用列表
 * 
 */
public class RecommendTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String account;
	private String pwd;
	private ResponseParser parser;
	private Handler handler;
	private boolean isTasking;

	public RecommendTask(Context context, Handler handler, String account, String pwd) {
		this.context = context;
		this.handler = handler;
		this.account = account;
		this.pwd = pwd;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		} else {
			try {
				String re = Request.request(context, "/anycall_app/MT/recommendApp.do", null, account, pwd);
				String res = Base64Util.decode2Str(re);
				SLog.out("获取推荐应用返回值：" + res);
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
