package com.bradano.anycall.ui.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bradano.anycall.ui.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：中间一行是当前项，上下各显示几项。条目的 View 由 WheelViewAdapter 提供。
 * 拖动或甩动时当前项按整项变化，松手后滚轮对齐到最近的一项。
 */
public class WheelView extends View {

	/** 显示的条目数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;

	/** 条目的 View 以它为父布局创建并放在里面，它不挂到窗口上，条目由 onDraw 逐个画出 */
	private LinearLayout mItemsParent;
	/** 当前画出的条目，第一个的下标是 mFirstItem */
	private List<View> mItems = new ArrayList<View>();
	private int mFirstItem;
	private List<View> mRecycledItems = new ArrayList<View>();
	private List<View> mRecycledEmpty = new ArrayList<View>();
	private List<Boolean> mItemIsEmpty = new ArrayList<Boolean>();
	private boolean mItemsDirty = true;

	private int mItemHeight = 0;
	/** 拖动产生的、不足一整项的像素偏移，向下为正 */
	private int mScrollOffset = 0;

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private int mLastScrollY;
	private boolean mJustifying = false;

	private Paint mLinePaint = new Paint();

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemsDirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mItemsDirty = true;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mItemsParent = new LinearLayout(context);
		mItemsParent.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mLinePaint.setColor(0xFF999999);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		mItems.clear();
		mItemIsEmpty.clear();
		mRecycledItems.clear();
		mRecycledEmpty.clear();
		mItemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		mItemsDirty = true;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 设置当前项。循环时下标按条目数取模；不循环时超出范围的下标不起作用
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		mScrollOffset = 0;
		if (index != mCurrentItem) {
			mCurrentItem = index;
			mItemsDirty = true;
		}
		invalidate();
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	/**
	 * 重新取当前项上下可见的条目 View，上一轮的 View 作为 cachedView 交回 Adapter 复用
	 */
	private void buildItems() {
		for (int i = 0; i < mItems.size(); i++) {
			View v = mItems.get(i);
			if (v != null) {
				if (mItemIsEmpty.get(i)) {
					mRecycledEmpty.add(v);
				} else {
					mRecycledItems.add(v);
				}
			}
		}
		mItems.clear();
		mItemIsEmpty.clear();
		mItemsParent.removeAllViews();
		mItemsDirty = false;
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// 多取一项，拖动时上下边缘不留空
		int half = VISIBLE_ITEMS / 2 + 1;
		mFirstItem = mCurrentItem - half;
		for (int i = mFirstItem; i <= mCurrentItem + half; i++) {
			View v;
			boolean empty = false;
			if (mCyclic) {
				int index = ((i % count) + count) % count;
				v = mViewAdapter.getItem(index, takeRecycled(mRecycledItems), mItemsParent);
			} else if (i < 0 || i >= count) {
				empty = true;
				v = mViewAdapter.getEmptyItem(takeRecycled(mRecycledEmpty), mItemsParent);
			} else {
				v = mViewAdapter.getItem(i, takeRecycled(mRecycledItems), mItemsParent);
			}
			if (v != null) {
				// 加进父布局才有 LayoutParams，条目 View 复用时改文字要用到
				mItemsParent.addView(v);
			}
			mItems.add(v);
			mItemIsEmpty.add(empty);
		}
	}

	private View takeRecycled(List<View> recycled) {
		if (recycled.isEmpty()) {
			return null;
		}
		return recycled.remove(recycled.size() - 1);
	}

	private void measureItem(View v, int width) {
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mItemsDirty) {
			buildItems();
		}
		int maxWidth = 0;
		int maxHeight = 0;
		for (View v : mItems) {
			if (v != null) {
				measureItem(v, 0);
				maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
			}
		}
		if (maxHeight > 0) {
			mItemHeight = maxHeight;
		}
		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mItemsDirty) {
			buildItems();
		}
		if (mItems.isEmpty() || mItemHeight == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerY = getHeight() / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		for (int k = 0; k < mItems.size(); k++) {
			View v = mItems.get(k);
			if (v == null) {
				continue;
			}
			measureItem(v, width);
			int top = centerY - mItemHeight / 2 + (mFirstItem + k - mCurrentItem) * mItemHeight
					+ mScrollOffset;
			canvas.save();
			canvas.translate(getPaddingLeft(), top + (mItemHeight - v.getMeasuredHeight()) / 2);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.restore();

		// 当前项上下两条线
		int lineTop = centerY - mItemHeight / 2;
		int lineBottom = centerY + mItemHeight / 2;
		canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, mLinePaint);
		canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom,
				mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || mItemHeight == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// 拖动滚轮时不让外层的滚动布局抢走事件
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	private SimpleOnGestureListener mGestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mJustifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			mJustifying = false;
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
					Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};

	/**
	 * 滚动 dy 像素：累计满一整项就把当前项移一项。不循环时到头为止，最多再多拉出半项
	 */
	private void doScroll(int dy) {
		int count = getItemsCount();
		mScrollOffset += dy;
		int steps = mScrollOffset / mItemHeight;
		int newItem = mCurrentItem - steps;
		if (mCyclic) {
			newItem = ((newItem % count) + count) % count;
		} else {
			if (newItem < 0) {
				steps = mCurrentItem;
				newItem = 0;
			} else if (newItem >= count) {
				steps = mCurrentItem - count + 1;
				newItem = count - 1;
			}
		}
		mScrollOffset -= steps * mItemHeight;
		if (!mCyclic) {
			if (newItem == 0 && mScrollOffset > mItemHeight / 2) {
				mScrollOffset = mItemHeight / 2;
			} else if (newItem == count - 1 && mScrollOffset < -mItemHeight / 2) {
				mScrollOffset = -mItemHeight / 2;
			}
		}
		if (newItem != mCurrentItem) {
			mCurrentItem = newItem;
			mItemsDirty = true;
		}
		invalidate();
	}

	/**
	 * 把不足一整项的偏移滚到最近的一项上
	 */
	private void justify() {
		int offset = mScrollOffset;
		int dist;
		boolean canMove = mCyclic
				|| (offset > 0 ? mCurrentItem > 0 : mCurrentItem < getItemsCount() - 1);
		if (Math.abs(offset) > mItemHeight / 2 && canMove) {
			dist = offset > 0 ? mItemHeight - offset : -mItemHeight - offset;
		} else {
			dist = -offset;
		}
		if (dist == 0) {
			return;
		}
		mJustifying = true;
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, dist, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!mScroller.computeScrollOffset()) {
			return;
		}
		int y = mScroller.getCurrY();
		int delta = y - mLastScrollY;
		mLastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// 不循环时甩到头就停下
		if (!mJustifying && !mCyclic && ((mCurrentItem == 0 && delta > 0)
				|| (mCurrentItem == getItemsCount() - 1 && delta < 0))) {
			mScroller.forceFinished(true);
		}
		if (mScroller.isFinished()) {
			if (mJustifying) {
				mJustifying = false;
				mScrollOffset = 0;
			} else {
				justify();
			}
		}
		invalidate();
	}
}
