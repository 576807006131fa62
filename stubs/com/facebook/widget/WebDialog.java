/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.widget.WebDialog): the feed and requests
 * dialogs. No web page is shown and nothing reaches the network: show() completes the dialog
 * at once, as if the user had confirmed it, with the values it was built with, plus what
 * Facebook adds on success ("post_id" for a feed post; "request" and "to[0]", "to[1]"... for
 * requests). Logged with tag "FacebookStandIn".
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	private static final String TAG = "FacebookStandIn";

	private static final String FEED_DIALOG = "feed";
	private static final String APPREQUESTS_DIALOG = "apprequests";

	private static int sCompletedDialogs;

	private final String mAction;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;
	private boolean mListenerCalled;

	/**
	 * Receives the result of the dialog: the values on success, or an error.
	 */
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
		mAction = action;
		mParameters = parameters;
		mListener = listener;
	}

	/**
	 * Completes the dialog, once, with the values it was built with.
	 */
	public void show() {
		if (mListenerCalled) {
			return;
		}
		mListenerCalled = true;
		final Bundle values = new Bundle(mParameters);
		final int number;
		synchronized (WebDialog.class) {
			number = ++sCompletedDialogs;
		}
		if (FEED_DIALOG.equals(mAction)) {
			values.putString("post_id", "100001234567890_" + (4000000000000L + number));
		} else {
			values.putString("request", String.valueOf(5000000000000L + number));
			final String to = mParameters.getString("to");
			if (!TextUtils.isEmpty(to)) {
				final String[] recipients = to.split(",");
				for (int i = 0; i < recipients.length; i++) {
					values.putString("to[" + i + "]", recipients[i]);
				}
			}
		}
		Log.d(TAG, "WebDialog " + mAction + " completed with " + values);
		if (mListener != null) {
			mListener.onComplete(values, null);
		}
	}

	/**
	 * @return false: the dialog completes as soon as it is shown, so it is never on screen
	 */
	public boolean isShowing() {
		return false;
	}

	/**
	 * Nothing is on screen, so there is nothing to remove.
	 */
	public void dismiss() {
	}

	private static class BuilderBase<CONCRETE extends BuilderBase<?>> {
		private final String mAction;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		protected BuilderBase(Context context, Session session, String action, Bundle parameters) {
			mAction = action;
			// Kept, not copied: values added to the bundle before build() are part of the dialog
			mParameters = parameters != null ? parameters : new Bundle();
		}

		@SuppressWarnings("unchecked")
		public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return (CONCRETE) this;
		}

		public WebDialog build() {
			return new WebDialog(mAction, mParameters, mListener);
		}

		protected Bundle getParameters() {
			return mParameters;
		}
	}

	/**
	 * Builds a dialog to post on the user's wall.
	 */
	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {

		public FeedDialogBuilder(Context context, Session session) {
			super(context, session, FEED_DIALOG, null);
		}

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, FEED_DIALOG, parameters);
		}

		public FeedDialogBuilder setName(String name) {
			getParameters().putString("name", name);
			return this;
		}

		public FeedDialogBuilder setCaption(String caption) {
			getParameters().putString("caption", caption);
			return this;
		}

		public FeedDialogBuilder setDescription(String description) {
			getParameters().putString("description", description);
			return this;
		}

		public FeedDialogBuilder setLink(String link) {
			getParameters().putString("link", link);
			return this;
		}

		public FeedDialogBuilder setPicture(String picture) {
			getParameters().putString("picture", picture);
			return this;
		}

		public FeedDialogBuilder setSource(String source) {
			getParameters().putString("source", source);
			return this;
		}
	}

	/**
	 * Builds a dialog to send app requests to friends.
	 */
	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, APPREQUESTS_DIALOG, parameters);
		}

		public RequestsDialogBuilder setTitle(String title) {
			getParameters().putString("title", title);
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			getParameters().putString("message", message);
			return this;
		}

		public RequestsDialogBuilder setTo(String to) {
			getParameters().putString("to", to);
			return this;
		}
	}
}
