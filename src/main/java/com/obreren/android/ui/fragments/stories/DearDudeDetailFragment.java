/*
 * Shows a story as a question with an optional answer, a header image, an optional link button and
 * an embedded poll. onCreateView binds the views, wires the read-more, ask-footer, share and
 * scroll handlers, and keeps the question box hidden. showStoryContent fills the views through
 * showDearDudeQuestionUI and then puts a DearDudePollFragment child into the poll container. A
 * story with a link shows its question plain, with a button that opens a web view, and hides
 * read-more, the poll container and the ask footer. Otherwise the question and answer get styled
 * prefixes, and tapping read-more fully expands the question and reveals the answer. onDestroyView
 * removes the child poll, releases the image, detaches listeners and drops view references.
 */
package com.obreren.android.ui.fragments.stories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.Link;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.stories.StoryDetailFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.dudes.ui.activities.WebviewActivity;
import com.obreren.android.widget.InteractiveScrollView;

import javax.annotation.Nonnull;

/**
 * Story detail Fragment for DearDude type Q&A based stories.
 * 
 * @see DearDudePollFragment
 */
public class DearDudeDetailFragment extends StoryDetailFragment {
	
	/**
	 * Log tag for failures while sizing or loading the header image.
	 */
	private static final String TAG = DearDudeDetailFragment.class.getSimpleName();
	
	/** Key for QuestionAnswer id intent extra */
	public static final String EXTRA_DEARDUDE_QA_ID = "com.obreren.android.ui.activities.deardude.DearDudeQAId";
	
	/**
	 * View references are bound in onCreateView and nulled in onDestroyView, so they are only
	 * usable while the view exists.
	 */
	private TextView mAnswerText;
	private TextView mTitle;
	private TextView mReadMoreView;
	private TextView mDearDudeQuestionText;
	private ImageView mBackgroundImageView;
	private Button mLinkButton;
	private LinearLayout mQuestionBox;
	private TextView mAskFooter;
	/**
	 * Container whose id receives the child poll fragment; it is hidden for stories that carry a
	 * link.
	 */
	private View mPollFragment;
	/**
	 * Replaced with a new instance on every showStoryContent call and removed in onDestroyView.
	 */
	private DearDudePollFragment mGirlsPollFragment;
	
	/**
	 * Overlay above the background image, sized to two thirds of the image's computed height.
	 */
	private View mTransparentOffset;
	
	/**
	 * Factory method to create a new instance.
	 * 
	 * @param story Model of the Story
	 * @param isNew TRUE if story is new, false otherwise
	 */
	public static DearDudeDetailFragment newInstance(@Nonnull Story story, boolean isNew) {
		DearDudeDetailFragment storyFragment = new DearDudeDetailFragment();

		Bundle bundle = new Bundle();
		// The story goes in as its string form; the is_new key is read back in onCreateView with a
		// false default.
		bundle.putString("com.obreren.android.client.ui.fragments.story", story.toString());
		bundle.putBoolean("com.obreren.android.client.ui.fragments.story.is_new", isNew);

		storyFragment.setArguments(bundle);
		return storyFragment;
	}
	
	/**
	 * Empty constructor
	 */
	public DearDudeDetailFragment() {
		// empty
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_ attributes from the XML are not applied;
		// the fragment manager attaches the returned view.
		final View view = inflater.inflate(R.layout.deardude_detail_fragment, null, false);
		
		InteractiveScrollView mScrollView = (InteractiveScrollView) view.findViewById(R.id.sexed_scrollview);
		mDearDudeQuestionText = (TextView) view.findViewById(R.id.questionText);
		mReadMoreView = (TextView) view.findViewById(R.id.header_read_more);
		mAnswerText = (TextView) view.findViewById(R.id.answerText);
		mQuestionBox = (LinearLayout) view.findViewById(R.id.question_box);
		mBackgroundImageView = (ImageView) view.findViewById(R.id.deardudeqa_background_image);
		mTransparentOffset =  view.findViewById(R.id.deardudeqa_transparent_offset);
		// Stays hidden until showDearDudeQuestionUI has content for it.
		mQuestionBox.setVisibility(View.GONE);
		mLinkButton = (Button) view.findViewById(R.id.header_follow_link);
		mPollFragment = view.findViewById(R.id.deardudePollDetailFragment);
		mTitle = (TextView) view.findViewById(R.id.header_title);
		// read more listener
		mReadMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing both the line limit and the ellipsis lets the whole question show; the
				// link then hides because it has nothing left to expand.
				mDearDudeQuestionText.setMaxLines(Integer.MAX_VALUE);
				mDearDudeQuestionText.setEllipsize(null);
				mAnswerText.setVisibility(View.VISIBLE);
				mReadMoreView.setVisibility(View.GONE);
			}
		});
		
		// Ask footer
		mAskFooter = (TextView) view.findViewById(R.id.sexed_ask_him);
		setupAskFooter(mAskFooter);
		
		// Share/Mail layout
		mEmailIcon = (ImageButton) view.findViewById(R.id.icon_email);
		mTwitterIcon = (ImageButton) view.findViewById(R.id.icon_twitter);
		mSMSIcon = (ImageButton) view.findViewById(R.id.icon_sms);
		mShareIcon = (ImageButton) view.findViewById(R.id.icon_generic_share);
		initializeShareManagers();


		// Register scroll events
		final Activity activity = getLuluActivity();
		// Scroll events go to the activity only when it implements the listener; otherwise none is
		// set.
		if (activity != null && (mScrollView != null)) {
			if (activity instanceof InteractiveScrollView.OnScrollListener) {
				mScrollView.setOnScrollListener((InteractiveScrollView.OnScrollListener) activity);
			}
		}
		
		boolean isNew = getArguments().getBoolean("com.obreren.android.client.ui.fragments.story.is_new", false);
		// The banner is visible only for stories passed in as new.
		view.findViewById(R.id.story_new_banner).setVisibility(isNew ? View.VISIBLE : View.GONE);

		return view;
	}
	
	/**
	 * Show the DearDude type question in the layout.
	 * 
	 * @param story Model for the DearDude question
	 */
	private void showDearDudeQuestionUI(@Nonnull Story story) {
		// show question UI
		mQuestionBox.setVisibility(View.VISIBLE);
		
		mTitle.setText(story.getTitle());
		
		// Download a new image and apply it to the header background
		showBackgroundImage(story);
		
		// See if a link exists
		final Link link = story.getLink(); 
		// A link replaces the Q&A layout: no answer text is set, and the poll fragment is still
		// created by showStoryContent but its container stays hidden.
		if (link != null){
			mLinkButton.setVisibility(View.VISIBLE);
			mLinkButton.setText(link.getText());
			mLinkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Intent linkIntent = new Intent(getActivity(), WebviewActivity.class);
					// The target address is passed to WebviewActivity under the extra key "url".
					linkIntent.putExtra("url", link.getUrl());
					startActivity(linkIntent);
				}
			});
			mDearDudeQuestionText.setText(story.getQuestion());
			mReadMoreView.setVisibility(View.GONE);
			mPollFragment.setVisibility(View.GONE);
			mAskFooter.setVisibility(View.GONE);
		} else {
			// The first two characters of the formatted resource get a yellow colour and 1.8x
			// size, so the resource text must be at least two characters long or setSpan throws
			// IndexOutOfBoundsException.
			SpannableString content = new SpannableString(getString(R.string.sexEd_dearlulu_question, story.getQuestion()));
			content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 2, 0);
			content.setSpan(new RelativeSizeSpan(1.8f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mDearDudeQuestionText.setText(content);
			
			// Same two-character prefix styling, applied to the answer resource.
			SpannableString answerContent = new SpannableString(getString(R.string.sexEd_dearlulu_answer, story.getAnswer()));
			answerContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 2, 0);
			answerContent.setSpan(new RelativeSizeSpan(1.8f), 0, 2, 0);
			mAnswerText.setText(answerContent);
		}
	}

	/**
	 * <p>Repeated code to configure the image setting stuff</p>
	 * 
	 * @param story Model of the current DearDude Story
	 */
	private void showBackgroundImage(@Nonnull Story story) {
		final Image deardudeQAImage = story.getImage();
		if (deardudeQAImage != null) {
			final String url = deardudeQAImage.getUrl();
			if (url != null) {
				try {
					// A height is computed for the full screen width from the image's original
					// size; a result of zero skips sizing and loading.
					final int originalHeight = deardudeQAImage.getOriginalHeight();
					final int originalWidth = deardudeQAImage.getOriginalWidth();
					DisplayMetrics metrics = DroidUtils.getDefaultDisplayMetrics(getLuluActivity());

					final int newWidth = metrics.widthPixels;
					final int height = ImageSizesUtils.getImageHeightConstantAspectRatio(originalHeight,
							originalWidth, newWidth);

					// With zero height the image is not loaded and both views keep their XML
					// sizes.
					if (height != 0) {
						/* Set new layout Params */
						RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(newWidth, height);
						// The params type matches each view's parent: RelativeLayout for the
						// image, LinearLayout for the offset.
						mBackgroundImageView.setLayoutParams(relativeLayoutParams);
						LuluImageLoader.INSTANCE.load(url, mBackgroundImageView);
						/* The transparent offset covers 2/3 of the image height */
						float oneThird = ((float) 2 * (float) height / (float) 3);
						int newHeight = Math.round(oneThird);
						LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(newWidth, newHeight);
						mTransparentOffset.setLayoutParams(shadowParams);
					}

				} catch (IllegalArgumentException e) {
					// The exception is logged and the header left unsized instead of failing the
					// screen.
					LogUtils.logException(TAG, "Error when creating cache key", e);
				}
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
		// Subject, body, recipient and chooser title all come from string resources when the
		// footer is clicked.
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
	
	/**
	 * @param story the story to show info for
	 */
	@Override
	public void showStoryContent(@Nonnull Story story) {
		showDearDudeQuestionUI(story);
		
		final String mPollId = story.getPollId();
		// replace swaps out any poll from an earlier call instead of stacking it.
		// commitAllowingStateLoss permits committing after state is saved, and that transaction
		// may then be lost on restore. executePendingTransactions runs the transaction at once, so
		// the child exists when this returns.
		final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		mGirlsPollFragment = DearDudePollFragment.newInstance(mPollId);
		fragmentTransaction.replace(R.id.deardudePollDetailFragment, mGirlsPollFragment).commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}
	
	@Override
	public void onDestroyView() {
		// The child poll and the image are released before the listeners and references are
		// cleared.
		removeChildFragment(mGirlsPollFragment);
		discardImage(mBackgroundImageView);
		
		// Remove listeners
		mReadMoreView.setOnClickListener(null);
		mAskFooter.setOnClickListener(null);
		if(mLinkButton != null) {
			mLinkButton.setOnClickListener(null);
		}
		
		mAskFooter = null;
		mReadMoreView = null;
		mAnswerText = null;
		mTitle = null;
		mDearDudeQuestionText = null;
		mQuestionBox = null;
		mBackgroundImageView = null;
		mLinkButton = null;
		mPollFragment = null;
		mTransparentOffset = null;
		
		// The superclass teardown runs last, after this class has released its own views.
		super.onDestroyView();
	}
}
