package com.obreren.android.ui.fragments.stories;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.deardude.PollAnswer;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.stories.StoryDetailFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.widget.InteractiveScrollView;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * DearLulu type Story detail view. Fragment containing a header image,
 * multiple answers with percentages and an ask footer component.
 * Item list layout is composed programmatically
 */
public class DearLuluPollDetailFragment extends StoryDetailFragment {
	
	private static final String TAG = DearLuluPollDetailFragment.class.getSimpleName();
	
	private InteractiveScrollView mScrollView;
	private ImageView mBackgroundImage;
	private LinearLayout mSexedHeader;
	private TextView mSexedTitle;
	private TextView mSexedSubtitle;
	private LinearLayout mSexedBodyLayout;
	private TextView mAskText;

	/**
	 * Create a new DearLulu based Story detail fragment
	 * @param story Model of the Story
	 * @param isNew TRUE if story is new, false otherwise
	 */
	public static DearLuluPollDetailFragment newInstance(@Nonnull Story story, boolean isNew) {
		DearLuluPollDetailFragment storyFragment = new DearLuluPollDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putString("com.obreren.android.client.ui.fragments.story", story.toString());
		bundle.putBoolean("com.obreren.android.client.ui.fragments.story.is_new", isNew);

		storyFragment.setArguments(bundle);
		return storyFragment;
	}

	/**
	 * Empty constructor
	 */
	public DearLuluPollDetailFragment() {
		// empty
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dearlulu_poll_detail_fragment, null, false);
		
		// Kept as a field here, while DearDudeDetailFragment uses a local.
		mScrollView = (InteractiveScrollView) view.findViewById(R.id.sexed_scrollview);
		mBackgroundImage = (ImageView) view.findViewById(R.id.poll_detail_background_image);
		mSexedHeader = (LinearLayout) view.findViewById(R.id.transparent_offset);
		
		mSexedTitle = (TextView) view.findViewById(R.id.header_title);
		mSexedSubtitle = (TextView) view.findViewById(R.id.header_subtitle);
		mSexedBodyLayout = (LinearLayout) view.findViewById(R.id.sexed_content_body);
		
		// Ask footer
		mAskText = (TextView) view.findViewById(R.id.sexed_ask_him);
		setupAskFooter(mAskText);
		
		// Share/Mail layout
		mEmailIcon = (ImageButton) view.findViewById(R.id.icon_email);
		mTwitterIcon = (ImageButton) view.findViewById(R.id.icon_twitter);
		mSMSIcon = (ImageButton) view.findViewById(R.id.icon_sms);
		mShareIcon = (ImageButton) view.findViewById(R.id.icon_generic_share);
		
		initializeShareManagers();
		
		// Register scroll events
		final Activity activity = getLuluActivity();
		if (activity != null && (mScrollView != null)) {
			if (activity instanceof InteractiveScrollView.OnScrollListener) {
				mScrollView.setOnScrollListener((InteractiveScrollView.OnScrollListener) activity);
			}
		}
		
		boolean isNew = getArguments().getBoolean("com.obreren.android.client.ui.fragments.story.is_new", false);
		view.findViewById(R.id.story_new_banner).setVisibility(isNew ? View.VISIBLE : View.GONE);

		return view;
	}	
	
	@Override
	public void showStoryContent(@Nonnull Story story) {
		// With no image or no URL, the background and header height stay as the layout defines
		// them.
		if (story.getImage() != null && story.getImage().getUrl() != null) {
			final CacheUrlKey urlKey = ImageSizesUtils.loadImageUrlForSize(story.getImage(), 
					ImageSizesUtils.FullScreenImageSize.FULL_WIDTH);
			// A null key means no size fits, so the default drawable is shown and the header
			// height is taken from it.
			if (urlKey != null) {
				LuluImageLoader.INSTANCE.load(urlKey.getUrl(),mBackgroundImage);
				setHeaderHeight(mSexedHeader, story);
			} else {
				// setup default image
				Drawable defaultImage = getResources().getDrawable(R.drawable.lc_sexed_contentimage_default);
				mBackgroundImage.setImageDrawable(defaultImage);
				// use a default height and set it to the top drawable
				setDefaultHeaderHeight(mSexedHeader, defaultImage);
			}
		}
		
		// set header title and specific subtitle
		mSexedTitle.setText(story.getTitle());
		// The subtitle is a fixed resource string, not taken from the story.
		mSexedSubtitle.setText(getString(R.string.dear_dude_lulu_asked_guys));
		
		// set choice list body
		setListLayout(story.getAnswers(), mSexedBodyLayout);
	}
	
	/**
	 * Sets up the body section with the list of available answers. The items are placed programmatically
	 * 
	 * @param pollAnswers Answers to be displayed
	 * @param pollAnswersLayout Parent layout for the list where answers will be appended
	 */
	protected void setListLayout(@Nonnull List<PollAnswer> pollAnswers, @Nonnull LinearLayout pollAnswersLayout) {
		// remove existing views
		pollAnswersLayout.removeAllViews();
		// setup layout params to be used for the total answers layout
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// get highest scored option(s)
		float highestMatchScore = 0;
		int shownAnswers = 0;
		for (PollAnswer pollAnswer : pollAnswers) {
			if (pollAnswer != null) {
				String percentage = pollAnswer.getPercentageOfVotes();
				if (percentage != null) {
					shownAnswers++;
					float score = 0;
					try {
						score = Float.parseFloat(percentage);
					} catch (NumberFormatException e) {
						LogUtils.logException(e);
					}
					if (score > highestMatchScore) {
						highestMatchScore = score;
					}
				}
			}
		}
		// append views for all the returned answers
		LayoutInflater layoutInflater = getLayoutInflater();
		int i = 0;
		// i counts only the rows actually added, and n is the number of answers that will be
		// shown as rows.
		int n = shownAnswers;
		for (PollAnswer pollAnswer : pollAnswers) {
			if (pollAnswer == null) {
				continue;
			}
			String percentage = pollAnswer.getPercentageOfVotes();
			if (percentage != null) {
				float score = 0;
				try {
					score = Float.parseFloat(percentage);
				} catch (NumberFormatException e) {
					LogUtils.logException(e);
				}
				// Inflate the answer row
				LinearLayout answerContainer = (LinearLayout) layoutInflater.inflate(R.layout.poll_percentage_answer, null);
				TextView textView = (TextView) answerContainer.findViewById(R.id.answer_text);
				TextView scoreView = (TextView) answerContainer.findViewById(R.id.percentage_score);
				textView.setText(pollAnswer.getText());
				// The score is shown rounded, with only the "%" shrunk to 70%. For example, "33.4"
				// shows as "33%" and "66.6" as "67%".
				SpannableString contentScore = new SpannableString(Math.round(score) + "%");
				contentScore.setSpan(new RelativeSizeSpan(0.7f), contentScore.length() -1, contentScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				scoreView.setText(contentScore);
				scoreView.setTextColor(getResources().getColor(R.color.yellow));
				// for the last item we need to hide the separating line
				if (i >= n - 1) {
					View dividerLine = answerContainer.findViewById(R.id.poll_divider_line);
					dividerLine.setVisibility(View.GONE);
				}
				// Every answer tied with the highest score is highlighted. A score of 0 is never
				// highlighted, so an all-zero poll has no highlight.
				if (Float.compare(score, highestMatchScore) == 0 && score != 0) {
					textView.setTextAppearance(getLuluActivity(), R.style.Text_SexEd_Subtitle_Medium);
					scoreView.setTextAppearance(getLuluActivity(), R.style.Text_SexEd_Percentages_Medium);
					// The colour is set again because the new text appearance may replace it.
					scoreView.setTextColor(getResources().getColor(R.color.yellow));
				}
				// All rows share one params object: full parent width and content height.
				pollAnswersLayout.addView(answerContainer, linearLayoutParam);
				i++;
			}
		}
	}
	
	/**
	 * <p>Repeated code to configure the subtitle ask him</p>
	 * 
	 * @param askTextView TextView to set click listener on
	 */
	@Override
	protected void setupAskFooter(TextView askTextView) {
		askTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String emailSubject = getString(R.string.dear_dude_questions_header);
				final String emailMessage = getString(R.string.dear_dude_email_message);
				final String dearDudeEmail = getString(R.string.dear_dude_ask_email);
				final String dialogTitle = getString(R.string.send_email_in);
				
				DroidUtils.sendEmail(getLuluActivity(), dialogTitle, dearDudeEmail, emailSubject, emailMessage);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		discardImage(mBackgroundImage);
		// The listener is cleared before the view references are dropped.
		mAskText.setOnClickListener(null);
		
		mBackgroundImage = null;
		mScrollView = null;
		mSexedSubtitle = null;
		mSexedTitle = null;
		mSexedBodyLayout = null;
		mSexedHeader = null;
		mAskText = null;
		
		super.onDestroyView();
	}
	
}
