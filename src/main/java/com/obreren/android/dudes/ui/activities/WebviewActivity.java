/*
 * Shows a full-screen WebView with JavaScript enabled that loads the URL passed in the url extra.
 * The title comes from the title extra when that is non-empty. Otherwise it is replaced by the
 * page's own title each time a page finishes loading. A successful login triggers nothing here.
 */
package com.obreren.android.dudes.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Strings;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends LuluDudeActivity {

	public static final String EXTRAS_URL = "url";
	public static final String EXTRAS_TITLE = "title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		super.onCreate(savedInstanceState);
		WebView mWebView = new WebView(this); 

		if(getIntent()!=null && !Strings.isNullOrEmpty(getIntent().getStringExtra(EXTRAS_TITLE))){
			setTitle(getIntent().getStringExtra(EXTRAS_TITLE));
			mWebView.setWebViewClient(new WebViewClient());
		}else{
			// With no title extra, the activity title follows whatever page has most recently
			// finished loading.
			mWebView.setWebViewClient(new WebViewClient(){                               
				@Override
				public void onPageFinished(WebView view, String url) {
					setTitle(view.getTitle());
				}
			});
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		setContentView(mWebView);
		// Hides the indeterminate spinner requested above; nothing in this class turns it on
		// again.
		setProgressBarIndeterminateVisibility(false);

		// A missing or empty url leaves the WebView blank.
		if(getIntent()!=null && !Strings.isNullOrEmpty(getIntent().getStringExtra(EXTRAS_URL)))
			mWebView.loadUrl(getIntent().getStringExtra(EXTRAS_URL));
	}

	@Override
	public void onSuccessfulLogin() {
		// do nothing
	}

}
