/*
 * Wraps a row view so it can be swiped sideways. A tap calls the click listener, and a long enough
 * drag animates the row further and reports a call or message code to a SweepCallback.
 * dispatchTouchEvent handles every touch and tracks the down and last X positions. ACTION_MOVE
 * scrolls the content view with the finger, and ACTION_UP chooses between click, action and
 * snap-back by comparing the drag distance with a third of srollWidth. The animations run as
 * repeating runnables on myHandler.
 */
package com.valvilor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvilor.R;
import com.log.SLog;

/**
 * 拉动滚动条，向右为拨打电话，正常状态为点击事件，向左为发短信
 * */
@SuppressLint("DrawAllocation")
public class SweepItemView extends FrameLayout {
	private static final String TAG = "SweepItemView";
	private View mContentView = null;
	private FrameLayout rootView = null;
	private FrameLayout mainView = null;
	private ImageView callIv = null;
	private boolean mIsClick;
	private float mNowMotionX;
	private Context mContext;
	/**
	 * Half the screen width, so the action threshold of a third of it is one sixth of the screen.
	 * Example: a 1080 px screen gives 540 and a threshold of 180 px.
	 */
	private int srollWidth;
	private SweepCallback sweepcall;

	/**
	 * 拨打电话事件监听器
	 * */
	private View.OnClickListener mClickListener;

	private int width;// 布局宽度
	private int height;// 布局高度
	/**
	 * Grows or shrinks by 5 on each animation tick and is the step passed to scrollBy, so a
	 * release animation speeds up until the value reaches 100 or -100.
	 */
	private int testX = 0;// 记录滑动的量
	private float sFirstMotionX;// 按下时的X坐标
	private float sLastMotionX;// 离开时的X坐标
	private float sMaxVelX = 0;
	private float sMaxVelY = 0;
	private VelocityTracker mVelocityTracker = null;

	public class ConstValue {
		/**
		 * 状态
		 * */
		public static final int SWEEP_HIDE = 768;
		public static final int SWEEP_MAKECALL = SWEEP_HIDE + 1;
		public static final int SWEEP_MAKEMSG = SWEEP_HIDE + 2;
	}

	/**
	 * Runs every release animation; ACTION_UP clears its queue first, so a new release cancels any
	 * animation still running.
	 */
	final Handler myHandler = new Handler();

	/**
	 * Only this constructor sets mContentView, callIv and srollWidth, which dispatchTouchEvent
	 * relies on.
	 */
	public SweepItemView(Activity context, View view, SweepCallback sweepcall) {
		super(context);
		mContentView = view;
		mContext = context;
		this.sweepcall = sweepcall;

		DisplayMetrics dMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		srollWidth = dMetrics.widthPixels / 2;

		width = FrameLayout.LayoutParams.WRAP_CONTENT;
		height = FrameLayout.LayoutParams.WRAP_CONTENT;

		/** test use */
		SLog.d(TAG, "SweepItemView width: " + width);
		SLog.d(TAG, "SweepItemView height: " + height);

		rootView = this;
		android.widget.FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams(
				width, height);
		fr.gravity = Gravity.CENTER;
		this.setLayoutParams(fr);

		if (mainView == null) {
			mainView = (FrameLayout) LayoutInflater.from(mContext).inflate(
					R.layout.sweepitem_mainview, null);
			rootView.addView(mainView);

			mContentView.setVisibility(View.VISIBLE);
			// The icon is looked up inside the supplied row view, so that view must contain
			// sweep_call_iv.
			callIv = (ImageView) mContentView
					.findViewById(R.id.sweep_call_iv);
			rootView.addView(mContentView);

			SLog.d(TAG, "mContentView.getMeasuredHeight(): "
					+ mContentView.getMeasuredHeight());
			SLog.d(TAG,
					"mContentView.getHeight(): " + mContentView.getHeight());
		}
	}

	public SweepItemView(Context context) {
		super(context);
		mContext = context;
	}

	public SweepItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SweepItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Returns true without calling super, so children of this view never receive touch events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		float x = event.getX();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			SLog.d(TAG,
					"MotionEvent.ACTION_DOWN  mainView.getScrollX():"
							+ mContentView.getScrollX());
			mIsClick = true;
			callIv.setBackgroundResource(R.drawable.zz_bottom_call_btn_pressed);
			sMaxVelX = 0;
			sMaxVelY = 0;

			sFirstMotionX = 0;
			// Stays 0 until a move arrives, and ACTION_UP uses that to tell that no move was seen.
			sLastMotionX = 0;
			sFirstMotionX = (float) event.getX();
			mNowMotionX = sFirstMotionX;
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}

		}

			break;
		case MotionEvent.ACTION_UP: {

			SLog.d(TAG, "dispatchTouchEvent  ACTION_UP");
			// mIsClick is still true only if the last move ended within 20 px of the down point.
			if (mIsClick) {
				if (mClickListener != null) {
					// 判断是否单击，是则返回
					mClickListener.onClick(this);
					// 恢复滚动条至默认位置
					mContentView.scrollTo(0, 0);
					callIv.setBackgroundResource(R.drawable.zz_bottom_call_btn_normal);
				}
			} else {
				// 发送消息
				myHandler.removeCallbacksAndMessages(null);
				// Left drag past the threshold. Example with a threshold of 180: down at 600 and
				// last at 380 give -220, so the row keeps scrolling left and SWEEP_MAKEMSG is then
				// sent.
				if (sLastMotionX - sFirstMotionX < -srollWidth / 3
						&& sLastMotionX != 0) {
					SLog.d(TAG, "dispatchTouchEvent  sLastMotionX:"
							+ sLastMotionX);
					SLog.d(TAG, "dispatchTouchEvent  sFirstMotionX:"
							+ sFirstMotionX);
					myHandler.postDelayed(new Runnable() {
						public void run() {
							testX = testX + 5;
							mContentView.scrollBy(testX, 0);
							// With steps of 5, 10 and so on up to 100, this takes twenty runs, one
							// after 100 ms and then one every 10 ms, before the callback fires and
							// the row snaps back.
							if (testX < 100) {
								myHandler.postDelayed(this, 10);
							} else {
								sweepcall.responseSweep(ConstValue.SWEEP_MAKEMSG);
								mContentView.scrollTo(0, 0);
							}
						}
					}, 100);

				}
				// 拨打电话
				else if (sLastMotionX - sFirstMotionX > srollWidth / 3) {

					// Mirror of the left case: testX falls by 5 per tick to -100 while the row
					// scrolls right, and then SWEEP_MAKECALL is sent.
					myHandler.postDelayed(new Runnable() {
						public void run() {
							testX = testX - 5;
							mContentView.scrollBy(testX, 0);
							if (testX > -100) {
								myHandler.postDelayed(this, 10);
							} else {
								sweepcall.responseSweep(ConstValue.SWEEP_MAKECALL);
								mContentView.scrollTo(0, 0);
							}
						}
					}, 10);

				}

				else if (sLastMotionX - sFirstMotionX > -srollWidth / 3
						&& sLastMotionX - sFirstMotionX < 0) {
					// Short left drag: the move left scrollX positive, so the row moves back 10 px
					// per tick until scrollX reaches or passes 0, then snaps to exactly 0.
					myHandler.postDelayed(new Runnable() {
						public void run() {
							mContentView.scrollBy(-10, 0);
							if (mContentView.getScrollX() > 0) {
								myHandler.postDelayed(this, 10);
							} else {
								mContentView.scrollTo(0, 0);
							}
						}
					}, 100);
				}

				else if (sLastMotionX - sFirstMotionX < srollWidth / 3
						&& sLastMotionX - sFirstMotionX > 0) {
					myHandler.postDelayed(new Runnable() {
						public void run() {
							mContentView.scrollBy(10, 0);
							if (mContentView.getScrollX() < 0) {
								myHandler.postDelayed(this, 10);
							} else {
								mContentView.scrollTo(0, 0);
							}
						}
					}, 100);

				}
				// Runs before any runnable fires (they wait at least 10 ms), and earlier pending
				// runnables were removed above, so each animation starts from testX 0.
				testX = 0;

			}

		}
			break;
		case MotionEvent.ACTION_MOVE: {

			SLog.v(TAG, "ACTION_MOVE");
			try {
				// A move before any ACTION_DOWN finds the tracker null, and the catch then ignores
				// that move.
				mVelocityTracker.addMovement(event);
			} catch (NullPointerException e) {
				e.printStackTrace();
				SLog.v(TAG, "error");
				break;
			}
			VelocityTracker velocityTracker = mVelocityTracker;

			// Units of 1000 give velocities in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);

			// 获取当前的速度
			final float tempVelX = velocityTracker.getXVelocity();
			final float tempVelY = velocityTracker.getYVelocity();

			// 寻找每次移动的最大的速度
			sMaxVelX = Math.abs(sMaxVelX) > Math.abs(tempVelX) ? Math
					.abs(sMaxVelX) : Math.abs(tempVelX);

			sMaxVelY = Math.abs(sMaxVelY) > Math.abs(tempVelY) ? Math
					.abs(sMaxVelY) : Math.abs(tempVelY);

			sLastMotionX = x;

			// 在Activity上显示的位移量
			final int deltaX = (int) (mNowMotionX - x);
			mNowMotionX = x;

			// 方向判定
			if (mContentView.getScrollX() < 0) {
				// 返回值小于0，右滑， 拨打电话
				SLog.v(TAG, "右滑 mainView.getScrollX() = "
						+ mContentView.getScrollX());
			} else if (mContentView.getScrollX() > 0) {
				// 大于0，左滑， 发送短消息

				SLog.v(TAG, "左滑 mainView.getScrollX() = "
						+ mContentView.getScrollX());
			} else {
				// 没滑动

				SLog.v(TAG, "没滑动 mainView.getScrollX() = "
						+ mContentView.getScrollX());

			}

			try {
				// 右滑
				if (sLastMotionX - sFirstMotionX > 20) {
					mIsClick = false;
					callIv.setBackgroundResource(R.drawable.zz_bottom_call_btn_normal);
					mContentView.scrollBy(deltaX, 0);
				}
				// 左滑
				else if (sLastMotionX - sFirstMotionX < -20) {
					mIsClick = false;
					callIv.setBackgroundResource(R.drawable.zz_bottom_call_btn_normal);
					mContentView.scrollBy(deltaX, 0);
				}
				// 临界值时，按压变色提示

				else {
					callIv.setBackgroundResource(R.drawable.zz_bottom_call_btn_pressed);
					mIsClick = true;
				}

				SLog.v(TAG, "位移量deltaX=" + deltaX);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsClick = false;
			mContentView.scrollTo(0, 0);
			callIv.setBackgroundResource(R.drawable.zz_bottom_call_btn_normal);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 实现点击事件的监听器
	 * 
	 * @param onClickListener
	 */
	public void setClickListener(View.OnClickListener onClickListener) {
		// With no listener set, a tap does nothing on release and the icon stays pressed.
		mClickListener = onClickListener;
	}
}
