/*
 * Requests a verification code for a phone number in the background and reports the result to a
 * Handler. doInBackground picks one of two endpoints from codeType and sends the number without
 * credentials. It then parses the reply and maps its state to a status code, which onPostExecute
 * posts as Message.what with the parser as Message.obj.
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

public class GetCodeTask extends AsyncTask<Void, Integer, Integer>{

	private Context context;
	private ResponseParser parser;
	private String regtel;
	private Handler handler;
	private Message msg = new Message();
	private boolean isTasking;
	private int codeType;
	public GetCodeTask(Context context, String regtel, int codeType, Handler handler) {
		this.context = context;
		this.regtel = regtel;
		this.codeType = codeType;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		
		int state = -1;
        isTasking = true;

        if (!HttpClient.isConnect(context)) {
        	return -3;
    	}
        try {
			JSONObject jObject = new JSONObject();
			jObject.put("mobile", regtel);
			String url;
			// Only codeType 1 selects the registration endpoint; any other value, such as 0 or 2,
			// selects the password endpoint.
			if (codeType == 1) {
				url = "/anycall_app/MT/regCode.do";
			} else {
				url = "/anycall_app/MT/pwdCode.do";
			}
			// Null account and password are passed, so no stored login is read for this request.
			String result = Request.request(context, url, jObject, null, null);
			String srcData = Base64Util.decode2Str(result);
			SLog.out("获取的消息：" + srcData);
			if (!TextUtils.isEmpty(srcData)) {
				parser = new ResponseParser(srcData);
				if (parser.getState() == 1) {
					state = 1;
				}else if (parser.getState() == 100) {
					state = 100;
				}else if (parser.getState() == -10) {
                    state = -10;
                } 
			}else {
				// Here an empty reply and any exception both give -1, the same code as an
				// unmatched state, so the receiver sees one value for all three cases; -3 still
				// marks no connection.
				state = -1;
			}
		} catch (Exception e) {
			state = -1;
		}
        return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = result;
			msg.obj = parser;
			handler.sendMessage(msg);
		}
	}
}
