/*
 * Fills a guy's profile summary: age, relationship status, location, school, view and favorite
 * counts, and a name row with an edit link. The profile comes as a string in the arguments and is
 * parsed in onCreateView. onActivityCreated hides rows that have no data, shows a fallback for an
 * unknown status, and formats both counts with the number enlarged. Tapping the edit link records
 * tracking events and posts ShowEditNameDialogEvent on the default EventBus. The public count
 * setters can be called from outside and return early when the views do not exist yet.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.users.UsersUtils;
import com.obreren.android.dudes.DudeUtils;

import de.greenrobot.event.EventBus;

public class GuyProfilePersonalDataFragment extends LuluFragment {

    private static final String TAG = GuyProfilePersonalDataFragment.class
            .getSimpleName();
    private static final String STATE_GUY_PROFILE = "guy_profile";

    private TextView mStatusText;
    private TextView mAgeText;
    private TextView mCollegeText;
    private TextView mLocationText;
    private TextView mFavoritesText;
    /**
     * These count views stay null until onCreateView runs, which is why setupSpannable checks for
     * null.
     */
    private TextView mViewsText;

    private RelativeLayout mAgeRow;
    private RelativeLayout mStatusRow;
    private RelativeLayout mCollegeRow;
    private RelativeLayout mLocationRow;

    /**
     * The name row, its text and its edit link are shown only when DudeUtils reports the guy as
     * editable.
     */
    private RelativeLayout mNameRow;
    private TextView mNameTextView;
    private TextView mNameEditLink;

    private GuyProfile mGuyProfile;

    public static GuyProfilePersonalDataFragment newInstance(
            GuyProfile guyProfile) {

        GuyProfilePersonalDataFragment frag = new GuyProfilePersonalDataFragment();
        Bundle args = new Bundle();
        args.putString(STATE_GUY_PROFILE, guyProfile.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.wikidate_guyprofile_data_fragment, container, false);

        mAgeRow = (RelativeLayout) view.findViewById(R.id.guy_profile_age_row);
        mStatusRow = (RelativeLayout) view
                .findViewById(R.id.guy_profile_status_row);
        mCollegeRow = (RelativeLayout) view
                .findViewById(R.id.guy_profile_college_row);
        mNameRow = (RelativeLayout) view.findViewById(R.id.guy_profile_name_row);
        mLocationRow = (RelativeLayout) view
                .findViewById(R.id.guy_profile_location_row);

        mStatusText = (TextView) view.findViewById(R.id.guy_profile_status_text);
        mAgeText = (TextView) view.findViewById(R.id.guy_profile_age_text);
        mCollegeText = (TextView) view
                .findViewById(R.id.guy_profile_college_text);
        mLocationText = (TextView) view
                .findViewById(R.id.guy_profile_location_text);
        mViewsText = (TextView) view.findViewById(R.id.guy_views_count);
        mFavoritesText = (TextView) view.findViewById(R.id.guy_favorite_count);
        mNameTextView = (TextView) view.findViewById(R.id.guy_profile_name_text);
        mNameEditLink = (TextView) view.findViewById(R.id.guy_profile_name_edit_link);
        
        // The arguments come from newInstance. Parsing the profile here means it exists before
        // onActivityCreated reads it.
        String guyString = getArguments().getString(STATE_GUY_PROFILE);
        mGuyProfile = LuluModel.parseFromString(guyString,
                GuyProfile.class);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Resources resources = getResources();

        // TextUtils.isEmpty treats both null and "" as empty, so either value hides the age row.
        if (TextUtils.isEmpty(mGuyProfile.getAge())) {
            // Hide age if empty
            mAgeRow.setVisibility(View.GONE);
        } else {
            mAgeText.setText(mGuyProfile.getAge());
        }

        String myStatus = UsersUtils.getLocalizedRelationshipStatus(resources,
                mGuyProfile.getStatus());
        // Null or empty status text falls back to R.string.unknown, so the status row is never
        // hidden.
        if (myStatus == null || myStatus.equals("")) {
            myStatus = getString(R.string.unknown);
        }
        mStatusText.setText(myStatus);

        final String location = mGuyProfile.getLocationName();
        // Only a null location hides the row. An empty string still shows the row with blank text.
        if (location == null) {
            mLocationRow.setVisibility(View.GONE);
        } else {
            mLocationText.setText(location);
        }

        if (TextUtils.isEmpty(mGuyProfile.getSchool())) {
            // Hide school if empty
            mCollegeRow.setVisibility(View.GONE);
        } else {
            mCollegeText.setText(mGuyProfile.getSchool());
        }

        // Both counts go through setupSpannable, which enlarges the number at the start of each
        // text.
        setupViewsCount(mGuyProfile.getViews());
        setupFavoritesCount(mGuyProfile.getFavorites());
        setupNameView();
    }

    /**
     * Public so that a caller can refresh the views count after the view exists. Before
     * onCreateView it does nothing.
     */
    public void setupViewsCount(int viewsCount) {
        setupSpannable(mViewsText, R.string.profile_views_count, viewsCount);
    }

    public void setupNameView() {
        // One check controls all three name views together, so they are always shown or hidden as
        // a group.
        final boolean isEditable = DudeUtils.isGuyEditable(mGuyProfile);
        mNameRow.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mNameTextView.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mNameEditLink.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        
        // The click listener is attached only for editable guys, and a hidden link never receives
        // one.
        if (isEditable) {
            mNameTextView.setText(mGuyProfile.getFullName());

            mNameEditLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    
                    LuluTrackingEvent
                    .createEvent("Page Actioned")
                    .addProperty("Q: Action Type", "Edit name")
                    .prepare();
           
                    LuluTrackingEvent
                    .createEvent("Page Displayed")
                    .addProperty("Q: Page Type", "Edit name")
                    .prepare();
                    
                    // The event goes to the default bus. This fragment does not open the dialog
                    // itself; a subscriber to ShowEditNameDialogEvent does.
                    EventBus.getDefault().post(
                            new GuyProfileFragment.ShowEditNameDialogEvent());
                }
            });
        }
    }

    public void setupFavoritesCount(int favoritesCount) {
        setupSpannable(mFavoritesText, R.string.profile_favorites_count,
                favoritesCount);
    }

    /**
     * Formats the resource string with the value and doubles the size of its first characters, one
     * character per character of the number. This works as intended only if the formatted text
     * begins with the number.
     */
    private void setupSpannable(TextView fieldTextView,
            int fieldSnnotationString, int fieldValue) {
        // Before this fragment's views exist, onActivityCreated sets the counts from its profile.
        if (fieldTextView == null) {
            return;
        }

        final SpannableString viewsCountSpannable = new SpannableString(
                getString(fieldSnnotationString, fieldValue));

        final int countStartPosition = 0;
        // The span length equals the number of characters in the value, including a minus sign.
        // For example, 1234 spans four characters and -5 spans two.
        final int countEndPosition = String.valueOf(fieldValue).length();
        // RelativeSizeSpan(2.0F) draws the covered characters at twice the view's text size.
        viewsCountSpannable.setSpan(
                new RelativeSizeSpan(2.0F),
                countStartPosition, countEndPosition,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        fieldTextView.setText(viewsCountSpannable);

    }
}
