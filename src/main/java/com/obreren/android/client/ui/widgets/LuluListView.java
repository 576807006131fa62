package com.obreren.android.client.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import javax.annotation.Nullable;

/**
 * A subclass of ListView which suppresses IndexOutOfBoundsException
 * while drawing, and notifies its adapter about fling gestures.
 *
 */
public class LuluListView extends ListView {

	protected final static String TAG = LuluListView.class.getSimpleName();
	
	/**
	 * The minimum velocity required to discriminate a fling from simple scroll.
	 * This is not intended as an absolute metric, different phones have
	 * different limits.
	 */
	protected static final float MIN_FLING_VELOCITY_THRESHOLD = 3600f;

	/**
	 * Velocity threshold for start smooth scrolling instead of the standard
	 * touch-drag motion event.
	 */
	private final float mFlingVelocityThreshold;
	
    private final GestureDetector mGestureDetector;
    
    /**
     * The adapter from which to retrieve the pause status of the objects.
     */
    private LuluArrayAdapter<?> mLuluAdapter;

	/**
	 * Detects flings and updates the fling status of the adapter.
	 */
    private final GestureDetector.SimpleOnGestureListener mScrollListener =
    		new GestureDetector.SimpleOnGestureListener() {
    	
    	// A positive velocityY is what the code treats as flinging up. Only speeds above the
    	// per-device threshold count, and a fling while already at the top or bottom clears the
    	// flag.
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2,
    			float velocityX, float velocityY) {
    		if (mLuluAdapter != null) {
    			int firstVisiblePosition = getFirstVisiblePosition();
    			int lastVisiblePosition = getLastVisiblePosition();
    			
    			// Evaluating if the list is flinging up, but not on the top
    			boolean isFlingingUpNotOnTop = velocityY > mFlingVelocityThreshold
    					&& firstVisiblePosition != 0;
    			// Evaluating if the list is flinging down, but not on the bottom
    			boolean isFlingingDownNotOnBottom = velocityY < -mFlingVelocityThreshold
    					&& lastVisiblePosition != (getCount() -1);
    			// Setting the fling status
    			if (isFlingingUpNotOnTop || isFlingingDownNotOnBottom) {
    				mLuluAdapter.setIsFlinging(true);
    			} else {
    				mLuluAdapter.setIsFlinging(false);
    			}
    		}
    		// Returning false leaves the event unconsumed; the detector's result is ignored
    		// anyway.
    		return false;
    	}
    };

	public LuluListView(Context context) {
		super(context);
		// mScrollListener is an instance field initializer, so it is already assigned once super()
		// returns and before this line runs.
		mGestureDetector = new GestureDetector(context, mScrollListener);
		mFlingVelocityThreshold = getMinFlingVelocity();
	}

	public LuluListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, mScrollListener);
		mFlingVelocityThreshold = getMinFlingVelocity();
	}

	public LuluListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, mScrollListener);
		mFlingVelocityThreshold = getMinFlingVelocity();
	}
	
	/**
	 * The list handles the event first so scrolling behaves normally; the detector only observes
	 * it, and the list's result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// let the list handle the event first
        boolean consumed = super.onTouchEvent(ev);
        
        // pass the events to the gesture detector
        mGestureDetector.onTouchEvent(ev);
        // return the super class's result
        return consumed;
	}
	
	@Override
	public void setAdapter(@Nullable ListAdapter adapter) {
		// Only a LuluArrayAdapter or null may be set; any other adapter throws ClassCastException.
		// Null turns off fling tracking.
		mLuluAdapter = (LuluArrayAdapter<?>) adapter;
		super.setAdapter(adapter);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException thrown while drawing is swallowed, so that frame's children
		// may be drawn only in part.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {}
	}

	/**
	 * Gets the fling velocity threshold for this device.
	 * @return the threshold, depending on the number of CPU cores
	 */
	protected float getMinFlingVelocity() {
		// With a base of 3600: 1 core gives 3600, 2 cores give 5400, 3 or 4 cores give 8100, and
		// any other count gives 10800.
		float flingVelocity;

		// fling velocity threshold scales with the number of CPU cores
		switch (DroidUtils.CPU_CORES) {
		case 1:
			flingVelocity = MIN_FLING_VELOCITY_THRESHOLD;
			break;
		case 2:
			flingVelocity = MIN_FLING_VELOCITY_THRESHOLD * 1.5f;
			break;
		case 3:
		case 4:
			flingVelocity = MIN_FLING_VELOCITY_THRESHOLD * 2.25f;
			break;

		default:
			flingVelocity = MIN_FLING_VELOCITY_THRESHOLD * 3f;
			break;
		}
		return flingVelocity;
	}
}
