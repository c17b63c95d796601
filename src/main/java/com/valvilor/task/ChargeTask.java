/*
 * Submits a card charge with a card number and its extra info in the background, then logs the
 * integer outcome and forwards it to the caller's Handler.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.net.AnalysisService;
import com.valvilor.net.CardChargeData;
import com.log.SLog;

public class ChargeTask extends AsyncTask<Void, Integer, Integer>{
	private Context context;
	private String chargeNum,chargeInfo;
	private Handler handler;
	private Message msg=new Message();
	
	public ChargeTask(Context context,String chargeNum,String chargeInfo,Handler handler){
		this.context=context;
		this.chargeNum=chargeNum;
		this.chargeInfo=chargeInfo;
		this.handler=handler;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Unlike the balance and call tasks, no account or session is sent. A null reply maps to
		// 111; otherwise CardChargeData.result is parsed.
		if(AnalysisService.cardcharge_analysisString(chargeNum, chargeInfo, context)==null) return 111;
		return Integer.parseInt(CardChargeData.result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		SLog.out("result="+result);
		msg.what=result;
		handler.sendMessage(msg);
	}

}
