/*
 * Logs in with an account and password in the background. On success it compares the installed
 * version code with the limits in LoginData to decide whether to signal an update. The Handler
 * receives 124 for an update, 0 for a plain success, or the server's code otherwise.
 */
package com.valvilor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valvilor.Tools;
import com.valvilor.net.AnalysisService;
import com.valvilor.net.LaunchData;
import com.valvilor.net.LoginData;

public class LoginTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private String account, pwd;
	private Handler handler;
	private Message msg = new Message();

	public LoginTask(Context context, String account, String pwd,
			Handler handler) {
		this.context = context;
		this.account = account;
		this.pwd = pwd;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (AnalysisService.login_analysisString(account, pwd, context) == null)
			return 111;
		return Integer.parseInt(LoginData.result);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case 0:
			//登录成功
			if(Integer.parseInt(Tools.getVersionCode(context))<LoginData.lver){
				//强制更新
				msg.what=124;
				handler.sendMessage(msg);
			}else if(LaunchData.updata!=0){
				//不选择更新
				msg.what = 0;
				handler.sendMessage(msg);
			}else if(Integer.parseInt(Tools.getVersionCode(context))<LoginData.hver){
				//选择更新
				msg.what=124;
				handler.sendMessage(msg);
			}else{
				msg.what = 0;
				handler.sendMessage(msg);
			}
			break;
		default:
			msg.what=result;
			handler.sendMessage(msg);
		}
	}
}
