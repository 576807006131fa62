/*
 * Keeps a list of guy profiles, held in the inherited mCardList, and builds one
 * GuyLuluCardViewFragment page for each. Callers can append profiles, replace the whole list or
 * swap one profile. Each change edits the list first and then calls notifyDataSetChanged so the
 * pager picks it up. Profiles can be looked up by position or by id.
 */
package com.obreren.android.ui.adapters.wikidate;

import android.support.v4.app.FragmentManager;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.ui.adapters.CardFragmentPagerAdapter;
import com.obreren.android.ui.fragments.wikidate.GuyCardViewFragment;
import com.obreren.android.ui.fragments.wikidate.GuyLuluCardViewFragment;

import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Very simple pager adapter for switching between {@link GuyCardViewFragment}s
 * that handle {@link GuyProfile} cards view
 * 
 * 
 */
public class GuyCardFragmentPagerAdapter extends
        CardFragmentPagerAdapter<GuyProfile> {

    private static final String TAG = GuyCardFragmentPagerAdapter.class
            .getSimpleName();

    public GuyCardFragmentPagerAdapter(FragmentManager fm,
            List<GuyProfile> dudeList) {
        super(fm, dudeList);
    }

    @Override
    public GuyCardViewFragment getItem(int index) {
        // The index must be within mCardList, and each call builds a new fragment for that
        // profile.
        GuyProfile guyProfile = this.mCardList.get(index);

        return GuyLuluCardViewFragment.newInstance(guyProfile);
    }

    public void addCardViews(List<GuyProfile> dudeList) {
        this.mCardList.addAll(dudeList);
        super.notifyDataSetChanged();
    }

    public void setCardViews(List<GuyProfile> dudeList) {
        // Clearing first leaves only the new profiles, in the order given.
        this.mCardList.clear();
        this.mCardList.addAll(dudeList);
        super.notifyDataSetChanged();
    }

    public GuyProfile getGuyProfile(int position) {
        return this.mCardList.get(position);
    }

    public void replaceGuyProfile(GuyProfile oldGuyProfile,
            GuyProfile newGuyProfile) {
        try {
            // indexOf matches with equals; if oldGuyProfile is absent it returns -1, set throws,
            // and the catch logs it without notifying, so the list stays as it was.
            int elementPosition = this.mCardList.indexOf(oldGuyProfile);
            this.mCardList.set(elementPosition, newGuyProfile);
            super.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.logException(TAG,
                    "Exception when replacing a guy",
                    e);
        }
    }

    @CheckForNull
    public GuyProfile getGuyProfile(@Nonnull final String guyId) {
        
        // The scan returns the first profile whose id equals guyId, or null when none matches.
        final Iterator<GuyProfile> iterator = mCardList.iterator();
        while (iterator.hasNext()) {
            final GuyProfile guy = iterator.next();
            if (guy.getId().equals(guyId)) {
                return guy;
            }
        }
        return null;
    }
}
