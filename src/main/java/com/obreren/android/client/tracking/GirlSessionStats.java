package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Tracking stats specific of Girl users
 *
 */
@NotThreadSafe
public class GirlSessionStats extends SessionStats {
    
    private static final String TAG = GirlSessionStats.class.getSimpleName();
    private int mNumSingleReviewPagesViewed = 0;
    private int mNumDearDudeAnswersRead = 0;
    private int mNumDearDudePollsCompleted = 0;
    private int mNumOfGuyProfilesViewed = 0;
    /**
     * Counts calls, not distinct guys, so reviewing the same guy twice counts 2. Favorites, by
     * contrast, are deduplicated below.
     */
    private int mGuysReviewed = 0;
	/**
	 * Holds guy IDs, so favoriting the same guy twice still counts 1.
	 */
	private final Set<String> mGuysFavorited = new HashSet<>();
    
	private boolean mHasClickedFilterButton = false;

	public GirlSessionStats(boolean trackingEnabled) {
		super(trackingEnabled);
	}

    /**
	 * Gets the number of guys that have been favorited in this session
	 * @return
	 *   the number
	 */
	public int getNumGuysFavorited() {
		// The count of distinct favorited IDs. It never decreases, because nothing removes an ID.
		return mGuysFavorited.size();
	}

    public int getNumGuyProfilesViewed() {
        return mNumOfGuyProfilesViewed;
    }
    
    public int getNumSingleReviewPagesViewed() {
        return mNumSingleReviewPagesViewed;
    }

    public int getNumGuysReviewed() {
        return mGuysReviewed;
    }

    public int getNumDearDudeAnswersRead() {
        return mNumDearDudeAnswersRead;
    }

    public int getNumDearDudePollsCompleted() {
        return mNumDearDudePollsCompleted;
    }

    /**
     * @return the mHasClickedFilterButton
     */
    public boolean getHasClickedFilterButton() {
        return mHasClickedFilterButton;
    }
    
    /**
     * Increments the count of the guy profiles viewed
     */
    public void incrementNumOfGuyProfilesViewed() {
        if (mTrackingEnabled) {
            // Counters only grow while tracking is enabled. Nothing in this class resets them.
            mNumOfGuyProfilesViewed += 1;
            LogUtils.log(3, TAG, "Session: GuyProfiles viewed: " + mNumOfGuyProfilesViewed);
        }
    }
    
    /**
     * Increments the count of the reviews viewed
     */
    public void incrementSingleReviewPagesViewed() {
        if (mTrackingEnabled) {
            mNumSingleReviewPagesViewed += 1;
            LogUtils.log(3, TAG, "Session: Reviews viewed: " + mNumSingleReviewPagesViewed);
        }
    }

    /**
     * Increments number of DearDude's answers read
     */
    public void incrementNumOfDearDudeAnswersRead() {
        if (mTrackingEnabled) {
        	mNumDearDudeAnswersRead++;
            LogUtils.log(3, TAG, "Session: DearDude answers read: " + mNumDearDudeAnswersRead);
        }
    }

    /**
     * Increments number of DearDude's polls completed
     */
    public void incrementNumOfDearDudePollsCompleted() {
        if (mTrackingEnabled) {
        	mNumDearDudePollsCompleted++;
            LogUtils.log(3, TAG, "Session: DearDude polls completed: " + mNumDearDudePollsCompleted);
        }
    }

    /**
     * Increments number of guys reviewed
     */
    public void incrementNumberOfGuysReviewed() {
        if (mTrackingEnabled) {
            mGuysReviewed += 1;
            LogUtils.log(3, TAG, "Session: Guys reviewed: " + mGuysReviewed);
        }
    }

    /**
     * Sets if the (Single) Filter button has been clicked in this session
     * 
     */
    public void setHasClickedFilterButton(
            final boolean hasClickedFilterButton) {
    	// Unlike the other setters, this ignores mTrackingEnabled and records the click even when
    	// tracking is off.
    	this.mHasClickedFilterButton = hasClickedFilterButton;
    }
    
    /**
     * Records a guy as favorited in this session
     */
	public void trackSessionGuysFavorited(@Nonnull final String guyId, boolean favouriteStatus) {
		if (mTrackingEnabled) {
			// An unfavorite (false) does nothing, so an ID added earlier stays counted.
			if (favouriteStatus) {
				mGuysFavorited.add(guyId);
				LogUtils.log(3, TAG, "Session: Num Guys favourited : "
						+ mGuysFavorited.size());
			}
		}
	}

}
