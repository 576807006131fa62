/*
 * Shows one of three full-screen stats overlays and handles its taps. newInstance stores the page
 * number and a searches count in the arguments, and onCreate reads them back. onCreateView
 * inflates the layout for that page and wires only the views that page has to the single click
 * handler. onClick tells the views apart by identity: it removes the fragment and notifies the
 * host activity, opens the profile editor, or starts email or SMS sharing. The host activity is
 * cast to OverlayClosedFragmentListener in onCreate, so it must implement that interface.
 */
package com.obreren.android.dudes.ui.fragments.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.client.share.EmailPostManager;
import com.obreren.android.client.share.SmsPostManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileActivity;

/**
 * Fragment showing single overlays
 */
public class StatsOverlayFragment extends LuluFragment implements
        View.OnClickListener {

    /**
     * Callback the host activity gets after the overlay has been removed from the fragment
     * manager.
     */
    public interface OverlayClosedFragmentListener {

        void onOverlayClosed();

    }

    private static final String TAG = StatsOverlayFragment.class
            .getSimpleName();
    private static final String STATS_PAGE = "stats_page";
    /**
     * Page selectors; onCreateView picks the layout and the views to wire by comparing mStatsPage
     * with these values.
     */
    public static final int STATS_1 = 0;
    public static final int STATS_2 = 1;
    public static final int STATS_3 = 2;

    private RelativeLayout mRelativeLayoutArea;
    private TextView mNumberTV;
    private TextView mMessageTV;
    private Button mMainButton;
    private ImageButton mCloseButton;
    private ImageView mEmailButton;
    private ImageView mSmsButton;
    private int mStatsPage;
    /**
     * Shown as digits on the first page and also used to pick the plural form of the message
     * there.
     */
    private int mFakeSearchesNumber;
    private SmsPostManager mSmsPostManager;
    private EmailPostManager mEmailPostManager;
    private OverlayClosedFragmentListener mOverlayClosedListener;

    /**
     * The count goes under a literal key that onCreate reads back, so the two strings must stay
     * identical.
     */
    public static StatsOverlayFragment newInstance(int statsPage, int fakeSearchesNumber) {
        StatsOverlayFragment fragment = new StatsOverlayFragment();
        Bundle args = new Bundle();
        args.putInt(STATS_PAGE, statsPage);
        args.putInt("fake_searches_number", fakeSearchesNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments returns null and this line fails.
        mStatsPage = getArguments().getInt(STATS_PAGE);
        mFakeSearchesNumber = getArguments().getInt("fake_searches_number");
        mSmsPostManager = new SmsPostManager(getLuluActivity(), null,
                ShareItem.ShareKind.REVIEW_REQUEST,
                LuluTrackingConstants.ShareEntryPoint.STATS2);
        mEmailPostManager = new EmailPostManager(getLuluActivity(), null,
                ShareItem.ShareKind.REVIEW_REQUEST,
                LuluTrackingConstants.ShareEntryPoint.STATS2);
        // A host that does not implement the listener interface throws ClassCastException here.
        mOverlayClosedListener = (OverlayClosedFragmentListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = null;
        // Only the three STATS_ values are handled, and each of the three layouts must contain the
        // close button looked up after the switch.
        switch (mStatsPage) {
        case STATS_1:
            v = inflater.inflate(R.layout.dude_stats1_overlay, null, false);
            mNumberTV = (TextView) v
                    .findViewById(R.id.stats_overlay_number);
            mMessageTV = (TextView) v
                    .findViewById(R.id.stats_overlay_message);
            mNumberTV.setText(Integer.toString(mFakeSearchesNumber));
            // getQuantityString chooses the plural form from the count; for example, 1 uses the
            // "one" form and 5 uses "other" in English.
            mMessageTV.setText(getResources().getQuantityString(
                    R.plurals.stats_girls_searched, mFakeSearchesNumber));
            mRelativeLayoutArea = (RelativeLayout) v
                    .findViewById(R.id.stats_overlay_area);
            // On the first page, tapping anywhere in this area closes the overlay just as the
            // close button does.
            mRelativeLayoutArea.setOnClickListener(this);
            break;
        case STATS_2:
            v = inflater.inflate(R.layout.dude_stats2_overlay, null, false);
            mEmailButton = (ImageView)v.findViewById(R.id.icon_email);
            mSmsButton = (ImageView)v.findViewById(R.id.icon_sms);
            mEmailButton.setOnClickListener(this);
            mSmsButton.setOnClickListener(this);
            break;
        case STATS_3:
            v = inflater.inflate(R.layout.dude_stats3_overlay, null, false);
            mMainButton = (Button)v.findViewById(R.id.stats_overlay_main_button);
            mMainButton.setOnClickListener(this);
            break;
        }
        mCloseButton = (ImageButton) v.findViewById(R.id.stats_overlay_close_button);
        mCloseButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Fields for views of other pages stay null, and a clicked view is never null, so only the
        // current page's views can match.
        if (v == mCloseButton
                || v == mRelativeLayoutArea) {
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            // Sets no enter animation and a fade-out on exit for the removal.
            ft.setCustomAnimations(0, R.anim.fade_out);
            ft.remove(this);
            // Allows the removal after the activity state has been saved instead of throwing; the
            // removal may then be lost if the state is restored.
            ft.commitAllowingStateLoss();
            // Runs right after the commit is scheduled, so the fragment may still be attached when
            // the host reacts.
            if (mOverlayClosedListener != null) {
                mOverlayClosedListener.onOverlayClosed();
            }
        } else if (v == mMainButton) {
            Intent intent = new Intent(getActivity(), 
                    DudeProfileActivity.class);
            // Tells the profile activity which screen opened it.
            intent.putExtra("com.obreren.android.dudes.ui.activities.profile.edit_profile_entry_point",
                    "Stats HashCloud viewed");
            startActivity(intent);
        } else if (v == mEmailButton) {
            // Both share managers were built in onCreate with the review-request kind and the
            // STATS2 entry point.
            mEmailPostManager.startSharing();
        } else if (v == mSmsButton) {
            mSmsPostManager.startSharing();
        }
    }

}
