/*
 * Queries the balance for an account in the background and posts the outcome to the caller's
 * Handler as the what code of a single Message.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.GetBalanceData;
import com.valvilor.net.LoginData;
import com.log.SLog;

public class BalanceTask extends AsyncTask<Void, Integer, Integer>{
	private Context context;
	private String account,pwd;
	private Handler handler;
	/**
	 * One Message per task; an AsyncTask executes only once, so it is sent a single time.
	 */
	private Message msg=new Message();
	
	public BalanceTask(Context context,String account,String pwd,Handler handler){
		this.context=context;
		this.account=account;
		this.pwd=pwd;
		this.handler=handler;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Uses the session kept statically in LoginData. A null reply maps to 111; otherwise
		// GetBalanceData.result is parsed, and a non-numeric value throws.
		if(AnalysisService.getbalance_analysisString(account, pwd, LoginData.session, context)==null) return 111;
		return Integer.parseInt(GetBalanceData.result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		SLog.out("result="+result);
		msg.what=result;
		handler.sendMessage(msg);
	}

}
