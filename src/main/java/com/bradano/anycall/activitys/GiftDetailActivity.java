/*
 * Shows the list of call minutes granted to the user, fetched from the server, and supports
 * pull-to-refresh. onCreate shows a loading dialog, reports any running apps that were downloaded
 * but not yet marked installed, and then starts GiftDetailTask. The task's result reaches
 * giftHandler, which closes the dialog, turns the JSON array into rows with Json2Data and binds
 * them to the list through GiftDetailItemAdapter. All three server calls pass the account and
 * password stored in the "userinfo" preferences. Results of installed-app reports come back
 * through sendInstalledAPPhandler.
 */
package com.bradano.anycall.activitys;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cindy.android.test.synclistview.MyListView;

import com.valvilor.R;
import com.bradano.anycall.adapter.GiftDetailItemAdapter;
import com.bradano.anycall.db.DatabaseHelper;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GiftDetailTask;
import com.bradano.anycall.task.SendInstalledAPPTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送话费记录界面
 */
public class GiftDetailActivity extends BaseFinalActivity {
	@ViewInject(id = R.id.gift_detail_back_bt)
	Button cancel;
	MyListView listView;
	/**
	 * The single list behind the adapter: giftHandler refills this same instance in place, so the
	 * adapter created on the first result keeps showing current rows.
	 */
	List<HashMap<String, String>> Data = new ArrayList<HashMap<String, String>>();
	GiftDetailItemAdapter adapter;
	private SharedPreferences shared;
	private String jsonStr;
	/**
	 * Shown in onCreate and dismissed by the first message giftHandler receives.
	 */
	private Dialog dialog;
	private List<String> appProcessNameList;
	@ViewInject(id = R.id.gift_detail_none)
	TextView gift_detail_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftdetail);
		listView = (MyListView) findViewById(R.id.gift_detail_bodylist);
		getLayoutInflater();

		dialog = Utils.createLoadingDialog(this, "加载中...");
		dialog.show();

		// Must be loaded before checkInstalledAPP and getData, because both read the account and
		// password from it.
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Process names are captured once here and used for the installed-app check that runs
		// before the first list request.
		appProcessNameList = getRuningProcessesName();
		checkInstalledAPP(appProcessNameList);
		getData();
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Waits one second off the UI thread, then starts a new GiftDetailTask whose
				// result goes through the same giftHandler as the first load.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new GiftDetailTask(GiftDetailActivity.this, shared.getString("account", ""), shared.getString("password", ""), giftHandler).execute();
						return null;
					}
				}.execute();
			}
		});
	}

	private void getData() {
		new GiftDetailTask(GiftDetailActivity.this, shared.getString("account", ""), shared.getString("password", ""), giftHandler).execute();
	}

	/**
	 * Result codes: 1 fills the list, -3 is a network error, -1 and -2 mean no records, and 100
	 * passes the payload to version handling. Any other code only closes the dialog and the
	 * refresh header.
	 */
	Handler giftHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Refresh results also arrive here after the dialog has already been dismissed, so it
			// is closed only if it is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONArray request = res.getDataJsonArray();
					// Clearing first makes a refresh replace the rows instead of appending to
					// them.
					Data.clear();
					Data.addAll(Json2Data(request));
					if (Data.size() <= 0) {
						gift_detail_none.setVisibility(View.VISIBLE);
					} else {
						gift_detail_none.setVisibility(View.GONE);
					}
					// The adapter is built on the first successful result only; later results just
					// notify it about the refilled Data.
					if (adapter == null) {
						adapter = new GiftDetailItemAdapter(GiftDetailActivity.this, Data);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					SLog.out("DataDataDataDataDataDataDataDataDataData" + Data);
				} catch (Exception e) {
					// A NumberFormatException from a non-numeric giftType ends up here, after Data
					// was cleared and before the empty label or the adapter is updated.
					e.printStackTrace();
				}
				break;
			case -3:
				Tools.myToast(GiftDetailActivity.this, getString(R.string.net_exception), R.drawable.toast_error);
				break;
			case -2:
			case -1:
				Tools.myToast(GiftDetailActivity.this, "暂无赠送记录", R.drawable.toast_error);
				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, GiftDetailActivity.this, false);
				break;
			}
			// 每个结果都收起下拉刷新的表头，失败时也是
			listView.onRefreshComplete();
		}

	};

	/**
	 * Builds one map per JSON object with display strings for the keys giftTime, giftValue and
	 * giftType.
	 */
	private List<HashMap<String, String>> Json2Data(JSONArray jsonArray) {
		List<HashMap<String, String>> Data = new ArrayList<HashMap<String, String>>();
		JSONObject JObject;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JObject = jsonArray.getJSONObject(i);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// giftTime is read from the field "giftTime1" as an int, so 20 becomes "20"; a
				// non-integer value throws JSONException.
				hashMap.put("giftTime", new StringBuilder(String.valueOf(JObject.getInt("giftTime1"))).toString());
				// A giftValue of "5" is shown as "+5 分钟".
				hashMap.put("giftValue", "+" + JObject.getString("giftValue") + " 分钟");
				// giftType arrives as a string and is parsed to an int, so "5" picks the promotion
				// label; unlisted codes such as 4 fall to the generic label.
				switch (Integer.valueOf(JObject.getString("giftType"))) {
				case 0:
					hashMap.put("giftType", "每日签到");
					break;
				case 5:
					hashMap.put("giftType", "优惠活动");
					break;
				case 1:
					hashMap.put("giftType", "下载应用");
					break;
				case 2:
					hashMap.put("giftType", "分享");
					break;
				case 3:
					hashMap.put("giftType", "登陆最新版客户端");
					break;
				default:
					hashMap.put("giftType", "赠送");
					break;
				}
				Data.add(hashMap);
			}
		} catch (JSONException e) {
			// A JSONException on any item stops the loop, and the rows built before it are still
			// returned.
			e.printStackTrace();
		}
		return Data;
	}

	public void cancel(View v) {
		finish();
	}

	// 判断应用是否已安装，更新安装记录至服务器 的函数
	public void checkInstalledAPP(List<String> runningAppProcesses) {
		// For each running process, finds rows in appRecordList for that executable that are
		// downloaded but not installed. It marks each row installed and reports its appId to the
		// server.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "anycall_db", 2);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (String AppProcess : runningAppProcesses) {
			Cursor cursor = db.query("appRecordList", new String[] { "appId", "executableName", "downloadedFlag", "giftMoney", "appName" },
					"executableName=? and downloadedflag=? and installedFlag=?", new String[] { AppProcess, "1", "0" }, null, null, null);
			// More than one row can match the same executable, and each one is updated and
			// reported separately.
			while (cursor.moveToNext()) {
				String appId = new StringBuilder(String.valueOf(cursor.getInt(cursor.getColumnIndex("appId")))).toString();
				cursor.getString(cursor.getColumnIndex("appName"));
				cursor.getInt(cursor.getColumnIndex("giftMoney"));

				// 更新数据库标记已安装
				ContentValues values = new ContentValues();
				// The local flag is set before the server request and does not depend on its
				// result, so the row no longer matches the query on later checks.
				values.put("installedFlag", "1");
				db.update("appRecordList", values, "appId=?", new String[] { new StringBuilder(String.valueOf(cursor.getInt(cursor.getColumnIndex("appId")))).toString() });

				// 更新服务器标记已安装，并获取返回值。
				new SendInstalledAPPTask(this, shared.getString("account", ""), shared.getString("password", ""), appId, sendInstalledAPPhandler).execute();

			}
			// Each cursor is closed inside the loop; db is closed only after every process has
			// been queried.
			cursor.close();
		}
		db.close();
	}

	/**
	 * Only shows feedback for an installed-app report: the server message on 1 or -1/-2, a
	 * no-connection toast on -3, and version handling on 100.
	 */
	public Handler sendInstalledAPPhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case -3:
				UiTools.myToast(GiftDetailActivity.this, R.string.no_connect, Toast.LENGTH_SHORT);
				break;
			case 1:
				Toast.makeText(GiftDetailActivity.this, res.getMsg(), Toast.LENGTH_LONG).show();
				break;
			case -2:
			case -1:
				try {
					// Any exception from reading the message or showing the toast is ignored, so
					// this case shows nothing.
					UiTools.myToast(GiftDetailActivity.this, res.getMsg(), Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, GiftDetailActivity.this, false);
				break;
			}
		}
	};

	/**
	 * 获取手机上开启的所有应用
	 * 
	 * @return
	 */
	public List<String> getRuningProcessesName() {
		// Returns process names in the order the system lists them, or null when that list is null
		// or empty.
		ActivityManager _ActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> _list = _ActivityManager.getRunningAppProcesses();
		ArrayList<String> listStr = new ArrayList<String>();
		if (_list != null && _list.size() > 0) {
			for (int j = 0; j < _list.size(); j++) {
				SLog.out("query--->" + _list.get(j).processName);
				listStr.add(_list.get(j).processName);
			}
			return listStr;
		}
		return null;
	}
}
