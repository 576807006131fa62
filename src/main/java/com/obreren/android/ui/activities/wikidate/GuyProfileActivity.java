/*
 * Hosts a GuyProfileFragment for the guy id taken from the intent and forwards its callbacks into
 * tracking, the action bar title and this activity's result. On first creation with redirection
 * enabled, it opens either the reviews pager or the full picture gallery through the fragment, so
 * the result goes back to the fragment. When the fragment reports a loaded profile, the activity
 * sends a view hit, logs tracking events and shows the guy's name. When the fragment reports a
 * changed or invalid profile, the activity sets a RESULT_OK result carrying PROFILE_CHANGED, so
 * the caller can refresh its copy.
 */
package com.obreren.android.ui.activities.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.ViewHitPayload;
import com.obreren.android.client.content.AbstractLuluContentProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.fragments.wikidate.GuyProfileFragment;

import javax.annotation.Nonnull;

/**
 * Show guy information from server.
 * 
 */
public class GuyProfileActivity extends LuluGirlActivity implements
        GuyProfileFragment.GuyProfileFragmentCaller {

    private static final String TAG = GuyProfileActivity.class.getSimpleName();

    public static final String GUY_ID = "com.obreren.android.wikidate.guy_id";
    public static final String EXTRA_GUY_PROFILE = "com.obreren.android.wikidate.guy_profile";
    public static final String PROFILE_CHANGED = "com.obreren.android.wikidate.profile_changed";
    /**
     * If true, then take him to a specific position inside guy's profile
     */
    public static final String REDIRECT_ENABLED = "com.obreren.android.wikidate.guy_profile.redirect_enabled";
    public static final String ENTRY_POINT = "com.obreren.android.wikidate.entry_point";
    /**
     * If present, go to image redirection
     */
    public static final String REDIRECT_IMAGE = "com.obreren.android.wikidate.guy_profile.redirect_images";
    /**
     * Request code to show this activity
     */
    public static final int REQUEST_SHOW = 211;

    /** The Guy ID of the guy whose profile we want to show */
    private String mGuyId;
    
    private String mEntryPointToProfile;

    /*
     * ACTIVITY LIFECYCLE
     * 
     * A basic activity is characterized by a Fragment
     * that shows the whole content.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView; Android throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // important for the order!
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wikidate_guyprofile_activity);
        // The title stays blank until onGuyProfileLoaded replaces it with the guy's full name.
        mActionBar.setTitle("");

        mGuyId = getIntent().getStringExtra(GUY_ID);
        final String reviewId = getIntent().getStringExtra("com.obreren.android.wikidate.review_pos_id");
        final String imageId = getIntent().getStringExtra("com.obreren.android.ui.activities.wikidate.initial_id");
        final String imageRedirection = getIntent().getStringExtra(REDIRECT_IMAGE);
        final boolean redirectEnabled = getIntent().getBooleanExtra(REDIRECT_ENABLED, false);
        // When no entry point is supplied and no redirect runs, this stays null and
        // trackProfileView skips the "Page Displayed" event.
        this.mEntryPointToProfile = getIntent().getStringExtra(ENTRY_POINT);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        final GuyProfileFragment guyProfileFragment = GuyProfileFragment.newInstance(mGuyId, null);

        // commitAllowingStateLoss avoids an exception if the state was already saved, and
        // executePendingTransactions attaches the fragment now, which it must be before
        // startActivityForResult is called on it below.
        fragmentTransaction.replace(R.id.guyProfile_fragment, guyProfileFragment).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();

        // Only on first creation, so a recreated activity does not repeat the redirect; any
        // redirect sets the tracked entry point to "Notification Center" whatever the intent
        // carried.
        if (savedInstanceState == null && redirectEnabled) { /* First time, redirection enabled */
            this.mEntryPointToProfile = "Notification Center";
            // The checks are ordered: a review id wins over an image id, which wins over the image
            // redirect flag, and at most one activity is started.
            if (reviewId != null) {
                /* Specific review deep link */
                Intent startIntent = new Intent(this, GuyReviewsPagerActivity.class);
                startIntent.putExtra(GUY_ID, mGuyId);
                startIntent.putExtra("com.obreren.android.wikidate.review_pos_id", reviewId);
                startIntent.putExtra(ENTRY_POINT, "Notification Center");
                // Started from the fragment with request code 262, so the fragment's
                // onActivityResult receives the outcome.
                guyProfileFragment.startActivityForResult(startIntent, 262);
            } else if (imageId != null) {
                /* Specific image deep link */
                Intent i = new Intent(this, GuyFullPictureActivity.class);
                i.putExtra(GUY_ID, mGuyId);
                i.putExtra("com.obreren.android.ui.activities.wikidate.initial_id", imageId);
                guyProfileFragment.startActivityForResult(i, GuyFullPictureActivity.REQUEST_GUY_FULL_PIC_GALLERY);
            } else if (imageRedirection != null) {
                // Only the presence of the REDIRECT_IMAGE extra matters; its value is not
                // forwarded, so the gallery opens without an initial image.
                Intent i = new Intent(this, GuyFullPictureActivity.class);
                i.putExtra(GUY_ID, mGuyId);
                guyProfileFragment.startActivityForResult(i, GuyFullPictureActivity.REQUEST_GUY_FULL_PIC_GALLERY);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancel any pending tasks
        this.mTasksManager.cancelAllTasks(true);

        // Pending tasks are cancelled before the superclass tears the activity down.
        super.onDestroy();
    }

    /**
     * Cancels the running tasks first, so a failed authenticated request is not left running
     * beside the new one, then asks the fragment to reload the guy with false.
     */
    @Override
    public void onSuccessfulLogin() {
        // An authentication task failed, let's repeat it
        this.mTasksManager.cancelAllTasks(true);
        ((GuyProfileFragment) mFragmentManager.findFragmentById(R.id.guyProfile_fragment)).loadGuyInformation(false);
    }
    
    /**
     * Marks the profile as changed without sending data; a later call to either result method
     * replaces this result.
     */
    void setModelRefreshIntentExtra() {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(PROFILE_CHANGED, true);
        setResult(RESULT_OK, resultIntent);
    }

    void updateModelResultIntentExtra(final @Nonnull GuyProfile updatedProfile) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(PROFILE_CHANGED, true);
        // The profile travels as its string form under EXTRA_GUY_PROFILE, next to the
        // PROFILE_CHANGED flag.
        resultIntent.putExtra(EXTRA_GUY_PROFILE, updatedProfile.toString());
        setResult(RESULT_OK, resultIntent);
    }

    /*
     * INTERFACE IMPLEMENTATION
     */

    @Override
    public void onGuyProfileLoaded(final @Nonnull GuyProfile guyProfile) {
        // Send the profile view hit
        final ViewHitPayload payload = new ViewHitPayload(mGuyId, ViewHitPayload.HitKind.GUY_PROFILE);
        // A hit is sent on every load, including reloads after onSuccessfulLogin.
        AbstractLuluContentProxy.sendViewHit(payload);

        trackProfileView(guyProfile);

        // update the guy profile name in the action bar
        mActionBar.setTitle(guyProfile.getFullName());
    }
    
    private void trackProfileView(GuyProfile guyProfile) {
        // Label for the guy type
        String guyTypeLabel = "";
        
        // Maps the two flags to a label: inactive and not a friend gives "Inactive Non-Contact",
        // active and a friend gives "Contact", active only gives "OptIn", and an inactive friend
        // keeps the empty label.
        if (!guyProfile.isActive() && !guyProfile.isFriend()) {
            guyTypeLabel = "Inactive Non-Contact";
        } else if (guyProfile.isActive() && guyProfile.isFriend()) {
            guyTypeLabel = "Contact";
        } else if (guyProfile.isActive()) {
            guyTypeLabel = "OptIn";
        }
        
        // Tracking page displayed
        if (this.mEntryPointToProfile != null) {
            String profileScore = guyProfile.getOverallScore();
            // A missing overall score is reported as "0".
            if (profileScore == null) {
                profileScore = "0";
            }
            
            // The view count is sent plus one to include the current view, so 41 stored views are
            // reported as 42.
            LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", "Profile View")
                .addProperty(ENTRY_POINT, this.mEntryPointToProfile)
                .addProperty("Q: No. Reviews", guyProfile.getReviewsNumber())
                .addProperty("Q: No. of Favourites", guyProfile.getFavorites())
                .addProperty("Q: No. Recommendations", guyProfile.getRecommendationsNumber())
                .addProperty("Q: No. Views", guyProfile.getViews() + 1)
                .addProperty("Guy Type", guyTypeLabel)
                .addProperty("Q: Profile Score", profileScore)
                .prepare();
        }
        
        // Tracking action performed
        LuluTrackingEvent.createEvent("Page Actioned")
            .addProperty("Q: Action Type", "Profile View Actioned")
            .addProperty("Guy Type", guyTypeLabel)
            .prepare();
    }

    /**
     * Lets other code override the title that onGuyProfileLoaded set.
     */
    public void updateTitle(final String title) {
        mActionBar.setTitle(title);
    }

    @Override
    public void onGuyProfileNotValid(@Nonnull String guyId) {
        // An invalid profile only flags a change, because no profile is available to return.
        this.setModelRefreshIntentExtra();
    }

    @Override
    public void onGuyProfileChanged(@Nonnull GuyProfile guyProfile) {
        this.updateModelResultIntentExtra(guyProfile);
    }
}
