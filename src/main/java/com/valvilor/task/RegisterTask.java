/*
 * Sends a registration request for a phone number in the background and posts the resulting
 * integer code to the caller's Handler.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.RegisterData;

/**
 * 注册
 *
 */
public class RegisterTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String tel;
	private Handler handler;
	private Message msg = new Message();

	public RegisterTask(Context context, String tel, Handler handler) {
		this.context = context;
		this.tel = tel;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// A null reply maps to 111 here, whereas NewRegisterTask uses -21; otherwise
		// RegisterData.result is parsed.
		if (AnalysisService.register_analysisString(tel, context) == null)
			return 111;
		return Integer.parseInt(RegisterData.result);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		msg.what = result;
		handler.sendMessage(msg);
	}

}
