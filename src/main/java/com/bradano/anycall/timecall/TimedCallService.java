/*
 * Service that looks up the timed call whose clockDate equals timedCallID and prints its title and
 * ring path. timedCallID is set only in onBind from the "createTime" extra; onBind returns null,
 * so no binder interface is offered to clients.
 */
package com.bradano.anycall.timecall;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.db.TimedCall;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * | 功 能 描 述：   闹铃的服务
 */
public class TimedCallService extends Service {
	private TimedCall timedCall;
	private FinalDb db;
	private SharedPreferences shared;
	private  String mAccount;
	private String timedCallID ;

	// 初始化
	@Override
	public void onCreate() {
		super.onCreate();
		// 获得数据库
		db = ((AnycallApplication) getApplication()).getFinalDb();
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		mAccount = shared.getString("account", "");
		// 按timedCallID查询的定时呼叫记录
		List<TimedCall> datas = db.findAllByWhere(TimedCall.class, "clockDate=" + timedCallID, "clockDate DESC");
		System.out.println("timedCallID="+timedCallID);
		// When no row matches, the list is empty and there is no record to read.
		if (datas.isEmpty()) {
			return;
		}
		// With descending clockDate order, the first match has the largest clockDate.
		timedCall = datas.get(0);
		String tip = "";
		// tip stays "" if reading the title throws.
		try {
			tip = timedCall.getClockTitle(); // 提示信息
		} catch (Exception e) {
		}
		System.out.println("提示信息="+tip);
		System.out.println("timedCall.getRingPath()=" + timedCall.getRingPath());
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("\u95f9\u94c3 \u5f00\u542f\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
		// Reads the id from the "createTime" extra; onCreate runs before onBind, so onCreate never
		// sees the value this line sets on that instance.
		timedCallID = intent.getExtras().getString("createTime");
		return null;
	}

	

}
