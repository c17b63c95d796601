/*
 * Resets a forgotten password using the registered phone number, a validation code and the new
 * password. It then sends the server's code and message text to the caller's Handler.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.FindbackPwdData;
import com.valvilor.net.NewRegisterData;

public class FindbackPwdTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String regtel, validateCode,newPwd;
	private Handler handler;
	private Message msg = new Message();

	public FindbackPwdTask(Context context, String newPwd,String regtel, String validateCode,Handler handler) {
		this.context = context;
		this.regtel = regtel;
		this.newPwd=newPwd;
		this.validateCode = validateCode;
		this.handler = handler;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// A null reply maps to -21; otherwise FindbackPwdData.result becomes the code via
		// Integer.valueOf.
		if (AnalysisService.findbackPwd_analysisString(
				newPwd, regtel, validateCode, context) == null)
			return -21;
		return Integer.valueOf(FindbackPwdData.result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		msg.what = result;
		// The message text is taken from NewRegisterData.resstr.
		msg.obj=NewRegisterData.resstr;
		handler.sendMessage(msg);
	}
}
