/*
 * Fetches the details of a pushed message by id in the background and hands the parsed reply to a
 * Handler. Only the JSON object holding the id is sent to Request.request, with null credentials.
 * The reply is decoded and its state is mapped to a result code. onPostExecute then posts the code
 * and the parser on the UI thread.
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
import com.bradano.anycall.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 获取推送的消息详细信息
 * 
 * 
 */
public class MessagePushTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private Handler handler;
	public static boolean isTasking = false;
	ResponseParser parser = null;

	public MessagePushTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	
	/**
	 * params 0 消息id
	 */
	@Override
	protected Integer doInBackground(String... params) {

		isTasking = true;
		Integer integer = 1;
		if (!HttpClient.isConnect(context)) {
			integer = -3;

		} else {
			try {

				String baseParams = Utils.getBaseParams(context);
				StringBuffer msg = new StringBuffer();
				JSONObject param = new JSONObject();
				// With no params or a null id, the index error or the exception from
				// URLEncoder.encode is caught, and the result is -1.
				param.put("id", params[0]);
				msg.append("id="+URLEncoder.encode(params[0], "utf-8")+"&");
				msg.append(baseParams);

				String str = Request.request(context,
						"/anycall_app//msg/msgDetail.lk", param, null,
						null);
				str = Base64Util.decode2Str(str);
				SLog.out("获取的消息：" + str);
				if (!TextUtils.isEmpty(str)) {
					parser = new ResponseParser(str);
					// States 1, 100 and -10 pass through. Any other state, an empty reply or an
					// exception becomes -1, and being offline gives -3.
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
				integer = -1;
			}

		}

		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		// When no reply was parsed, obj is null.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = result;
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}

}
