// Stand-in for com.google.android.gms.plus.PlusShare of the Google Play services API
// (play-services-plus is not served). Its Builder makes a plain ACTION_SEND intent for the Google+
// app carrying the shared text, link, deep link and call-to-action as extras.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PlusShare {

	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

	public static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";

	public static final String EXTRA_CONTENT_DEEP_LINK_METADATA = "com.google.android.apps.plus.CONTENT_DEEP_LINK_METADATA";

	public static final String EXTRA_CALL_TO_ACTION = "com.google.android.apps.plus.CALL_TO_ACTION";

	private PlusShare() {
	}

	public static class Builder {

		private final Intent mIntent;

		public Builder(Activity activity, PlusClient plusClient) {
			mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("text/plain");
			mIntent.setPackage(GooglePlusUtil.GOOGLE_PLUS_PACKAGE);
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			mIntent.putExtra(EXTRA_CONTENT_URL, uri == null ? null : uri.toString());
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId, String title, String description,
				Uri thumbnailUri) {
			mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
			final Bundle metadata = new Bundle();
			metadata.putString("title", title);
			metadata.putString("description", description);
			metadata.putString("thumbnailUrl", thumbnailUri == null ? null : thumbnailUri.toString());
			mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_METADATA, metadata);
			return this;
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			final Bundle callToAction = new Bundle();
			callToAction.putString("label", label);
			callToAction.putString("url", uri == null ? null : uri.toString());
			callToAction.putString("deepLinkId", deepLinkId);
			mIntent.putExtra(EXTRA_CALL_TO_ACTION, callToAction);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}
