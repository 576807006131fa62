package com.obreren.android.client.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluActivityUtilsWrapper;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Base list fragment with the same lifecycle logging and helpers as LuluFragment. It also tracks
 * the scroll state to tell a LuluArrayAdapter when the list is flinging, swaps in an empty view
 * when the adapter is empty, and manages padding, header and footer views. Any adapter set on it
 * must be a LuluArrayAdapter.
 */
public abstract class LuluListFragment extends ListFragment implements
		AbsListView.OnScrollListener,
		LuluFragment.AdapterWrapper,
		LuluArrayAdapter.OnAdapterPopulatedListener {

	/** A slow friction modifier (less than 1, but more than 0) */
	public static final float SLOW_LIST_FRICTION = 0.024f;

	/** Current fragment log tag */
	private final String mTag;
	/** hex id */
	private final String mHexId;
	/** Application main context */
	private final LuluApplication mAppContext;

	/** Whether the adapter is told when the list is flinging */
	private boolean mNotifyOnFlingEnabled;
	/** Current scroll state, updated on calls to onScrollStateChanged */
	private int mScrollState;

	/** Helper flag to hide/show the empty view */
	private boolean mEmptyViewShown;
	/** Empty layout view */
	private View mEmptyLayout;

	/** Helper flag to prepare adding of a padding view. */
	private boolean mListBottomPaddingAdded = false;
	/**
	 * Footer spacer created by addListBottomPadding(); non-null only while mListBottomPaddingAdded
	 * is true.
	 */
	private View mPaddingView;

	/** Helper flag to prepare addition of the footer view. */
	private boolean mListFooterAdded;
	/** Helper object to identify the footer view (mostly intended for removal). */
	private View mListFooter;
	/** Offset to use for the height of the footer view. */
	protected int mListFooterHeight;
	/** Helper object to identify the header view (mostly intended for removal). */
	private View mListHeader;
	/**
	 * Whether the fragment's view has been created and not yet destroyed
	 */
	private boolean mViewCreated;

	protected LuluListFragment() {
		// Uses the runtime subclass name, so log lines name the concrete fragment rather than this
		// base class.
		this.mTag = getClass().getSimpleName();
		this.mHexId = Integer.toHexString(hashCode());
		this.mAppContext = LuluApplication.get();

		// Notify-on-fling starts enabled, and the list is assumed idle until the first scroll
		// state change.
		this.mNotifyOnFlingEnabled = true;
		this.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		logLifecycle("onInflate()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		logLifecycle("onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logLifecycle("onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// WARNING : View not already created here, won't have access to the underlying layout
		// See onViewCreated
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mViewCreated = true;
		super.onViewCreated(view, savedInstanceState);
		logLifecycle("onViewCreated()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getListView() needs the content view from onCreateView, so list setup happens here
		// rather than in onCreate.
		final ListView listView = getListView();
		// Fade scroll bar
		listView.setScrollbarFadingEnabled(true);
		// Provide a subtle fading edge
		final Resources res = getResources();
		listView.setFadingEdgeLength(res.getDimensionPixelSize(R.dimen.fading_edge_length));
		// Remove the solid color when the list is bounced
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Register scroll listener
		listView.setOnScrollListener(this);
		logLifecycle("onActivityCreated()");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		logLifecycle("onViewStateRestored()");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logLifecycle("onActivityResult()" + requestCode + " " + resultCode);
	}

	@Override
	public void onStart() {
		super.onStart();
		logLifecycle("onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		logLifecycle("onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		logLifecycle("onPause()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logLifecycle("onSaveInstanceState()");
	}

	@Override
	public void onStop() {
		super.onStop();
		logLifecycle("onStop()");
	}

	@Override
	public void onDestroyView() {
		mViewCreated = false;
		mListBottomPaddingAdded = false;
		mPaddingView = null;
		mListFooterAdded = false;
		super.onDestroyView();
		logLifecycle("onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logLifecycle("onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		logLifecycle("onDetach()");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.log(Log.WARN, mTag, "onLowMemory()");
	}

	private void logLifecycle(@Nonnull String callback) {
		LogUtils.log(Log.VERBOSE, mTag, callback + " - " + mHexId);
	}

	/**
	 * Return whether fragment is attached to its related activity and its view
	 * exists and is either attached to a window or still created.
	 * 
	 * @return True if it is ok to access views, false otherwise.
	 */
	public boolean canAccessViews() {
		final View fragViewRoot = getView();
		return isAdded() && fragViewRoot != null
				&& (fragViewRoot.getWindowToken() != null || mViewCreated);
	}

	/**
	 * Cast current activity convenience method
	 * 
	 * @return the current attached {@link LuluActivity} instance or null if
	 *         unattached
	 */
	protected final LuluActivity getLuluActivity() {
		return (LuluActivity) getActivity();
	}

	/**
	 * Get the application tracking tool.
	 * 
	 * @return {@link LuluTrackingTool} instance
	 */
	protected final LuluTrackingTool getTrackingTool() {
		return mAppContext.getLuluTrackingTool();
	}

	/*
	 * ListView additional functions
	 */
	@Override
	public LuluArrayAdapter<?> getListAdapter() {
		// A null adapter passes through the cast. Any non-null adapter is a LuluArrayAdapter,
		// because setListAdapter() rejects the rest.
		return (LuluArrayAdapter<?>) super.getListAdapter();
	}

	/**
	 * Set list's adapter.
	 * 
	 * @param adapter
	 *          {@link LuluArrayAdapter}
	 */
	@Override
	public void setListAdapter(@Nullable ListAdapter adapter) {
		// The cast makes any ListAdapter that is not a LuluArrayAdapter fail with
		// ClassCastException before the list is changed.
		final LuluArrayAdapter<?> luluAdapter = (LuluArrayAdapter<?>) adapter;
		super.setListAdapter(luluAdapter);
	}

	@Override
	@OverridingMethodsMustInvokeSuper
	public boolean notifyAdapterDataChanged() {
		// Returns true whenever an adapter is set, whether or not it holds any items.
		boolean populated = false;
		final LuluArrayAdapter<?> adapter = getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			populated = true;
		}
		return populated;
	}
	
	@Override
	public void clearAdapter() {
		final LuluArrayAdapter<?> adapter = getListAdapter();
		if (adapter != null) {
			adapter.clear();		
		}
	}

	/* 
	 * [UI] ListView Optimizations
	 */

	/**
	 * Set the list friction.
	 * <p>
	 * <i>See {@link android.widget.AbsListView#setFriction(float)}</i>
	 * <p>
	 * This method is a no-op if the operating system's SDK is less than 11.
	 * 
	 * @param friction
	 *          to set
	 */
	protected void setSupportListFriction(float friction) {
		// AbsListView.setFriction() exists only from API 11; the call sits in a separate method so
		// it is never reached on older devices.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setListFriction(friction);
		}
		// Else no-op
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setListFriction(float friction) {
		getListView().setFriction(friction);
	}

	/**
	 * Set the list overscroll mode. If the operating system's SDK is less than 9,
	 * nothing happens.
	 * 
	 * @param mode
	 *          to set
	 */
	protected void setSupportOverscroll(int mode) {
		// setOverScrollMode() exists only from API 9.
		if (DroidUtils.isMinimumSdkLevel(9)) {
			setOverscroll(mode);
		}
		// Else no-op
	}

	@TargetApi(9)
	private void setOverscroll(int mode) {
		getListView().setOverScrollMode(mode);
	}

	/**
	 * Request to smooth-scroll the list to the specified adapter position. The
	 * smooth-scroll is posted to the list view.
	 */
	protected void smoothScrollListToPosition(final int position) {
		final ListView listView = getView() != null ? getListView() : null;
		if (getView() != null && listView != null) {
			// Posted to the list's message queue so the scroll runs after any pending layout, e.g.
			// right after the adapter's data changed.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.smoothScrollToPosition(position);
				}
			});
		}
	}

	/*
	 * 
	 * [Event Listener]
	 * 
	 */

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Empty implementation
	}

	/**
	 * Set or unset the "notify on fling" feature, which tells the adapter when
	 * the list is flinging.
	 * 
	 * @param enabled
	 *          should be enabled, or not. Default value is enabled.
	 */
	public void setNotifyOnFling(boolean enabled) {
		mNotifyOnFlingEnabled = enabled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no adapter set, only the scroll state is recorded.
		final LuluArrayAdapter<?> adapter = getListAdapter();

		if (adapter != null) {
			switch (scrollState) {
			// On IDLE the flinging flag is cleared, and notifyDataSetChanged() makes the adapter
			// bind the rows it skipped during the fling.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// If the state is idle mode and the adapter is flinging, just reset the adapter fling
				if (adapter.isFlinging()) {
					adapter.setIsFlinging(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// The user is manually scrolling the list
				if (adapter.isFlinging() && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.setIsFlinging(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Notify the adapter that we should not bind elements for speed optimization
				if (mNotifyOnFlingEnabled) {
					// Only the flag is set here, with no notify; rows redrawn during the fling
					// read it as they are bound.
					adapter.setIsFlinging(true);
				}
				break;
			default:
				break;
			}
		}

		// Remember the last scroll state
		mScrollState = scrollState;
	}

	@OverridingMethodsMustInvokeSuper
	public void setEmptyAdapterView(@Nonnull View view,
			@Nonnull android.view.ViewGroup.LayoutParams params) {
		// The new view counts as not shown; it is added on the next setEmptyAdapterView(true).
		setEmptyAdapterView(false);
		mEmptyViewShown = false;
		mEmptyLayout = view;
		// These params are stored on the view and read back when it is added to the fragment root.
		mEmptyLayout.setLayoutParams(params);
	}

	public final void setEmptyAdapterView(boolean emptyAdapter) {
		// Work only if already built
		if (mViewCreated) {
			final ListView listView = getListView();
			if (listView != null && mEmptyLayout != null) {
				if (emptyAdapter) {
					if (!mEmptyViewShown) {
						// INVISIBLE keeps the list's space in the layout. The empty view is added
						// to the fragment's root view, which must be a ViewGroup.
						listView.setVisibility(View.INVISIBLE);
						ViewGroup.LayoutParams par = mEmptyLayout.getLayoutParams();
						((ViewGroup) getView()).addView(mEmptyLayout, par);
					}
				}
				else {
					if (mEmptyViewShown) {
						((ViewGroup) getView()).removeView(mEmptyLayout);
						listView.setVisibility(View.VISIBLE);
					}
				}
				// The flag always tracks the last requested state, so repeated calls with the same
				// value add or remove nothing.
				mEmptyViewShown = emptyAdapter;
			}
		}
	}

	@Override
	@OverridingMethodsMustInvokeSuper
	public void onAdapterEmpty() {
		// The adapter's empty and populated callbacks drive the empty-view swap; overrides must
		// call super to keep it.
		setEmptyAdapterView(true);
	}

	@Override
	@OverridingMethodsMustInvokeSuper
	public void onAdapterPopulated() {
		setEmptyAdapterView(false);
	}

	/* 
	 * Paddings
	 */

	/**
	 * Add a non-selectable header view of the given height to the top of the
	 * list. Ignored if the view has not been created.
	 * 
	 * @param height
	 *          of the padding view
	 */
	protected void addListTopPadding(int height) {
		if (mViewCreated) {
			final ListView listView = getListView();
			// Dividers are disabled so none is drawn below the spacer. Each call adds another
			// non-selectable header; nothing stops duplicates.
			listView.setHeaderDividersEnabled(false);
			final View paddingView = new View(getActivity());
			paddingView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			listView.addHeaderView(paddingView, null, false);
		}
	}

	/**
	 * Add to the list footer an empty line providing at least
	 * {@code paddingHeightPx}. If called multiple times will be internally skipped
	 * in case this method has been already added earlier. Ignored if the view
	 * has not been created.
	 * 
	 * @param paddingHeightPx
	 *          to add
	 * @throws IllegalStateException
	 *           if the adapter has been set
	 */
	protected void addListBottomPadding(@Nonnegative int paddingHeightPx) {
		if (mViewCreated) {
			final ListView listView = getListView();
			// Check if already built
			if (listView.getAdapter() != null) {
				// Footers must be added before the adapter is set, so calling this after
				// setListAdapter() throws.
				throw new IllegalStateException("addListBottomPadding() called after setListAdapter()");
			}
			// Add margin footer
			if (!mListBottomPaddingAdded) {
				// A height of 0 adds nothing and leaves the flag false, so a later call can still
				// add the padding.
				if (paddingHeightPx > 0) {
					listView.setFooterDividersEnabled(false);
					mPaddingView = new View(getActivity());
					mPaddingView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, paddingHeightPx));
					listView.addFooterView(mPaddingView, null, false);
					mListBottomPaddingAdded = true;
				}
			}
		}
	}

	/**
	 * Remove the footer's empty line previously added with
	 * {@link #addListBottomPadding(int)} if it has been added and the adapter
	 * has been set (otherwise ignored).
	 */
	protected void removeListBottomPadding() {
		if (mViewCreated) {
			final ListView listView = getListView();
			// Remove margin list footer
			if (listView.getAdapter() != null && mPaddingView != null && mListBottomPaddingAdded) {
				listView.removeFooterView(mPaddingView);
				mListBottomPaddingAdded = false;
				mPaddingView = null;
			}
		}
	}

	/**
	 * Add a header listed view to the list. If uses non-selectable items from the
	 * adapter, consider using {@link #addListHeader(View, boolean)} with
	 * <code>isSelectable = false</code> for a better performance.
	 * 
	 * @param layoutId
	 *          with which to inflate the header view
	 */
	protected void addListHeader(int layoutId) {
		// Inflated with a null parent, so the layout_* attributes on the XML root are not applied.
		View header = getLayoutInflater().inflate(layoutId, null);
		addListHeader(header);
	}

	/**
	 * Add a non-selectable header listed view to the list.
	 * <p>
	 * <i>See {@link android.widget.ListView#addHeaderView(View)} for more</i>
	 * 
	 * @param layout
	 *          to be added
	 */
	protected void addListHeader(@Nonnull View layout) {
		addListHeader(layout, false);
	}

	/**
	 * Add a header listed view to the list and define whether it can be selected.
	 * Ignored if the view has not been created or the header already has a
	 * parent.
	 * <p>
	 * <i>See {@link android.widget.ListView#addHeaderView(View)} for more</i>
	 * 
	 * @param layout
	 *          to be added
	 * @param isSelectable
	 *          whether the item is selectable
	 */
	protected void addListHeader(@Nonnull View layout, boolean isSelectable) {
		if (mViewCreated) {
			// Only one header is tracked. It is recorded even when not added, so
			// removeListHeader() acts on the last view passed here.
			mListHeader = layout;
			// A view that already has a parent cannot be added to the list as well.
			if (mListHeader != null && mListHeader.getParent() == null) {
				getListView().addHeaderView(mListHeader, null, isSelectable);
			}
		}
	}

	/**
	 * Remove the header listed view added to the list if this view has been
	 * previously added via {@link #addListHeader(View)} and the adapter has been
	 * set (otherwise ignored).
	 */
	protected void removeListHeader() {
		if (mViewCreated) {
			final ListView listView = getListView();
			if (listView.getAdapter() != null && mListHeader != null) {
				listView.removeHeaderView(mListHeader);
			}
		}
	}

	/**
	 * Set a height for the footer spacer to be replaced by the progress bar view.
	 * 
	 * @param heightPx
	 *          footer height in pixels
	 */
	protected void setFooterPaddingHeight(@Nonnegative int heightPx) {
		// Only stored here; nothing in this class reads it, it is left for subclasses.
		mListFooterHeight = heightPx;
	}

	/**
	 * Sets a footer view, inflated from the given layout, to be displayed at the
	 * end of the list once {@link #addFooterProgress()} is called.
	 * <p>
	 * <i>See {@link android.widget.ListView#addFooterView(View)} for more</i>
	 */
	protected void setFooterProgress(@Nonnegative int progressMaterialLayoutId) {
		final View v = getLayoutInflater().inflate(progressMaterialLayoutId, null);
		setFooterProgress(v);
	}

	/**
	 * Sets a footer view to be displayed at the end of the list once
	 * {@link #addFooterProgress()} is called.
	 * <p>
	 * <i>See {@link android.widget.ListView#addFooterView(View)} for more</i>
	 */
	protected void setFooterProgress(@Nonnull View footerView) {
		// Remove current footer if any
		removeFooterProgress();
		mListFooter = footerView;
		mListFooterAdded = false;
	}

	/**
	 * Add the progress footer bar set previously via
	 * {@link #setFooterProgress(View)}.
	 */
	protected void addFooterProgress() {
		if (mViewCreated) {
			final ListView listView = getListView();
			final ListAdapter listAdapter = listView.getAdapter();
			// Footers can only be added before the adapter is set
			if (listAdapter == null &&
					mListFooter != null && mListFooter.getParent() == null &&
					!mListFooterAdded) {
				listView.addFooterView(mListFooter, null, false);
				mListFooterAdded = true;
			}
		}
	}

	/**
	 * Remove the progress footer bar added earlier with
	 * {@link #addFooterProgress()}.
	 */
	protected void removeFooterProgress() {
		if (mViewCreated) {
			final ListView listView = getListView();
			if (mListFooter != null && listView.getAdapter() != null && mListFooterAdded) {
				// The flag is cleared only when ListView reports that the footer was actually
				// removed.
				if (listView.removeFooterView(mListFooter)) {
					mListFooterAdded = false;
				}
			}
		}
	}

	/**
	 * Helper to hide the software keyboard, then give the list focus.
	 * 
	 * @param token
	 *          of the View whose window owns the keyboard.
	 */
	protected final void hideSoftKeyboard(@CheckForNull IBinder token) {
		if (mViewCreated) {
			final LuluActivity luluActivity = getLuluActivity();
			// Nothing happens for a null token or a detached fragment. The token must belong to a
			// view in the window that owns the keyboard.
			if (token != null && luluActivity != null) {
				luluActivity.forceSoftInputHide(token);
				// Set the list in focus to avoid additional scenario with edit text focus
				getListView().requestFocus();
			}
		}
	}

	/**
	 * Return the {@link LuluActivityUtilsWrapper} framework interface for routing
	 * user to Activities
	 * 
	 * @return the {@link LuluActivityUtilsWrapper} fragment interface
	 */
	protected final @CheckForNull LuluActivityUtilsWrapper getActivityUtils() {
		return (LuluActivityUtilsWrapper) getActivity();
	}

	/**
	 * Convenience method to return a content proxy instance.
	 * 
	 * @param content
	 *          type from the list of available API contents
	 * @return a {@link ContentProxy} ready to use
	 */
	protected ContentProxy getContent(ContentManager.Content content) {
		return mAppContext.getContent(content);
	}

	/**
	 * Get the application request handler.
	 * 
	 * @return the handler reference {@link ContentLoader.RequestHandler}
	 */
	protected @Nonnull ContentLoader.RequestHandler getRequestHandler() {
		return mAppContext.getRequestHandler();
	}

	/**
	 * Show a Toast notification to the user.
	 * 
	 * @param text
	 *          CharSequence, not null.
	 */
	protected void showToast(@Nonnull CharSequence text) {
		Toast.makeText(mAppContext, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Show a Toast notification to the user.
	 * 
	 * @param strResid
	 *          String resource id.
	 */
	protected void showToast(@Nonnegative int strResid) {
		Toast.makeText(mAppContext, strResid, Toast.LENGTH_LONG).show();
	}

}
