/*
 * Shows one static page in a WebView, with the title and the page chosen by extras in the
 * launching Intent. onCreate reads the title, URL and page id extras and sets the action bar icon
 * from the current user's gender. When no URL extra is given, it builds the URL from the id under
 * one of two endpoint bases, picked by the same gender check. The nested WebView client shows the
 * window's indeterminate spinner while each page loads, and the action bar's home button behaves
 * like back.
 */
package com.obreren.android.client.ui.activities.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import com.github.obreren.droid_utils.lib.network.LinkedWebViewClient;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.LuluCommonActivity;

public class FlatpageActivity extends LuluCommonActivity
{

    private static final String TAG = FlatpageActivity.class.getSimpleName();

    private static final String BASE_URL = "https://api.app-backend.example";
    private static final String BASE_URL_VERSION_GPI = BASE_URL + "/gpi/2.2";
    private static final String BASE_URL_VERSION_API = BASE_URL + "/api/4.2";
    private static final String BASE_URL_FLATPAGE = BASE_URL_VERSION_GPI + "/flatpage/";
    private static final String BASE_URL_FLATPAGE_GIRL = BASE_URL_VERSION_API + "/flatpage/";
    public static final String ID = "com.obreren.android.flatpages.id";
    public static final String TITLE = "com.obreren.android.flatpages.title";
    public static final String URL = "com.obreren.android.flatpages.url";
    public static final String MENU_ENABLED =
            "com.obreren.android.flatpages.menu_enabled";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView; without it the spinner calls below would have no
        // progress feature to show.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        String url = intent.getStringExtra(URL);
        String id = intent.getStringExtra(ID);
        boolean option_menu_enabled = intent.getBooleanExtra(MENU_ENABLED, false);

        super.onCreate(savedInstanceState);
        // A FEMALE gender gets one logo and every other gender value gets the other icon.
        if (getCurrentUserGender() == BaseUserProfile.Gender.FEMALE) {
            mActionBar.setIcon(R.drawable.ll_actionbar_logo);
        } else {
            mActionBar.setIcon(R.drawable.ld_actionbar_icon);
        }
        mActionBar.setTitle(title);

        setContentView(R.layout.flatpage_activity);

        // The spinner stays hidden until the WebView client reports that a page has started.
        setProgressBarIndeterminateVisibility(false);

        // An explicit URL extra wins over the id, so callers that pass a full URL skip the
        // gender-based base entirely.
        if (url == null) {
            // Example: id "privacy-policy" for a female user gives BASE_URL_FLATPAGE_GIRL +
            // "privacy-policy/" on the api/4.2 path, while any other gender gets the gpi/2.2 path;
            // a null id is concatenated as the text "null".
            String base_url = (getCurrentUserGender() == BaseUserProfile.Gender.FEMALE) ? BASE_URL_FLATPAGE_GIRL : BASE_URL_FLATPAGE;
            url = base_url + id + "/";
        }

        WebView mWebview = (WebView) findViewById(R.id.webview);
        // An alpha of 1 out of 255 makes the background almost fully transparent, so the layout
        // behind the WebView shows through.
        mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new LoadingProgressWebViewClient());
        mWebview.loadUrl(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // The up/home item calls onBackPressed, so it returns to whichever screen opened this page
        // rather than to a fixed parent; every other item is left to the superclass and its result
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Shows the indeterminate progress while a page is loading
    private class LoadingProgressWebViewClient extends LinkedWebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // This inner class calls the outer activity's spinner method, so every page start or
            // redirect inside the WebView shows the spinner again.
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            setProgressBarIndeterminateVisibility(false);
        }
    };

    /**
     * Login success needs no action here.
     */
    @Override
    public void onSuccessfulLogin()
    {}

}
