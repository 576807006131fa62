/*
 * Shows the about screen. It sets the action bar icon and title, inflates the layout, writes the
 * app name and version into a text view, and asks the embedded AboutListFragment to refresh its
 * list. The same refresh is repeated after a successful login. loadLayouts must run before the
 * version text is set and before loadData, because both use the view and fragment it looks up.
 */
package com.obreren.android.client.ui.activities.about;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.LuluCommonActivity;
import com.obreren.android.client.ui.fragments.about.AboutListFragment;

/**
 * About Lulu activity.
 * 
 */
public class AboutActivity extends LuluCommonActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    public static final String LICENSES_PAGE =
            "file:///android_asset/licenses.html";

    private AboutListFragment mAboutListFragment;

    /** Text containing application version */
    private TextView mVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enable indeterminate progress bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // The action bar icon depends on the user's gender
        if (getCurrentUserGender() == BaseUserProfile.Gender.FEMALE) {
            mActionBar.setIcon(R.drawable.ll_actionbar_logo);
        } else {
            mActionBar.setIcon(R.drawable.ld_actionbar_icon);
        }
        mActionBar.setTitle(R.string.about);

        setContentView(R.layout.about_activity);
        setProgressBarIndeterminateVisibility(false);
        // Load the Layouts
        loadLayouts();
        // Get the lulu application
        final LuluApplication application = LuluApplication.get();
        final String appName = getString(R.string.lulu_appname);
        final String appVersion = application.getAppVersion();
        // Joins with single spaces and leaves a trailing space, e.g. name "A" and version "B" give
        // "A B ".
        final String version = appName + " " + appVersion + " ";
        mVersion.setText(version);
        loadData();
    }

    @Override
    public void onSuccessfulLogin() {
        loadData();
    }

    /**
     * Load layouts from XML
     */
    private void loadLayouts() {
        // The fragment is declared in the about_activity layout and found by its id, so this only
        // works after setContentView.
        mAboutListFragment = (AboutListFragment) mFragmentManager
                .findFragmentById(R.id.aboutList);
        mVersion = (TextView) findViewById(R.id.version);
    }

    /**
     * Load data on the fragment layouts
     */
    private void loadData() {
        mAboutListFragment.refreshList();
    }
}
