// Stand-in for com.meetme.android.horizontallistview.HorizontalListView (the MeetMe library has no
// metadata in the served registry). A small working AdapterView that lays out its adapter's views
// in a row, scrolls and flings horizontally, draws dividers between items, reports item clicks and
// tells a listener when the shown items near the end of the adapter.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Told once per data change when the last shown item is fewer than the threshold from the end
	 * of the adapter.
	 */
	public interface RunningOutOfDataListener {

		void onRunningOutOfData();
	}

	private ListAdapter mAdapter;

	/** Scroll offset of the current layout, and the one the next layout moves to. */
	private int mCurrentX;

	private int mNextX;

	/** Largest scroll offset; unknown (MAX_VALUE) until the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;

	/**
	 * Adapter positions of the first and last child. Without children the right one is the left one
	 * minus 1, and the left one is the item to be placed at the display offset.
	 */
	private int mLeftViewAdapterIndex = 0;

	private int mRightViewAdapterIndex = -1;

	/** Left of the first child (or of the next item to place), relative to the left padding. */
	private int mDisplayOffset;

	private int mSelectedPosition = INVALID_POSITION;

	private Drawable mDivider;

	private int mDividerWidth;

	private int mHeightMeasureSpec;

	private boolean mDataChanged;

	private RunningOutOfDataListener mRunningOutOfDataListener;

	private int mRunningOutOfDataThreshold;

	private boolean mHasNotifiedRunningOutOfData;

	/** Removed children kept for reuse, one queue per item view type. */
	private final List<Queue<View>> mRemovedViewsCache = new ArrayList<Queue<View>>();

	private final Scroller mFlingTracker;

	private final GestureDetector mGestureDetector;

	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			mHasNotifiedRunningOutOfData = false;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mHasNotifiedRunningOutOfData = false;
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable mLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlingTracker = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		setWillNotDraw(false);
	}

	public void setRunningOutOfDataListener(RunningOutOfDataListener listener, int numberOfItemsLeftThreshold) {
		mRunningOutOfDataListener = listener;
		mRunningOutOfDataThreshold = numberOfItemsLeftThreshold;
	}

	/**
	 * Sets the divider drawn between items; its intrinsic width, if any, becomes the divider width.
	 */
	public void setDivider(Drawable divider) {
		mDivider = divider;
		setDividerWidth(divider != null ? Math.max(0, divider.getIntrinsicWidth()) : 0);
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
		invalidate();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Shows the adapter's items from the start of the row.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mAdapterObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mAdapterObserver);
		}
		mRemovedViewsCache.clear();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
				mRemovedViewsCache.add(new LinkedList<View>());
			}
		}
		mHasNotifiedRunningOutOfData = false;
		reset();
		requestLayout();
	}

	/**
	 * @return the shown view of the selected position, or null
	 */
	@Override
	public View getSelectedView() {
		if (mSelectedPosition < mLeftViewAdapterIndex || mSelectedPosition > mRightViewAdapterIndex) {
			return null;
		}
		return getChildAt(mSelectedPosition - mLeftViewAdapterIndex);
	}

	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	private void reset() {
		mFlingTracker.forceFinished(true);
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mDisplayOffset = 0;
		mLeftViewAdapterIndex = 0;
		mRightViewAdapterIndex = -1;
		mDataChanged = false;
		removeAllViewsInLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mHeightMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Without a height to fill, the row is as tall as its first item.
			final View first = mAdapter.getView(0, null, this);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(getMeasuredWidth(),
					first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}

		if (mDataChanged) {
			// Rebuild the children from the same first item and offset; start over if that item
			// is gone.
			mDataChanged = false;
			if (mLeftViewAdapterIndex >= mAdapter.getCount()) {
				reset();
			} else {
				removeAllViewsInLayout();
				mRightViewAdapterIndex = mLeftViewAdapterIndex - 1;
				mMaxX = Integer.MAX_VALUE;
			}
		}

		if (mFlingTracker.computeScrollOffset()) {
			mNextX = mFlingTracker.getCurrX();
		}
		if (mNextX < 0) {
			mNextX = 0;
			mFlingTracker.forceFinished(true);
		} else if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mFlingTracker.forceFinished(true);
		}

		final int dx = mCurrentX - mNextX;
		removeNonVisibleChildren(dx);
		fillList(dx);
		positionChildren(dx);
		mCurrentX = mNextX;

		if (mRightViewAdapterIndex == mAdapter.getCount() - 1) {
			final View last = getChildAt(getChildCount() - 1);
			final int lastRight = last == null ? 0 : last.getRight() - getPaddingLeft();
			mMaxX = Math.max(0, mCurrentX + lastRight - getRenderWidth());
			if (mCurrentX > mMaxX) {
				// The content got shorter: move back to its end.
				mNextX = mMaxX;
				onLayout(changed, left, top, right, bottom);
				return;
			}
		}

		if (!mFlingTracker.isFinished()) {
			postOnAnimation(mLayoutRunnable);
		}
	}

	private int getRenderWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private void removeNonVisibleChildren(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= getPaddingLeft()) {
			mDisplayOffset += child.getMeasuredWidth() + mDividerWidth;
			recycleView(mLeftViewAdapterIndex, child);
			removeViewInLayout(child);
			mLeftViewAdapterIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth() - getPaddingRight()) {
			recycleView(mRightViewAdapterIndex, child);
			removeViewInLayout(child);
			mRightViewAdapterIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillList(int dx) {
		final int count = mAdapter.getCount();
		View child = getChildAt(getChildCount() - 1);
		int rightEdge = child != null ? child.getRight() - getPaddingLeft() : mDisplayOffset;
		int gap = child != null ? mDividerWidth : 0;
		while (rightEdge + dx + gap < getRenderWidth() && mRightViewAdapterIndex + 1 < count) {
			mRightViewAdapterIndex++;
			child = obtainView(mRightViewAdapterIndex);
			addAndMeasureChild(child, -1);
			rightEdge += gap + child.getMeasuredWidth();
			gap = mDividerWidth;
			notifyIfRunningOutOfData();
		}

		child = getChildAt(0);
		int leftEdge = child != null ? child.getLeft() - getPaddingLeft() : mDisplayOffset;
		while (leftEdge + dx - mDividerWidth > 0 && mLeftViewAdapterIndex >= 1) {
			mLeftViewAdapterIndex--;
			child = obtainView(mLeftViewAdapterIndex);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth() + mDividerWidth;
			mDisplayOffset -= child.getMeasuredWidth() + mDividerWidth;
		}
	}

	private void positionChildren(int dx) {
		if (getChildCount() == 0) {
			return;
		}
		mDisplayOffset += dx;
		int left = getPaddingLeft() + mDisplayOffset;
		final int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
	}

	private View obtainView(int position) {
		final int type = mAdapter.getItemViewType(position);
		final View convertView = type >= 0 && type < mRemovedViewsCache.size()
				? mRemovedViewsCache.get(type).poll() : null;
		return mAdapter.getView(position, convertView, this);
	}

	private void recycleView(int position, View view) {
		final int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mRemovedViewsCache.size()) {
			mRemovedViewsCache.get(type).offer(view);
		}
	}

	private void addAndMeasureChild(View child, int viewIndex) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewIndex, params, true);
		final int heightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), params.height);
		final int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	private void notifyIfRunningOutOfData() {
		if (mRunningOutOfDataListener != null && !mHasNotifiedRunningOutOfData
				&& mAdapter.getCount() - 1 - mRightViewAdapterIndex < mRunningOutOfDataThreshold) {
			mHasNotifiedRunningOutOfData = true;
			mRunningOutOfDataListener.onRunningOutOfData();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider == null || mDividerWidth <= 0) {
			return;
		}
		// One divider after every child except the adapter's last item.
		for (int i = 0; i < getChildCount(); i++) {
			if (mLeftViewAdapterIndex + i == mAdapter.getCount() - 1) {
				break;
			}
			final View child = getChildAt(i);
			mDivider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth,
					getHeight() - getPaddingBottom());
			mDivider.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			mFlingTracker.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			getParent().requestDisallowInterceptTouchEvent(true);
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mFlingTracker.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					final int position = mLeftViewAdapterIndex + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	}
}
