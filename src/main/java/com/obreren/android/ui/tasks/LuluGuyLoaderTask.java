package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.api.model.user.FacebookUser;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

public class LuluGuyLoaderTask extends LuluAsyncTask<Void, GuyProfile> {
	
	private final GuysProxy mGuysProxy;
	private final String mFbUID;
	/**
	 * The listener is volatile and cleared on cancel and after delivery, so it gets at most one
	 * callback and is not kept once done.
	 */
	private volatile OnLuluGuyLoadedListener mListener;
	
	public interface OnLuluGuyLoadedListener {
		/**
		 * Called when a GuyProfile has been loaded successfully.
		 * @param guyProfile
		 */
		public void onGuyProfileLoaded(@Nonnull final GuyProfile guyProfile);
		/**
		 * Called when a GuyProfile is not available (is was not loaded).
		 * @param exception
		 */
		public void onGuyProfileLoadFailure(@CheckForNull final FailedLuluRequestException exception);
	}
	
	public LuluGuyLoaderTask(
			@Nonnull final GuysProxy guysProxy,
			@Nonnull final String fbUID) {
		this(guysProxy, fbUID, null);
	}
	
	public LuluGuyLoaderTask(
			@Nonnull final GuysProxy guysProxy,
			@Nonnull final String fbUID,
			@Nullable final OnLuluGuyLoadedListener onGuyLoadedListener) {
		this.mGuysProxy = guysProxy;
		this.mFbUID = fbUID;
		this.mListener = onGuyLoadedListener;
	}
	
	@Override
	protected GuyProfile doInBackground(LuluActivity... params) {
		GuyProfile guy = null;
		try {
			guy = execGetLuluGuy(mGuysProxy, mFbUID);		
		} catch (Exception e) {
			handleExceptions(e, params[0]);
		}
		return guy;
	}
	
	@Override
	@OverridingMethodsMustInvokeSuper
	protected void onCancelled(){
		// After cancellation, no callback reaches the listener.
		mListener = null;
	}
	
	@Override
	@OverridingMethodsMustInvokeSuper
	protected void onPostExecute(@CheckForNull final GuyProfile result) {
		if (result != null) {
			if (mListener != null) {
				mListener.onGuyProfileLoaded(result);
			}
		} else {
			if (mListener != null) {
				// The exception may be null, for example when the proxy returned no guy without
				// throwing.
				mListener.onGuyProfileLoadFailure(getLuluException());
			}
		}
		mListener = null;
	}
	
	/**
	 * Blocking I/O!!!
	 * Returns the GuyProfile identified by the given Facebook ID.
	 * When the guy cannot be loaded returns null.
	 * @param guysProxy
	 * @param fbUID
	 * @throws Exception
	 * @return
	 */
	@CheckForNull
	public static GuyProfile execGetLuluGuy(
			@Nonnull final GuysProxy guysProxy,
			@Nonnull final String fbUID) throws Exception {
		// Here exceptions propagate to the caller; doInBackground routes them to handleExceptions.
		final GuyProfile guy = guysProxy.getGuy(
				ContentProxy.ActionType.NORMAL, fbUID, true);
		
		if (guy != null) {
			// Check if it has a FacebookUser assigned
			if (guy.getFacebookUser() == null) {
				// A guy without a FacebookUser gets one built from the requested ID when put back
				// into the proxy.
				guysProxy.putModel(guy, false, new FacebookUser(fbUID, null));
			} else {
				guysProxy.putModel(guy, false);
			}
		}
		return guy;
	}
}
