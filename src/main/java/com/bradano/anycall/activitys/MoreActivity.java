/*
 * Shows the signed-in user's account screen: balance, talk minutes, monthly-plan state and a
 * failed-charge notice, all filled in from a balance request. onResume and pull-to-refresh both
 * call getBalance, which starts a BalanceTask that reports back through mHandler. mHandler reads
 * the first JSON object of the reply, updates the views and shared preferences, may write the
 * callback number into the system contacts, and may start a resource download. The parsed fields
 * (cardAmtErr, chargeWay, balance, callTimes and others) are later read by the click handlers that
 * open the charge, free-mode and monthly screens, so those handlers see empty or old values until
 * a successful reply arrives. A first-run guide popup is shown one second after onStart until it
 * is dismissed.
 */
package com.bradano.anycall.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.message.MyActivityManager;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.BalanceTask;
import com.bradano.anycall.task.GetSFSTask;
import com.bradano.anycall.ui.GuideCenterPopupWindow;
import com.bradano.anycall.ui.HandleResult;
import com.bradano.anycall.ui.RefreshableView;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.UiTools;
import com.bradano.anycall.utils.Util_sharedPreferences;
import com.bradano.anycall.utils.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RefreshListener so the RefreshableView found in onCreate calls onRefresh on a pull;
 * the static instance field points at the most recently created screen.
 */
public class MoreActivity extends BaseFinalActivity implements
		RefreshableView.RefreshListener {
	@ViewInject(id = R.id.mes_info)
	ImageView mes_info;
	@ViewInject(id = R.id.layout1)
	RelativeLayout hade_rl;
	@ViewInject(id = R.id.call_duration)
	TextView callDuration;
	@ViewInject(id = R.id.usernumber)
	TextView account;
	@ViewInject(id = R.id.userbalance)
	TextView userbalance;
	@ViewInject(click = "active", id = R.id.rl_message_info)
	RelativeLayout active;
	@ViewInject(click = "feedback", id = R.id.feedback)
	RelativeLayout feedback;
	@ViewInject(click = "toCharge", id = R.id.btn_to_charge)
	Button btn_to_charge;
	@ViewInject(click = "goPrivilege", id = R.id.caller_id)
	RelativeLayout caller_id;
	@ViewInject(click = "set", id = R.id.user_seting)
	RelativeLayout user_seting;
	@ViewInject(click = "detailedCall", id = R.id.detailed_call_list)
	RelativeLayout detailed_call_list;
	@ViewInject(id = R.id.tv_free_mode_explain)
	TextView free_mode_explain;
	@ViewInject(id = R.id.tv_center_monthly_explain)
	TextView monthlyexplain;
	@ViewInject(id = R.id.center_mode_show_icon)
	ImageView mModeShowicon;
	@ViewInject(id = R.id.center_call_icon)
	ImageView center_call_icon;
	@ViewInject(id = R.id.center_mode_icon)
	ImageView mModeicon;
	@ViewInject(id = R.id.tv_call_count)
	TextView tv_call_count;
	@ViewInject(id = R.id.tv_center_monthly)
	TextView tv_center_monthly;
	/**
	 * The click attribute names the handler method of this class, so renaming monthlyMode(View)
	 * breaks the binding.
	 */
	@ViewInject(click = "monthlyMode", id = R.id.ll_monthly_mode)
	LinearLayout ll_monthly_mode;
	@ViewInject(click = "freeMode", id = R.id.ll_free_mode)
	LinearLayout ll_free_mode;

	/**
	 * The "Messageinfo" preferences; their systemCounts value decides in onResume whether the
	 * message badge is shown.
	 */
	private SharedPreferences sharedmes;
	private Context mContext;
	private static final String FILE_NAME = "/icon.png";
	private String user;
	private String pwd;
	public static String TEST_IMAGE;
	/**
	 * downSFS holds the server resource version from the last reply and is compared with the
	 * stored version in mHandler.
	 */
	private String phoneNum, downSFS, isFirst, isCharge;
	/**
	 * The "userinfo" preferences (account, password, isCharge, isFirst, openAttr, TimeSpan);
	 * initData must assign it before any lifecycle method reads it.
	 */
	private SharedPreferences shared;
	/**
	 * Static, so these flags are shared by every instance; beginNextTask resets both to false two
	 * seconds after it is called.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	public static MoreActivity instance = null;
	/**
	 * The pending reset task; beginNextTask cancels it before replacing it.
	 */
	TimerTask task;
	/**
	 * Pixel height passed to the guide popup; stays 0 if the reflective lookup fails.
	 */
	private int statusBarHeight;
	private RefreshableView mRefreshableView;

	private static final int MSG_LOADING = 1;
	private static final int MSG_LOADED = 2;

	protected String callBackPhone;
	/**
	 * "1" means the monthly plan is on, which switches the monthly widgets to their active look.
	 */
	protected String openAttr;

	/**
	 * These charge fields start empty, so freeMode and chargeZone take their normal branch before
	 * the first reply.
	 */
	protected String cardAmt = "";
	protected String cardNo = "";
	protected String cardAmtErr = "";
	protected String cardNoErr = "";
	protected String chargeWay = "";
	protected String chargeMobile = "";
	protected String chargeMoney = "";
	protected String earmbillMoney = "";
	protected String userminutes;
	protected String usergiftminutes;
	/**
	 * 0.0 until a successful reply sets it.
	 */
	protected double balance;
	private String callTimes = "";
	private String callTimesLoseTime;
	/**
	 * Static, so it lives for the whole process and remembers the last number written to contacts;
	 * the contact is rewritten only when the number changes.
	 */
	protected static String CALLBackPhone="";

	/**
	 * MSG_LOADING starts a balance request and MSG_LOADED ends the pull-to-refresh animation;
	 * mHandler sends MSG_LOADED for every reply.
	 */
	Handler rhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOADING:
				getBalance();
				break;
			case MSG_LOADED:
				mRefreshableView.finishRefresh();
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_info);
		// Any failure during setup is swallowed and the screen still shows, but shared then stays
		// null for later lifecycle calls.
		try {
			MyActivityManager mam = MyActivityManager.getInstance();
			mam.pushOneActivity(MoreActivity.this);
			mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
			mRefreshableView.setRefreshListener(this);
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned after the try block, so it is set even when setup fails.
		instance = MoreActivity.this;

	}

	/**
	 * user and pwd are read only once here, so detailedCall keeps using them even after the stored
	 * password is cleared; getBalance reads the stored values again each time.
	 */
	private void initData() {
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		user = shared.getString("account", "");
		pwd = shared.getString("password", "");
		isCharge = shared.getString("isCharge", "");
		account.setText(shared.getString("account", ""));
		sharedmes = getSharedPreferences("Messageinfo", MODE_PRIVATE);
		statusBarHeight = getStatusBarHeight();
	}

	/**
	 * Any isFirst value other than "0", including the empty default for a missing key, schedules
	 * message 0 on popupHandler after 1000 ms; the popup's dismiss listener writes "0" to stop
	 * this.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isFirst = shared.getString("isFirst", "");
		if (!"0".equals(isFirst)) {
			popupHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// isCharge is read again on every resume so the failed-charge checks use the current
			// stored value.
			isCharge = shared.getString("isCharge", "");
			int systemmes = sharedmes.getInt("systemCounts", 0);
			// A count of 0 hides the message badge; any other count shows it.
			if (systemmes == 0) {
				mes_info.setVisibility(View.GONE);
			} else {
				mes_info.setVisibility(View.VISIBLE);
			}
			System.out.println("---------------onre99---------------------");
			// A balance request is sent every time the screen resumes.
			getBalance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears haveLogin and the password but keeps the account, which is passed to LoginActivity as
	 * the phoneNum extra; errors are swallowed.
	 */
	public void getOut(View v) {
		try {
			shared.edit().putBoolean("haveLogin", false)
					.putString("password", "").commit();
			Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
			phoneNum = shared.getString("account", "");
			intent.putExtra("phoneNum", phoneNum);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {

		}
	}

	public void moreDiscount(View v) {
		Intent it = new Intent(MoreActivity.this, EarnDownloadActivity.class);
		it.putExtra("title", "我     ");
		startActivity(it);
	}

	/**
	 * ACTION_SENDTO with a mailto URI opens a mail composer; if no app can handle it, the
	 * exception is swallowed.
	 */
	public void suggest(View v) {
		try {
			Uri uri = Uri.parse("mailto:feedback@service.example");// 设置收件人
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
			startActivity(it);
		} catch (Exception e) {

		}
	}

	public void freeMode(View v) {
		freeMode();
	}

	/**
	 * A non-empty cardAmtErr with isCharge other than "0" counts as a failed card charge and opens
	 * the card screen with every charge field; for example cardAmtErr "x" with isCharge "1" goes
	 * there, while isCharge "0" opens FreeModeActivity.
	 */
	public void freeMode() {
		if (!cardAmtErr.equals("") && !isCharge.equals("0")) {
			Intent intent = new Intent(MoreActivity.this,
					ChargeMoneyCardActivity.class);
			intent.putExtra("way", chargeWay);
			intent.putExtra("mobile", chargeMobile);
			intent.putExtra("earmbillmoney", "到账" + earmbillMoney + "元");
			intent.putExtra("money", chargeMoney);
			intent.putExtra("cardAmt", cardAmt);
			intent.putExtra("cardNo", cardNo);
			intent.putExtra("cardAmtErr", cardAmtErr);
			intent.putExtra("cardNoErr", cardNoErr);
			startActivity(intent);
		} else {
			Intent intent = new Intent(MoreActivity.this,
					FreeModeActivity.class);
			intent.putExtra("callBackPhone", this.callBackPhone);
			// Concatenation turns the double into text, for example 12.5 becomes "12.5".
			intent.putExtra("balance", balance + "");
			intent.putExtra("userminutes", userminutes);
			intent.putExtra("usergiftminutes", usergiftminutes);
			startActivity(intent);
		}
	}

	/**
	 * callTimes is still empty before the first reply with the monthly plan on.
	 */
	public void monthlyMode(View v) {
		Intent intent = new Intent(MoreActivity.this,
				MonthlyDetailActivity.class);
		intent.putExtra("MonthlyCallTimes", callTimes);
		startActivity(intent);
	}

	/**
	 * Uses the same failed-charge condition as freeMode; otherwise the charge selection screen
	 * opens.
	 */
	public void chargeZone(View v) {
		if (!cardAmtErr.equals("") && !isCharge.equals("0")) {
			Intent intent = new Intent(MoreActivity.this,
					ChargeMoneyCardActivity.class);
			intent.putExtra("way", chargeWay);
			intent.putExtra("mobile", chargeMobile);
			intent.putExtra("earmbillmoney", "到账" + earmbillMoney + "元");
			intent.putExtra("money", chargeMoney);
			intent.putExtra("cardAmt", cardAmt);
			intent.putExtra("cardNo", cardNo);
			intent.putExtra("cardAmtErr", cardAmtErr);
			intent.putExtra("cardNoErr", cardNoErr);
			startActivity(intent);
		} else {
			Intent intent = new Intent(MoreActivity.this,
					ChargeMoneySelectActivity.class);
			startActivity(intent);
		}
	}

	public void detailedCall(View v) {
		Intent intent = new Intent(MoreActivity.this, QandAActivity.class);
		// user and pwd come from initData and are appended to the query string without encoding.
		String url = "https://www.service.example/transfer.php?url=https://www.service.example/m/callhis.php&name="
				+ user + "&password=" + pwd;
		intent.putExtra("url", url);
		intent.putExtra("title", "通话详单");
		intent.putExtra("back", "我       ");
		System.out.println("通话详单==1==" + user);
		startActivity(intent);
	}

	/**
	 * Reads the status_bar_height field of the internal dimen class by reflection to get a
	 * resource id, then converts it to pixels; any failure returns 0.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			java.lang.reflect.Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Creates a new popup only when none exists or the previous one has closed, so repeated
	 * messages do not stack windows; dismissing it stores isFirst as "0" so onStart stops
	 * scheduling it.
	 */
	protected void ShowGuiImage(Activity context) {
		try {
			if (guiWindow != null) {
				if (!guiWindow.isShowing()) {
					guiWindow = new GuideCenterPopupWindow(context,
							statusBarHeight);
					guiWindow.showAtLocation((View) findViewById(R.id.topbar),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					guiWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									shared.edit().putString("isFirst", "0")
											.commit();
								}
							});
				}
			} else {
				guiWindow = new GuideCenterPopupWindow(context,
						statusBarHeight);
				guiWindow.showAtLocation((View) findViewById(R.id.topbar),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				guiWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								shared.edit().putString("isFirst", "0")
										.commit();
							}
						});
			}
		} catch (Exception e) {

		}

	}

	/**
	 * While the guide is still pending it is closed when the screen stops; if no popup was ever
	 * created, guiWindow is null and the resulting exception is swallowed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			isFirst = shared.getString("isFirst", "");
			if (!"0".equals(isFirst)) {
				if (guiWindow.isShowing()) {
					guiWindow.dismiss();
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer drops any pending reset task and ends the timer thread.
		tExit.cancel();
	}

	public void active(View v) {
		Intent intent = new Intent(MoreActivity.this,
				MessageCenterActivity.class);
		intent.putExtra("type", "2");
		startActivity(intent);
	}

	public void feedback(View v) {
		Intent intent = new Intent(MoreActivity.this,
				HelpandfeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Request code 22; onActivityResult ends the process when a result code of 23 comes back.
	 */
	public void set(View v) {
		Intent intent = new Intent(MoreActivity.this, SystemSetActivity.class);
		startActivityForResult(intent, 22);
	}

	public void getGiftMinutesDetail(View v) {
		Intent intent = new Intent(MoreActivity.this, GiftDetailActivity.class);
		startActivity(intent);
	}

	public void toCharge(View v) {
		Intent intent = new Intent(MoreActivity.this,
				ChargeSelectActivity.class);
		startActivity(intent);
	}

	// 图标弹窗
	private GuideCenterPopupWindow guiWindow = null;

	/**
	 * Only resultCode is checked, so a result of 23 from any screen started for a result finishes
	 * this screen and kills the process.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 23) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void getBalance(View v) {
		getBalance();
	}

	/**
	 * Credentials are read again on each call, so after the default branch of mHandler clears the
	 * password an empty one is sent; the reply arrives in mHandler.
	 */
	private void getBalance() {
		String pwd = shared.getString("password", "");
		String loginName = shared.getString("account", "");
		new BalanceTask(this, loginName, pwd, mHandler).execute();
	}

	/**
	 * msg.what is the status code and msg.obj the parsed reply; any exception, such as a missing
	 * JSON key or a non-numeric amount, is swallowed and leaves the views partly updated.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				System.out.println("---------------onre?---------------------");
				ResponseParser res = (ResponseParser) msg.obj;
				rhandler.sendEmptyMessage(MSG_LOADED);// 结束下拉刷新
				final int what = msg.what;
				JSONArray requ;
				switch (msg.what) {
				case 1: {
					userbalance.setVisibility(View.VISIBLE);
					// Only the first element of the data array is used.
					JSONObject jsonObj = res.getDataJsonArray().getJSONObject(0);
					cardAmt = jsonObj.getString("cardAmt");
					cardNo = jsonObj.getString("cardNo");
					cardAmtErr = jsonObj.getString("cardAmtErr");
					chargeWay = jsonObj.getString("chargeWay");
					chargeMobile = jsonObj.getString("chargeMobile");
					chargeMoney = jsonObj.getString("chargeMoney");
					earmbillMoney = jsonObj.getString("earmbillMoney");
					cardNoErr = jsonObj.getString("cardNoErr");
					openAttr =jsonObj.getString("openAttr");
					// optString returns "" for a missing key instead of throwing, unlike the
					// getString calls above.
					downSFS= jsonObj.optString("downSFS");
					if ("1".equals(openAttr)) {
						callTimes = jsonObj.getString("callTimes");
						callTimesLoseTime = jsonObj
								.getString("callTimesLoseTime");
						callTimes = "剩余次数：" + callTimes + "次";
						// The span range starts after the five-character label and stops before
						// the final unit character, so only the count is coloured.
						final SpannableStringBuilder TimeSpan = Utils.setSpan(
								callTimes,
								getResources().getColor(
										R.color.center_monthly_count), 5,
								callTimes.length() - 1);
						tv_call_count.setText(TimeSpan);
						// toString drops the spans, so only the plain text is stored.
						shared.edit().putString("TimeSpan", TimeSpan.toString())
								.commit();
						shared.edit().putString("openAttr", "1").commit();
						mModeicon.setImageResource(R.drawable.monthly_model);
						center_call_icon
								.setImageResource(R.drawable.center_call_count);
						mModeShowicon
								.setImageResource(R.drawable.center_show_number);
						tv_center_monthly.setTextColor(getResources().getColor( R.color.center_mode_text));
						monthlyexplain.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_center_monty_bg));
						monthlyexplain.setText("详细 >");
						Util_sharedPreferences.setParam(
								MoreActivity.this, "callTimesLoseTime",
								callTimesLoseTime);
					} else {
						// Any openAttr other than "1" stores "0", shows a count of zero and
						// switches the widgets to their off images.
						shared.edit().putString("openAttr", "0").commit();
						tv_call_count.setText("剩余次数：" + 0 + "次");
						shared.edit().putString("TimeSpan", "0").commit();
						mModeicon
								.setImageResource(R.drawable.monthly_model_off);
						center_call_icon
								.setImageResource(R.drawable.center_call_count_off);
						mModeShowicon
								.setImageResource(R.drawable.center_show_number_off);
						tv_center_monthly.setTextColor(getResources().getColor( R.color.contact_text_name));
						monthlyexplain.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_center_bg_off));
						monthlyexplain.setText("开通 >");
					}
					String giftMiutes = jsonObj.getString("giftBalance");
					// Gift balance times ten, truncated: "1.25" gives 12.5, then 12, then "12"; a
					// non-numeric value throws and skips the rest of the update.
					usergiftminutes = ((int) (Double.valueOf(giftMiutes) * 10.0))
							+ "";
					callBackPhone = jsonObj.getString("callBackPhone");
					try {
						// 一键添加到系统通讯录
						if (!TextUtils.isEmpty(callBackPhone)) {
							SLog.out("-------查看存储的值---1------"+ CALLBackPhone);
							// The static value starts as "", so the first reply with a number
							// after the process starts always writes the contact; exceptions from
							// the contact write are caught here so the update continues.
							if(!callBackPhone.equals(CALLBackPhone)){
							saveCallBackContact(callBackPhone);
							CALLBackPhone=callBackPhone;
							SLog.out("-------查看存储的值----2-----"+ CALLBackPhone);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					balance = Double.valueOf(jsonObj.getString("balance"))* 1.0;

					// Same failed-charge condition as freeMode, shown as a notice.
					if (!cardAmtErr.equals("") && !isCharge.equals("0")) {
						free_mode_explain.setVisibility(View.VISIBLE);
						free_mode_explain.setText("充值失败 >");
					} else {
						free_mode_explain.setVisibility(View.GONE);
					}
					String mCenterBlance = "余额：" + balance + "元";
					// The range starts after the three-character label and ends before the unit:
					// for a balance of 12.5 the text has 8 characters and the range is 3 to 7.
					final SpannableStringBuilder blanceColor = Utils
							.setSpan(
									mCenterBlance,
									getResources().getColor(
											R.color.center_moeny),
									3, mCenterBlance.length() - 1);
					userbalance.setText(blanceColor);
					if (usergiftminutes.equals("")) {
						userminutes = "0";
						callDuration.setText(balance+ "");
					} else {
						// Balance times ten via BigDecimal plus the truncated gift minutes:
						// balance 12.5 and gift "1.25" give 125.0 + 12 = 137.0, shown as "137.0".
						userminutes = (BigDecimal.valueOf(balance).multiply(BigDecimal.TEN).doubleValue() + (int) (Double
								.valueOf(jsonObj.getString("giftBalance")) * 10))
								+ "";
						String newtime = "可通话：" + userminutes + "分钟";
						callDuration.setText(newtime);
					}
					String tempSFS=(String) Util_sharedPreferences.getParam(MoreActivity.this, "downSFS", "");
					SLog.i("资源号版本：","本地资源号版本="+tempSFS+"___服务器资源号版本="+downSFS);
					File file=new File( getFilesDir()+"/"+"bradano.res");
					System.out.println("文件大小="+file.length());
					// Downloads again when the stored version differs from the server's or when
					// the local resource file is empty or missing, because File.length returns 0
					// for a missing file; the new version is stored before the task starts.
					if(!tempSFS.equals(downSFS)||file.length() == 0){
						Util_sharedPreferences.setParam(MoreActivity.this, "downSFS", downSFS);
						new GetSFSTask(MoreActivity.this).execute();
					}
					isFirst = shared.getString("isFirst", "");
					// No callback number while the guide is still pending stores bandCallBack as
					// false.
					if(TextUtils.isEmpty(callBackPhone)&&!"0".equals(isFirst)){
						System.out.println("未绑定回拨。。。。。。开启引导");
						Util_sharedPreferences.setParam( MoreActivity.this, "bandCallBack", false);
					}
					break;
				}
				// Code 100 passes the version data to HandleResult.
				case 100:
					requ = res.getDataJsonArray();
					HandleResult.handleVersion(requ, MoreActivity.this,false);
					break;
				case -10:
					try {
						HandleResult.dialog(MoreActivity.this,
								getSharedPreferences("userinfo", MODE_PRIVATE));
					} catch (Exception e) {
					}
					break;
				// Codes -150 and -3 show the no-connection toast and placeholder text.
				case -150:
				case -3:
					UiTools.myToast(MoreActivity.this, R.string.no_connect, 1);
					userbalance.setText("余额：请刷新");
					callDuration.setText("可通话0分钟");
					break;
				// Codes -2 and -1 show the server's own message.
				case -2:
				case -1:
					userbalance.setText("余额：请刷新");
					callDuration.setText("可通话0分钟");
					UiTools.myToastString(MoreActivity.this, res.getMsg());
					break;
				// Any other code clears the password and haveLogin, so the next getBalance sends
				// an empty password.
				default:
					UiTools.myToast(MoreActivity.this, "刷新失败", 1);
					shared.edit().putString("password", "").commit();
					shared.edit().putBoolean("haveLogin", false).commit();
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Inserts an empty raw contact to get its id, then a name row (data2 is the given name for
	 * that MIME type), then a mobile phone row only when the number is not empty.
	 */
	public void insertBackPhone(String callBackPhone) {

		ContentValues values = new ContentValues();
		// 首先想raw_contacts插入一个空值，目的是获取id的值,如果不添加任何值，则会添加失败
		Uri rawContactUri = getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		// 往data添加数据
		// 首先添加内容
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);// 指定id
		values.put(ContactsContract.Data.MIMETYPE,
				"vnd.android.cursor.item/name");// 标明内容类型
		values.put("data2", "全能通");// 名字
		// 向data表插入名字
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		if (!"".equals(callBackPhone)) {
			// 首先添加内容
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);// 指定id
			values.put(ContactsContract.Data.MIMETYPE,
					"vnd.android.cursor.item/phone_v2");// 标明内容类型
			values.put("data1", callBackPhone);// 电话号码值。
			values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);// 电话类型
			getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
					values);
		}
	}

	/**
	 * Looks up raw contacts whose display name equals the fixed name; when one exists, only the
	 * first match has its number updated, otherwise a new contact is inserted. The cursor is
	 * closed in finally on both paths.
	 */
	public void saveCallBackContact(String number) throws Exception {
		System.out.println("==============正-联系人============================" + number);
		String name = "全能通";
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { "_id" },
				"display_name=?", new String[] { name }, null);
		try {
		if (cursor != null && cursor.getCount() > 0) {
			// 有联系人
			if (cursor.moveToNext()) {
				System.out.println("==============正修改联系人============================" + number);
				System.out.println("===stringid===" + cursor.getColumnIndex("_id"));

				long stringid = cursor.getLong(cursor.getColumnIndex("_id"));
				System.out.println("===stringid===" + stringid);

				// 用该联系人的id更新号码
				this.updateContactNumber(number, stringid);
			} else {
				System.out.println("==============正新建联系人============1================" + number);
				insertBackPhone(number);
			
			}
		} else {
			
			System.out.println("==============正新建联系人===============2=============" + number);
			
			insertBackPhone(number);
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Rewrites data1 on every phone row of that raw contact; a contact with no phone row is left
	 * without a number, because update adds no rows.
	 */
	public void updateContactNumber(String number, long longid) throws Exception {
		long id = longid;
		String phone = number;
		Uri uri = Uri.parse("content://com.android.contacts/data");
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("data1", phone);
		resolver.update(
				uri,
				values,
				"mimetype=? and raw_contact_id=?",
				new String[] { "vnd.android.cursor.item/phone_v2",
						id + "" });

	}

	/**
	 * Each call cancels the pending reset and schedules a new one 2000 ms later, so the static
	 * flags are cleared on the timer thread two seconds after the last call.
	 */
	private void beginNextTask() {
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		tExit.schedule(task, 2000);
	}

	/**
	 * One timer per screen, cancelled in onDestroy; scheduling on a cancelled Timer throws
	 * IllegalStateException.
	 */
	Timer tExit = new Timer();

	/**
	 * The dialog cannot be cancelled by back or an outside touch, so the only way out is the
	 * button, which opens InputNumActivity and finishes this screen.
	 */
	private void forceToLoginActivity() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("登录过期");
		builder.setMessage("账号登录过期，请重新登录");
		builder.setNeutralButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(MoreActivity.this,
						InputNumActivity.class));
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Colours the text and sets it to 50 pixels from index 3 up to two characters before the end;
	 * data of length 10 gives the range 3 to 8, and data shorter than 5 characters gives an
	 * invalid range and throws.
	 */
	private SpannableStringBuilder setMinutesSpan(String data, int color) {
		SpannableStringBuilder style = new SpannableStringBuilder(data);
		style.setSpan(new ForegroundColorSpan(color), 3, data.length() - 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(50), 3, data.length() - 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Code 999 builds a bold 18dp TextView whose HTML link can be clicked because of
	 * LinkMovementMethod; all other codes are ignored.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				/**
				 * 更新失败，提示内容的创建
				 */
				TextView message = new TextView(MoreActivity.this);
				message.setText(Html
						.fromHtml("更新失败<br/>请到(<a href=\"http://www.service.example/index.html\">http://www.service.example</a>)<br/>进行下载安装"));

				// 作为对上句代码的补充，这个语句的执行，不然超链接没法点击。
				message.setMovementMethod(LinkMovementMethod.getInstance());
				// 设置字体大小
				message.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						18);
				// 字体加粗
				message.getPaint().setFakeBoldText(true);
				message.setPadding(7, 0, 7, 0);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message 0, sent by onStart after a one-second delay, shows the guide popup.
	 */
	private Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ShowGuiImage(MoreActivity.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts MSG_LOADING instead of calling getBalance directly; the refresh animation ends when
	 * mHandler posts MSG_LOADED.
	 */
	@Override
	public void onRefresh(RefreshableView refreshableView) {
		rhandler.sendEmptyMessage(MSG_LOADING);
	}
}
