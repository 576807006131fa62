package com.obreren.android.client.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluActivityUtilsWrapper;
import com.obreren.android.client.ui.activities.LuluBaseActivity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Base Lulu Fragment exposing common functionalities and helpers.
 * 
 */
public abstract class LuluFragment extends Fragment {

	/**
	 * Implemented by fragments that wrap an adapter and can notify or clear it.
	 */
	public interface AdapterWrapper {
		/**
		 * Notify the adapter that its data have changed.
		 * 
		 * @return true in case the adapter has been refreshed, false otherwise.
		 */
		boolean notifyAdapterDataChanged();

		/**
		 * Remove all elements of the adapter, if any.
		 * 
		 */
		void clearAdapter();
	}

	/** Log tag */
	private final String mTag = LuluFragment.class.getSimpleName();
	/** hexadecimal id */
	private final String mHexId = Integer.toHexString(hashCode());
	/** Application main context */
	private final LuluApplication mAppContext;
	/**
	 * Whether the fragment's view has been created and not yet destroyed
	 */
	private boolean mViewCreated;

	protected LuluFragment() {
		// The application object is captured once at construction, so the helpers below that use
		// it keep working while the fragment is detached from any activity.
		this.mAppContext = LuluApplication.get();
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Set before calling super, so canAccessViews() already returns true for any superclass
		// code that runs in this callback.
		mViewCreated = true;
		super.onViewCreated(view, savedInstanceState);
		logLifecycle("onViewCreated()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
		// Request and result codes are appended with no separator after the name, e.g.
		// "onActivityResult()1 -1".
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
		// Cleared before calling super, so during teardown canAccessViews() depends only on the
		// view still holding a window token.
		mViewCreated = false;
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
		// Logged at WARN rather than VERBOSE, so this line still shows when lifecycle logging is
		// filtered out.
		LogUtils.log(Log.WARN, mTag, "onLowMemory()");
	}

	private void logLifecycle(@Nonnull String callback) {
		// mHexId tells instances of the same class apart, e.g. a hashCode of 255 gives "onStart()
		// - ff".
		LogUtils.log(Log.VERBOSE, mTag, callback + " - " + mHexId);
	}

	/**
	 * Return whether fragment is attached to its related activity and its view
	 * exists and is either attached to a window or still created.
	 * 
	 * @return True if it is ok to access views, false otherwise.
	 */
	public boolean canAccessViews() {
		final View fragmentView = getView();
		// getView() is non-null from onCreateView until onDestroyView. The window token covers a
		// view attached to a window. mViewCreated covers the span after onViewCreated but before
		// the view is attached.
		return isAdded() && fragmentView != null
				&& (fragmentView.getWindowToken() != null || mViewCreated);
	}

	/**
	 * Cast current activity convenience method
	 * 
	 * @return the current attached {@link LuluActivity} instance or null if
	 *         unattached
	 */
	protected final LuluActivity getLuluActivity() {
		// Returns null before attach and after detach. Throws ClassCastException if the host
		// activity is not a LuluActivity.
		return (LuluActivity) getActivity();
	}

	/**
	 * Get the tracking related instance
	 * 
	 * @return {@link LuluTrackingTool}
	 */
	protected final @Nonnull LuluTrackingTool getTrackingTool() {
		return mAppContext.getLuluTrackingTool();
	}

	/**
	 * Show or hide the attached activity's indeterminate progress bar, if any.
	 * 
	 * @param flag
	 *          true to show, false to hide
	 */
	protected final void setProgressBarIndeterminateVisibility(boolean flag) {
		final LuluBaseActivity activity = getLuluActivity();
		// When detached there is no activity, and the call is skipped.
		if (activity != null) {
			activity.setProgressBarIndeterminateVisibility(flag);
		}
	}

	/**
	 * Return the {@link LuluActivityUtilsWrapper} framework interface for routing
	 * user to Activities
	 * 
	 * @return the {@link LuluActivityUtilsWrapper} fragment interface
	 */
	protected final @CheckForNull LuluActivityUtilsWrapper getActivityUtils() {
		// Returns null when detached. Throws ClassCastException if the host activity does not
		// implement LuluActivityUtilsWrapper.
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
		// Uses the application context, so a toast can still be shown after the fragment has been
		// detached.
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
