/*
 * Watches the phone's call state while the service runs and keeps the shared
 * AnycallApplication.callState in step with it. When a call rings, it may answer automatically if
 * three things hold: the "autoanswer" preference is on, the saved "callTime" is recent, and the
 * caller is in resNumber. When isFromWait is set, a ringing call also rebuilds callState and shows
 * a CallPopupView. Going off hook starts TimerService for a waited call, and going idle stops it.
 * After each change with isAnycall set, the new state is posted to the popup's handler.
 */
package com.bradano.anycall.listener;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.activitys.CallWaitActivity;
import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.CallState;
import com.bradano.anycall.ui.CallPopupView;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class ListenService extends Service {

	private Intent serviceIntent;
	private FinalDb db;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * These fields are shared across the app. isFromWait decides whether ringing shows the popup
	 * and whether going off hook starts the timer. resNumber holds the numbers eligible for
	 * auto-answer; indexOf matches with equals, so the incoming number must be identical.
	 */
	public static boolean isFromWait = false;
	public static ArrayList<String> resNumber = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化电话监听事件
		Log.i("TAG", "==服务启动了");
		SLog.out("=服务启动了");
		try {
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneListener = new MyPhoneStateListener();
			// The listener is built on the main thread, so its callbacks run there after onCreate
			// returns, and sp is already set when they read it.
			telManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		} catch (Exception e) {
		}
	}

	private SharedPreferences sp;
	private MyPhoneStateListener phoneListener;

	@Override
	public void onDestroy() {
		if (phoneListener != null) {
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE unregisters the listener, so no callbacks reach the service after it is
			// destroyed.
			telManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		super.onDestroy();
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// 电话进来的时候
			case TelephonyManager.CALL_STATE_RINGING:
				AnycallApplication.callState.setCurrentState(CallState.STATE.WAIT);
				if (sp.getBoolean("autoanswer", false)) {
					SLog.out("电话进来-进入判断：" + incomingNumber);
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");// 设置日期格式
					String time = df.format(new Date());
					String oldTime = sp.getString("callTime", "");
					// Auto-answer needs Utils.getTime between the saved "callTime" and now to be
					// at most 1, plus the caller listed in resNumber. The off-hook branch clears
					// "callTime".
					if (Utils.getTime(oldTime, time) <= 1) {
						if (resNumber.indexOf(incomingNumber) != -1) {
							autoanswer();
							SLog.out("有电话进来时-====：是否自动接听....."+incomingNumber);
						}
					}
				}
				boolean isOne = true;
				
				if (isOne && isFromWait) {
					// 有别的人的来电
					try {
						// A fresh CallState replaces the shared one. Setting isAnycall makes the
						// block after the switch forward each later state to the popup.
						AnycallApplication.callState = new CallState(ListenService.this);
						AnycallApplication.callState.setContantTel(Constants.CURRENT_CALLED_NUM);
						AnycallApplication.callState.setCurrentState(CallState.STATE.WAIT);
						AnycallApplication.callState.isAnycall = true;
						CallPopupView popupView = new CallPopupView(
								ListenService.this);
						// The waiting screen is closed before the popup is shown.
						CallWaitActivity.cancel();
						popupView.show(AnycallApplication.callState);
						SLog.i("ListenService.MyPhoneStateListener", "弹窗出来了.......");
					} catch (Exception e) {
					}
				}
				
				break; 
			// 电话接听
			case TelephonyManager.CALL_STATE_OFFHOOK:
				AnycallApplication.callState.setCurrentState(CallState.STATE.OFFHOOK);
				boolean tag = true;
				if (tag) {
					if (isFromWait) {
						System.out.println("接通开始计时.............");
						// The intent is kept so the idle branch can stop this same service.
						serviceIntent = new Intent(ListenService.this,TimerService.class);
						startService(serviceIntent);
					}
				}
				// This clears the time that the ringing branch compares against.
				sp.edit().putString("callTime", "").commit();
				break;
			// 通话结束，空闲的时候
			case TelephonyManager.CALL_STATE_IDLE:
				AnycallApplication.callState.setCurrentState(CallState.STATE.IDLE);
				// 停止计时服务
				if (serviceIntent!=null) {
					stopService(serviceIntent);
					// stopService alone does not halt the ticker, which lives in a static Handler;
					// stopTimer removes its pending callback.
					TimerService.stopTimer();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
			if (AnycallApplication.callState.isAnycall) {
				try {
					// The CallState.STATE value goes in msg.obj, and any failure reaching the
					// popup's handler is swallowed.
					Message msg = CallPopupView.getHandler().obtainMessage();
					msg.obj = AnycallApplication.callState.getCurrentState();
					CallPopupView.getHandler().sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 自动接听电话
	 */
	public void autoanswer() {
		try {
			Class<?> serviceManager = Class
					.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService",
					String.class);
			IBinder iBinder = (IBinder) getService.invoke(null,
					Context.TELEPHONY_SERVICE);

			// Reaches the telephony binder through the hidden ServiceManager by reflection and
			// calls answerRingingCall on it.
			ITelephony iTelephony = ITelephony.Stub.asInterface(iBinder);
			// 调用接听(新系统的ITelephony已没有此方法，找不到时走下面的耳机按键模拟)
			ITelephony.class.getMethod("answerRingingCall").invoke(iTelephony);
		} catch (NoSuchMethodError e) {
			// NoSuchMethodError is an Error, not an Exception, so it needs its own catch. Every
			// failure path falls back to the headset-hook broadcast.
			e.printStackTrace();
			answerByHeadsetHook();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			answerByHeadsetHook();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			answerByHeadsetHook();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			answerByHeadsetHook();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			answerByHeadsetHook();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			answerByHeadsetHook();
		} catch (Exception e) {
			e.printStackTrace();
			answerByHeadsetHook();
		}
	}

	private void answerByHeadsetHook() {
		// 模拟耳机按键接听电话
		try {
			// Sends a headset-hook key release as a media button broadcast, limited to receivers
			// holding CALL_PRIVILEGED.
			Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			sendOrderedBroadcast(meidaButtonIntent,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			// If that send throws, the same event is sent again with no permission required.
			Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			sendOrderedBroadcast(meidaButtonIntent, null);
		}
	}

}
