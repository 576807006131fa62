/*
 * Shows a Dear Lulu story: a header with a background image, a question and a hidden answer, a
 * nested poll, share icons and an ask-by-email footer. newInstance packs the story text and the
 * "new" flag into the arguments. onCreateView inflates the layout, caches its views and wires the
 * listeners. showStoryContent later fills those cached views and attaches a
 * DearluluPollDetailFragment as a child. onDestroyView unwires the listeners, drops the child and
 * releases the views, so showStoryContent must run between those two callbacks.
 */
package com.obreren.android.dudes.ui.fragments.stories;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.stories.StoryDetailFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.widget.InteractiveScrollView;

import javax.annotation.Nonnull;

/**
 * {@link StoryDetailFragment} implementation that presents a question and an
 * answer, displays the question poll inside of it, and gives the user a link
 * to ask the question himself
 *
 */
@SuppressLint("NewApi")
public class DearLuluDetailFragment extends StoryDetailFragment {

    private static final String TAG = DearLuluDetailFragment.class
            .getSimpleName();

    /* Internal views */
    private InteractiveScrollView mScrollView;
    private ImageView mBackgroundImage;
    private LinearLayout mSexedHeader;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mQuestionView;
    private TextView mReadMoreView;
    private TextView mAnswerView;
    private TextView mAskText;

    /* The ordinary Poll fragment */
    private DearluluPollDetailFragment mContentFragment;

    /**
     * Factory static method to create a new instance of the DearLulu fragment
     *
     * @param story
     *            The story with all elements hydrated
     * @param isNew
     *            Whether the "new" banner is shown
     *
     * @return a new, ready to go {@link Fragment} that will show the DearLulu
     *         story given
     */
    public static DearLuluDetailFragment newInstance(
            @Nonnull final Story story, final boolean isNew) {
        // The story is stored as its toString text under the story key. The flag goes under the
        // is_new key, which onCreateView reads back.
        final DearLuluDetailFragment storyFragment = new DearLuluDetailFragment();
        final Bundle args = new Bundle();
        args.putString("com.obreren.android.client.ui.fragments.story", story.toString());
        args.putBoolean("com.obreren.android.client.ui.fragments.story.is_new", isNew);
        storyFragment.setArguments(args);
        return storyFragment;
    }

    /**
     * Inflates with a null root and attachToRoot false, so the parent's layout params are not
     * applied here; the host attaches the returned view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        /* Inflate the detail layout */
        final View detailLayout = inflater.inflate(
                R.layout.dude_sexed_dearlulu_detail_fragment, null, false);

        /* Retrieve layout views for later use */
        mScrollView = (InteractiveScrollView) detailLayout
                .findViewById(R.id.sexed_scrollview);
        mBackgroundImage = (ImageView) detailLayout
                .findViewById(R.id.poll_detail_background_image);
        mSexedHeader = (LinearLayout) detailLayout
                .findViewById(R.id.transparent_offset);
        mTitleView = (TextView) detailLayout
                .findViewById(R.id.header_title);
        mSubtitleView = (TextView) detailLayout
                .findViewById(R.id.header_subtitle);
        mQuestionView = (TextView) detailLayout
                .findViewById(R.id.header_question);
        mReadMoreView = (TextView) detailLayout
                .findViewById(R.id.header_read_more);
        mAnswerView = (TextView) detailLayout
                .findViewById(R.id.header_answer);

        // The first tap expands the question and reveals the answer. Hiding the read-more view
        // afterwards makes the expansion happen only once.
        mReadMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Integer.MAX_VALUE lifts the line cap and a null ellipsize drops the trailing
                // ellipsis, so the whole question text shows.
                mQuestionView.setMaxLines(Integer.MAX_VALUE);
                mQuestionView.setEllipsize(null);
                /* Make the text not selectable (available from HONEYCOMB) */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mQuestionView.setTextIsSelectable(false);
                }
                mAnswerView.setVisibility(View.VISIBLE);
                mReadMoreView.setVisibility(View.GONE);
            }
        });

        mAskText = (TextView) detailLayout.findViewById(R.id.sexed_ask_her);
        setupAskFooter(mAskText);

        // These share icon fields are inherited. They are filled before initializeShareManagers is
        // called on the line below.
        mEmailIcon = (ImageButton) detailLayout.findViewById(R.id.icon_email);
        mTwitterIcon = (ImageButton) detailLayout
                .findViewById(R.id.icon_twitter);
        mSMSIcon = (ImageButton) detailLayout
                .findViewById(R.id.icon_sms);
        mShareIcon = (ImageButton) detailLayout
                .findViewById(R.id.icon_generic_share);

        initializeShareManagers();

        /* Add the scroll listener if attached activity implements the contract */
        final Activity attached = getLuluActivity();
        // Scroll events are forwarded only when the hosting activity implements the listener
        // contract; otherwise the scroll view gets no listener.
        if (attached != null
                && mScrollView != null
                && attached instanceof InteractiveScrollView.OnScrollListener) {
            mScrollView
                    .setOnScrollListener((InteractiveScrollView.OnScrollListener) attached);
        }

        // If the argument is missing, the default is false and the banner stays gone.
        final boolean isNew = getArguments().getBoolean(
                "com.obreren.android.client.ui.fragments.story.is_new", false);
        View viewById = detailLayout.findViewById(R.id.sexed_new_banner);
        viewById.setVisibility(isNew ? View.VISIBLE : View.GONE);

        return detailLayout;
    }

    /**
     * Fills the layout with the content of the given {@link Story} and adds
     * its poll fragment.
     */
    @Override
    public void showStoryContent(@Nonnull final Story story) {

        // With no image or no URL, the background and header height are left untouched. A URL with
        // no matching full-width size falls back to the bundled default drawable.
        if (story.getImage() != null && story.getImage().getUrl() != null) {
            /* Image loading */
            final CacheUrlKey imageUrl = ImageSizesUtils.loadImageUrlForSize(
                    story.getImage(),
                    ImageSizesUtils.FullScreenImageSize.FULL_WIDTH);
            if (imageUrl != null) {
                LuluImageLoader.INSTANCE.load(imageUrl.getUrl(),
                        mBackgroundImage);
                // The header height comes from the story, because the image loads asynchronously
                // and its size is not known yet.
                setHeaderHeight(mSexedHeader, story);
            } else {
                /* Use default background */
                final Drawable defaultBackground = getResources().getDrawable(
                        R.drawable.lc_sexed_contentimage_default);
                mBackgroundImage.setImageDrawable(defaultBackground);
                // Here the header height comes from the default drawable's own dimensions.
                setDefaultHeaderHeight(mSexedHeader, defaultBackground);
            }
        }

        /* Set static content */
        mTitleView.setText(story.getTitle());
        mSubtitleView.setText(getString(R.string.sexEd_Lulu_guy_asked));

        /*
         * Setup the question decoration. The first two characters are
         * formatted to set the color to green and be 1.8 times bigger
         */
        final SpannableString s = new SpannableString(getString(
                R.string.sexEd_dearlulu_question, story.getQuestion()));
        // The span covers indexes 0 and 1 of the formatted string, so that string must be at least
        // two characters long.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.green)), 0, 2, 0);
        // At 16sp text, these two characters draw at 16 × 1.8 = 28.8sp.
        s.setSpan(new RelativeSizeSpan(1.8f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mQuestionView.setText(s);

        /* Same decoration for answer ! */
        final SpannableString sb = new SpannableString(getString(
                R.string.sexEd_dearlulu_answer, story.getAnswer()));
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.green)), 0, 2, 0);
        sb.setSpan(new RelativeSizeSpan(1.8f), 0, 2, 0);
        // The answer gets the same two-character styling. It stays hidden until read-more is
        // tapped.
        mAnswerView.setText(sb);

        /* Actually initialize the poll fragment for later composition */
        final FragmentTransaction commit = getChildFragmentManager()
                .beginTransaction();
        // The poll is identified only by the story's poll id; the child fragment loads the poll
        // itself.
        mContentFragment = DearluluPollDetailFragment.newInstance(story
                .getPollId());
        // replace swaps out any poll fragment already in the container, so a repeated
        // showStoryContent call does not stack polls.
        commit.replace(R.id.pollDetailFragment, mContentFragment).commit();
        // Runs the commit immediately, so the child fragment is attached before this method
        // returns rather than on a later main-thread pass.
        getChildFragmentManager().executePendingTransactions();

    }

    @Override
    protected void setupAskFooter(@Nonnull final TextView askTextView) {
        // The strings are read at click time, so the email always uses the current resources.
        askTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                final String subject = getString(R.string.sexEd_email_subject);
                final String message = getString(R.string.sexEd_email_message);
                final String emailAddress = getString(R.string.sexEd_email_address);
                final String shareIn = getString(R.string.send_email_in);

                // Delegates to DroidUtils with the chooser title, recipient, subject and body, in
                // that order.
                DroidUtils.sendEmail(getLuluActivity(), shareIn, emailAddress,
                        subject, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The child poll fragment is removed while this view hierarchy still exists, before any
        // view fields are cleared.
        removeChildFragment(mContentFragment);
        discardImage(mBackgroundImage);
        // Clearing the listeners stops the anonymous classes from keeping this fragment reachable
        // through the views.
        mReadMoreView.setOnClickListener(null);
        mAskText.setOnClickListener(null);
        /* View recycling */
        mSexedHeader = null;
        mScrollView = null;
        mQuestionView = null;
        mSubtitleView = null;
        mTitleView = null;
        mAskText = null;
        mReadMoreView = null;
        mAnswerView = null;
        // The superclass cleanup runs last, after this class has released its own views.
        super.onDestroyView();
    }
}
