package com.obreren.android.ui.adapters.stories;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LuluFragmentStatePagerAdapter;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.base.Preconditions;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.ui.fragments.stories.StoryDetailFragmentFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * This {@link LuluFragmentStatePagerAdapter} simply retrieves story detail fragments
 * built by {@link StoryDetailFragmentFactory} for the {@link ViewPager} widget
 *
 */
public class DetailedStoryPagerAdapter extends LuluFragmentStatePagerAdapter {

	private static final String TAG = DetailedStoryPagerAdapter.class.getSimpleName();

	/**
	 * Number of most recent items that will be considered new
	 */
	private static final int NUM_NEW_ITEMS = 4;

	/**
	 * This list is held, not copied, so it must allow add and clear: addStories and setStories
	 * change it in place, and getStories hands back the same list.
	 */
	private final List<Story> mStories;

	/**
	 * Constructor method
	 * @param fm the fragment manager
	 * @param stories the list of stories that will be shown in the {@link ViewPager}
	 */
	public DetailedStoryPagerAdapter(@Nonnull final FragmentManager fm,
			@Nonnull final List<Story> stories) {
		super(fm);
		Preconditions.checkNotNull(stories);
		mStories = stories;
	}

	@Override
	public Fragment getItem(int position) {
		Story story = mStories.get(position);
		// Only the position decides the "new" flag, so positions 0 to 3 are flagged. Stories
		// appended by addStories never displace the first four.
		return StoryDetailFragmentFactory.newInstance(story, position < NUM_NEW_ITEMS);
	}

	/**
	 * Returns the number of Story objects present in this {@link Adapter}
	 * @return the elements count
	 */
	@Override
	public int getCount() {
		return mStories.size();
	}

	/**
	 * Add a list of stories to the on-going list of stories, skipping
	 * the ones whose id is already present
	 *
	 * @param other the other list of stories
	 */
	public void addStories(List<Story> other) {
		// Only ids present before the loop are in the set. A story repeated inside other is
		// therefore appended once for each copy.
		final Set<String> existingStoryIds = new HashSet<String>();
		for (Story existingStory : mStories) {
			existingStoryIds.add(existingStory.getId());
		}

		for (Story story : other) {
			if (!existingStoryIds.contains(story.getId())) {
				mStories.add(story);
			}
		}

		// Without this call the pager keeps its old count and never shows the appended pages.
		notifyDataSetChanged();
	}

	/**
	 * Set the list of stories that will be shown in the {@link ViewPager}.
	 * If a previous list of stories existed, it will be removed
	 *
	 * @param mShownStories the new list of stories
	 */
	public void setStories(List<Story> mShownStories) {
		mStories.clear();
		mStories.addAll(mShownStories);
		notifyDataSetChanged();
	}

	/**
	 * Return the list of the stories shown on screen
	 * @return
	 */
	public List<Story> getStories() {
		return mStories;
	}

	/**
	 * Return a stories at a given position
	 * @param position the position to return
	 * @return the story, or null if the position is out of bounds
	 */
	@CheckForNull
	public Story getStory(int position) {
		// Any out-of-range position, negative included, is logged and gives null instead of
		// throwing.
		try {
			return mStories.get(position);
		} catch (IndexOutOfBoundsException e) {
			LogUtils.logException(TAG, "Index out of bounds when trying to get a story", e);
			return null;
		}
	}

}
