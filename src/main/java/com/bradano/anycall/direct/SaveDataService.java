/*
 * A started service that turns the result code in its start intent's extras ("what") into a toast
 * message. For code 0 it also saves a call record for "phoneNumber" under the "account" stored in
 * the "userinfo" preferences. onStart fills the bundle and shared fields that setCallEvent then
 * reads.
 */
package com.bradano.anycall.direct;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;

import net.tsz.afinal.FinalDb;

public class SaveDataService extends Service {
	/**
	 * 保存通话记录
	 */
	private FinalDb db;
	private SharedPreferences sp;
	private Bundle bundle;
	private SharedPreferences shared;
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent, such as on a system restart, is only logged.
		if (intent == null) {
			SLog.out("intent=null");
		} else {
			bundle = intent.getExtras();
			shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// getInt returns 0 when "what" is absent, so an intent without that key lands in the
			// success branch and saves a record.
			int what = bundle.getInt("what");
			switch (what) {
			case 101:
				Toast.makeText(this, "帐号或密码错误", Toast.LENGTH_LONG).show();
				break;
			case 201:
				Toast.makeText(this, "错误的主叫或被叫号码", Toast.LENGTH_LONG).show();
				break;
			case 202:
				Toast.makeText(this, "余额不足", Toast.LENGTH_LONG).show();
				break;
			case 203:
				Toast.makeText(this, "不允许同时进行多个呼叫", Toast.LENGTH_LONG).show();
				break;
			case 204:
				Toast.makeText(this, "线路忙", Toast.LENGTH_LONG).show();
				break;
			case 205:
				Toast.makeText(this, "主叫无法接通", Toast.LENGTH_LONG).show();
				break;
			case 206:
				Toast.makeText(this, "被叫无法接通", Toast.LENGTH_LONG).show();
				break;
			case 207:
				Toast.makeText(this, "主叫忙", Toast.LENGTH_LONG).show();
				break;
			case 208:
				Toast.makeText(this, "被叫忙", Toast.LENGTH_LONG).show();
				break;
			case 209:
				Toast.makeText(this, "主叫无应答", Toast.LENGTH_LONG).show();
				break;
			case 210:
				Toast.makeText(this, "被叫无应答", Toast.LENGTH_LONG).show();
				break;
			case 100:
				Toast.makeText(this, getString(R.string.net_exception),
						Toast.LENGTH_LONG).show();
				break;
			case 0:
				UiTools.myToastString(this, "拨号成功，请等待服务器接通");
				// 记录通话记录
				setCallEvent();
				break;
			case 901:
				Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
		// Runs after every branch, including the null-intent case.
		onDestroy();
	}

	/**
	 * Must run after onStart has set bundle and shared, since it reads the called number and the
	 * account from them.
	 */
	public void setCallEvent() {
		String account = shared.getString("account", "");
		String mCalledNumber = bundle.getString("phoneNumber");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		db = ((AnycallApplication)getApplication()).getFinalDb();
		Tools.saveCalltoRecord(SaveDataService.this, db, mCalledNumber, 2,
				0,account);
	}
	
}
