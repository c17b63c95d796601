/*
 * Requests a payment order for a mobile number and pay type from the server in the background,
 * then reports the outcome to a Handler. The constructor captures the inputs and the "userinfo"
 * preferences. doInBackground builds a JSON body, sends it with the stored account and password,
 * parses the reply and maps it to a status code. onPostExecute then posts that code as
 * Message.what, with the parser as Message.obj.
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

public class GetAlipayOrderTask extends AsyncTask<Void, Integer, Integer>{
	private Message msg = new Message();
	private boolean isTasking;
	private ResponseParser parser;
	private Context context;
	private Handler handler;
	private SharedPreferences shared;
	private String mMobile = "";
	private String mPayType = "";

	public GetAlipayOrderTask(Context context, Handler handler, String mobile, String payType) {
		this.context = context;
		this.handler = handler;
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.mMobile = mobile;
		this.mPayType = payType;
	}

    @Override
    protected Integer doInBackground(Void... params) {
            // Stays -1 when the reply parses but its state is not 1, 100 or -10; a parsed state of
            // 5, for example, returns -1 while parser still holds the reply.
            int state = -1;
            isTasking= true;
        // With no connection the task returns -3 before any request is made, so parser stays null.
        if (!HttpClient.isConnect(context)) {
                return -3;
    	}
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", mPayType);
            jsonObject.put("mobile", mMobile);
            String account = shared.getString("account", "");
            String pwd = shared.getString("password", "");
            // Credentials come from the "userinfo" preferences, and missing entries are sent as
            // empty strings.
            String result = Request.request(context, "/anycall_app/UCharge/creURec.do", jsonObject, account,pwd);
            String srcData = Base64Util.decode2Str(result);
            SLog.out("支付宝订单号获取返回：" + srcData);
            if (!TextUtils.isEmpty(srcData)) {
                    parser = new ResponseParser(srcData);
                    if (parser.getState() == 1) {
                        state = 1;
                    } else if (parser.getState() == 100) {
                        state = 100;
                    }else if (parser.getState() == -10) {
                        state = -10;
                    } 
            } else {
                state = -2;
            }
        } catch (Exception e) {
                state = -2;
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
    		// Null when the task ended with -3 or failed before parsing, so the receiver should
    		// check what before using obj.
    		msg.obj = parser;
    		handler.sendMessage(msg);
    	}
    }
}
