package com.obreren.android.ui.activities.wikidate;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ProgressBar;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.R;
import com.obreren.android.client.ui.layouts.PictureBadgeLayout;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluUIUtils;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.fragments.wikidate.ReviewPageFragment;

import java.util.SortedSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract class to be extended by activities belonging to review process, that
 * shows a different page layout based on user actions.</br>
 * <b>To make it work properly:</b></br>
 * - each page fragment is tagged with its page number (the first page is "1")</br>
 * - the layout must contain the container with id
 * {@link R.id#pageFragmentContainer}</br>
 * - the progressBar must be provided through {@link #setProgressBar(ProgressBar)}</br>
 * - the header badge layout is loaded with the
 * method {@link #setHeaderBadgeLayout(CharSequence, CharSequence, CacheUrlKey)};
 * 
 */
public abstract class ReviewProcessActivity extends
		LuluGirlActivity implements ReviewPageFragment.OnCheckedAnswersChangeListener,
		FragmentManager.OnBackStackChangedListener {
	
	/** EmptyHandler to perform POST */
	protected static final Handler POST_HANDLER = new Handler();
	/** Keys for saving instance state */
	private static final String STATE_TOTAL_PAGES = "total_pages";
	private static final String STATE_CURRENT_PAGE = "current_page";
	private static final String STATE_BACKSTACK = "backstack";
	/** The progressBar to be animated */
	private ProgressBar mProgressBar;
	/** The total number of pages of the process */
	private int mTotalPages;
	/** The current page of the process */
	private int mCurrentPage;
	/** The total number of fragment inserted into the backstack */
	private int mBackStackCount;
	/** The animation time for progress bar */
	private int mAnimationTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* Indeterminate Progressbar in title */
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// Registered here so every push and pop of review pages updates the page counters.
		mFragmentManager.addOnBackStackChangedListener(this);
		/* Initialization of animation progress time */
		mAnimationTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		/* Restore page state within the activity */
		mTotalPages = savedInstanceState.getInt(STATE_TOTAL_PAGES);
		mCurrentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE);
		// Without restoring the back stack count, it would be 0 after recreation. The first back
		// press would then fail the "count dropped" test and the page would not move back.
		mBackStackCount = savedInstanceState.getInt(STATE_BACKSTACK);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Answers may have changed while paused or after restore, so the next button state is
		// recomputed on every resume.
		checkNextButton();
	}

	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TOTAL_PAGES, mTotalPages);
		outState.putInt(STATE_CURRENT_PAGE, mCurrentPage);
		outState.putInt(STATE_BACKSTACK, mBackStackCount);
	}

	
	/** Initialize "header" layout with a title, a text and and image */
	@SuppressWarnings("javadoc")
	public final void setHeaderBadgeLayout(@Nullable final CharSequence headerTitle,
			@Nullable final CharSequence headerMsg, @Nullable final CacheUrlKey imageKey) {
		final PictureBadgeLayout badgeLayout = (PictureBadgeLayout) findViewById(R.id.bagdeLayout);
		badgeLayout.setBadgeTitle(headerTitle);
		badgeLayout.setBadgeText(headerMsg);
		if (imageKey != null) {
			LuluImageLoader.INSTANCE.load(imageKey.getUrl(), badgeLayout.getBadgeView());
		}
	}

	
	/**
	 * Sets the {@link ProgressBar} that indicates the progress of this process
	 * 
	 * @param progressBar
	 *            - a non-null {@link ProgressBar} to be set
	 * @see #setProgress(boolean)
	 */
	protected final void setProgressBar(@Nonnull final ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
	
	/**
	 * Update the progress bar of this progress.
	 * 
	 * @param animated
	 *            - whether the progress must be updated with animation or not
	 * @see #setProgressBar(ProgressBar)
	 */
	protected final void setProgress(final boolean animated) {
		final int newProgress;
		/* Prevents division by zero */
		if (mTotalPages == 0) {
			/* By default the progressBar is set to 10% */
			newProgress = 10;
		} else {
			// Multiplying before dividing keeps precision: page 3 of 8 gives 300 / 8 = 37,
			// truncated by integer division. Dividing first would give 0 for every page before the
			// last.
			newProgress = mCurrentPage * 100 / mTotalPages;
		}
		final int animationDuration;
		if (animated) {
			animationDuration = mAnimationTime;
		} else {
			animationDuration = 0;
		}
		LuluUIUtils.setProgressBar(mProgressBar, newProgress, animationDuration,
				0);
	}

	
	/**
	 * Updates page layout and title header when user come back to a previous
	 * page
	 */
	@Override
	public final void onBackStackChanged() {
		/*
		 * Move to previous page only if current backstack count is less than
		 * previous, because user could have pressed the back button (else user
		 * is moving forward to the next fragment so just go ahead)
		 */
		if (mBackStackCount > mFragmentManager.getBackStackEntryCount()) {
			// A drop in the count means a pop, for example 3 to 2 entries, so the page number
			// steps back by one. A rise means a forward replace, which only refreshes the count.
			mCurrentPage--;
			onPreviousPageLoaded(mCurrentPage);
			/* Update the next button state */
			checkNextButton();
		}
		/* Refreshes backstack count after checking */
		mBackStackCount = mFragmentManager.getBackStackEntryCount();
	}

	
	
	/**
	 * @return the total number of pages of this review process
	 */
	protected final int getTotalPages() {
		return mTotalPages;
	}
	
	/**
	 * Sets the total number of pages of this review process.
	 * 
	 * @param totalPages
	 *            - the total number of pages to be set
	 */
	protected final void setTotalPages(final int totalPages) {
		this.mTotalPages = totalPages;
	}
	
	/**
	 * @return the current page of this review process
	 */
	protected final int getCurrentPage() {
		return mCurrentPage;
	}
	
	/**
	 * Sets the current page of this review process.
	 * 
	 * @param currentPage
	 *            - the current page to be set
	 */
	protected final void setCurrentPage(final int currentPage) {
		this.mCurrentPage = currentPage;
	}
	
	/**
	 * Gets the {@link ReviewPageFragment} currently loaded in this activity.
	 * 
	 * @return the current loaded {@link ReviewPageFragment}
	 */
	@CheckForNull
	protected ReviewPageFragment getPageFragment() {
		// Tags are page numbers as strings, so this finds the fragment only when mCurrentPage
		// matches the tag used when it was set.
		String currentPage = String.valueOf(mCurrentPage);
		return (ReviewPageFragment) mFragmentManager.findFragmentByTag(currentPage);
	}

	
	/**
	 * Set the passed fragment up to be shown on firs visible view. To set the
	 * fragment up the "commitAllowingStateLoss" method is used, so this must be
	 * but in a stable state different from onPause().
	 * 
	 * @param fragment
	 *            - the non-null fragment to be set loaded and added to backstack
	 * @param animate
	 *            - whether the page change must be animated
	 */
	protected void setPageFragment(@Nonnull final ReviewPageFragment fragment, boolean animate) {
		// Callers must update mCurrentPage before calling this, because both the add/replace
		// choice and the fragment tag come from it.
		final FragmentTransaction transact = mFragmentManager.beginTransaction();
		/* On the first page must be added directly and not into the backstack */
		if (mCurrentPage == 1) {
			// Page 1 is added outside the back stack, so back on the first page is not consumed by
			// a pop that would leave the container empty.
			transact.add(R.id.pageFragmentContainer, fragment, "1");
		} else {
			if(animate){
            // The first pair animates the forward move; the second pair plays when the entry is
            // popped by back.
            transact.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			transact.replace(R.id.pageFragmentContainer, fragment, String.valueOf(mCurrentPage));
			// Adding to the back stack lets back return to the previous page and triggers
			// onBackStackChanged.
			transact.addToBackStack(null);
		}
		/*
		 * Leaving "commitAllowingStateLoss" here is ok because the fragment
		 * transaction is started only in case of user choice, so it won't be
		 * called during the onPause() method. In case you want to avoid this
		 * behaviour great idea would be extract this method in the subclasses.
		 */
		transact.commitAllowingStateLoss();
		// Applying the commit now lets getPageFragment find the new tag straight away and updates
		// the back stack count synchronously.
		mFragmentManager.executePendingTransactions();
	}

	/*
	 * #################### ABSTRACT METHODS #####################
	 */
	/** Tells whether the next button is enabled or not */
	public abstract void checkNextButton();
	/** Notifies that current page has been completed and that we are ready to move on */
	protected abstract void moveToNextPage();
	/** Tells what to do when a previous page is loaded again due to user back press */
	protected abstract void onPreviousPageLoaded(int previousPageNumber);
	
	/*
	 * #################### OVERRIDDEN #####################
	 */
	@Override
	public abstract void onCheckedAnswersCountChange(final boolean checked,
			@Nonnull final SortedSet<Integer> checkedAnswers);

	@Override
	public abstract void onExclusiveAnswerChecked();

}
