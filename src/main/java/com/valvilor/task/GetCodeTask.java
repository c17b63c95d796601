/*
 * Requests a validation code for a phone number, passing codeType through to the request. It
 * forwards the numeric result, plus GetCodeData.resstr as the Message object, to the caller's
 * Handler.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.GetCodeData;

public class GetCodeTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String regtel;
	private int codeType;
	private Handler handler;
	private Message msg = new Message();
	public GetCodeTask(Context context,String regtel,int codeType,Handler handler){
		this.context=context;
		this.regtel=regtel;
		this.codeType=codeType;
		this.handler=handler;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// A null reply maps to -21, as in the registration and password-recovery tasks; otherwise
		// GetCodeData.result is converted with Integer.valueOf.
		if(AnalysisService.getCode_analysisString(regtel,codeType, context)==null) return -21;
		return Integer.valueOf(GetCodeData.result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		msg.what=result;
		msg.obj=GetCodeData.resstr;
		handler.sendMessage(msg);
	}
}
