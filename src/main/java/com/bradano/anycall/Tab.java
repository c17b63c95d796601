/*
 * Hosts the app's four bottom tabs (dialer, contacts, earn-bill-money and more) and keeps the
 * custom bottom bar icons and selection flags in step with the current tab. onCreate first checks
 * login state from the "userinfo" preferences: with no stored credentials it hands off to
 * LaunchActivity, and otherwise it logs in through LoginTask. It then resolves which tab to show
 * and reads any dialed number from a shortcut or an incoming intent. Incoming intents and bottom
 * button clicks both go through setTab and the icon setters. The static instance, the shared
 * preferences and NewCallActivity.instance let the sibling activities reach each other.
 */
package com.bradano.anycall;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.valvilor.R;
import com.bradano.anycall.activitys.ContactActivity;
import com.bradano.anycall.activitys.EarnBillMoneyActivity;
import com.bradano.anycall.activitys.LaunchActivity;
import com.bradano.anycall.activitys.MoreActivity;
import com.bradano.anycall.activitys.NewCallActivity;
import com.bradano.anycall.net.ConnectService;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.CheckVersionTask;
import com.bradano.anycall.task.LoginTask;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Tools;
import com.bradano.anycall.utils.UiTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs as a TabActivity, so each tab's content is a child activity started from the Intent given
 * to its TabSpec.
 */
public class Tab extends TabActivity{
	/**
	 * Assigned only at the end of onCreate, so other activities see it only after every tab has
	 * been added.
	 */
	public static Tab instance;
	/**
	 * Reused as a scratch builder while onCreate adds the tabs, and holds the last tab's Intent
	 * afterwards.
	 */
	public static Intent intent;
	public Intent it;
	private TabHost tabHost;
	private RelativeLayout leftLayout, middle1Layout, middle2Layout,
			rightLayout;
	private FrameLayout callFl;
	private LinearLayout bottomBtnsLl;
	public ImageView left, middle1, middle2, right;
	private ImageView mes_system, mes_market;

	// 定义底部按钮图片是否点中
	public boolean isCallBtn = false;
	public boolean isPersonCentreBtn = false;
	public boolean isContactBtn = false;
	public boolean isSetBtn = false;
	/**
	 * Mirrors the dial keyboard state returned by NewCallActivity.toggleKeyboard and picks the
	 * open or closed variant of the left icon.
	 */
	private boolean isKeyboardOpen = true;

	// 消息提醒计数与用户信息
	private SharedPreferences mespreferences, shared;
	/**
	 * Each tag serves as both the TabHost tab tag and the view tag of its bottom layout, so a
	 * click can pass v.getTag() straight to setTab.
	 */
	private static final String LEFT = "left";
	private static final String MIDDLE1 = "middle1";
	private static final String MIDDLE2 = "middle2";
	private static final String RIGHT = "right";
	private static final String SHORTCUT_ACTION = "android.intent.action.ANYCALL_SHORTCUT";
	// 反馈
	private FeedbackAgent agent;
	private String whichTab;
	/**
	 * Cleared 2000 ms after beginNextTask schedules its timer task.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private AsyncTask<String, Integer, Integer> mMessagetask;
	private String account;
	private String pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		// The analytics agent counts a return within 5 seconds as the same session.
		MobclickAgent.setSessionContinueMillis(5000);
		mespreferences = getSharedPreferences("Messageinfo", MODE_PRIVATE);
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		isKeyboardOpen = true;
		it=getIntent();
		// When not yet logged in, missing credentials send the user to LaunchActivity, and stored
		// ones start a background login instead.
		if(!shared.getBoolean("haveLogin", false)){
			account = shared.getString("account", "");
			pwd = shared.getString("password", "");
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)){
				try {
					shared.edit().putBoolean("fromSystem", true).commit();
					SLog.out("telString="+it.getDataString());
					// A data string such as "tel:123" splits on ':' into {"tel", "123"}, and
					// element 1 is the number. A null or empty data string yields an empty array,
					// so nothing is stored.
					String[] telNumber = TextUtils.isEmpty(it.getDataString()) ? new String[0] : it.getDataString().split(":");
					if (telNumber.length > 1) {
						shared.edit().putString("calledNumber", ContactActivity.filterUnNumber(telNumber[1])).commit();
					}
					Intent toLaunchActivity = new Intent(Tab.this, LaunchActivity.class);
					toLaunchActivity.putExtra("fromTab", true);
					startActivity(toLaunchActivity);
					// finish() does not end onCreate, so the tabs below are still built; any
					// exception in this block is swallowed and the activity stays open.
					finish();
				} catch (Exception e) {
				}
			}else{
				SLog.out("Tab界面 启动登录任务");
				login(account, pwd);
			}
		}
		agent = new FeedbackAgent(this);
		agent.sync();

		// 检测更新
		String isUpdate = shared.getString("isUpdate", "");
		// The default "" is not "0", so an update check also runs when the flag was never saved.
		if (!"0".equals(isUpdate)) {
			checkUpdate();
		}

		whichTab = "";
		// 判断是哪个Tab
		String which = it.getStringExtra("whichTab");
		if (TextUtils.isEmpty(which)) {
			if (savedInstanceState != null){
				whichTab = savedInstanceState.get("whichTab") + "";
			}
		} else {
			whichTab = which;
		}

		callFl = (FrameLayout) findViewById(R.id.call_fl);
		View callViewItem = LayoutInflater.from(this).inflate(
				R.layout.sweepitem, null);
		ImageButton sweep_call = (ImageButton) callViewItem
				.findViewById(R.id.sweep_call_iv);
		// The sweep call button only forwards to the dialer activity and does nothing if that
		// activity has not registered its instance.
		sweep_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NewCallActivity.instance != null) {
					NewCallActivity.instance.callBy365(null);
				}
			}
		});
		callFl.addView(callViewItem);

		bottomBtnsLl = (LinearLayout) findViewById(R.id.main_bottom);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		middle1Layout = (RelativeLayout) findViewById(R.id.middle1_layout);
		middle2Layout = (RelativeLayout) findViewById(R.id.middle2_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout);

		left = (ImageView) findViewById(R.id.left);
		middle1 = (ImageView) findViewById(R.id.middle1);
		middle2 = (ImageView) findViewById(R.id.middle2);
		right = (ImageView) findViewById(R.id.right);
		mes_system = (ImageView) findViewById(R.id.mes_xt);
		mes_market = (ImageView) findViewById(R.id.mes_yx);

		leftLayout.setTag(LEFT);
		middle1Layout.setTag(MIDDLE1);
		middle2Layout.setTag(MIDDLE2);
		rightLayout.setTag(RIGHT);

		ClickListener cListener = new ClickListener();

		leftLayout.setOnClickListener(cListener);
		middle1Layout.setOnClickListener(cListener);
		middle2Layout.setOnClickListener(cListener);
		rightLayout.setOnClickListener(cListener);

		tabHost = getTabHost();

		// 打电话
		Tab.intent = new Intent().setClass(this, NewCallActivity.class);
		it = getIntent();
		if (it != null) {
			if (it.getAction() != null) {
				// A shortcut carries the number as a "phoneNumber" extra. Any other action treats
				// the data URI as "scheme:number" and also saves the filtered number for later
				// launches.
				if (it.getAction().equals(SHORTCUT_ACTION)) {
					Bundle bundle = it.getExtras();
					if (bundle != null) {
						String phoneNumber = bundle.getString("phoneNumber");
						Tab.intent.putExtra("calledNumber", phoneNumber);
					}
				} else {
					SLog.out("telString="+it.getDataString());
					String[] telNumber = it.getDataString().split(":");
					SLog.out(ContactActivity.filterUnNumber(telNumber[1]));
					Tab.intent.putExtra("calledNumber",
							ContactActivity.filterUnNumber(telNumber[1]));
					shared.edit()
							.putString("calledNumber",
									ContactActivity
											.filterUnNumber(telNumber[1]))
							.commit();
				}
				shared.edit().putBoolean("fromSystem", true).commit();
			} else {
				// Without an action, the last saved number is passed to the dialer, and an empty
				// one clears "fromSystem".
				String calledNumber = shared.getString("calledNumber", "");
				Tab.intent.putExtra("calledNumber", calledNumber);
				if (TextUtils.isEmpty(calledNumber)) {
					shared.edit().putBoolean("fromSystem", false).commit();
				}
			}
		}
		// Tabs are added in the order LEFT, MIDDLE1, MIDDLE2, RIGHT, and the bottom layouts select
		// them by tag.
		TabHost.TabSpec spec = tabHost.newTabSpec(LEFT).setIndicator(LEFT)
				.setContent(intent);
		tabHost.addTab(spec);

		// 查询联系人
		Tab.intent = new Intent().setClass(this, ContactActivity.class);
		spec = tabHost.newTabSpec(MIDDLE1).setIndicator(MIDDLE1)
				.setContent(intent);
		tabHost.addTab(spec);

		// 赚取话费
		Tab.intent = new Intent().setClass(this, EarnBillMoneyActivity.class);
		spec = tabHost.newTabSpec(MIDDLE2).setIndicator(MIDDLE2)
				.setContent(intent);
		tabHost.addTab(spec);

		// 用户中心
		Tab.intent = new Intent().setClass(this, MoreActivity.class);
		spec = tabHost.newTabSpec(RIGHT).setIndicator(RIGHT).setContent(intent);
		tabHost.addTab(spec);

		// 切换TAB
		if (whichTab.equals("") || whichTab.equals(LEFT)) {
			setTab(LEFT);
			left.setImageResource(R.drawable.zz_call_open_current);
			isCallBtn = true;
		} else if (whichTab.equals(MIDDLE1)) {
			setTab(MIDDLE1);
			middle1.setImageResource(R.drawable.zz_contact_current);
			isContactBtn = true;
		} else if (whichTab.equals(MIDDLE2)) {
			setTab(MIDDLE2);
			middle2.setImageResource(R.drawable.zz_earnbillmoney_current);
			isPersonCentreBtn = true;
		} else if (whichTab.equals(RIGHT)) {
			setTab(RIGHT);
			setLeftBottomImagr(false);
			middle1.setImageResource(R.drawable.zz_contact_nocurrent);
			middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
			right.setImageResource(R.drawable.zz_personcentre_current);
			isCallBtn = false;
			isPersonCentreBtn = false;
			isContactBtn = false;
			isSetBtn = true;
		}
		instance = this;
	}

	/**
	 * 显示选中的Tab
	 * 
	 * @param tag
	 *            LEFT,MIDDLE1,MIDDLE2,RIGHT
	 */
	public void setTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved tag is read back in onCreate when the launching intent has no "whichTab"
		// extra.
		outState.putString("whichTab", tabHost.getCurrentTabTag());
	}

	/** 按拨号键盘的状态置左底部图片 */
	public void setLeftBottomImagr(boolean isCurrent) {
		if (isCurrent) {
			if (isKeyboardOpen) {
				left.setImageResource(R.drawable.zz_call_open_current);
			} else {
				left.setImageResource(R.drawable.zz_call_close_current);
			}
		} else {
			if (isKeyboardOpen) {
				left.setImageResource(R.drawable.zz_call_open_nocurrent);
			} else {
				left.setImageResource(R.drawable.zz_call_close_nocurrent);
			}
		}
	}

	/**
	 * 连击标志
	 */
	Timer tExit = new Timer();
	TimerTask task;

	@Override
	protected void onDestroy() {
		// Cancelling the timer discards any pending reset task and ends its thread.
		tExit.cancel();
		super.onDestroy();
	}

	/**
	 * Cancels any pending reset before scheduling a new one, so only the latest task runs, 2000 ms
	 * after the last call.
	 */
	private void beginNextTask() {
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		tExit.schedule(task, 2000);
	}

	@Override
	protected void onNewIntent(Intent it) {
		super.onNewIntent(it);
		SLog.v("TabActivity", "onNewIntent");
		if (it != null) {
			if (it.getAction() != null) {
				if (it.getAction().equals(SHORTCUT_ACTION)) {
					Bundle bundle = it.getExtras();
					if (bundle != null) {
						String phoneNumber = bundle.getString("phoneNumber");
						shared.edit().putString("calledNumber", phoneNumber)
								.commit();
					}
				} else {
					SLog.out("telString="+it.getDataString());
					String[] telNumber = it.getDataString().split(":");
					SLog.out(ContactActivity.filterUnNumber(telNumber[1]));
					shared.edit()
							.putString("calledNumber",
									ContactActivity
											.filterUnNumber(telNumber[1]))
							.commit();
				}
				shared.edit().putBoolean("fromSystem", true).commit();
			}
		}
		setLeftBottomImagr(true);
		middle1.setImageResource(R.drawable.zz_contact_nocurrent);
		middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
		right.setImageResource(R.drawable.zz_personcentre_nocurrent);
		setTab(LEFT);
		isCallBtn = true;
		isPersonCentreBtn = false;
		isContactBtn = false;
		isSetBtn = false;
	}

	/**
	 * 把底部第三、四个按钮替换成sweepitem样式
	 * 
	 * @param open
	 *            sweepitem项显示则为true,否着为false
	 */
	public void toggleCallButton(boolean open) {
		if (open) {
			if (callFl.getVisibility() != View.VISIBLE) {
				middle2Layout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
				callFl.setVisibility(View.VISIBLE);
			}
		} else {
			if (callFl.getVisibility() == View.VISIBLE) {
				middle2Layout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				callFl.setVisibility(View.GONE);
			}
		}
	}

	public int getBottomBtnsHeight() {
		// Returns 0 before the layout is found, and getHeight is also 0 until the bar has been
		// laid out.
		return bottomBtnsLl != null ? bottomBtnsLl.getHeight() : 0;
	}

	/**
	 * 登录
	 * @param account
	 * @param password
	 */
	private void login(String account, String password) {
		// The result arrives later on LoginHandler, and with no connection only a toast is shown.
		if (ConnectService.isConnect(this)) {
			LoginTask loginTask = new LoginTask(this, account, password,
					new LoginHandler(), true);
			loginTask.execute();
		} else {
			Tools.myToast(
					this,
					getResources().getString(R.string.networkerror),
					R.drawable.toast_error);
		}
	}

	/**
	 * Handler From LoginTask
	 */
	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 1:
				shared.edit().putBoolean("haveLogin", true).commit();
				break;
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, Tab.this, false);
				break;
			case -1:
			case -2:
				try {
					UiTools.myToast(Tab.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(Tab.this, R.string.no_connect, 0);
				break;
			case -10:
				try {
					shared.edit().putString("password", "").commit();
					shared.edit().putBoolean("haveLogin", false).commit();
					HandleResult.dialog(Tab.this,
							getSharedPreferences("userinfo", MODE_PRIVATE));
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Each badge shows only while its stored message count is nonzero. These counts are read
		// on every resume, so they reflect changes made while the activity was away.
		int marketmes = mespreferences.getInt("marketCounts", 0);
		if (marketmes == 0) {
			mes_market.setVisibility(View.GONE);
		} else {
			mes_market.setVisibility(View.VISIBLE);
		}
		int systemmes = mespreferences.getInt("systemCounts", 0);
		if (systemmes == 0) {
			mes_system.setVisibility(View.GONE);
		} else {
			mes_system.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		// Results are delivered to checkHandler.
		new CheckVersionTask(this, checkHandler).execute("1");
	}

	/**
	 * Handles the same codes as LoginHandler, except that -10 shows the dialog without clearing
	 * stored credentials. Code 1 keeps the userID of the first array element in userId, and -150
	 * is only logged.
	 */
	private Handler checkHandler = new Handler() {
		private String userId;
		private String apkURL;
		private String apkMsg;

		@Override
		public void handleMessage(Message msg) {
			ResponseParser res = (ResponseParser) msg.obj;
			switch (msg.what) {
			case 100:
				JSONArray requ = res.getDataJsonArray();
				HandleResult.handleVersion(requ, Tab.this, false);
				break;
			case -150:
				SLog.e("登陆未连接TAB", "tab 无网络链接");
				break;
			case -1:
			case -2:
				try {
					UiTools.myToast(Tab.this, res.getMsg(), 0);
				} catch (Exception e) {
				}
				break;
			case -3:
				UiTools.myToast(Tab.this, R.string.no_connect, 0);
				SLog.e("登陆未连接TAB", "tab 无网络链接");
				break;
			case -10:
				try {
					HandleResult.dialog(Tab.this,
							getSharedPreferences("userinfo", MODE_PRIVATE));
				} catch (Exception e) {
				}
				break;
			case 1:
				JSONArray dataJsonArray = res.getDataJsonArray();
				try {
					// Throws JSONException if the first element lacks "userID", and userId then
					// keeps its previous value.
					userId = dataJsonArray.getJSONObject(0).getString("userID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		}

	};

	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Switches on the layout id, and each branch acts only when its button is not already
			// current, which avoids reloading the same tab.
			switch (v.getId()) {
			case R.id.left_layout:
				// A tap on the already-current dialer button toggles the dial keyboard instead of
				// switching tabs.
				if (!isCallBtn) {
					// 不在拨号界面
					setLeftBottomImagr(true);
					middle1.setImageResource(R.drawable.zz_contact_nocurrent);
					middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
					right.setImageResource(R.drawable.zz_personcentre_nocurrent);
					setTab(v.getTag().toString());
					isCallBtn = true;
					isPersonCentreBtn = false;
					isContactBtn = false;
					isSetBtn = false;
				} else {
					// 在拨号界面 执行点击拨号开关
					if (NewCallActivity.instance != null) {
						isKeyboardOpen = NewCallActivity.instance
								.toggleKeyboard();
						setLeftBottomImagr(true);
					}
				}
				break;
			case R.id.middle1_layout:
				if (!isContactBtn) {
					// Leaving for contacts also restores the MIDDLE2 and RIGHT buttons if the
					// sweep call button was showing.
					toggleCallButton(false);
					setLeftBottomImagr(false);
					middle1.setImageResource(R.drawable.zz_contact_current);
					middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
					right.setImageResource(R.drawable.zz_personcentre_nocurrent);
					setTab(v.getTag().toString());
					isCallBtn = false;
					isContactBtn = true;
					isPersonCentreBtn = false;
					isSetBtn = false;
				}
				break;
			case R.id.middle2_layout:
				if (!isPersonCentreBtn) {
					setLeftBottomImagr(false);
					middle1.setImageResource(R.drawable.zz_contact_nocurrent);
					middle2.setImageResource(R.drawable.zz_earnbillmoney_current);
					right.setImageResource(R.drawable.zz_personcentre_nocurrent);
					setTab(v.getTag().toString());
					isCallBtn = false;
					isContactBtn = false;
					isPersonCentreBtn = true;
					isSetBtn = false;
				}
				break;
			case R.id.right_layout:
				if (!isSetBtn) {
					setLeftBottomImagr(false);
					middle1.setImageResource(R.drawable.zz_contact_nocurrent);
					middle2.setImageResource(R.drawable.zz_earnbillmoney_nocurrent);
					right.setImageResource(R.drawable.zz_personcentre_current);
					setTab(v.getTag().toString());
					isCallBtn = false;
					isPersonCentreBtn = false;
					isContactBtn = false;
					isSetBtn = true;
				}
				break;
			}
		}

	}
}
