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
 * 上报点击下载推荐应用
 * 
 */
public class SendClickedAPPTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String account;
	private String pwd;
	private String appId;
	private ResponseParser parser;
	private Handler handler;
	private boolean isTasking;
	private String path;

	public SendClickedAPPTask(Context context, String account, String pwd, String appId, Handler handler) {
		this(context, account, pwd, appId, handler, "/anycall_app/MT/clickApp.do");
	}

	/** 同样的上报，发到 path */
	protected SendClickedAPPTask(Context context, String account, String pwd, String appId, Handler handler, String path) {
		this.path = path;
		this.context = context;
		this.account = account;
		this.pwd = pwd;
		this.appId = appId;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		if (!HttpClient.isConnect(context)) {
			return -3;
		} else {
			try {
				JSONObject param = new JSONObject();
				param.put("appId", appId);
				String re = Request.request(context, path, param, account, pwd);
				String res = Base64Util.decode2Str(re);
				SLog.out("上报应用 " + path + " 返回值：" + res);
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
