package com.obreren.android.dudes.ui.fragments.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.DudeViewsList;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.params.StoriesPaginatedGetParameters;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.StoriesProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.share.TwitterPostManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.activities.access.RegistrationPictureActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.ui.tasks.common.StoriesPageLoaderTask;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.NumberUtils;
import com.obreren.android.dudes.DudeUtils;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileActivity;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.ui.activities.iab.UnlockScoreActivity;
import com.obreren.android.ui.activities.stories.StoryContentActivity;
import com.obreren.android.widget.ScrollTrackingView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link DudeMeFragment#newInstance} factory method
 * to create an instance of this fragment.
 * 
 */
public class DudeMeFragment extends LuluFragment {

    private static final String TAG = DudeMeFragment.class.getSimpleName();

    private final static String PARAM_FAKE_SEARCHES_NUM = "PARAM_FAKE_SEARCHES_NUM";
    private final static String PARAM_IS_FIRST_TIME = "PARAM_IS_FIRST_TIME";
    /**
     * The target count passed to DudeUtils.getMinDaysAndViewsToReachNumber for the "past days"
     * stat.
     */
    private final static int MIN_NUM_CHECKOUTS = 5;

    private Integer mFakeSearchesNumber;
    private Boolean mIsFirstTime;

    private ImageView mGuyProfilePicture;

    @InjectView(R.id.score_value)
    TextView scoreValue;
    @InjectView(R.id.score_evolution_icon)
    ImageView scoreEvolution;
    @InjectView(R.id.main_layout)
    ViewGroup mHashtagView;

    @InjectView(R.id.best_categ_text)
    TextView mBestCategory;
    @InjectView(R.id.best_categ_value)
    TextView mBestCategoryScore;
    @InjectView(R.id.worst_categ_text)
    TextView mWorstCategory;
    @InjectView(R.id.worst_categ_value)
    TextView mWorstCategoryScore;
    @InjectView(R.id.worst_categ_article)
    TextView mWorstCategoryArticleLabel;
    @InjectView(R.id.read_sexed_article)
    Button mReadSexEdArticle;
    @InjectView(R.id.week_title)
    TextView mWeekTitle;
    @InjectView(R.id.week_value)
    TextView mWeekValue;
    @InjectView(R.id.week_text)
    TextView mWeekText;
    @InjectView(R.id.all_time_search_value)
    TextView mAllTimeSearchValue;
    @InjectView(R.id.all_time_search_text)
    TextView mAllTimeSearchText;
    @InjectView(R.id.all_time_checked_value)
    TextView mAllTimeCheckedValue;
    @InjectView(R.id.all_time_checked_text)
    TextView mAllTimeCheckedText;
    @InjectView(R.id.all_time_favorite_value)
    TextView mAllTimeFavoriteValue;
    @InjectView(R.id.all_time_favorite_text)
    TextView mAllTimeFavoriteText;
    @InjectView(R.id.icon_email)
    ImageButton mEmailButton;
    @InjectView(R.id.icon_sms)
    ImageButton mSmsButton;
    @InjectView(R.id.icon_twitter)
    ImageButton mTwitterButton;
    @InjectView(R.id.icon_generic_share)
    ImageButton mGenericShareButton;
    @InjectView(R.id.profile_strength_root)
    View mProfileStrengthRoot;
    @InjectView(R.id.strength_title)
    View mStrengthTitle;
    @InjectView(R.id.button_edit_profile)
    View mButtonEditProfile;
    @InjectView(R.id.strength_progress)
    ProgressBar mStrengthBar;
    @InjectView(R.id.strength_value)
    TextView mStrengthValue;
    @InjectView(R.id.share_title)
    TextView mShareTitle;
    @InjectView(R.id.progressContainer)
    View mProgressContainer;
    @InjectView(R.id.hashtags_title)
    TextView mHashtagsTitle;

    /**
     * Written by DudeProfileLoaderTask on its background thread and read on the main thread in
     * updateStats; volatile makes the write visible there. A value of 0 means no views list was
     * loaded.
     */
    private volatile int mLastDays;
    private volatile int mDudeViews;

    private List<Story> mStories;
    private StoriesProxy mStoriesProxy;

    private float mNumPixelsInOneDip;
    private int[] mFontSizeArray;

    private List<LinearLayout> mRowLayoutList = new ArrayList<LinearLayout>();
    /**
     * Keyed by how many times a tag was given. The TreeMap keeps keys ascending, which
     * getKeyAtIndex and fineTuneFrequencyBuckets rely on.
     */
    private Map<Integer, List<Hashtag>> mFrequencyBucket;

    /**
     * The upper-cased worst category value. showNewStory uses it as the highlighted prefix and as
     * a tracking property.
     */
    private String worstCategoryTitle;

    private LuluAsyncTasksManager mTasksManager;

    private DudeDashboardPreferencesManager mPreferencesManager;

    private DudeProfileLoaderTask mDudeProfileLoaderTask;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     * 
     * @return A new instance of fragment {@link DudeMeFragment}.
     */
    public static DudeMeFragment newInstance(Integer fakeSearchesNum,
            Boolean isFirstTime) {
        // putInt and putBoolean unbox their arguments, so passing null for either throws a
        // NullPointerException.
        final DudeMeFragment fragment = new DudeMeFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_FAKE_SEARCHES_NUM, fakeSearchesNum);
        args.putBoolean(PARAM_IS_FIRST_TIME, isFirstTime);
        fragment.setArguments(args);
        return fragment;
    }

    public DudeMeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            mFakeSearchesNumber = getArguments()
                    .getInt(PARAM_FAKE_SEARCHES_NUM);
            mIsFirstTime = getArguments().getBoolean(PARAM_IS_FIRST_TIME);
        }

        mFrequencyBucket = new TreeMap<Integer, List<Hashtag>>();
        // Pixels per dp on this screen, for example 2.0 at 320 dpi. getWordWidthAndHeight scales
        // measured widths by it.
        mNumPixelsInOneDip = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources()
                        .getDisplayMetrics());
        // createHashtagCloud reads indexes 0 to 3, so this array needs at least four entries.
        mFontSizeArray = this.getActivity().getResources()
                .getIntArray(R.array.hashtag_cloud_font_sizes);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.me_layout, container,
                false/* attachToRoot */);

        mGuyProfilePicture = (ImageView) view
                .findViewById(R.id.guy_background_image);
        // Must run before any injected field is used below.
        ButterKnife.inject(this, view);

        mPreferencesManager = new DudeDashboardPreferencesManager(
                getActivity());

        final View.OnClickListener editProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startEditProfileActivity();
            }
        };

        mProfileStrengthRoot.setOnClickListener(editProfileListener);
        mStrengthTitle.setOnClickListener(editProfileListener);
        mButtonEditProfile.setOnClickListener(editProfileListener);

        trackScrolling((ScrollTrackingView) view
                .findViewById(R.id.all_time_scrolled), "ALL TIME");
        trackScrolling((ScrollTrackingView) view
                .findViewById(R.id.boost_your_scrolled), "BOOST YOUR");
        trackScrolling((ScrollTrackingView) view
                .findViewById(R.id.hashtag_cloud_scrolled), "HASHTAG_CLOUD");
        return view;
    }

    public void onButtonPressed(final Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the listener fails here at attach time, with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // The host must also be a LuluBaseActivity, or this cast throws.
        mTasksManager = ((LuluBaseActivity) activity).getTasksManager();
        mStoriesProxy = (StoriesProxy) getContent(ContentManager.Content.STORIES);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer calls back into the old activity.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Keeps a pending profile load from updating views after the fragment is destroyed.
        if (mDudeProfileLoaderTask != null) {
            mDudeProfileLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the stats reflect the latest data.
        loadDudeProfile();
    }

    /**
     * Starts a fresh profile load. Any running load is cancelled first, so only the latest result
     * reaches updateViews. Does nothing without an activity or accessible views.
     */
    private void loadDudeProfile() {
        // always execute this task if activity is valid
        if (getActivity() != null && canAccessViews()) {
            // cancel previous task, if still running
            if (mDudeProfileLoaderTask != null) {
                mDudeProfileLoaderTask.cancel(true);
            }

            mDudeProfileLoaderTask = new DudeProfileLoaderTask();
            mDudeProfileLoaderTask.luluExec(getLuluActivity());
        }
    }

    /**
     * Load the blurred user picture as background
     * 
     * @param profile
     *            Cannot be null
     */
    private void updateBackgroundImage(@Nonnull final CurrentDudeUser profile) {
        // May be null when there is no blurred picture URL, in which case the background is left
        // unchanged.
        final CacheUrlKey imgKey = ImageSizesUtils
                .loadUserPictureBlurredUrl(profile,
                        ImageSizesUtils.UsersImageSize.LARGE/* largeSize */);

        if (imgKey != null) {
            LuluImageLoader.INSTANCE.load(imgKey.getUrl(), mGuyProfilePicture);
        }
    }

    /**
     * Fills every section from the loaded profile. Runs on the main thread from onPostExecute.
     */
    private void updateViews(@Nonnull final CurrentDudeUser dude) {

        // setup profile strength progress and value
        setStrengthProgress(dude);

        // Overall score
        final Float overall = (dude.getOverall() == null) ? 0f : dude
                .getOverall();
        scoreValue.setText(GuyScores.toReadableScore(overall, false));

        updateScoreEvolution(dude);

        updateStats(dude);

        updateBestAndWorstCategory(dude);

        // Hashtag cloud
        generateHashtagCloud(dude);

        initializeShareListeners(dude);

        // The hashtag cloud may still be waiting on its 400 ms delay when the overlay is hidden.
        mProgressContainer.setVisibility(View.GONE);

        // "Reviewed?" is "No" only when the review count is exactly zero.
        LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", "Me Tab")
                .addProperty("Reviewed?",
                        dude.getReviewsNumber() == 0 ? "No" : "Yes").prepare();
    }

    /**
     * Profile strength arrives as a numeric string; for example, "75" sets the bar to 75 and the
     * label to "75%". A non-numeric value is logged, and both views keep their previous content.
     */
    private void setStrengthProgress(final CurrentDudeUser dude) {
        try {
            final String profileStrength = GuyScores
                    .getProfileStrength(dude);
            final int profStrength = Integer.parseInt(profileStrength);

            mStrengthValue.setText(profStrength + "%");
            mStrengthBar.setProgress(profStrength);
        } catch (final NumberFormatException e) {
            LogUtils.log(Log.DEBUG, TAG,
                    "There was an error when tryign to parse profile strength");
        }
    }

    /**
     * Shows an up or down arrow relative to the score saved in preferences, then saves the current
     * score. An unchanged score repeats the previous direction. A null, NaN or zero score hides
     * the arrow and resets the saved state.
     */
    private void updateScoreEvolution(final CurrentDudeUser dude) {
        final Float overall = dude.getOverall();

        // only a valid, non-zero overall score has an evolution
        if ((overall != null) && !Float.isNaN(overall)
                && (overall.floatValue() != 0f)) {

            scoreEvolution.setVisibility(View.VISIBLE);

            // compare with the stored score and set the icon to up
            // or down
            final float lastScore = mPreferencesManager.getLastScore();
            // The Float is unboxed here, so this is a numeric comparison, not reference equality.
            if (overall == lastScore) {
                if (mPreferencesManager.isScoreBetter()) {
                    scoreEvolution.setImageResource(R.drawable.arrow_up_green);
                } else {
                    scoreEvolution.setImageResource(R.drawable.arrow_down_red);
                }
            } else if (overall > lastScore) {
                scoreEvolution.setImageResource(R.drawable.arrow_up_green);
                mPreferencesManager.setScoreIsBetter(true);
            } else {
                scoreEvolution.setImageResource(R.drawable.arrow_down_red);
                mPreferencesManager.setScoreIsBetter(false);
            }

            // Update last score
            mPreferencesManager.setLastScore(overall);

            // change share text message according to the score
            if (overall.floatValue() == 0f) { // no score to
                                              // display
                mShareTitle
                        .setText(getText(R.string.dude_me_share_title_1));
            } else if (overall.floatValue() < 7f) {
                // Scores below 7 use the second share title; 7 and above use the third.
                mShareTitle
                        .setText(getText(R.string.dude_me_share_title_2));
            } else {
                mShareTitle
                        .setText(getText(R.string.dude_me_share_title_3));
            }
        } else { // no valid score
            scoreEvolution.setVisibility(View.GONE);
            // After this reset, the next positive score always compares as higher and shows the up
            // arrow.
            mPreferencesManager.setLastScore(0f);
            mPreferencesManager.setScoreIsBetter(false);
        }
    }

    /**
     * Fills the week, all-time and search stats. getArguments() must be non-null here, or the
     * calls below throw a NullPointerException.
     */
    private void updateStats(final CurrentDudeUser dude) {
        final Resources res = getResources();

        // Week, all time and other stats
        // flag to indicate if the user just registered to Lulu
        final boolean isFirstTime = getArguments().getBoolean(
                PARAM_IS_FIRST_TIME, false);

        // Clamped to 1 so the "past days" title never reads zero days when no views list was
        // loaded.
        if (mLastDays == 0) {
            mLastDays = 1;
        }

        if (isFirstTime) {
            mWeekTitle.setText(Html
                    .fromHtml(getString(R.string.stats_just_joined_lulu)));
            // For a new user the quantities 0 and 2 only choose the plural forms; every shown
            // value is a fixed "0".
            mWeekText.setText(res.getQuantityText(R.plurals.stats_girls, 0));
            mWeekValue.setText("0");

            mAllTimeCheckedText.setText(res.getQuantityText(
                    R.plurals.stats_checked_out_plural, 2));
            mAllTimeCheckedValue.setText("0");

            mAllTimeFavoriteText
                    .setText(res.getQuantityText(
                            R.plurals.stats_favorited_plural, 2));
            mAllTimeFavoriteValue.setText("0");
        } else {
            // mLastDays is passed twice: once to pick the plural form and once as the format
            // argument.
            mWeekTitle.setText(Html.fromHtml(res.getQuantityString(
                    R.plurals.stats_in_the_past_days, mLastDays, mLastDays)));
            mWeekValue.setText(Integer.toString(mDudeViews));
            mWeekText.setText(res.getQuantityText(R.plurals.stats_girls,
                    mDudeViews));

            final int viewsNum = dude.getViews();
            mAllTimeCheckedValue.setText(NumberUtils.toShortNumFormat(viewsNum));
            // The value uses the short number format, while the plural form uses the exact count.
            mAllTimeCheckedText.setText(res.getQuantityText(
                    R.plurals.stats_checked_out_plural, viewsNum));

            final int favorites = dude.getFavorites();
            mAllTimeFavoriteValue.setText(NumberUtils
                    .toShortNumFormat(favorites));
            mAllTimeFavoriteText.setText(res.getQuantityText(
                    R.plurals.stats_favorited_plural, favorites));
        }

        // use the fake searches number if given, the real one otherwise
        int fakeSearches = getArguments().getInt(
                PARAM_FAKE_SEARCHES_NUM, 0);
        // 0 means no fake count was supplied, so the real search count is shown instead.
        if (fakeSearches == 0) {
            fakeSearches = dude.getNumOfSearches();
        }
        mAllTimeSearchValue.setText(NumberUtils.toShortNumFormat(fakeSearches));
        mAllTimeSearchText.setText(res.getQuantityText(
                R.plurals.stats_searched_plural, fakeSearches));

        final DudeDashboardPreferencesManager preferencesManager = new DudeDashboardPreferencesManager(
                getActivity());
        // Records the current all-time view count in the dashboard preferences.
        preferencesManager.setLastCheckouts(dude.getViews());
    }

    /**
     * Picks a best and a worst score category, then starts loading sex-ed stories for the worst
     * one. For the worst category the order of preference is: a real worst category, then another
     * best category different from the best, then any random category different from the best. A
     * category without a score is shown as "0".
     */
    private void updateBestAndWorstCategory(final CurrentDudeUser dude) {
        final ScoreCategory bestCategory;
        final Float bestCategoryScore;
        final ScoreCategory worstCategory;
        final Float worstCategoryScore;

        // flag to indicate if the user just registered to Lulu
        final boolean isFirstTime = getArguments().getBoolean(
                PARAM_IS_FIRST_TIME, false);

        // New users get fixed categories and no scores.
        if (isFirstTime) {
            // first dude, automatically pick up
            // sex & kiss
            bestCategory = ScoreCategory.sex;
            bestCategoryScore = null;
            worstCategory = ScoreCategory.kiss;
            worstCategoryScore = null;
        } else {
            // find a random best category
            ScoreCategory bestGirlCat = GuyScores
                    .getRandomBestScoreCategory(dude, null);
            if (bestGirlCat == null) {
                // pick up a random category
                bestGirlCat = GuyScores.getRandomScoreCategory(null);
                bestCategory = bestGirlCat;
                bestCategoryScore = null;
            } else {
                bestCategory = bestGirlCat;
                // A category with no entry in getScores() yields null and shows as "0".
                bestCategoryScore = dude.getScores().get(bestGirlCat);
            }

            ScoreCategory worstGirlCat = GuyScores
                    .getRandomWorstScoreCategory(dude);

            if (worstGirlCat == null) { // no worst category
                // in this case, pick another random score that is
                // different
                // from the best
                worstGirlCat = GuyScores.getRandomBestScoreCategory(dude,
                        bestGirlCat);

                if (worstGirlCat == null) { // also this is null, now take a
                                            // random category
                    worstGirlCat = GuyScores.getRandomScoreCategory(bestGirlCat);
                    worstCategory = worstGirlCat;
                    worstCategoryScore = null;
                } else { // we got another best category
                    worstCategory = worstGirlCat;
                    worstCategoryScore = dude.getScores().get(worstGirlCat);
                }

            } else { // we've got our worst category
                worstCategory = worstGirlCat;
                worstCategoryScore = dude.getScores().get(worstGirlCat);
            }
        }

        // check if sex-ed stuff is enabled
        final ClientConfig config = ClientConfigProxy.getCachedConfig();
        // The cached config must be non-null, because it is used below whether or not sex-ed is
        // enabled.
        if (config.getSexedConfig().show()) {
            // set the score category and retrieve the stories
            mTasksManager.cancelTask(StoriesLoaderTask.class,
                    true/* mayInterruptIfRunning */);

            final StoriesPaginatedGetParameters params = new StoriesPaginatedGetParameters(
                    20, 1, worstCategory.getValue());
            mTasksManager.addAndExecute(new StoriesLoaderTask(mStoriesProxy,
                    params), getLuluActivity());
        } else {
            // With sex-ed off no stories load, so the article views stay hidden.
            mReadSexEdArticle.setVisibility(View.GONE);
        }

        // show best category and score
        mBestCategory.setText(config.getScoreCategoryText(bestCategory)
                .toUpperCase(Locale.US));

        final String bestScore;
        if (bestCategoryScore == null) {
            bestScore = "0";
        } else {
            bestScore = GuyScores.toReadableScore(bestCategoryScore, false);
        }
        mBestCategoryScore.setText(bestScore);

        // show worst category and score
        mWorstCategory.setText(config.getScoreCategoryText(worstCategory)
                .toUpperCase(Locale.US));

        final String worstScore;
        if (worstCategoryScore == null) {
            worstScore = "0";
        } else {
            worstScore = GuyScores.toReadableScore(worstCategoryScore, false);
        }
        mWorstCategoryScore.setText(worstScore);
        // The stories task's onPostExecute runs later on the main thread, so showNewStory sees
        // this value even though it is set after the task is queued.
        worstCategoryTitle = worstCategory.getValue().toUpperCase(Locale.US);
    }

    /**
     * Colours the first yellowText.length() characters, so completeText must start with
     * yellowText. A yellowText longer than completeText makes setSpan throw.
     */
    private void colorText(final TextView textView,
            final String completeText, final String yellowText) {
        SpannableString spannable = new SpannableString(completeText);
        spannable.setSpan(
                new ForegroundColorSpan(getResources()
                        .getColor(R.color.yellow)), 0, yellowText.length(), 0);
        textView.setText(spannable);
    }

    /**
     * getTagsForRow needs mHashtagView's measured width. If layout has not happened yet, the cloud
     * is built once after 400 ms and the width is not checked again.
     */
    private void generateHashtagCloud(final CurrentDudeUser dude) {
        // check if layout size has been computed already, otherwise wait for
        // 400ms
        if (mHashtagView.getWidth() <= 0) {
            // The Handler binds to the calling thread's Looper. This method is reached from
            // onPostExecute on the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((getActivity() != null) && canAccessViews()) {
                        setupData(dude);
                        createHashtagCloud(dude);
                    }
                }
            }, 400);
        } else {
            setupData(dude);
            createHashtagCloud(dude);
        }
    }

    private void initializeShareListeners(final CurrentDudeUser dude) {
        // Built once here, so every share button sends the same text until the profile reloads.
        final String shareString = generateShareString(dude);

        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type", "Share My Score")
                        .addProperty("Q:Share Type", "Email").prepare();

                DroidUtils.sendEmail(getActivity(), getActivity().getString(
                        R.string.send_email_in), "",
                        getString(R.string.dude_share_score_title), shareString);
            }
        });

        // hide SMS button if the device has no telephony support
        if (DroidUtils.hasTelephony(getActivity())) {
            mSmsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    LuluTrackingEvent.createEvent("Page Actioned")
                            .addProperty("Q: Action Type", "Share My Score")
                            .addProperty("Q:Share Type", "SMS").prepare();
                    DroidUtils.sendSms(getActivity(), null, shareString);
                }
            });
        } else {
            mSmsButton.setVisibility(View.GONE);
        }

        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type", "Share My Score")
                        .addProperty("Q:Share Type", "Twitter").prepare();
                // create a twit manager
                final TwitterPostManager mgr = new TwitterPostManager(
                        (LuluActivity) getActivity(), null/* resultListener */,
                        ShareItem.ShareKind.SHARE_STATS, LuluTrackingConstants.ShareEntryPoint.STATS4);
                mgr.callTwitterComposer(shareString);
            }
        });

        mGenericShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type", "Share My Score")
                        .addProperty("Q:Share Type", "General").prepare();
                // share via generic sharing service
                final Intent sharingIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.dude_share_score_title));
                // shareString may contain HTML, which is converted to styled text before sending.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        Html.fromHtml(shareString));
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
    }

    /**
     * Retrieve score string
     * 
     * @param dude
     *            The loaded current user's profile. Cannot be null.
     */
    private String generateShareString(@Nonnull final CurrentDudeUser dude) {
        final Float overall = (dude.getOverall() == null) ? 0f : dude
                .getOverall();
        final String score = GuyScores.toReadableScore(overall, false);
        // The format string takes the random positive hashtag first and the score second.
        final String shareMessage = String.format(getResources()
                .getString(R.string.dude_share_score_string),
                HashtagUtils.getRandomPositiveHashtag(dude), score);

        return shareMessage;
    }

    // -----------------------------------------------------------------
    // ------------------------- hashtag cloud -------------------------
    // -----------------------------------------------------------------

    private void setupData(final CurrentDudeUser profile) {

        // Order matters. Both maps are sorted into the shared buckets first, so positive and
        // negative tags compete together when only the four highest counts are kept. Shuffling
        // comes last so that the tags each row picks vary between loads.
        final Map<String, Integer> worstMap = profile.getWorstQualities();
        final Map<String, Integer> bestMap = profile.getBestQualities();

        // First, take the hashtags from the two sets and sort these hashtags
        // into no-repeat duplicate-frequency buckets
        mFrequencyBucket.clear();
        sortTagsIntoFrequencyBuckets(worstMap, false/* isPositive */);
        sortTagsIntoFrequencyBuckets(bestMap, true/* isPositive */);
        LogUtils.log(Log.DEBUG, TAG, "\n\nsetupFrequencyBuckets() mFrequencyBucket : \n"
                + mFrequencyBucket);

        // fine tune the contents of the tag buckets - i.e. keep only the four
        // buckets with the highest frequencies
        fineTuneFrequencyBuckets();

        // Shuffle the tag lists
        shuffleTagLists();

    }

    /**
     * Sort any positive and negative tags into buckets based on frequency.
     * "Frequency" here simply means the number of times a hashtag has
     * been used to describe the logged-in guy. For example, if 'uptight' occurs
     * 11 times it will be in a bucket with hashTags with
     * that have occurred 11 times and so on.
     * 
     * @param tagMap
     * @param isPositive
     */
    private void sortTagsIntoFrequencyBuckets(
            final Map<String, Integer> tagMap, final boolean isPositive) {
        // A null or empty map adds nothing.
        if ((tagMap != null) && (tagMap.size() > 0)) {
            for (final Iterator<String> keyIterator = tagMap.keySet()
                    .iterator(); keyIterator.hasNext();) {
                final String tagValue = keyIterator.next();
                // A count present in both maps shares one bucket, which then mixes positive and
                // negative tags. A null count would become a null key, which TreeMap rejects with
                // a NullPointerException.
                final Integer frequency = tagMap.get(tagValue);

                List<Hashtag> list;
                // if list exists for frequency, then use existing list
                if (mFrequencyBucket.get(frequency) != null) {
                    list = mFrequencyBucket.get(frequency);
                } else { // else make a new bucket (list)
                    list = new ArrayList<Hashtag>();
                }

                // add this tag into the frequency bucket
                list.add(new Hashtag(" #" + tagValue + " ", isPositive));

                // save the bucket
                mFrequencyBucket.put(frequency, list);
            }
        }
    }

    /**
     * Shuffle the tags inside each frequency bucket
     */
    private void shuffleTagLists() {
        Collection<List<Hashtag>> col = mFrequencyBucket.values();
        for (List<Hashtag> taglist : col) {
            // Shuffled in place, so which tags fit into the first rows varies between loads.
            Collections.shuffle(taglist);
        }
    }

    /**
     * Remove all frequency buckets but the four with the highest frequencies
     */
    private void fineTuneFrequencyBuckets() {
        LogUtils.log(Log.DEBUG, TAG, "fineTuneFrequencyBuckets() : KEYS  = "
                + mFrequencyBucket.keySet());
        // only need to cut anything if we have more than four buckets
        if (mFrequencyBucket.size() > 4) {
            // this list will contain all buckets
            List<Integer> bucketKeysDescOrder = new ArrayList<Integer>(
                    mFrequencyBucket.keySet());
            // keys are sorted ascending, reverse them to get the highest
            // frequencies first
            Collections.reverse(bucketKeysDescOrder);
            LogUtils.log(Log.DEBUG, TAG,
                    "fineTuneFrequencyBuckets() : KEYS IN REVERSE ORDER = "
                            + bucketKeysDescOrder);

            List<Hashtag> listToAddAllOthersTo = new ArrayList<Hashtag>();
            mFrequencyBucket.get(bucketKeysDescOrder.get(3));

            List<Integer> keysToRemove = new ArrayList<Integer>();
            // go through all the buckets after the fourth one
            for (int i = 4; i < bucketKeysDescOrder.size(); i++) {
                listToAddAllOthersTo.addAll(mFrequencyBucket
                        .get(bucketKeysDescOrder.get(i)));
                keysToRemove.add(bucketKeysDescOrder.get(i));
            }
            // remove the now unused buckets
            for (int i = 0; i < keysToRemove.size(); i++) {
                mFrequencyBucket.remove(keysToRemove.get(i));
            }
        }

        LogUtils.log(Log.DEBUG, TAG, "\n\nfineTuneFrequencyBuckets() mFrequencyBucket : \n"
                + mFrequencyBucket);
    }

    /**
     * Builds at most nine rows from the frequency buckets. getKeyAtIndex(0) is the lowest count,
     * so the highest-count bucket always gets mFontSizeArray[0] and two rows, while the
     * lowest-count bucket gets the remaining rows. Each createRow call takes its tags out of the
     * bucket, so later rows for the same bucket get what is left and add nothing once it is empty.
     */
    private void createHashtagCloud(final CurrentDudeUser dude) {

        // 1) Clear the view of any previous rows
        mHashtagView.removeAllViews();

        // 2) Prepare loop to create the rows (add all the rows to
        // this list)
        mRowLayoutList = new ArrayList<LinearLayout>();

        // 3) Determine how many new rows (mRowLayoutList size) that need to
        // be made
        // 4) Work on creating the Rows and adding them to this.rows
        if (mFrequencyBucket.keySet().size() == 1) {
            // special case: there's only one group of frequency, just iterate
            // more.
            for (int i = 0; i < 9; i++) {
                createRow(mFontSizeArray[1],
                        mFrequencyBucket.get(getKeyAtIndex(0)));
            }
        } else if (mFrequencyBucket.keySet().size() == 2) {
            // special case: there's only two groups of frequencies,
            // just alternate and iterate more.
            createRow(mFontSizeArray[0],
                    mFrequencyBucket.get(getKeyAtIndex(1)));
            createRow(mFontSizeArray[0],
                    mFrequencyBucket.get(getKeyAtIndex(1)));

            for (int i = 0; i < 7; i++) {
                createRow(mFontSizeArray[1],
                        mFrequencyBucket.get(getKeyAtIndex(0)));
            }
        }
        // there are three unique frequencies, patch how many iterations
        // there are between 1s.
        else if (mFrequencyBucket.keySet().size() == 3) {
            createRow(mFontSizeArray[0],
                    mFrequencyBucket.get(getKeyAtIndex(2)));
            createRow(mFontSizeArray[0],
                    mFrequencyBucket.get(getKeyAtIndex(2)));
            createRow(mFontSizeArray[1],
                    mFrequencyBucket.get(getKeyAtIndex(1)));
            createRow(mFontSizeArray[1],
                    mFrequencyBucket.get(getKeyAtIndex(1)));

            for (int i = 0; i < 5; i++) {
                createRow(mFontSizeArray[2],
                        mFrequencyBucket.get(getKeyAtIndex(0)));
            }
        }
        // there are 4 unique frequencies (or none)
        else if (mFrequencyBucket.keySet().size() <= 4) {
            // This branch also handles an empty map. getKeyAtIndex returns -1,
            // mFrequencyBucket.get(-1) is null, and no rows are created, which leaves the new-user
            // title.
            createRow(mFontSizeArray[0],
                    mFrequencyBucket.get(getKeyAtIndex(3)));
            createRow(mFontSizeArray[0],
                    mFrequencyBucket.get(getKeyAtIndex(3)));
            createRow(mFontSizeArray[1],
                    mFrequencyBucket.get(getKeyAtIndex(2)));
            createRow(mFontSizeArray[1],
                    mFrequencyBucket.get(getKeyAtIndex(2)));
            createRow(mFontSizeArray[2],
                    mFrequencyBucket.get(getKeyAtIndex(1)));
            createRow(mFontSizeArray[2],
                    mFrequencyBucket.get(getKeyAtIndex(1)));

            for (int i = 0; i < 3; i++) {
                createRow(mFontSizeArray[3],
                        mFrequencyBucket.get(getKeyAtIndex(0)));
            }
        }

        // 5) Draw the rows in random order
        // 5.1) Shuffle this.rows
        Collections.shuffle(mRowLayoutList);

        // 5.2) For the shuffled array of rows, draw and properly align
        // each row (row.0, row.2, ... justified to the left and
        // row1, row3, ... justified to the right)
        int counter = 0;
        for (LinearLayout rowView : mRowLayoutList) {
            // test to make sure the rowView hasn't been added to the main layout
            // yet
            if (rowView.getParent() == null) {
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Do not justify rows with only one hashtag.
                if (rowView.getChildCount() == 1) {
                    // Single-tag rows are centred. Other rows alternate left and right by their
                    // position in the shuffled list, because counter counts every row.
                    rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    rowLayoutParams.gravity = (counter % 2 == 0) ? Gravity.LEFT
                            : Gravity.RIGHT;
                }
                mHashtagView.addView(rowView, rowLayoutParams);
            }
            counter++;
        }

        // if there's more than one row, elaborate title
        if (mRowLayoutList.size() > 1) {
            mHashtagsTitle.setText(getText(R.string.stats3_girls_describe_you_as));
        } else {
            mHashtagsTitle.setText(getText(R.string.stats3_new_user));
        }

        // for one specific user only, clicking the title opens the unlock
        // score screen
        if ((dude != null)
                && StringUtils.equals("55a48b5203be48cea65bb0f1aebf2391",
                        dude.getId())) {
            mHashtagsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startActivity(new Intent(LuluApplication.get(),
                            UnlockScoreActivity.class));
                }
            });
        }

    }

    /**
     * Get the keyset of the mFrequencyBucket. then choose the key at some *
     * index of that set.
     * 
     * @param index
     * @return the key, or -1 if the index is out of range
     */
    private int getKeyAtIndex(final int index) {
        // Returns -1 for an index past the key count. The TreeMap returns keys in ascending order,
        // so index 0 is the lowest frequency.
        int key = -1;

        // Now get the buckets for the row.
        Set<Integer> keys = mFrequencyBucket.keySet();

        if ((keys != null) && (index <= keys.size() - 1)) {
            // convert the Set to array
            Integer[] myArray = keys
                    .toArray(new Integer[keys.size()]);
            // now get the new key
            key = myArray[index];
        }
        return key;
    }

    /**
     * Private method that creates the words for a single row and creates (and
     * stores) a linear layout for this row
     */
    private void createRow(final int fontSize,
            @Nullable final List<Hashtag> tags) {

        // Create and populate the hashTags for the row
        List<Hashtag> tagsForRow = getTagsForRow(fontSize, tags);

        // Create a view (LinearLayout) for the row and store it
        createRowViewAndAddToMainLayout(fontSize, tagsForRow);
    }

    /**
     * A private method that removes a range of hashTags from the param
     * hashTagList and returns these removed elements.
     * 
     * @param fontSize
     * @param availableTags
     * @return can be null
     */
    private List<Hashtag> getTagsForRow(final int fontSize,
            @Nullable final List<Hashtag> availableTags) {

        List<Hashtag> tagsForRow = null;

        if ((availableTags != null) && (availableTags.size() != 0)) {
            // get the width of the main view, leaving some margin at the edges
            final int mainViewWidth = mHashtagView.getWidth() - 60;
            // init this list
            tagsForRow = new ArrayList<Hashtag>();
            // for keeping track on what to delete afterwards
            List<Hashtag> itemsToDelete = new ArrayList<Hashtag>();
            String text = null;
            // iterate through
            int rowWidthSoFar = 0;
            Hashtag hashtag;
            for (int i = 0; i < availableTags.size(); i++) {
                // get the hashtag
                hashtag = availableTags.get(i);
                text = availableTags.get(i).getName();
                // the sizes
                Pair<Integer, Integer> dimens = getWordWidthAndHeight(text,
                        fontSize);
                // if the width so far + the current HashTag's width < main View
                // Width
                if ((dimens.first.intValue() + rowWidthSoFar) < mainViewWidth) {
                    // add the HashTag
                    tagsForRow.add(hashtag);
                    // add item for deletion
                    itemsToDelete.add(hashtag);
                    // set the new Width So Far
                    rowWidthSoFar += dimens.first.intValue();
                }
            }

            /**
             * Now delete everything that is within the itemsToDelete list
             */
            for (Hashtag tag : itemsToDelete) {
                // List.remove(Object) matches by Hashtag.equals, so a tag is removed by its name,
                // polarity and owning fragment rather than by instance.
                availableTags.remove(tag);
            }
        }
        // This is null when availableTags is null or empty, and an empty list when nothing fit.
        return tagsForRow;
    }

    /**
     * A private method that takes the provided list of HashTags and creates
     * TextViews out of them. A LinearLayout is created and all the TextViews
     * are added to this. This LinearLayout is added to the list of rows.
     */
    private void createRowViewAndAddToMainLayout(final int fontSize,
            @Nullable final List<Hashtag> tagsForRow) {

        // layout for the row's words
        if ((tagsForRow != null) && (tagsForRow.size() != 0)) {
            // Only non-empty rows are created, so every entry in mRowLayoutList has at least one
            // tag.
            LinearLayout rowView = new LinearLayout(getActivity());
            rowView.setOrientation(LinearLayout.HORIZONTAL);

            // Add padding. First param is int left, second is int top,
            // third is int right, last is int bottom
            rowView.setPadding(0, 0, 0, 15);

            TextView tv;
            String text;
            int colorId;
            int nextInt;
            for (Hashtag tag : tagsForRow) {
                text = tag.getName();
                tv = new TextView(getActivity());
                tv.setPadding(0, 0, 0, 0);

                // Positive tags are bold yellow. Negative tags are light gray or white, chosen at
                // random on each build.
                if (tag.isPositive()) {
                    // bold and yellow
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    colorId = (R.color.yellow);
                } else {
                    tv.setTypeface(Typeface.DEFAULT);
                    final int[] colorsToTextViews = new int[] {
                            R.color.light_gray, R.color.white };
                    Random r = new Random();
                    nextInt = r.nextInt(2);// generate a number between 0 and
                                           // 1
                    // set the random color
                    colorId = colorsToTextViews[nextInt];
                }
                // setTextSize(float) uses sp units. This matches the dp-scaled estimate in
                // getWordWidthAndHeight only at a font scale of 1.0.
                tv.setTextSize(fontSize);
                tv.setText(text);
                tv.setTextColor(getResources().getColor(colorId));

                // don't add any padding for the text.
                tv.setIncludeFontPadding(false);

                // add the TextView to this row's LinearLayout
                rowView.addView(tv);
            }
            // Add this row to the list of rows
            mRowLayoutList.add(rowView);
        }
    }

    /**
     * Private method to calculate width of word and its height
     * 
     * @param word
     * @param fontSize
     * @return
     */
    private Pair<Integer, Integer> getWordWidthAndHeight(final String word,
            final int fontSize) {

        // Measures in the default regular typeface at fontSize pixels, then scales by density to
        // estimate the on-screen size. For example, bounds 100 px wide at density 2.0 give 200.
        // Positive tags are drawn bold, so they can be slightly wider than measured.
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(fontSize);
        paint.getTextBounds(word, 0, word.length(), bounds);
        final int textWidth = (int) (bounds.width() * mNumPixelsInOneDip);
        final int textHeight = (int) (bounds.height() * mNumPixelsInOneDip);

        Pair<Integer, Integer> widthAndHeight = new Pair<Integer, Integer>(
                textWidth, textHeight);
        return widthAndHeight;
    }

    //
    // sex-ed stuff
    //

    /**
     * Display a random story among the loaded ones
     */
    public void showNewStory() {
        // Shows a random loaded story as a tip for the worst category. Does nothing when no
        // stories are loaded or the views are gone.
        if ((getActivity() != null) && canAccessViews() && (mStories != null)
                && (mStories.size() > 0)) {

            // just pick up a random article
            Collections.shuffle(mStories);
            // Collections.shuffle works in place, so mStories must be a mutable list.
            final Story story = mStories.get(0);
            // colorText highlights as many leading characters as worstCategoryTitle has. They line
            // up only if the string resource puts the title first.
            final String tipsString = getString(R.string.stats2_tip_title,
                    worstCategoryTitle, story.getTitle());
            colorText(mWorstCategoryArticleLabel, tipsString, worstCategoryTitle);

            View.OnClickListener boostClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // let the story activity decide what to do
                    Intent viewDetailIntent = new Intent(getActivity(),
                            StoryContentActivity.class);
                    viewDetailIntent.putExtra(
                            "com.obreren.android.dudes.ui.activities.sexed.story_id", story.getId());
                    viewDetailIntent.putExtra(
                            "com.obreren.android.dudes.ui.activities.sexed.story_kind", story.getStoryType()
                                    .getValue());
                    startActivity(viewDetailIntent);

                    LuluTrackingEvent.createEvent("Page Actioned")
                            .addProperty("Q: Action Type", "Read Tip Article")
                            .addProperty("Tip Type", worstCategoryTitle).prepare();
                }
            };

            mReadSexEdArticle.setOnClickListener(boostClickListener);
            // The button and the label both open the same story.
            mWorstCategoryArticleLabel.setOnClickListener(boostClickListener);

            // now show the items, once ready
            mReadSexEdArticle.setVisibility(View.VISIBLE);
            mWorstCategoryArticleLabel.setVisibility(View.VISIBLE);
        }
    }

    private void startEditProfileActivity() {
        Intent profileIntent = new Intent(getLuluActivity(),
                DudeProfileActivity.class);

        // pass the entry point as extra to the editing activity
        profileIntent.putExtra("com.obreren.android.dudes.ui.activities.profile.edit_profile_entry_point",
                "Profile Strength");

        startActivity(profileIntent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * One cloud tag: its padded display name, and whether it came from the best qualities.
     */
    private class Hashtag {
        private final String name;
        private final boolean isPositive;

        public Hashtag(final String name, final boolean isPositive) {
            this.name = name;
            this.isPositive = isPositive;
        }

        public String getName() {
            return name;
        }

        public boolean isPositive() {
            return isPositive;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("[tag:").append(this.name);
            buf.append("|positive:").append(this.isPositive);
            buf.append("]");
            return buf.toString();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
            result = prime * result + (isPositive ? 1231 : 1237);
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        /**
         * Tags are equal when name, polarity and owning fragment match; getTagsForRow relies on
         * this through List.remove. hashCode uses the same fields so the two stay consistent.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Hashtag other = (Hashtag) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (isPositive != other.isPositive)
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        private DudeMeFragment getOuterType() {
            return DudeMeFragment.this;
        }

    }

    private class StoriesLoaderTask extends StoriesPageLoaderTask {

        public StoriesLoaderTask(final StoriesProxy proxy,
                @Nonnull final StoriesPaginatedGetParameters listParams) {
            super(proxy, listParams);
        }

        @Override
        protected void onPostExecute(
                @CheckForNull final StoriesPage storiesPage) {

            // Results are dropped once the activity is gone or the views can't be accessed.
            LuluActivity activity = DudeMeFragment.this.getLuluActivity();
            if ((activity != null) && DudeMeFragment.this.canAccessViews()) {
                if (storiesPage != null) {
                    // wrap the list inside a new one so that we can query it
                    mStories = new ArrayList<Story>(storiesPage.getList());
                    showNewStory(); // show the first story
                } else {
                    // A null page means the stories request failed.
                    showToast(R.string.message_error_failure);
                }

            }
        }
    }

    private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {

        /**
         * Runs off the main thread, so it must not touch views. mLastDays and mDudeViews change
         * only when the views list loads; otherwise their earlier values remain.
         */
        @Override
        protected CurrentDudeUser doInBackground(
                final LuluActivity... params) {
            // default dude details
            CurrentDudeUser dude = super.doInBackground(params);
            if (dude == null) {
                // fall back to the profile proxy
                dude = (CurrentDudeUser) mProfileProxy.getMyProfile();
            }
            final DudeViewsList dudeViews = getDudeViewsList();
            if (dudeViews != null) {
                // workout the number of days, plus the number of views to reach
                // the
                // minimum
                Pair<Integer, Integer> daysAndViews = DudeUtils
                        .getMinDaysAndViewsToReachNumber(dudeViews,
                                MIN_NUM_CHECKOUTS);
                // first is the number of days and second the views within them, counted until
                // MIN_NUM_CHECKOUTS is reached.
                mLastDays = daysAndViews.first.intValue();
                mDudeViews = daysAndViews.second.intValue();
            }
            return dude;
        }

        /**
         * Returns null when the request fails; the failure is passed to handleExceptions with the
         * current activity.
         */
        private DudeViewsList getDudeViewsList() {
            final MyProfileProxy mProfileProxy = (MyProfileProxy) DudeMeFragment.this
                    .getContent(ContentManager.Content.MY_PROFILE);
            DudeViewsList dudeViewsList = null;
            try {
                dudeViewsList = mProfileProxy.getDudeViewsList(getAction());
            } catch (final FailedLuluRequestException e) {
                handleExceptions(e, (LuluActivity) DudeMeFragment.this.getActivity());
            }
            return dudeViewsList;
        }

        @Override
        protected void onPostExecute(@CheckForNull final CurrentDudeUser dude) {
            final LuluActivity activity = DudeMeFragment.this.getLuluActivity();
            // Skips the update when the activity is finishing or no profile loaded, which leaves
            // the progress overlay visible.
            if ((activity != null) && !activity.isFinishing() && (dude != null)) {
                // update background picture
                updateBackgroundImage(dude);

                // update remaining views after the dude profile is loaded
                updateViews(dude);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so picture-posted refreshes happen only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * greenrobot EventBus finds this handler by its onEvent name and parameter type, so renaming
     * it stops delivery.
     */
    public void onEvent(
            @SuppressWarnings("unused") final RegistrationPictureActivity.PicturePostedEvent event) {
        // the profile picture has been uploaded, refresh the current user data
        loadDudeProfile();
    }

    /**
     * Logs a "Scroll Me Tab" event every time the section enters the viewport; leaving it is
     * ignored.
     */
    private void trackScrolling(final ScrollTrackingView view, final String viewSection) {
        view.setInViewportListener(new ScrollTrackingView.InViewportListener() {

            @Override
            public void onViewportEnter(ScrollTrackingView scrollTrackingView) {
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type", "Scroll Me Tab")
                        .addProperty("Section", viewSection).prepare();
            }

            @Override
            public void onViewportExit(ScrollTrackingView scrollTrackingView) {

            }

        });
    }

}
