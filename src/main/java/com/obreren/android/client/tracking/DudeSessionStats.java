package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;

/**
 * Per-session flags for which parts of the Stats page a guy opened. All of them start false and
 * stay false until set.
 */
public class DudeSessionStats extends SessionStats {
    /**
     * Uses the parent SessionStats name, so this class's log lines appear under that tag, not its
     * own.
     */
    private static final String TAG = SessionStats.class.getSimpleName();
    
    public static final String STATS_SCORE_VIEWED = "Q: Stats Score Viewed";
    public static final String STATS_SKILLS_VIEWED = "Q: Stats Skills Viewed";
    public static final String STATS_HASHCLOUD_VIEWED = "Q: Stats Hashcloud Viewed";
    public static final String STATS_TWEETS_SCROLLED = "Q: Tweets Scrolled";
    
    private boolean mScoreViewed = false;
    private boolean mSkillsViewed = false;
    private boolean mHashCloudViewed = false;
    private boolean mTweetsScrolled = false;
    
    public DudeSessionStats(boolean trackingEnabled) {
        super(trackingEnabled);
    }
    
    /**
     * @return the mScoreViewed
     */
    public boolean hasScoreViewed() {
        return mScoreViewed;
    }
    /**
     * @return the mSkillsViewed
     */
    public boolean hasSkillsViewed() {
        return mSkillsViewed;
    }
    /**
     * @return the mHashCloudViewed
     */
    public boolean hasHashCloudViewed() {
        return mHashCloudViewed;
    }
    /**
     * @return the mTweetsScrolled
     */
    public boolean hasScrolledTweets() {
        return mTweetsScrolled;
    }
    
    /**
     * Sets if the Score section of the Stats page has been viewed
     */
    public void setScoreViewed(final boolean scoreSectionOpened) {
        // When tracking was disabled at construction, every setter does nothing and every getter
        // keeps returning false.
        if (mTrackingEnabled) {
            // Callers may also pass false, which clears a flag that was set earlier.
            this.mScoreViewed = scoreSectionOpened;
            LogUtils.log(3, TAG, "Session: scoreViewed: " + scoreSectionOpened);
        }
    }

    /**
     * Sets if the Skill section of the Stats page has been viewed
     */
    public void setSkillsViewed(final boolean skillsSectionOpened) {
        if (mTrackingEnabled) {
            this.mSkillsViewed = skillsSectionOpened;
            LogUtils.log(3, TAG, "Session: skillsViewed: " + skillsSectionOpened);
        }
    }

    /**
     * Sets if the HashCloud section of the Stats page has been viewed
     */
    public void setHashCloudViewed(final boolean hashCloudOpened) {
        if (mTrackingEnabled) {
            this.mHashCloudViewed = hashCloudOpened;
            LogUtils.log(3, TAG, "Session: hashCloudViewed: " + hashCloudOpened);
        }
    }

    /**
     * Sets if the Tweets section of the Stats page has been scrolled
     */
    public void setTweetsScrolled(final boolean tweetsScrolled) {
        if (mTrackingEnabled) {
            this.mTweetsScrolled = tweetsScrolled;
            LogUtils.log(3, TAG, "Session: TweetsScrolled: " + tweetsScrolled);
        }
    }
}
