package com.obreren.android.ui.adapters.wikidate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.ui.fragments.wikidate.GuyReviewDetailsFragment;

import java.util.List;

/**
 * This {@link FragmentStatePagerAdapter} simply retrieve {@link GuyReviewDetailsFragment} objects
 * for the {@link ViewPager} widget
 *
 */
public class GuyReviewsDetailsPagerAdapter extends FragmentStatePagerAdapter {

	private String mGuyId;
	private List<GuyReview> mReviews;
	private String mGuyName;

	private boolean mShowReviewHim;

	/**
	 * Constructor method
	 * @param fm the fragment manager
	 * @param guyId the id of the reviewed guy
	 * @param reviews the list of reviews that will be shown in the {@link ViewPager}
	 * @param guyName the name of the reviewed guy
	 */
	public GuyReviewsDetailsPagerAdapter(final FragmentManager fm,
			final String guyId,
			final List<GuyReview> reviews,
			final String guyName) {

		super(fm);
		mGuyId		= guyId;
		mReviews	= reviews;
		mGuyName	= guyName;

		// The flag is computed once from the list passed in, so later changes to that list do not
		// update it. It becomes false as soon as any review reports isCreator(). A null list fails
		// here.
		mShowReviewHim = true;
		for (GuyReview review : reviews) {
			if (review.isCreator()) {
				mShowReviewHim = false;
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Every page receives the same mShowReviewHim value.
		GuyReview review = mReviews.get(position);
		return GuyReviewDetailsFragment.newInstance(
				mGuyId,
				review,
				mGuyName,
				mShowReviewHim);
	}

	/**
	 * Returns the number of GuyReview objects present in this {@link Adapter}
	 * @return the elements count
	 */
	@Override
	public int getCount() {
		return mReviews.size();
	}

}
