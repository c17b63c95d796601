/*
 * Changes an account's password from old to new in the background and posts the integer outcome to
 * the caller's Handler as the Message's what field.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.RepwdData;

public class PasswordTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String account, oldPwd, newPwd;
	private Handler handler;
	private Message msg = new Message();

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
		// A null reply maps to 111; otherwise RepwdData.result is parsed, so the Handler sees
		// either that code or the server's code.
		if (AnalysisService.repwd_analysisString(account, oldPwd,
				newPwd, context) == null)
			return 111;
		return Integer.parseInt(RepwdData.result);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		msg.what = result;
		handler.sendMessage(msg);
	}
}
