/*
 * Shows a system-level overlay during a call with the contact's name, number, area, head image,
 * call state and elapsed time. Almost all of its state is static and shared: the window manager,
 * the lazily inflated content view, the inflater, the context and the latest instance. So one
 * content view serves every overlay. Callers construct the view, call show, and then drive it by
 * posting CallState.STATE values to getHandler and millisecond durations to getTimeHandler. The
 * "isCallPop" preference, read once in the constructor, gates showing, state refresh and removal.
 */
package com.bradano.anycall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilor.R;
import com.bradano.anycall.AnycallApplication;
import com.bradano.anycall.constant.Constants;
import com.bradano.anycall.db.CallState;
import com.bradano.anycall.listener.ListenService;
import com.bradano.anycall.utils.SLog;
import com.bradano.anycall.utils.Util_sharedPreferences;

/**
 * 电话状态显示的小界面
 * 
 */
public class CallPopupView {
	/**
	 * Set on the first show; the handlers treat null as meaning the overlay has not been opened
	 * yet.
	 */
	private static WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mParams = null;
	private boolean isShow;
	/**
	 * Inflated once on demand and kept after removal, so later shows add the same view object
	 * again.
	 */
	private static View contentView = null;
	private static LayoutInflater mInflater = null;
	/**
	 * The most recently constructed instance; both static handlers act through it.
	 */
	public static CallPopupView instance = null;
	private static Context context = null;

	/**
	 * Created when the class loads, so it binds to that thread's looper. It expects msg.obj to be
	 * a Long of elapsed milliseconds and rewrites the duration text. Returning false leaves the
	 * message unconsumed.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler timeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (getContentView() != null && mWindowManager != null && msg != null) {
					long Time = (Long) msg.obj;
					instance.setTime("通话时长 " + showTimeCount(Time));
					System.out.println(showTimeCount(Time));
				}
			} catch (Exception e) {
				e.printStackTrace();
				SLog.e("弹窗", "timeHandler异常");
			}
			return false;
		}
	});

	/**
	 * Expects msg.obj to be a CallState.STATE. IDLE removes the overlay and clears the global
	 * anycall and wait flags. OFFHOOK stores the new state globally and redraws the state area.
	 * WAIT is ignored, and any other state closes the overlay.
	 */
	private static Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				CallState.STATE newState = (CallState.STATE) msg.obj;
				if (getContentView() == null || mWindowManager == null) {
					// 这个窗口还没有打开呢
				} else {
					if (newState.equals(CallState.STATE.IDLE)) {
						if (getContentView() != null && instance != null) {// 界面消失
							SLog.e("弹窗", "进入判断了，try");
							instance.removeView();
							AnycallApplication.callState.isAnycall = false;
							ListenService.isFromWait = false;
						}
					} else if (newState.equals(CallState.STATE.OFFHOOK)) {
						AnycallApplication.callState.setCurrentState(newState);
						instance.reSet(AnycallApplication.callState);
						instance.refresh();
					} else if(newState.equals(CallState.STATE.WAIT)){
						//do nothing
					}else {
						try {
							SLog.e("弹窗", "异常--->关闭");
							instance.removeView();
						} catch (Exception e1) {
							SLog.e("弹窗", "关闭异常");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	public CallPopupView(Context context) {
		this.context = context;
		instance = this;
		// Cached per instance, so a change to the preference only applies to popups constructed
		// afterwards.
		isShow = (Boolean) Util_sharedPreferences.getParam(context, "isCallPop", true);
	}

	/**
	 * Needs mInflater, which show assigns, before the first inflation; later calls return the
	 * cached view. The class lock keeps two threads from inflating it twice.
	 */
	private static View getContentView() {
		synchronized (CallPopupView.class) {// 互斥一下吧，毕竟操作View
			if (contentView == null) {
				// inflate时不传入ViewGroup，传null即可
				contentView = mInflater.inflate(R.layout.call_pop_layer, null);
			}
			return contentView;
		}
	}

	public void show(CallState state) {
		if (isShow) {
			try {
				// WINDOW_SERVIC是系统级别的服务
				mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
				// WindowManager.LayoutParams提供了窗口显示的不同类型和级别
				mParams = new WindowManager.LayoutParams();
				// 2002 系统弹出窗口，请使用TYPE_APPLICATION_OVERLAY
				mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				// FLAG_NOT_FOCUSABLE 这个窗口不会获得焦点，但是会接受全部触摸屏事件 8
				mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				// 屏幕尺寸
				mParams.width = Constants.SCREEN_WIDTH;
				// 57% of the screen height; a height of 1920 px gives 1094 px after truncation.
				mParams.height = (int) ((Constants.SCREEN_HEIGHT * 5.7) / 10);
				// 对齐方式，位置在左上角
				mParams.gravity = Gravity.LEFT | Gravity.TOP;
				// PixelFormat.RGBA_8888颜色位模式，背景设为透明
				mParams.format = 1;
				mParams.x = 0;
				mParams.y = 0;
				// Assigned before reSet, because reSet is the first call here that may inflate the
				// content view.
				mInflater = LayoutInflater.from(context);
				reSet(state);
				// 号码和归属地
				TextView tv_msg = (TextView) getContentView().findViewById(R.id.call_pop_phone_msg);
				tv_msg.setText(state.getContantTel() + " | " + state.getContantArea());
				// 姓名或者号码赋值
				TextView tv_name = (TextView) getContentView().findViewById(R.id.call_pop_contant_name);
				tv_name.setText(state.getContantName());
				// 头像
				ImageView iv_head = (ImageView) getContentView().findViewById(R.id.call_pop_contant_head);
				iv_head.setBackgroundDrawable(state.getContantHead());
				// 时长
				setTime("通话时长  00:00");
				// The view is filled before it is added, so its first frame already shows the call
				// details.
				mWindowManager.addView(getContentView(), mParams);
				getContentView().setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							break;
						case MotionEvent.ACTION_MOVE:

							break;
						// A finished tap ends the overlay only for anycall calls. The global state
						// becomes IDLE and the message goes through the shared handler, which
						// removes the view. Returning false leaves the event unconsumed.
						case MotionEvent.ACTION_UP:
							SLog.e("弹窗", "点击了");
							System.out.println("MotionEvent.ACTION_UP="+AnycallApplication.callState.isAnycall);
							if (AnycallApplication.callState.isAnycall) {
								Message msg = getHandler().obtainMessage();
								AnycallApplication.callState.setCurrentState(CallState.STATE.IDLE);
								msg.obj = AnycallApplication.callState.getCurrentState();
								getHandler().sendMessage(msg);
								SLog.e("弹窗", "出发了");
							}
							break;
						default:
							break;
						}
						return false;
					}
				});// 触摸监听
				Button button = (Button) getContentView().findViewById(R.id.call_pop_close);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SLog.e("弹窗", "button点击");
						removeView();
					}
				});
			} catch (Exception e) {
				// Any failure while building or adding the overlay falls back to removing it, so a
				// partly set-up view is not left on screen.
				e.printStackTrace();
				SLog.e("弹窗", "show异常");
				try {
					SLog.e("弹窗", "异常--->关闭");
					instance.removeView();
				} catch (Exception e1) {
					SLog.e("弹窗", "关闭异常");
				}
			}
		}
	}

	// 设置时间
	public void setTime(String time) {
		TextView tv_time = (TextView) getContentView().findViewById(R.id.call_pop_phone_time);
		tv_time.setText(time);
	}

	// 重新设置状态
	public void reSet(CallState state) {
		if (isShow) {
			TextView tv_state = (TextView) getContentView().findViewById(R.id.call_pop_phone_state);
			tv_state.setText(state.getPhoneState());
			ImageView iv_state_bg_y = (ImageView) getContentView().findViewById(R.id.call_pop_contant_bg_y);
			ImageView iv_state_bg_g = (ImageView) getContentView().findViewById(R.id.call_pop_contant_bg_g);
			// The two background images exclude each other: one shows only while off the hook, the
			// other for every other state.
			if (state.getCurrentState() == CallState.STATE.OFFHOOK) {
				iv_state_bg_y.setVisibility(View.GONE);
				iv_state_bg_g.setVisibility(View.VISIBLE);
			} else {
				iv_state_bg_y.setVisibility(View.VISIBLE);
				iv_state_bg_g.setVisibility(View.GONE);
			}
		}
	}

	public void removeView() {
		if (isShow) {
			try {
				// Removal errors, such as the view not being attached, are caught and printed
				// rather than thrown.
				if (mWindowManager != null) {
					if (getContentView() != null) {
						try {
							mWindowManager.removeView(getContentView());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SLog.e("弹窗", "removeView异常");
			}
		}
	}

	public void refresh() {
		if (isShow) {// 判断设置
			if (mWindowManager != null) {
				try {
					// Passing mParams again makes the window manager lay out the attached view
					// anew; if that fails, the overlay is closed.
					getContentView().invalidate();
					mWindowManager.updateViewLayout(getContentView(), mParams);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						SLog.e("弹窗", "异常--->关闭");
						instance.removeView();
					} catch (Exception e1) {
						SLog.e("弹窗", "关闭异常");
					}
				}
			}
		}
	}

	// get
	public static Handler getTimeHandler() {
		synchronized (CallPopupView.class) {
			return timeHandler;
		}
	}

	// get
	public static Handler getHandler() {
		synchronized (CallPopupView.class) {
			return handler;
		}
	}

	// 展示时间
	public static String showTimeCount(long time) {
		// Durations of 100 hours or more return zeros, because each field is cut to two digits.
		if (time >= 360000000) {
			return "00:00:00";
		}
		// Each field is padded by prefixing "0" and keeping the last two characters. For 3725000
		// ms, 1 hour gives "01", the remaining 125000 ms give 2 minutes ("02") and the last 5000
		// ms give "05", so the result is "01:02:05".
		long hourc = time / 3600000;
		String hour = "0" + hourc;
		hour = hour.substring(hour.length() - 2, hour.length());

		long minuec = (time - hourc * 3600000) / (60000);
		String minue = "0" + minuec;
		minue = minue.substring(minue.length() - 2, minue.length());

		long secc = (time - hourc * 3600000 - minuec * 60000) / 1000;
		String sec = "0" + secc;
		sec = sec.substring(sec.length() - 2, sec.length());
		return hour + ":" + minue + ":" + sec;
	}
}
