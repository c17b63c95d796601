/*
 * Shows the signed-in account's monthly plan: the month of its stored end time and, fetched on
 * each resume, this month's call count and the history by month. init fills the account and month
 * from preferences. onResume starts MonthlyMsgtask, which sends the request in the background and
 * decodes the Base64 reply into a ResponseParser. The task then posts a status code and the parser
 * to mHandler, which shows toasts or builds one row per record. toCharge opens
 * MonthlyModeActivity.
 */
package com.bradano.anycall.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.net.http.HttpClient;
import com.bradano.anycall.net.http.Request;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.security.encrypt.Base64Util;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Util_sharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyDetailActivity extends BaseFinalActivity {
	/**
	 * Set in init, which onCreate calls, so it is ready before onResume starts the task that reads
	 * the account, user id and password from it.
	 */
	private SharedPreferences shared;
	private String user;
	@ViewInject(id = R.id.tv_user_number)
	TextView tv_user_number;
	@ViewInject(id = R.id.tv_monthly_time)
	TextView tv_monthly_time;
	// 本月使用次数
	@ViewInject(id = R.id.tv_monthly_count)
	TextView tv_monthly_count;

	@ViewInject(click = "toCharge", id = R.id.bt_center_charge)
	Button bt_center_charge;

	@ViewInject(id = R.id.month_record_list)
	LinearLayout myRecordList;

	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_monthly_detail);
		init();
	}

	private void init() {
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		user = shared.getString("account", "");
		tv_user_number.setText(user);
		String callTimesLoseTime = (String) Util_sharedPreferences.getParam(
				this, "callTimesLoseTime", "0");
		// The stored value is a seconds count parsed with Integer.valueOf. Text that is not a
		// number, or a value above 2147483647, throws. "0" means the plan is not opened.
		long getTime = Integer.valueOf(callTimesLoseTime);
		if (getTime == 0) {
			tv_monthly_time.setText("未开通");
		} else {
			// Seconds are turned into milliseconds in long arithmetic, for example 3600 becomes
			// 3600000, and then formatted as year-month only.
			Date getTimeDate = new Date(getTime * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			String getTimeStr = sdf.format(getTimeDate);
			tv_monthly_time.setText(getTimeStr + "(按自然月计算)");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The inflater is set before the task starts, so mHandler can inflate record rows when the
		// reply arrives.
		mInflater = LayoutInflater.from(this);
		new MonthlyMsgtask(this, mHandler).execute();
	}

	public class MonthlyMsgtask extends AsyncTask<Void, Integer, Integer> {
		private Context context;
		private Handler handler;
		private ResponseParser parser;

		public MonthlyMsgtask(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// -1 is the default for an empty reply, an unknown state or any exception. -3 means no
			// connection, and no request is sent.
			int status = -1;
			if (!HttpClient.isConnect(context)) {
				return -3;
			}
			try {
				String account = shared.getString("account", "");
				String userId = shared.getString("userId", "");
				String pwd = shared.getString("password", "");
				JSONObject paramObject = new JSONObject();
				paramObject.put("userID", userId);
				String str = Request.request(context,
						"/anycall_app/Func/funcInfo.do", paramObject, account, pwd,
						20000, 20000, null);
				// The server reply is Base64 text, decoded to a string before parsing.
				String res = Base64Util.decode2Str(str);
				SLog.out("包月时长及套餐：" + res);
				if (!TextUtils.isEmpty(res)) {
					parser = new ResponseParser(res);
					// Only states 1, 100 and -10 pass through unchanged; any other state becomes
					// -1.
					if (parser.getState() == 1) {
						status = 1;
					} else if (parser.getState() == 100) {
						status = 100;
					} else if (parser.getState() == -10) {
						status = -10;
					} else {
						status = -1;
					}
				} else {
					status = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = -1;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = result;
				// The parser stays null when the request fails before parsing, so handler cases
				// must allow for a null obj.
				msg.obj = parser;
				handler.sendMessage(msg);
			}
		}

	}

	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, MonthlyDetailActivity.this,
						false);
				break;
			case -10:
				try {
					UiTools.myToast(MonthlyDetailActivity.this, res.getMsg(),
							Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(MonthlyDetailActivity.this, R.string.no_connect,
						Toast.LENGTH_SHORT);
				break;
			case -2:
			case -1:
				try {
					// Falls back to the generic network error text when no parser was produced.
					UiTools.myToast(MonthlyDetailActivity.this,
							res != null ? res.getMsg() : getString(R.string.networkerror),
							Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				break;
			case 1:
				// text:{"curTimes":"0","recordList":[]}
				JSONArray dataJsonArray = res.getDataJsonArray();
				try {
					// Only the first object of the data array is read. An empty object shows a
					// count of 0 and leaves the existing record rows in place.
					JSONObject jsonObject = dataJsonArray.getJSONObject(0);
					if (jsonObject.length() == 0) {
						tv_monthly_count.setText("0");
					} else {
						String nowTimes = jsonObject.optString("curTimes");
						tv_monthly_count.setText(nowTimes);
						if (jsonObject.has("recordList")) {
							JSONArray ja = jsonObject
									.getJSONArray("recordList");
							// Old rows are removed before refilling, so repeated resumes do not
							// stack duplicate history rows.
							myRecordList.removeAllViews();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jb = ja.getJSONObject(i);
								View recordItem = mInflater.inflate(
										R.layout.month_record_item, null);
								TextView month_record_dete = (TextView) recordItem
										.findViewById(R.id.month_record_dete);
								TextView month_record_times = (TextView) recordItem
										.findViewById(R.id.month_record_times);
								// optString gives "" for missing fields, so a record without month
								// or times still gets a row, for example " 次/月" with no number.
								month_record_dete.setText(jb
										.optString("month"));
								month_record_times.setText(jb
										.optString("times") + " 次/月");
								myRecordList.addView(recordItem);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	public void toCharge(View view) {
		Intent intent = new Intent(MonthlyDetailActivity.this,
				MonthlyModeActivity.class);
		intent.putExtra("month_title", "包月畅聊");
		startActivity(intent);
	}

	public void canclee(View v) {
		finish();
	}

}
