package com.obreren.android.dudes.ui.fragments.profile;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.client.users.UsersUtils;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileStatusSelectionActivity;

import javax.annotation.Nonnull;

/**
 * Fragment that shows things that are important to the DUDE user, such as
 * the relationship status.
 */
public class DudeProfileImportantStuffFragment extends AbstractDudeProfileContentFragment
                                               implements View.OnClickListener {

    private RelativeLayout mStatusLinear;



    /**
     * Creates a new {@link DudeProfileImportantStuffFragment} instance with the
     * passed paremeters.
     *
     * @param currentDudeUser The user containing all the necessary data to
     *            populate the UI elements
     * @return the new {@link DudeProfileImportantStuffFragment} instance
     * @throws NullPointerException if user class is <code>null</code>
     */
    public static DudeProfileImportantStuffFragment newInstance(
            @Nonnull final CurrentDudeUser currentDudeUser) {
        DudeProfileImportantStuffFragment frag = new DudeProfileImportantStuffFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.obreren.android.dudes.ui.fragments.profile.current_dude_user",
                currentDudeUser.toString());
        frag.setArguments(args);
        return frag;
    }



    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflated without a parent; the fragment framework attaches the returned root view to the
        // container.
        View rootView = inflater.inflate(R.layout.dude_profile_important_stuff_fragment, null, false);

        // Status
        mStatusLinear = (RelativeLayout) rootView.findViewById(R.id.profile_status);

        // Edit icon
        View editIconLinear = rootView.findViewById(R.id.profile_item_edit_content);
        editIconLinear.setBackgroundResource(R.drawable.blue_button_background);

        // Setting titles
        writeProfileItemTitle(mStatusLinear, R.string.profile_status);

        // Setting listeners
        mStatusLinear.setOnClickListener(this);

        // Displaying the Dude profile data
        showDudeData();
        return rootView;
    }



    /**
     * Updates the UI using the passed {@link CurrentDudeUser} class, only if
     * {@link DudeProfileImportantStuffFragment#canAccessViews()} returns
     * <code>true</code>.
     *
     * @param dudeUser the Dude user containing all the data to use
     */
    public void updateUI(@Nonnull final CurrentDudeUser dudeUser) {
        // The user is stored even when the views are not available, so that the next onCreateView
        // shows this data instead of an older one.
        mCurrentDudeUser = dudeUser;
        if (canAccessViews()) {
            // Displaying the updated Dude profile data
            showDudeData();
        }
    }

    /**
     * Populates each item with the data of the current Dude user.
     */
    private void showDudeData() {
        // Writes into mStatusLinear, so it runs only from onCreateView after the views are found,
        // or from updateUI when canAccessViews() allows it.
        Resources res = getResources();
        int itemValueColor = res.getColor(R.color.white);

        // Status
        String dudeStatus = UsersUtils.getLocalizedRelationshipStatus(res, mCurrentDudeUser.getStatus());
        writeProfileItemContent(mStatusLinear, dudeStatus, itemValueColor);
    }



    @Override
    public void onClick(final View v) {
        // The status row is the only view that registers this listener, so any other view is
        // ignored.
        if (v.equals(mStatusLinear)) {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, DudeProfileStatusSelectionActivity.class);
            intent.putExtra("com.obreren.android.dudes.ui.activities.profile.default_status",
                    mCurrentDudeUser.getStatus());
            // Started from the activity, so the result reaches the activity's
            // onActivityResult, not this fragment.
            activity.startActivityForResult(intent, DudeProfileStatusSelectionActivity.REQUEST_STATUS_UPDATE);
        }
    }

}
