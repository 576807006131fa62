/*
 * Pages through a list of stories, building one detail fragment per position through the story
 * fragment factory and flagging the first eight positions as new. The adapter keeps the caller's
 * list itself rather than a copy. addStories and setStories change that list and then notify the
 * pager. getStory returns null for an out-of-range index.
 */
package com.obreren.android.dudes.ui.adapters.sexed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LuluFragmentStatePagerAdapter;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.base.Preconditions;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.ui.fragments.stories.StoryDetailFragmentFactory;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class DetailedStoriesPagerAdapter extends LuluFragmentStatePagerAdapter {

    private static final String TAG = DetailedStoriesPagerAdapter.class.getSimpleName();

    /**
     * Stories at an index below this count are flagged as new
     */
    private static final int NUM_NEW_ITEMS = 8;

    private final List<Story> mStories;

    public DetailedStoriesPagerAdapter(@Nonnull FragmentManager fm, 
            @Nonnull List<Story> stories) {
        super(fm);
        Preconditions.checkNotNull(stories);
        // The same list object is stored, so changes made here are visible to whoever passed it
        // in, and getStories hands back this same list.
        mStories = stories;
    }

    @Override
    public Fragment getItem(int index) {
        Story story = mStories.get(index);
        // Position alone decides the flag, so index 7 is marked new and index 8 is not, whichever
        // story sits there.
        return StoryDetailFragmentFactory.newInstance(story, index < NUM_NEW_ITEMS);
    }

    @Override
    public int getCount() {
        return mStories.size();
    }

    /**
     * Adds a list of stories to the data set and updates the UI
     */
    public void addStories(List<Story> stories) {
        mStories.addAll(stories);
        notifyDataSetChanged();
    }

    public void setStories(List<Story> stories) {
        mStories.clear();
        mStories.addAll(stories);
        notifyDataSetChanged();
    }

    public List<Story> getStories() {
        return mStories;
    }

    @CheckForNull
    public Story getStory(int index) {
        Story story;
        try {
            // A negative index or one at or past the list size throws here; the exception is
            // logged and the method returns null instead of propagating it.
            story = mStories.get(index);
        } catch (IndexOutOfBoundsException exception) {
            LogUtils.logException(TAG,
                    "Index out of bounds when trying to get a story", exception);
            story = null;
        }
        return story;
    }
}
