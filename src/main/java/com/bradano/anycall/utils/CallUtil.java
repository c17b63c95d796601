/*
 * Places outgoing calls through CallTask, choosing the caller number and a mode flag from the
 * "userinfo" preferences. CallPhone reads the account, password, a per-account saved host number,
 * callMode and openAttr. With isChoice set and openAttr "1", it either uses the remembered mode or
 * fetches the balance with BalanceTask and shows a dialog whose two rows each start a call and can
 * store the choice. Every other path dials from savedHost with mode 0, and each CallPhone path
 * shows a toast instead of dialling when caller and callee match. The static fields are shared by
 * CallPhone, its dialog listeners and callAgain, so each call overwrites what the previous one
 * left.
 */
package com.bradano.anycall.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.net.param.ResponseParser;
import com.bradano.anycall.task.BalanceTask;
import com.bradano.anycall.task.CallTask;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallUtil {
	/**
	 * Static so the dialog's click listeners read the checkbox state at click time, not when the
	 * dialog was built.
	 */
	static CheckBox checkBox;
	/**
	 * Calling holds the account itself; savedHost holds the number stored under a preference key
	 * equal to that account.
	 */
	static String savedHost, Calling;
	static int funcType = 0;// 0 免费外放,1 本机号
	static Dialog mCallModeDialog;
	private static Context context;
	private static String user;
	private static String pwd;

	/**
	 * 根据去电方式发起呼叫
	 */
	public static void CallPhone(final Context context, final Dialog dialog,
			final String calledOne, final Handler handler,
			final Activity activity, boolean isChoice) {
		final SharedPreferences shared = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		Calling = shared.getString("account", "");
		// The account string doubles as the preference key, so each account keeps its own saved
		// host number.
		savedHost = shared.getString(Calling, "").trim();
		user = shared.getString("account", "");
		pwd = shared.getString("password", "");
		// 没有设置主叫号码
		if (TextUtils.isEmpty(savedHost) || !Utils.isNumber(savedHost)) {
			// When no usable host number is saved, the call falls back to dialling from the
			// account itself in mode 0.
			savedHost = Calling;
			funcType = 0;
		}
		String callMode = shared.getString("callMode", "");
		String openAttr = shared.getString("openAttr", "");
		// Without isChoice, the stored mode is ignored and the call always goes out from savedHost
		// in mode 0.
		if (isChoice) {
			// Only openAttr "1" turns on the mode choice; any other value behaves like isChoice
			// being false.
			if ("1".equals(openAttr)) {
				if ("freeMode".equals(callMode)) {// 免费外放
					funcType = 0;
					if (savedHost.equals(calledOne)) {
						UiTools.myToastString(context,
								"主叫与被叫相同");
					} else {
						callTask(context, savedHost, calledOne, handler,
								activity, funcType, dialog);
					}
				} else if ("monthlyMode".equals(callMode)) {// 本机号
					funcType = 1;
					if (Calling.equals(calledOne)) {
						UiTools.myToastString(context,
								"主叫与被叫相同");
					} else {
						callTask(context, Calling, calledOne, handler,
								activity, funcType, dialog);
					}
				} else {// 首次拨号，先查询余额，然后弹出选择窗口
					// No mode has been remembered yet, so the balance is fetched asynchronously
					// and the choice dialog is built only when the handler receives the result.
					BalanceTask balanceTask = new BalanceTask(context, user,
							pwd, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									ResponseParser res;
									try {
										res = (ResponseParser) msg.obj;
										int what = msg.what;
										switch (what) {
										// Only result code 1 builds the dialog; any other code
										// leaves the handler without showing anything or placing a
										// call.
										case 1:
											JSONArray request = res
													.getDataJsonArray();
											JSONObject jsonObj = request
													.getJSONObject(0);
											String callTimes = jsonObj
													.getString("callTimes");
											callTimes = "剩余次数：" + callTimes + "次";
											String blance = jsonObj
													.getString("balance");
											// The balance string is parsed as a double: "12.5"
											// becomes 12.5 and is shown as "剩余余额：12.5元". A
											// non-numeric value raises NumberFormatException,
											// which is caught below.
											double monPay = Double
													.valueOf(blance) * 1;
											final String mCenterBlance = "剩余余额："
													+ monPay + "元";

											View view = LayoutInflater.from(
													context).inflate(
													R.layout.call_mode_choice_dialog,
													null);
											mCallModeDialog = new Dialog(
													context,
													R.style.record_dialog);
											mCallModeDialog
													.setCanceledOnTouchOutside(true);
											mCallModeDialog
													.getWindow()
													.setSoftInputMode(
															WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
																	| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
											mCallModeDialog
													.setContentView(view);
											mCallModeDialog.show();

											WindowManager manager = activity
													.getWindowManager();
											Display display = manager
													.getDefaultDisplay();
											int width = display.getWidth();
											android.view.WindowManager.LayoutParams layoutParams = mCallModeDialog
													.getWindow()
													.getAttributes();
											// The dialog is five-sixths of the screen width, for
											// example 1080 - 180 = 900 pixels.
											layoutParams.width = width
													- width / 6;
											layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
											mCallModeDialog.getWindow()
													.setAttributes(
															layoutParams);

											final LinearLayout ll_monthly_mode = (LinearLayout) view
													.findViewById(R.id.ll_monthly_mode);
											final LinearLayout ll_free_mode = (LinearLayout) view
													.findViewById(R.id.ll_free_mode);

											final TextView tv_free_calling = (TextView) view
													.findViewById(R.id.tv_free_calling);
											final TextView tv_monthly_calling = (TextView) view
													.findViewById(R.id.tv_monthly_calling);
											checkBox = (CheckBox) view
													.findViewById(R.id.call_mode_checkBox);

											tv_free_calling
													.setText("去电显示系统号码\n0.1 元/分钟\n"
															+ mCenterBlance);
											tv_monthly_calling
													.setText("去电显示本机号\n按次计费\n"
															+ callTimes);

											ll_monthly_mode
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {

															// The dialog closes before the call starts, so it
															// does not stay over the call in progress.
															mCallModeDialog
																	.dismiss();
															funcType = 1;
															if (Calling
																	.equals(calledOne)) {
																UiTools.myToastString(
																		context,
																		"主叫与被叫相同");
															} else {
																callTask(
																		context,
																		Calling,
																		calledOne,
																		handler,
																		activity,
																		funcType,
																		dialog);
																// 保存记忆
																if (checkBox
																		.isChecked()) {
																	// The mode is remembered only when the box is
																	// checked and a call was actually started. After
																	// that, later CallPhone calls use it directly and
																	// skip the balance query and dialog.
																	shared.edit()
																			.putString(
																					"callMode",
																					"monthlyMode")
																			.commit();
																}

															}
														}
													});

											ll_free_mode
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {

															mCallModeDialog
																	.dismiss();
															funcType = 0;
															if (savedHost
																	.equals(calledOne)) {
																UiTools.myToastString(
																		context,
																		"主叫与被叫相同");
															} else {
																callTask(
																		context,
																		savedHost,
																		calledOne,
																		handler,
																		activity,
																		funcType,
																		dialog);

																// 保存记忆
																if (checkBox
																		.isChecked()) {
																	shared.edit()
																			.putString(
																					"callMode",
																					"freeMode")
																			.commit();
																}
															}
														}
													});
											break;
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					// Runs asynchronously; CallPhone returns before the balance arrives.
					balanceTask.execute();
				}
			} else {
				funcType = 0;
				if (savedHost.equals(calledOne)) {
					UiTools.myToastString(context,
							"主叫与被叫相同");
				} else {
					callTask(context, savedHost, calledOne, handler, activity,
							funcType, dialog);
				}
			}
		} else {
			funcType = 0;
			if (savedHost.equals(calledOne)) {
				UiTools.myToastString(context,
						"主叫与被叫相同");
			} else {
				callTask(context, savedHost, calledOne, handler, activity,
						funcType, dialog);
			}
		}
	}

	/**
	 * 通过 Activity 发起呼叫任务
	 */
	public static void callTask(Context context, String who, String calledOne,
			Handler handler, Activity fragment, int functionType, Dialog dialog) {
		// Overload taking an Activity; it only builds a CallTask with the same arguments and
		// starts it.
		CallTask callTask = new CallTask(context, who, calledOne, handler,
				fragment, functionType, dialog);
		callTask.execute();
	}

	/**
	 * 通过 FinalDb 发起呼叫任务
	 */
	public static void callTask(Context context, String who, String calledOne,
			Handler handler, FinalDb fmDb, int functionType, Dialog dialog) {
		// Same as the Activity overload, but hands CallTask a FinalDb instead of an Activity.
		CallTask callTask = new CallTask(context, who, calledOne, handler,
				fmDb, functionType, dialog);
		callTask.execute();
	}

	/**
	 * 再次呼叫请求
	 */
	public static void callAgain(Context context, String calledOne,
			Handler handler, Activity fragment, Dialog dialog, int funType) {
		// Re-reads the account and saved host on every redial, so the static fields reflect the
		// current preferences rather than whatever an earlier CallPhone left in them.
		SharedPreferences shared = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);

		Calling = shared.getString("account", "");
		savedHost = shared.getString(Calling, "").trim();

		// Same caller fallback as CallPhone; funType 1 dials from the account, otherwise from savedHost.
		if (TextUtils.isEmpty(savedHost) || !Utils.isNumber(savedHost)) {
			savedHost = Calling;
			funcType = 0;
		}

		// There is no same-number check here, unlike in CallPhone.
		CallTask task = new CallTask(context, funType == 1 ? Calling : savedHost, calledOne, handler,
				fragment, funType, dialog);
		task.execute();
	}

}
