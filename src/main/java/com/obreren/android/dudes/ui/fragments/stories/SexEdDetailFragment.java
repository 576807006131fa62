package com.obreren.android.dudes.ui.fragments.stories;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.Link;
import com.obreren.android.api.model.deardude.PollAnswer;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.stories.StoryDetailFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.dudes.ui.activities.WebviewActivity;
import com.obreren.android.widget.InteractiveScrollView;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A {@link StoryDetailFragment} that represents the vertically long layout of a
 * SexEd story. This is, a title, a subtitle, a list of answers with their
 * percentages and an ask footer.
 * 
 */
public class SexEdDetailFragment extends StoryDetailFragment {

    private static final String TAG = SexEdDetailFragment.class.getSimpleName();

    private InteractiveScrollView mScrollView;

    // SexEd layout
    private LinearLayout mSexedHeader;
    private ImageView mBackgroundImage;
    private TextView mSexedTitle;
    private TextView mSexedSubtitle;
    private LinearLayout mSexedBodyLayout;
    private Button mLinkButton;

    private TextView mAskText;

    /**
     * Factory static method to create a new instance of the SexEd fragment
     * 
     * @param story
     *            The story with all elements hydrated
     * @param isNew
     *            Whether the "new" banner is shown
     * 
     * @return a new, ready to go {@link Fragment} that will show the SexEd
     *         story given
     */
    public static SexEdDetailFragment newInstance(
            @Nonnull final Story story, final boolean isNew) {
        // The argument keys must match the ones read back. is_new is read in onCreateView with
        // false as the default, and the story is stored as its toString() text.
        final SexEdDetailFragment storyFragment = new SexEdDetailFragment();
        final Bundle args = new Bundle();
        args.putString("com.obreren.android.client.ui.fragments.story", story.toString());
        args.putBoolean("com.obreren.android.client.ui.fragments.story.is_new", isNew);
        storyFragment.setArguments(args);
        return storyFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        /* Inflate the detail layout */
        final View detailLayout = inflater.inflate(
                R.layout.dude_sexed_detail_fragment, null, false);
        /* Retrieve layout views for later use */
        mScrollView = (InteractiveScrollView) detailLayout
                .findViewById(R.id.sexed_scrollview);
        mBackgroundImage = (ImageView) detailLayout
                .findViewById(R.id.poll_detail_background_image);
        mSexedHeader = (LinearLayout) detailLayout
                .findViewById(R.id.transparent_offset);
        mSexedTitle = (TextView) detailLayout
                .findViewById(R.id.header_title);
        mSexedSubtitle = (TextView) detailLayout
                .findViewById(R.id.header_subtitle);
        mSexedBodyLayout = (LinearLayout) detailLayout
                .findViewById(R.id.sexed_content_body);
        mLinkButton = (Button) detailLayout
                .findViewById(R.id.header_follow_link);
        mAskText = (TextView) detailLayout.findViewById(R.id.sexed_ask_her);

        // The ask footer listener is set here and removed again in onDestroyView.
        setupAskFooter(mAskText);

        mEmailIcon = (ImageButton) detailLayout.findViewById(R.id.icon_email);
        mTwitterIcon = (ImageButton) detailLayout
                .findViewById(R.id.icon_twitter);
        mSMSIcon = (ImageButton) detailLayout.findViewById(R.id.icon_sms);
        mShareIcon = (ImageButton) detailLayout
                .findViewById(R.id.icon_generic_share);

        initializeShareManagers();

        /* Add the scroll listener if attached activity implements the contract */
        final Activity attached = getLuluActivity();

        if (attached != null
                && mScrollView != null
                && attached instanceof InteractiveScrollView.OnScrollListener) {
            mScrollView.setOnScrollListener((InteractiveScrollView.OnScrollListener) attached);
        }

        // The layout must contain sexed_new_banner, or the next line throws a
        // NullPointerException.
        final boolean isNew = getArguments().getBoolean(
                "com.obreren.android.client.ui.fragments.story.is_new", false);
        View viewById = detailLayout.findViewById(R.id.sexed_new_banner);
        viewById.setVisibility(isNew ? View.VISIBLE : View.GONE);

        return detailLayout;
    }

    /**
     * Fills the layout with the content of the given {@link Story}.
     */
    @Override
    public void showStoryContent(@Nonnull final Story story) {
        // With no image or no URL, the background and header height stay as inflated.
        if (story.getImage() != null && story.getImage().getUrl() != null) {
            /* Image loading */
            final CacheUrlKey imageUrl = ImageSizesUtils.loadImageUrlForSize(
                    story.getImage(),
                    ImageSizesUtils.FullScreenImageSize.FULL_WIDTH);
            // A null key from the size lookup falls back to the bundled default drawable, and the
            // header is sized from that drawable.
            if (imageUrl != null) {
                LuluImageLoader.INSTANCE.load(imageUrl.getUrl(), mBackgroundImage);
                setHeaderHeight(mSexedHeader, story);
            } else {
                /* Use default background */
                final Drawable defaultBackground = getResources().getDrawable(
                        R.drawable.lc_sexed_contentimage_default);
                mBackgroundImage.setImageDrawable(defaultBackground);
                setDefaultHeaderHeight(mSexedHeader, defaultBackground);
            }
        }
        /* Set static content */
        mSexedTitle.setText(story.getTitle());
        mSexedSubtitle.setText(getString(R.string.sexEd_girls_you_know));
        // story.getAnswers() must be non-null, because setListLayout iterates it directly.
        setListLayout(story.getAnswers(), mSexedBodyLayout);

        final Link link = story.getLink();
        // Without a link, the button keeps its inflated visibility and has no click handler. With
        // one, 200 pixels are added on top of the header's current top padding, e.g. 16 becomes
        // 216.
        if (link != null) {
            mLinkButton.setVisibility(View.VISIBLE);
            mLinkButton.setText(link.getText());
            mLinkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent linkIntent = new Intent(getActivity(),
                            WebviewActivity.class);
                    // WebviewActivity receives the link target under the "url" extra.
                    linkIntent.putExtra("url", link.getUrl());
                    startActivity(linkIntent);
                }
            });
            
            //add some padding at top to show redirect button
            mSexedHeader.setPadding(mSexedHeader.getPaddingLeft(), mSexedHeader.getPaddingTop() + 200,
            		mSexedHeader.getPaddingRight(), mSexedHeader.getPaddingBottom());
            
        }
    }

    /**
     * Populates a {@link LinearLayout} with one row per answer that has a
     * percentage: the answer text and its rounded percentage. The answers with
     * the highest non-zero percentage are highlighted, and the last row has no
     * divider line.
     * 
     * @param pollAnswers
     *            The abstract {@link PollAnswer} instances that carry text for
     *            each answer
     * @param pollAnswersLayout
     *            The layout holding the rows in order
     */
    protected void setListLayout(@Nonnull final List<PollAnswer> pollAnswers,
            @Nonnull final LinearLayout pollAnswersLayout) {

        // Clearing first keeps repeated calls from appending duplicate rows.
        pollAnswersLayout.removeAllViews();
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // maxValue starts at 0, so if every percentage is zero, negative or unparsable, no row is
        // highlighted.
        float maxValue = 0;
        int rowCount = 0;

        for (final PollAnswer pollAnswer : pollAnswers) {
            if (pollAnswer != null) {
                final String percentageText = (pollAnswer
                        .getPercentageOfVotes());
                if (percentageText != null) {
                    rowCount++;
                    float percentageOfVotes = 0.0f;
                    try {
                        // An unparsable string is logged and counted as 0, in both this pass and
                        // the row pass.
                        percentageOfVotes = Float.parseFloat(percentageText);
                    } catch (NumberFormatException numberException) {
                        LogUtils.logException(numberException);
                    }
                    if (percentageOfVotes > maxValue) {
                        maxValue = percentageOfVotes;
                    }
                }
            }
        }

        final LayoutInflater layoutInflater = getLayoutInflater();
        // i counts only the rows actually added, and size counts only the answers that get a row.
        int i = 0;
        final int size = rowCount;
        // Inflate all views and add them to the parent layout
        for (final PollAnswer pollAnswer : pollAnswers) {
            final String percentageOfVotes = pollAnswer == null ? null
                    : pollAnswer.getPercentageOfVotes();
            if (percentageOfVotes != null) {

                float percentage = 0.0f;
                try {
                    percentage = Float.parseFloat(percentageOfVotes);
                } catch (NumberFormatException numberException) {
                    LogUtils.logException(numberException);
                }

                // Inflate the row layout
                final LinearLayout row = (LinearLayout) layoutInflater.inflate(
                        R.layout.poll_percentage_answer, null);
                // Retrieve the internal views for later set up
                final TextView answerText = (TextView) row
                        .findViewById(R.id.answer_text);
                final TextView percentageScoreText = (TextView) row
                        .findViewById(R.id.percentage_score);

                /* Set up the components */
                answerText.setText(pollAnswer.getText());

                // E.g. "33.5" rounds to 34 and shows as "34%", with only the trailing % drawn at
                // 0.7 size.
                final SpannableString sb = new SpannableString(
                        Math.round(percentage) + "%");
                sb.setSpan(new RelativeSizeSpan(0.7f), sb.length() - 1,
                        sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                percentageScoreText.setText(sb);

                // With three answers that all carry percentages, the third row has i = 2 = size -
                // 1 and loses its divider.
                if (i >= size - 1) {
                    final View dividerLine = row
                            .findViewById(R.id.poll_divider_line);
                    dividerLine.setVisibility(View.GONE);
                }

                /*
                 * If this option is the same as the max option and is not 0,
                 * highlight it
                 */
                if (Float.compare(percentage, maxValue) == 0
                        && percentage != 0) {
                    // Ties are all highlighted: every row whose value equals the maximum gets the
                    // medium styles and green.
                    answerText.setTextAppearance(getLuluActivity(),
                            R.style.Text_SexEd_Subtitle_Medium);
                    percentageScoreText.setTextAppearance(getLuluActivity(),
                            R.style.Text_SexEd_Percentages_Medium);
                    // This is set after the text appearance, which would otherwise replace it with
                    // the style's color.
                    percentageScoreText.setTextColor(getResources().getColor(
                            R.color.green));
                }

                // Add to the children to the parent layout
                pollAnswersLayout.addView(row, layoutParams);
                i++;
            }
        }
    }

    @Override
    protected void setupAskFooter(@Nonnull final TextView askTextView) {
        // Strings are read when tapped, so the fragment must still be attached at that point.
        askTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                final String subject = getString(R.string.sexEd_email_subject);
                final String message = getString(R.string.sexEd_email_message);
                final String emailAddress = getString(R.string.sexEd_email_address);
                final String shareTitle = getString(R.string.send_email_in);
                DroidUtils.sendEmail(getLuluActivity(), shareTitle,
                        emailAddress, subject, message);
            }

        });

    }

    @Override
    public void onDestroyView() {

        // The image is released and the listeners removed before the fields are cleared.
        // super.onDestroyView() runs last.
        discardImage(mBackgroundImage);
        if (mLinkButton != null) {
            mLinkButton.setOnClickListener(null);
        }
        mAskText.setOnClickListener(null);

        /* View recycling */
        mBackgroundImage = null;
        mScrollView = null;
        mSexedSubtitle = null;
        mSexedTitle = null;
        mSexedBodyLayout = null;
        mSexedHeader = null;
        mLinkButton = null;
        mAskText = null;

        super.onDestroyView();

    }
}
