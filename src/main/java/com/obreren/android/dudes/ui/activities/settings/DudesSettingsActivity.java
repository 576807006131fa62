/*
 * Android settings screen for this app's variant, built on the shared SettingsActivity. onCreate
 * sets a default for chat sounds, loads the preference XML and hides notification options the
 * cached client config turns off. onStop reads the notification switches and sends them to the
 * server in one background update, but only when the inherited change flag is set. The remaining
 * public methods are click handlers named in the XML. They open social pages, in-app content
 * pages, a feedback email, logout confirmation or deactivation, and pass the fixed gender from
 * getCurrentUserGender where the target screen takes it.
 */
package com.obreren.android.dudes.ui.activities.settings;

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
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.dudes.DudeNotifications;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.activities.settings.LogoutConfirmationActivity;
import com.obreren.android.client.ui.activities.settings.SettingsActivity;
import com.obreren.android.client.utils.DeviceUtils;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUpdateTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DudesSettingsActivity extends SettingsActivity {

	private static final String FEEDBACK_EMAIL  = "feedback@app.example";

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	getActionBar().setIcon(R.drawable.ld_actionbar_icon);
    	
    	
    	// Enable dudes chat sound by default when the option was never set
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is written before addPreferencesFromResource, so the chat sound preference
        // finds a stored true instead of falling back; commit writes it synchronously. A value the
        // user already stored, even false, is left as is.
        if(!prefs.contains(SettingsKeys.NOTIFICATIONS_CHAT_SOUNDS)) {
        	prefs.edit().putBoolean(SettingsKeys.NOTIFICATIONS_CHAT_SOUNDS, true).commit();
        }
        
		addPreferencesFromResource(R.xml.preferences_dudes);
		
		getListView().setBackgroundColor(getResources().getColor(R.color.black));
		
		ClientConfig config = ClientConfigProxy.getCachedConfig();
		
		// Assumes the cached config and its sub-configs are non-null, as nothing here checks them.
		if(!config.getSexedConfig().show()) {
			hidePreference(SettingsKeys.NOTIFICATIONS_SEXED);
		}
		
		if(!config.getTruthbombConfig().show()) {
			hidePreference(SettingsKeys.NOTIFICATIONS_TRUTHBOMBS);
		}
		
		// Makes the list item content aligned and has full width selection
		getListView().setPadding(0, 0, 0, 0);
		getListView().setSelector(R.drawable.selectable_background_blue);
	}

	@Override
    protected void onStop() {
		
		// The flag is inherited and cleared before sending, so a later stop sends nothing unless
		// the flag is set again.
		if(hasAnyPropertyChanged) {
			hasAnyPropertyChanged = false;
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			
	        // Defaults for unset keys match the server payload's meaning: reviews, sexed and stats
	        // count as off, truthbombs and chat as on. Chat sound is local only and is not sent.
	        final boolean  reviewsByGirls      = preferences.getBoolean(SettingsKeys.NOTIFICATIONS_REVIEWS,     false);
	        final boolean  sexedUpdates        = preferences.getBoolean(SettingsKeys.NOTIFICATIONS_SEXED,        false);
	        final boolean  updatesOnStats      = preferences.getBoolean(SettingsKeys.NOTIFICATIONS_STATS,        false);
	        final boolean  truthbombs          = preferences.getBoolean(SettingsKeys.NOTIFICATIONS_TRUTHBOMBS,   true);
	        final boolean  notificationsChat   = preferences.getBoolean(SettingsKeys.NOTIFICATIONS_CHAT,         true);
			
			DudeNotifications dudeNotifications = new DudeNotifications(reviewsByGirls, 
																		sexedUpdates, 
																		updatesOnStats, 
																		truthbombs,
																		notificationsChat);
			// The payload carries only the notification settings, so this update touches no other
			// user fields.
			final CurrentDudeUserPayload.CurrentDudeUserPayloadBuilder payloadBuilder = new CurrentDudeUserPayload.CurrentDudeUserPayloadBuilder();
			final CurrentDudeUserPayload userUpdate = payloadBuilder
													 .notifications(dudeNotifications)
												     .build();
			
			final CurrentDudeUpdateTask updateCurrentUserTask = new CurrentDudeUpdateTask(userUpdate);
			// Runs in the background, so the activity stops without waiting for the network
			// result.
			updateCurrentUserTask.parallelExec();
		}
        
        super.onStop();
    }
	
	/* (non-Javadoc)
	 * @see com.obreren.android.client.ui.activities.settings.SettingsActivity#setupFooter()
	 */
	@Override
	protected void setupFooter() {
		
		// Inflated with no parent and attached as a list footer, so it scrolls after the last
		// preference.
		final ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.guy_settings_footer, null);
		getListView().addFooterView(footer);
		
		final TextView deactivateTV = (TextView) footer.findViewById(R.id.settings_deactivate);
		// The string resource holds HTML, so fromHtml is needed to render the underline.
		deactivateTV.setText(Html.fromHtml(getResources().getString(
				R.string.settings_deactivate_account_underline)));
		
        final TextView aboutVersion = (TextView) footer.findViewById(R.id.about_version);
        final String appVersion = LuluApplication.get().getAppVersion();
        // A version of 2.3 shows as "v 2.3 ", trailing space included.
        aboutVersion.setText("v " + appVersion + " ");
		
	}
	
	// Callback from xml based settings
	public void onTwitterClicked(View view) {		
		onAppIconClicked(
				"twitter://user?screen_name=example_app", 
				"https://twitter.com/example_app");
	}
	
	// Callback from xml based settings
	public void onFbClicked(View view) {
		onAppIconClicked(
				"fb://page/000000000000000", 
				"http://www.facebook.com/exampleapp");
	}
	
	// Callback from xml based settings
	public void onPinterestClicked(View view) {
		onAppIconClicked(
				"pinit12://pinterest.com/exampleapp", 
				"http://www.pinterest.com/exampleapp");
	}
	
	// Callback from xml based settings
	public void onInstagramClicked(View view) {
		
		// The package is pinned to the Instagram app, so the check below is true only when that
		// app can open the profile link.
		final Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
		final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
		likeIng.setPackage("com.instagram.android");

		if (DeviceUtils.isIntentAvailable(this, likeIng)) {
		    startActivity(likeIng);
		    
		} else {
			// Without the app, the same profile opens in a chooser of browsers instead.
			final String instUrl = "http://www.instagram.com/exampleapp";
			startActivity(Intent.createChooser(
					DroidUtils.getViewUrlIntent(instUrl), 
					getString(R.string.complete_action)));
		}
	}

	// Callback from xml based settings
	public void onAboutUsClicked(View view) {
		startFlatPage("about-lulu-dude", null, getString(R.string.about_us));
	}

	// Callback from xml based settings
	public void onFAQsClicked(View view) {
		startFlatPage("faqs", null, getString(R.string.about_faqs));
	}

	// Callback from xml based settings
	public void onTermsOfServiceClicked(View view) {
		startFlatPage("terms-and-conditions", null, getString(R.string.terms_of_service));
	}

	// Callback from xml based settings
	public void onPrivacyPolicyClicked(View view) {
		startFlatPage("privacy-policy", null, getString(R.string.privacy_policy));
	}

	// Callback from xml based settings
	public void onOpenSourceClicked(View view) {
		// Licenses come from a bundled asset URL, so no page id is passed.
		startFlatPage(null, "file:///android_asset/licenses.html", getString(R.string.about_licenses));
	}
	
	// Callback from xml based settings
	public void onContactUsClicked(View view) {
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/html");
		final String subject = getString(R.string.feedback_subject);
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());
		
		// The address, subject and body also travel in the mailto URI, since ACTION_SENDTO picks
		// apps by that data; the body is built again here rather than reused.
		final Uri uri = DroidUtils.buildEmailUri(FEEDBACK_EMAIL, subject, buildFeedbackText());
		
		emailIntent.setData(uri);
		
		startActivity(Intent.createChooser(emailIntent, 
				getString(R.string.send_email_in)));
	}
	
	// Callback from xml based settings
	public void onLogoutClicked(View view) {
		final Intent intent = new Intent(this, LogoutConfirmationActivity.class);
		// Passes the fixed gender from getCurrentUserGender so the confirmation screen can style
		// itself for this variant.
		intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", getCurrentUserGender());
		startActivityForResult(intent, LogoutConfirmationActivity.REQUEST_LOGOUT_CONFIRMATION);
	}
	
	// Callback from xml based settings
	public void onDeactivateClicked(View view) {
		startDeactivateActivity();
	}
	
	@Nonnull
	private Spanned buildFeedbackText() {        
        // Build the signature
        final String appVer = LuluApplication.get().getAppVersion();
        // Gives text like "Acme X1 - Android 4.4", which fills the second placeholder of the
        // footer string after the app version.
        final String device = Build.MANUFACTURER +' ' + Build.MODEL;
        final String androidVer = Build.VERSION.RELEASE;
        final String phoneInfo = device + " - Android " + androidVer;
        
        return Html.fromHtml(getString(R.string.feedback_text_footer, appVer, phoneInfo));
    }

	/**
	 * Callers pass a page id, a url, or both; a null argument adds no extra for it. The menu is
	 * always disabled on these pages.
	 */
	private void startFlatPage(@Nullable String id, @Nullable String url, @Nonnull String title) {
		final Intent intent = new Intent(this, FlatpageActivity.class);
		intent.putExtra("com.obreren.android.flatpages.menu_enabled", false);
		if(url != null) {
			intent.putExtra("com.obreren.android.flatpages.url", url);
		}
		if(id != null) {
			intent.putExtra("com.obreren.android.flatpages.id", id);
		}
		intent.putExtra("com.obreren.android.flatpages.title", title);
		intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", getCurrentUserGender());
		startActivity(intent);
	}
	
	/**
	 * The app scheme URI is tried first; if starting it throws, for example when no installed app
	 * handles that scheme, the web URL opens through a chooser. Any exception leads to the
	 * fallback, not only a missing handler.
	 */
	private void onAppIconClicked(@Nonnull String appUri, @Nonnull String appUrl) {
		try {
			startActivity(DroidUtils.getViewUrlIntent(appUri));
		} catch (Exception e) {
			startActivity(Intent.createChooser(
					DroidUtils.getViewUrlIntent(appUrl), 
					getString(R.string.complete_action)));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.obreren.android.client.ui.activities.settings.SettingsActivity#getCurrentUserGender()
	 */
	@Override
	@Nonnull
	protected BaseUserProfile.Gender getCurrentUserGender() {
		// Always MALE, so every screen started from here that takes the gender extra gets the male
		// styling.
		return BaseUserProfile.Gender.MALE;
	}
}
