package com.github.obreren.droid_utils.lib.network;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.obreren.droid_utils.logging.LogUtils;

/**
 * {@link WebViewClient} that keeps http(s) links in the WebView and hands any
 * other link (mailto:, tel:, market:...) to the app that can view it.
 */
public class LinkedWebViewClient extends WebViewClient {

	public LinkedWebViewClient() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			LogUtils.logException(e);
		}
		return true;
	}
}
