/*
 * Places a call request between two numbers in the background for the logged-in account and
 * reports the resulting integer code to the caller's Handler.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.CallData;
import com.valvilor.net.LoginData;

public class CallTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String account, pwd,callOne,calledOne;
	private Handler handler;
	private Message msg = new Message();

	public CallTask(Context context, String account, String pwd,String callOne,String calledOne,
			Handler handler) {
		this.context = context;
		this.account = account;
		this.pwd = pwd;
		this.callOne=callOne;
		this.calledOne=calledOne;
		this.handler = handler;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// A null reply becomes 100 rather than the 111 used by BalanceTask; otherwise
		// CallData.result is parsed as the code, with the session taken from LoginData.
		if (AnalysisService.call_analysisString(account, pwd,
				LoginData.session,callOne,calledOne, context) == null)
			return 100;
		return Integer.parseInt(CallData.result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		msg.what = result;
		handler.sendMessage(msg);
	}
}
