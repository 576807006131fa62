package com.obreren.android.ui.adapters.wikidate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.ui.fragments.wikidate.GuyProfileFragment;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Pager Adapter used for swiping between {@link GuyProfile} details.
 * The used fragment is the {@link GuyProfileFragment}
 *
 */
public class GuyProfileFragmentPagerAdapter extends FragmentStatePagerAdapter {
    
    /**
     * Holds the caller's list as given, not a copy, so later changes to it alter getCount and
     * getItem.
     */
    private List<GuyProfile> mGuyProfiles;

    /**
     * Sole constructor
     * 
     * @param fm is the {@link FragmentManager} used by this adapter
     * @param guysProfiles a {@link List} of {@link GuyProfile} elements
     */
    public GuyProfileFragmentPagerAdapter(@Nonnull final FragmentManager fm,
            @Nonnull final List<GuyProfile> guysProfiles) {
        super(fm);
        this.mGuyProfiles = guysProfiles;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets a new GuyProfileFragment built from the profile's toString(); position
        // must be within the list.
        return GuyProfileFragment.newInstance(null, this.mGuyProfiles.get(position).toString());
    }

    @Override
    public int getCount() {
        return this.mGuyProfiles.size();
    }
    
    public GuyProfile getGuyProfile(final int position) {
        return this.mGuyProfiles.get(position);
    }
}
