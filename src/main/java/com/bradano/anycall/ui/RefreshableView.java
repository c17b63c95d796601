package com.bradano.anycall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvilor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新容器：竖直的 LinearLayout，最上面是藏起来的刷新头（refresh_top_item）。内容已在顶部时往下拉，
 * 刷新头随手指露出；拉出整个刷新头后松手开始刷新并回调 RefreshListener.onRefresh，
 * 直到 finishRefresh() 把刷新头收回。
 */
public class RefreshableView extends LinearLayout {

	private View mHeader;
	private TextView mHintTv;
	private TextView mTimeTv;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean mPulling = false;
	private boolean mRefreshing = false;
	private RefreshListener mRefreshListener;

	public RefreshableView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		mHintTv = (TextView) mHeader.findViewById(R.id.refresh_hint);
		mTimeTv = (TextView) mHeader.findViewById(R.id.refresh_time);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = -mHeaderHeight;
		// 布局里的子 View 在构造之后才加进来，所以刷新头总在第一个
		addView(mHeader, 0, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 结束刷新，收回刷新头
	 */
	public void finishRefresh() {
		mRefreshing = false;
		setHeaderTop(-mHeaderHeight);
		mHintTv.setText("下拉刷新");
		mTimeTv.setText("上次刷新：" + new SimpleDateFormat("HH:mm").format(new Date()));
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
	}

	private int getHeaderTop() {
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	/** 刷新头下面的内容已滚到顶部（或没有内容） */
	private boolean isContentAtTop() {
		if (getChildCount() < 2) {
			return true;
		}
		return !getChildAt(1).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && ev.getRawY() - mDownY > mTouchSlop && isContentAtTop()) {
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子 View 没有接下这次按下时才会走到这里，接下才能收到后面的移动
			mDownY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				break;
			}
			float dy = event.getRawY() - mDownY;
			if (!mPulling) {
				if (dy > mTouchSlop && isContentAtTop()) {
					mPulling = true;
				} else {
					break;
				}
			}
			int top = (int) (dy / 2) - mHeaderHeight;
			if (top < -mHeaderHeight) {
				top = -mHeaderHeight;
			}
			setHeaderTop(top);
			mHintTv.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (getHeaderTop() >= 0) {
					mRefreshing = true;
					setHeaderTop(0);
					mHintTv.setText("正在刷新...");
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh(this);
					}
				} else {
					setHeaderTop(-mHeaderHeight);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 下拉刷新监听
	 */
	public interface RefreshListener {
		public void onRefresh(RefreshableView refreshableView);
	}
}
