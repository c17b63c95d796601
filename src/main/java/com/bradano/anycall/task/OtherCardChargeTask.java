/*
 * Submits a prepaid-card charge order in the background and reports the result to a Handler. The
 * card details from the constructor and the account and password from the "userinfo" preferences
 * all go into one JSON body. It is sent with the short Request.request overload that takes no
 * credential arguments. Unlike the other tasks here, an empty reply or an exception yields -2,
 * which keeps -1 for a server state other than 1, 100 or -10.
 */
package com.bradano.anycall.task;

import android.content.Context;
import android.content.SharedPreferences;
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
 * 其他充值卡充值
 * 
 * 
 */
public class OtherCardChargeTask extends AsyncTask<Void, Integer, Integer> {

	private Context context;
	private Handler handler;
	private SharedPreferences shared;
	private boolean isTasking;
	private Message msg = new Message();
	private ResponseParser parser;
	private String mMoney;
	private String mMobile;
	private String mCardType;
	private String mKeyNum;
	private String mCardPwd;
	private String mCardAmt;

	/**
	 * The argument order differs from the field order: mCardPwd and mCardAmt come before
	 * mCardType, so callers must pass them in this sequence.
	 */
	public OtherCardChargeTask(Context context, Handler handler, String mMoney,
			String mMobile, String mKeyNum, String mCardPwd, String mCardAmt,
			String mCardType) {
		this.context = context;
		this.handler = handler;
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.mMoney = mMoney;
		this.mMobile = mMobile;
		this.mKeyNum = mKeyNum;
		this.mCardPwd = mCardPwd;
		this.mCardType = mCardType;
		this.mCardAmt=mCardAmt;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		isTasking = true;
		Integer integer = 1;
		if (!HttpClient.isConnect(context)) {
			integer = -3;

		} else {
			try {

				JSONObject jsonObject = new JSONObject();
				String account = shared.getString("account", "");
				String pwd = shared.getString("password", "");
				// The keys are short server names: pv carries mMoney, m the mobile, frpId the card
				// type and cardNo the key number.
				jsonObject.put("pv", mMoney);
				jsonObject.put("m", mMobile);
				jsonObject.put("frpId", mCardType);
				jsonObject.put("cardNo", mKeyNum);
				jsonObject.put("cardPwd", mCardPwd);
				// Here the account and password go inside the body rather than as separate request
				// arguments.
				jsonObject.put("name", account);
				jsonObject.put("pwd", pwd);
				jsonObject.put("cardAmt", mCardAmt);
				String str = Request.request(context,
						"/anycall_app/Yeepay/chargeM.an", jsonObject);
				str = Base64Util.decode2Str(str);
				SLog.out("运营商充值卡充值订单提交返回：" + str);
				if (!TextUtils.isEmpty(str)) {
					parser = new ResponseParser(str);
					if (parser.getState() == 1) {
						integer = 1;
					} else if (parser.getState() == 100) {
						integer = 100;
					} else if(parser.getState() == -10){
						integer = -10;
					}else {
						integer = -1;
					}
				} else {
					// -2 separates a missing reply or a failure from a server rejection, which
					// gives -1.
					integer = -2;
				}

			} catch (Exception e) {
				integer = -2;
			}

		}
		return integer;

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		isTasking = false;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = result;
			msg.obj = parser;
			// obj is null on the -3 and -2 paths, unless a parser was built before an exception.
			handler.sendMessage(msg);
		}
	}

}
