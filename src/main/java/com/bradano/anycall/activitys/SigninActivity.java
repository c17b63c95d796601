/*
 * Shows a monthly sign-in calendar. On creation it starts a background sign-in request with the
 * stored account and password, shows a loading dialog, and builds the calendar grid with zero date
 * values until the reply arrives. The handler dismisses the dialog, and on success reads the
 * server's date and month sign info. It then rebuilds the adapter, fills the month header and a
 * minutes line, and shows a popup overlay. Other result codes lead to a version prompt or toasts.
 */
package com.bradano.anycall.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilor.R;
import com.bradano.anycall.timecall.calender.CalendarAdapter;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.GetSigeTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.SigninPopupWindow;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class SigninActivity extends Activity {

	private CalendarAdapter calV = null;
	private GridView gridView = null;
	
	private TextView tv_month = null;
	private TextView tv_minute = null;

	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	
	private String signMonthInfo = "";
	
	private Dialog dialog2;
	
	private SharedPreferences shared;
	
	private SigninPopupWindow guiWindow; // 蒙版
	
	private int statusBarHeight;
	
	private String isOpenApp;
	
	private String yearAndMonth;
	
	protected int mStatus;
	private int mSignTimeLong;
	private int totalTimeLong;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_activity);
		
		shared = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		
		gridView = (GridView) findViewById(R.id.gridview);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		
		// The request starts before the adapter exists, so this first adapter gets year, month and
		// day 0 and an empty signMonthInfo; the handler replaces it once the reply arrives.
		isSigeIn();
		
		calV = new CalendarAdapter(this, year_c, month_c, day_c,signMonthInfo);
		gridView.setAdapter(calV);
		
		statusBarHeight = getStatusBarHeight();
		
		// Read after the task starts, but the handler runs on the main thread only after onCreate
		// returns, so ShowGuiImage sees this value.
		isOpenApp = shared.getString("isOpenApp", "");
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-showing loading dialog when the activity is destroyed before the reply
		// comes in.
		if (dialog2 != null && dialog2.isShowing()) {
			dialog2.dismiss();
		}
		super.onDestroy();
	}

	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		// Builds the header as the adapter's shown year, "年", shown month, "月" and a tab.
		textDate.append(calV.getShowYear()).append("年").append(
				calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(getResources().getColor(R.color.edit_color));
	}

	private void isSigeIn() {
		String pwd = shared.getString("password","");
		new GetSigeTask(SigninActivity.this, shared.getString("account",""), pwd, getSignHandler).execute();
			
		// Created after execute(), yet still before any handler message can run on the main
		// thread, so handleMessage can dismiss it unconditionally.
		dialog2 = Utils.createLoadingDialog(SigninActivity.this, "签到中...");
		dialog2.show();
	}
	
	public Handler getSignHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			ResponseParser res = (ResponseParser)msg.obj;
			
			// Every result code closes the loading dialog, including codes the switch does not
			// handle.
			dialog2.dismiss();
			
			switch (msg.what) {
			case 1:
				
				JSONArray dataJsonArray = res.getDataJsonArray();
				try {
					// Only the first element is read; a missing key throws JSONException, which
					// skips all the UI updates below.
					JSONObject jsonObj = dataJsonArray.getJSONObject(0);
					totalTimeLong = jsonObj.getInt("totalTimeLong");
					mSignTimeLong = jsonObj.getInt("signTimeLong");
					mStatus = jsonObj.getInt("status");
					yearAndMonth = jsonObj.getString("currentDate");
					signMonthInfo = jsonObj.getString("signMonthInfo");
					
					// Must run before the adapter is rebuilt so that it receives the server's
					// year, month and day.
					DailyAttendance(yearAndMonth);
					
					calV = new CalendarAdapter(SigninActivity.this, year_c, month_c, day_c,signMonthInfo);
					gridView.setAdapter(calV);
					
					addTextToTopTextView(tv_month);
					
					String time = "本月已获得"+totalTimeLong+"分钟";
					
					try {
						SpannableStringBuilder style=new SpannableStringBuilder(time);    
			            // The prefix "本月已获得" is five characters and the suffix "分钟" two, so only
			            // the number is colored: for 30 the text has length 9 and the span covers
			            // indices 5 to 7.
			            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)),5,time.length()-2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);    
						tv_minute.setText(style);  
					} catch (Exception e) {
						tv_minute.setText(time);
					}
					
					MobclickAgent.onEvent(SigninActivity.this, "newCall");
					// Status 1 is a new sign-in with its reward, 2 means already signed today; any
					// other value shows no popup.
					if(mStatus == 1){
						
						String timelong = "恭喜你，获得"+mSignTimeLong+"分钟免费通话时长";
						
						ShowGuiImage(SigninActivity.this,timelong);
					}else if(mStatus == 2){
						String timelong = "你今日已签到！";
						
						ShowGuiImage(SigninActivity.this,timelong);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// Code 100 hands the data array to the version handler with a false flag.
			case 100:
				JSONArray request1 = res.getDataJsonArray();
				HandleResult.handleVersion(request1, SigninActivity.this, false);
				break;
			case -3:
				UiTools.myToast(SigninActivity.this, R.string.no_connect, Toast.LENGTH_SHORT);
				break;
			// Codes -1 and -2 show the server message, falling back to a generic failure text if
			// reading it throws.
			case -1:
				try {
					UiTools.myToast(SigninActivity.this, res.getMsg(), Toast.LENGTH_LONG);
				} catch (Exception e) {
					UiTools.myToast(SigninActivity.this, "签到失败，请稍后再试", Toast.LENGTH_LONG);
				}
				break;
			case -2:
				try {
					UiTools.myToast(SigninActivity.this, res.getMsg(), Toast.LENGTH_LONG);
				} catch (Exception e) {
					UiTools.myToast(SigninActivity.this, "签到失败，请稍后再试", Toast.LENGTH_LONG);
				}
				break;
			}			
		}
	};

	/**
	 * 日历关闭按钮
	 * 
	 * @param v
	 */
	public void calcle(View v) {
		finish();
	}

	/**
	 * 获取当前日期
	 * 
	 * @param date
	 */
	public void DailyAttendance(String date) {
		currentDate = date;
		// The date needs at least three dash-separated integer parts, read as year, month and day
		// in that order.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	protected void ShowGuiImage(Activity context,String time) {
		
		try {
			// "0" builds the popup with a false flag, anything else with true; any exception from
			// building or showing it is swallowed, leaving the calendar on screen.
			if(isOpenApp.equals("0")){
				guiWindow = new SigninPopupWindow(context, statusBarHeight ,time,false);
			}else{
				guiWindow = new SigninPopupWindow(context, statusBarHeight ,time,true);
			}
			guiWindow.showAtLocation((View) findViewById(R.id.signin_title),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 底部
		} catch (Exception e) {

		}
	}
	
	public int getStatusBarHeight(){
		int statusBarHeight = 0;
		try {
			// Looks up the platform's internal status bar dimension id by reflection; on any
			// failure the height stays 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

}
