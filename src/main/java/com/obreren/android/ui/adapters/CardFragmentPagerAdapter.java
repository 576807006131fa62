package com.obreren.android.ui.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.base.Preconditions;
import com.obreren.android.client.ui.fragments.LuluFragment;

import java.util.List;

import javax.annotation.Nonnull;

import org.acra.ACRA;

/**
 * Pager Adapter which can be used to swipe away items which are abstracted in
 * the form of Fragments for each item
 * 
 */
public abstract class CardFragmentPagerAdapter<T> extends
        FragmentStatePagerAdapter {
    
    private static final String TAG = CardFragmentPagerAdapter.class
            .getSimpleName();
    
    /** The list of cards to stream in the swipe feature */
    protected List<T> mCardList;
    
    /**
     * Class constructor
     * 
     * @param fgmtManager
     *            the fragment manager
     * @param cardList
     *            a list of cards to stream in the swipe feature
     */
    public CardFragmentPagerAdapter(
            @Nonnull FragmentManager fgmtManager,
            @Nonnull List<T> cardList) {
        super(fgmtManager);
        // A null list fails here with a NullPointerException. The list is kept by reference, so
        // the caller and this adapter share the same instance.
        Preconditions.checkNotNull(cardList);
        mCardList = cardList;
    }
    
    /**
     * Return a {@link LuluFragment} corresponding to one of the pages managed by
     * this adapter.
     * 
     * @param position
     *            The page position to be instantiated.
     * @return fragment instance
     */
    @Override
    public abstract LuluFragment getItem(int position);
    
    @Override
    public int getCount() {
        return mCardList.size();
    }
    
    /**
     * Clears the adapter contents
     */
    public void clear() {
        // This also empties the caller's list, which is the same instance.
        mCardList.clear();
        this.notifyDataSetChanged();
    }
    
    @Deprecated
    @Override
    /**
     * Use {@link #destroyItem(ViewGroup, int, Object)}
     */
    public void destroyItem(View collection, int position, Object o) {
        super.destroyItem(collection, position, o);
    }
    
    @Override
    public void destroyItem(ViewGroup collection, int position, Object o) {
        try {
            // IllegalStateException from the fragment state adapter is reported silently and
            // swallowed, so paging keeps going. Other exceptions still propagate.
            super.destroyItem(collection, position, o);
        }
        catch (final IllegalStateException e) {
            // Send silentReport and swallow the exception
            ACRA.getErrorReporter().handleSilentException(e);
            LogUtils.logException(e);
        }
    }
    
    /**
     * POSITION_NONE makes the ViewPager treat every page as removed on notifyDataSetChanged. All
     * fragments are then rebuilt, so clear() and list changes become visible.
     */
    @Override
    public int getItemPosition(final Object object) {
        // Need these to enforce the adapter and those objects refresh
        return POSITION_NONE;
    }
    
}
