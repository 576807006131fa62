/*
 * Shows the settings screen for female users. It builds the preference list from XML, hides
 * notification options that the cached client config turns off, and adds a header and footer. It
 * handles footer clicks for social links, info pages, feedback email, logout and deactivation.
 * When the screen stops and the parent's hasAnyPropertyChanged flag is set, the five notification
 * flags are sent to the server by UpdateCurrentUserTask. That task stores the returned profile,
 * rewrites the local preferences from the proxy's profile, and then updates push tags and tracking
 * on the UI thread.
 */
package com.obreren.android.ui.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.CurrentGirlUserUpdate;
import com.obreren.android.api.model.user.GirlNotifications;
import com.obreren.android.api.rest.girls.CurrentGirlUserPutRequest;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.activities.settings.LogoutConfirmationActivity;
import com.obreren.android.client.ui.activities.settings.SettingsActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.utils.DeviceUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The Girl Settings Screen for the app.
 */
public class GirlsSettingsActivity extends SettingsActivity {

    /**
     * The feedback email
     */
    private static final String FEEDBACK_EMAIL = "feedback@mail.example";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(R.drawable.ll_actionbar_logo);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The chat-sounds default of true is committed before the preference XML is loaded, so on
        // a first visit the preference finds a stored value instead of having none; later visits
        // keep whatever the user chose.
        if (!prefs.contains(SettingsKeys.NOTIFICATIONS_CHAT_SOUNDS)) {
            // Initialize with default state
            prefs.edit()
                    .putBoolean(SettingsKeys.NOTIFICATIONS_CHAT_SOUNDS, true)
                    .commit();
        }
        addPreferencesFromResource(R.xml.preferences);

        getListView().setBackgroundColor(getResources().getColor(R.color.black));

        // Each option is removed from the screen only when its feature config says not to show it;
        // the stored preference value stays and is still sent in onStop.
        final ClientConfig config = ClientConfigProxy.getCachedConfig();
        // check if options are available, if not remove them
        if (!config.getSexedConfig().show()) {
            hidePreference(SettingsKeys.NOTIFICATIONS_DEARDUDE);
        }
        if (!config.getTruthbombConfig().show()) {
            hidePreference(SettingsKeys.NOTIFICATIONS_TRUTHBOMBS);
        }

        // disable default ListView paddings
        getListView().setPadding(0, 0, 0, 0);
        // The pink selector replaces the default list highlight for touched rows.
        getListView().setSelector(R.drawable.selectable_background_pink);

        setupHeader();
    }

    @Override
    protected void onStop() {
        // Send changed notification settings to the server
        if (hasAnyPropertyChanged) {
            // The flag is cleared before the update starts, so a second onStop without new changes
            // does not resend the same values.
            hasAnyPropertyChanged = false;

            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            try {
                // Arguments follow the order favorites, friends, deardude, truthbombs, chat; any
                // key that was never stored is sent as true, matching the default state.
                final GirlNotifications n = new GirlNotifications(
                        preferences.getBoolean(
                                SettingsKeys.NOTIFICATIONS_FAVORITES, true),
                        preferences.getBoolean(
                                SettingsKeys.NOTIFICATIONS_FRIENDS, true),
                        preferences.getBoolean(
                                SettingsKeys.NOTIFICATIONS_DEARDUDE, true),
                        preferences.getBoolean(
                                SettingsKeys.NOTIFICATIONS_TRUTHBOMBS, true),
                        preferences.getBoolean(
                                SettingsKeys.NOTIFICATIONS_CHAT, true));

                // Only the notification part of the update is filled; the other two arguments are
                // null.
                final CurrentGirlUserUpdate userUpdate =
                        new CurrentGirlUserUpdate(null, null, n);
                final MyProfileProxy proxy = (MyProfileProxy) LuluApplication
                        .get().getContent(ContentManager.Content.MY_PROFILE);
                // The task runs asynchronously, so onStop returns without waiting for the server.
                new UpdateCurrentUserTask(proxy, userUpdate).luluExec(null);
            } catch (final NumberFormatException e) {
                LogUtils.logException(e);
            }
        }
        super.onStop();
    }

    @Override
    @Nonnull
    protected BaseUserProfile.Gender getCurrentUserGender() {
        // The gender is fixed as female and is passed along as an extra to the logout and
        // info-page screens.
        return BaseUserProfile.Gender.FEMALE;
    }

    /**
     * Sets up the settings header view
     */
    private void setupHeader() {
        final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(
                R.layout.girl_settings_header, null);
        getListView().addHeaderView(header);
    }

    /**
     * Sets up the settings footer view
     */
    @Override
    protected void setupFooter() {
        final ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(
                R.layout.girl_settings_footer, null);
        getListView().addFooterView(footer);

        final TextView deactivateTV = (TextView) footer
                .findViewById(R.id.settings_deactivate);
        final String deactivate = getResources().getString(
                R.string.settings_deactivate_account_underline);
        // The string resource holds HTML markup, so it is parsed to render the underlined
        // deactivate label.
        deactivateTV.setText(Html.fromHtml(deactivate));

        // App version
        final TextView aboutVersion = (TextView) footer
                .findViewById(R.id.about_version);
        final String appVersion = LuluApplication.get().getAppVersion();
        // For an app version of 1.0, the label reads "v 1.0 " with a trailing space.
        final String version = "v " + appVersion + " ";
        aboutVersion.setText(version);
    }

    public void onTwitterClicked(final View view) {
        // Each social handler passes a native app URI plus a web URL; onAppIconClicked falls back
        // to the web URL when no app accepts the first one.
        onAppIconClicked("twitter://user?screen_name=example_app",
                "https://twitter.com/example_app");
    }

    public void onFbClicked(final View view) {
        onAppIconClicked("fb://page/100000000000000",
                "http://www.facebook.com/exampleapp");
    }

    public void onPinterestClicked(final View view) {
        onAppIconClicked("pinit12://pinterest.com/exampleapp",
                "http://www.pinterest.com/exampleapp");
    }

    public void onInstagramClicked(final View view) {
        // Instagram is handled differently: the intent is pinned to the Instagram package, and
        // availability is checked up front instead of catching a failed start.
        final Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
        final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        if (DeviceUtils.isIntentAvailable(this, likeIng)) {
            startActivity(likeIng);
        } else {
            startActivity(Intent.createChooser(
                    DroidUtils.getViewUrlIntent("http://www.instagram.com/exampleapp"),
                    getString(R.string.complete_action)));
        }
    }

    public void onAboutUsClicked(final View view) {
        // Info pages are opened by server page ID with no URL; only the open-source page uses a
        // local asset URL instead.
        startFlatPage("about-us", null,
                getString(R.string.about_us));
    }

    public void onFAQsClicked(final View view) {
        startFlatPage("faqs", null,
                getString(R.string.about_faqs));
    }

    public void onTermsOfServiceClicked(final View view) {
        startFlatPage("terms-and-conditions", null,
                getString(R.string.terms_of_service));
    }

    public void onPrivacyPolicyClicked(final View view) {
        startFlatPage("privacy-policy", null,
                getString(R.string.privacy_policy));

    }

    public void onOpenSourceClicked(final View view) {
        // The licenses page is a bundled HTML asset, so no page ID is given.
        startFlatPage(null, "file:///android_asset/licenses.html",
                getString(R.string.about_licenses));
    }

    public void onContactUsClicked(final View view) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");
        final String subject = getString(R.string.feedback_subject);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());

        // The data URI is built from the recipient, subject and feedback text, since ACTION_SENDTO
        // targets are chosen by the data URI; buildFeedbackText is evaluated a second time here.
        final Uri uri = DroidUtils.buildEmailUri(FEEDBACK_EMAIL, subject,
                buildFeedbackText());
        emailIntent.setData(uri);
        startActivity(Intent.createChooser(emailIntent,
                getString(R.string.send_email_in)));
    }

    public void onLogoutClicked(final View view) {
        // The confirmation screen gets the fixed gender under the shared extra key and reports
        // back through the logout request code.
        final Intent intent = new Intent(this, LogoutConfirmationActivity.class);
        intent.putExtra("com.obreren.android.client.ui.activities.extra_gender",
                getCurrentUserGender());
        startActivityForResult(intent, LogoutConfirmationActivity.REQUEST_LOGOUT_CONFIRMATION);
    }

    public void onDeactivateClicked(final View view) {
        startDeactivateActivity();
    }

    @Nonnull
    private Spanned buildFeedbackText() {
        final String appVer = LuluApplication.get().getAppVersion();
        // For example, a device "Maker Phone" on Android 4.4 yields "Maker Phone - Android 4.4",
        // which fills the second slot of the footer format string after the app version.
        final String device = Build.MANUFACTURER + " " + Build.MODEL;
        final String androidVer = Build.VERSION.RELEASE;
        final StringBuilder sb = new StringBuilder(device);
        sb.append(" - Android ");
        sb.append(androidVer);

        // The formatted resource is parsed as HTML, so the result is styled text rather than a
        // plain string.
        return Html.fromHtml(getString(R.string.feedback_text_footer, appVer,
                sb.toString()));
    }

    /**
     * Opens a flat page, either by its ID or by a local URL.
     */
    private void startFlatPage(final String flatPageId, final String url,
            final String title) {
        // The flat-page menu is always disabled for pages opened from settings.
        final Intent intent = new Intent(this, FlatpageActivity.class);
        intent.putExtra("com.obreren.android.flatpages.menu_enabled", false);
        // The URL and page ID are each added only when non-null; callers here pass exactly one of
        // them.
        if (url != null) {
            intent.putExtra("com.obreren.android.flatpages.url", url);
        }
        if (flatPageId != null) {
            intent.putExtra("com.obreren.android.flatpages.id", flatPageId);
        }
        intent.putExtra("com.obreren.android.flatpages.title", title);
        intent.putExtra("com.obreren.android.client.ui.activities.extra_gender",
                getCurrentUserGender());
        startActivity(intent);
    }

    private void onAppIconClicked(@Nonnull final String appUri,
            @Nonnull final String appUrl) {

        // Any exception from starting the native app, such as no app handling the scheme, leads to
        // a chooser with the web URL instead.
        try {
            // try to start the native app
            startActivity(DroidUtils.getViewUrlIntent(appUri));
        } catch (Exception e) {
            // if app not available, open web browser
            startActivity(Intent.createChooser(
                    DroidUtils.getViewUrlIntent(appUrl),
                    getString(R.string.complete_action)));
        }
    }

    /**
     * Async job: updates current girl user on the remote server when the
     * settings on this screen are changed
     */
    public class UpdateCurrentUserTask
            extends LuluAsyncTask<Void, CurrentGirlUser> {

        /**
         * Proxy that caches the current user's profile; the task writes the server response into
         * it and reads it back.
         */
        private final MyProfileProxy mProxy;
        /**
         * Update holding only the notification flags collected in onStop.
         */
        private final CurrentGirlUserUpdate mCurrentGirlUserUpdate;

        public UpdateCurrentUserTask(@Nonnull final MyProfileProxy proxy,
                @Nonnull final CurrentGirlUserUpdate userUpdate) {
            this.mProxy = proxy;
            this.mCurrentGirlUserUpdate = userUpdate;
        }

        @Override
        protected CurrentGirlUser doInBackground(
                final LuluActivity... params) {
            // Stays null when the request throws or the server returns nothing; that null later
            // makes onPostExecute skip tag and tracking updates.
            CurrentGirlUser currentGirlUser = null;
            try {
                final CurrentGirlUserPutRequest request = new CurrentGirlUserPutRequest(
                        mCurrentGirlUserUpdate);
                currentGirlUser = LuluApplication.get()
                        .getRequestHandler().execRequest(request);
                if (currentGirlUser != null) {
                    // A non-null response is stored as the female profile, so the read-back below
                    // sees the server's values.
                    mProxy.putMyProfile(currentGirlUser,
                            BaseUserProfile.Gender.FEMALE);
                }
            } catch (final Exception e) {
                // Errors are passed to the shared handler with the first activity argument, and
                // the method carries on to resync preferences.
                handleExceptions(e, params[0]);
            }

            // Get updated values from server +/- cache
            final CurrentGirlUser currentUser = mProxy
                    .getMyProfile(CurrentGirlUser.class);

            // Modify shared preferences
            if (currentUser != null) {
                final GirlNotifications knownNotifications = currentUser
                        .getNotifications();
                // Preferences are rewritten only when both a profile and its notifications exist;
                // otherwise the user's local values remain.
                if (knownNotifications != null) {
                    final SharedPreferences.Editor edit = PreferenceManager
                            .getDefaultSharedPreferences(
                                    GirlsSettingsActivity.this).edit();
                    edit.putBoolean(SettingsKeys.NOTIFICATIONS_FAVORITES,
                            knownNotifications.getNotificationOnFavorites());
                    edit.putBoolean(SettingsKeys.NOTIFICATIONS_FRIENDS,
                            knownNotifications.getNotificationOnFriends());
                    edit.putBoolean(SettingsKeys.NOTIFICATIONS_DEARDUDE,
                            knownNotifications.getNotificationNewDearDude());
                    edit.putBoolean(SettingsKeys.NOTIFICATIONS_TRUTHBOMBS,
                            knownNotifications.getNotificationOnTruthbomb());
                    edit.putBoolean(SettingsKeys.NOTIFICATIONS_CHAT,
                            knownNotifications.getNotificationOnChat());
                    // The commit runs synchronously on the background thread; chat sounds is
                    // local-only and is not touched.
                    edit.commit();
                }
            }

            // Only the direct server response is returned, not the proxy's profile, so the
            // UI-thread work happens only after a successful request.
            return currentGirlUser;
        }

        @Override
        protected void onPostExecute(
                @CheckForNull final CurrentGirlUser currentGirlUser) {
            // Runs on the UI thread after doInBackground.
            if (currentGirlUser != null) {
                final GirlNotifications notifications = currentGirlUser
                        .getNotifications();
                if (notifications != null) {
                    // Update notification tags for push notifications and
                    // for the tracking tool
                    UrbanAirshipUtils.updateNotificationTags(notifications);
                    final LuluTrackingTool trackingTool = LuluApplication.get()
                            .getLuluTrackingTool();
                    // The tracking event records four flags: articles, favorites, friends and
                    // truth bombs; the chat flag is not included.
                    trackingTool.updatePeopleNotificationTags(notifications);
                    // track the settings change
                    LuluTrackingEvent
                            .createEvent("Page Actioned")
                            .addProperty(
                                    "Q: Action Type",
                                    "Notification Settings")
                            .addProperty(
                                    "Q: New articles",
                                    notifications.getNotificationNewDearDude())
                            .addProperty(
                                    "Q: Favorite guys",
                                    notifications.getNotificationOnFavorites())
                            .addProperty(
                                    "Q: My guy friends",
                                    notifications.getNotificationOnFriends())
                            .addProperty(
                                    "Q: Truth Bomb updates",
                                    notifications.getNotificationOnTruthbomb())
                            .prepare();
                }
            }
        }

    }
}
