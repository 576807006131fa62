/*
 * Shows one truthbomb post with its like hearts, comment thread, commenting, flagging, sharing,
 * chat and anonymous-profile actions, and talks to the server only through Volley requests queued
 * on LuluRequestQueue and tagged with this fragment. onCreate reads the id and scroll flag that
 * newInstance stored, and onCreateView inflates the page and puts the post view and a load-more
 * row in front of the comments as ListView headers. onActivityCreated then either shows the
 * moderated screen for an id marked in the moderated_truthbombs preferences, or requests the post
 * and the first comment page. The post response fills mTruthbomb and the adapter through
 * updateTruthbombView, and most click handlers read that state later. Global-layout listeners
 * registered in onResume size the image area, center the hearts and shrink or grow the post text.
 * onDestroyView removes those listeners and nulls the view fields, which is why most response
 * handlers first return when the activity is gone or finishing.
 */
package com.obreren.android.client.ui.activities.truthbombs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombComment;
import com.obreren.android.api.model.truthbombs.TruthbombCommentList;
import com.obreren.android.api.model.user.BaseUserProfile.Gender;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.FontUtils;
import com.obreren.android.client.ui.adapters.truthbombs.TruthbombCommentsAdapter;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluShareDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluShareDialogFragment.ShareFragmentActionsListener;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluUIUtils;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.events.RefreshChatroomListEvent;
import com.obreren.android.interfaces.AnonymousGuyProfileClickListener;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.AddTruthbombComment;
import com.obreren.android.requests.FlagTruthBomb;
import com.obreren.android.requests.FlagTruthBombComment;
import com.obreren.android.requests.GetTruthBomb;
import com.obreren.android.requests.GetTruthBombCommentList;
import com.obreren.android.requests.GetTruthbombUsernames;
import com.obreren.android.requests.LikeTruthBomb;
import com.obreren.android.requests.TruthbombShareRequest;
import com.obreren.android.requests.chat.CreateChat;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.activities.profiles.AnonymousProfileActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruthbombDetailsFragment extends LuluFragment implements OnClickListener, ShareFragmentActionsListener,
		AnonymousGuyProfileClickListener {

	/**
	 * Log tag used by every LogUtils call in this class.
	 */
	public static String						TAG							= TruthbombDetailsFragment.class.getSimpleName();
	/**
	 * SharedPreferences file read as booleans keyed by a truthbomb id (onActivityCreated) or a
	 * comment id (long-click handler); true means the item is shown as moderated instead of being
	 * loaded or flagged again.
	 */
	public static final String					SHARED_PREF_MODERATED_TRUTHBOMBS = "moderated_truthbombs";
	
	/**
	 * Argument key for the post id; onCreate reads it with getString, so a fragment built without
	 * newInstance has no id to request.
	 */
	public static final String					EXTRA_TRUTHBOMB_ID			= "truthbomb_id";
	/**
	 * Argument key for the scroll flag; when true the comment list is requested only after the
	 * post arrives and the list sticks to its bottom.
	 */
	public static final String					EXTRA_SCROLL_TRUTHBOMB		= "scroll_truthbomb";

	/**
	 * One entry per 8px shrink of the post text, so the layout listener can undo the steps in
	 * reverse order when the text gets shorter again.
	 */
	private Stack<FontDetails>					mFontDetailsStack			= new Stack<FontDetails>();
	private LocationModel						mLocationModel				= null;

	/**
	 * Last comment page returned by the server; its getNext cursor decides whether the load-more
	 * row stays and what loadMoreComments asks for next.
	 */
	TruthbombCommentList						mCommentsResults			= null;
	/**
	 * Raised when a comment page request is queued and lowered when its response arrives.
	 */
	boolean										mCurrentlyLoadingComments	= false;

	/**
	 * Upper bound on comment length: the trimmed length enables the post button, the raw length is
	 * checked again before sending.
	 */
	public static final int						MAX_COMMENT_CHARS			= 500;
	/**
	 * Lower bound on comment length, applied the same two ways as MAX_COMMENT_CHARS.
	 */
	public static final int						MIN_COMMENT_CHARS			= 2;
	/**
	 * Distance in dp that the pink and blue hearts move apart from the centered position when
	 * likes are split by gender.
	 */
	private static int							HEARTS_X_OFFSET_IN_DP		= 35;
	/**
	 * Converted once when the fragment object is built; at a density factor of 2, 35dp gives 70px.
	 */
	private float								heartsXOffsetInPxels		= LuluUIUtils
																					.getPixelsFromDp(HEARTS_X_OFFSET_IN_DP);

	/**
	 * Header row holding the post image, text, hearts and flag button; inflated without a parent
	 * so the ListView can own it as a header.
	 */
	private View								mTruthbombLayout;

	/**
	 * Shows the post text with clickable hashtags; its font size is stepped down by the layout
	 * listener until it fits mTextContainerLayout.
	 */
	private TextView							mEditText;
	/**
	 * Area the post text must fit in; its height is the limit the text-size listener compares
	 * against.
	 */
	private View								mTextContainerLayout;
	
	private RelativeLayout						mContentLayout;
	private RelativeLayout						mModeratedLayout;
	private View								mLoadCommentsLayout;
	private ProgressBar							mLoadCommentsProgress;
	private TextView							mLoadCommentsLabel;
	private TextView							mCommentsCount;
	/**
	 * Layout shown instead of the post field to male users who did not create the post; it slides
	 * in and out with list scrolling.
	 */
	private View								mCommentOwnLayout;
	/**
	 * Comment entry area shown to everyone else.
	 */
	private View								mPostCommentLayout;

	private ImageView							mModeratedImageView;
	private ImageView							mImageBackground;
	private ImageView							mWhiteHeart;
	private ImageView							mBlueHeart;
	private ImageView							mPinkHeart;
	private TextView							mNumLikes;
	private TextView							mNumLikesGuys;
	private ListView							mCommentsListView;
	private TextView							mNoCommentsTextView;
	private EditText							mCommentEditText;
	private TextView							mCommentPostAsText;
	private TextView							mPostCommentCharCount;
	private TextView							mCommentUsername;
	private Button								mPostCommentBtn;
	private Button								mFlagButton;
	private Button								mShareButton;
	private Button								mChatButton;
	/**
	 * Opens the anonymous guy profile; hidden until updateTruthbombView checks
	 * canGotoAnonymousProfile.
	 */
	private Button								mTheGuyBtn;
	private ImageView							mGenderIcon;
	

	private String								mTruthbombId;
	private Truthbomb							mTruthbomb;
	/**
	 * Gender of the saved API key; it picks the request variant, the colors, the comment layout
	 * and who may chat.
	 */
	private Gender								mGender;
	private ProgressBar							mProgressSpinner;
	/**
	 * Copied from the arguments; also switches the list into stack-from-bottom transcript mode in
	 * onCommentsLoaded.
	 */
	private boolean								mScrollTruthBomb;
	private TextView							mSchoolOrLocationTextView;

	/**
	 * Kept in a field so setupViewSizesAndPlacements and onDestroyView can remove the same
	 * instance that onResume added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener	truthbombLayoutListener;
	/**
	 * Replaced on each onResume; the previous instance is removed first so listeners do not pile
	 * up.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener editTextLayoutListener;
	/** The running heart slide, so a failed like can stop it */
	private AnimatorSet mHeartsSlideAnimator;

	/**
	 * First visible list position from the previous onScroll call, used with mOldTop to tell
	 * scroll direction.
	 */
	private int									mOldFirstVisibleItem;
	/**
	 * Top offset in px of the first visible child at the previous onScroll call.
	 */
	private int									mOldTop;

	/**
	 * Starts empty in onCreateView and is attached to the list only once the post has arrived.
	 */
	private TruthbombCommentsAdapter			mCommentAdapter;
	/**
	 * Conversation usernames a female user can post or chat as; tapping the username label cycles
	 * through them.
	 */
	private List<ConversationUsername>			mUsernames;
	/**
	 * Username used for the next comment or chat; kept across recreation by onSaveInstanceState
	 * and onCreate.
	 */
	private ConversationUsername				mSelectedUsername;

	private Animation							mShowAnimation;
	private Animation							mHideAnimation;
	/**
	 * True while either slide animation runs, so onDownScrolling does not restart the hide
	 * animation part way through.
	 */
	boolean										mIsCommentOwnLayoutAnimationRunning	= false;

	public static final int						MORE_COMMENTS_THRESHOLD		= 10;

	/**
	 * The error listener and the share listeners are built lazily by their getters and reused for
	 * every share request.
	 */
	private Response.ErrorListener				mErrorListener;
	private Response.Listener<ShareItem>		mSmsShareListener;
	private Response.Listener<ShareItem>		mEmailShareListener;
	private Response.Listener<ShareItem>		mTwitterShareListener;
	private Response.Listener<ShareItem>		mMoreShareListener;

	/**
	 * Puts the id and scroll flag in the arguments bundle, which the framework keeps across
	 * recreation, unlike fields set on the instance.
	 */
	public static TruthbombDetailsFragment newInstance(@Nonnull String truthbombId, @Nonnull Boolean scrollTruthBomb) {
		final TruthbombDetailsFragment fragment = new TruthbombDetailsFragment();
		final Bundle arguments = new Bundle();
		arguments.putString(EXTRA_TRUTHBOMB_ID, truthbombId);
		arguments.putBoolean(EXTRA_SCROLL_TRUTHBOMB, scrollTruthBomb);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before anything else because onCreateView and every request branch on the gender.
		this.mGender = AuthenticationManager.get().getSavedApiKeyGender();

		if (savedInstanceState != null) {
			// Restores the username chosen before recreation, so a female commenter keeps posting
			// under the same name.
			this.mSelectedUsername = savedInstanceState.getParcelable("mSelectedUsername");
		}

		// Arguments
		final Bundle args = getArguments();
		// getArguments is only set when the fragment came from newInstance; without it this line
		// fails.
		this.mTruthbombId = args.getString(EXTRA_TRUTHBOMB_ID);
		this.mScrollTruthBomb = args.getBoolean(EXTRA_SCROLL_TRUTHBOMB, false);

		// Built here because loading the animations needs getActivity(), which is set by the time
		// onCreate runs.
		setupCommenOwnLayoutAnimations();
	}

	/**
	 * The show animation only toggles the running flag; the hide animation also sets the layout to
	 * GONE at its end, so onDownScrolling sees the layout as gone only after the slide-out has
	 * finished.
	 */
	private void setupCommenOwnLayoutAnimations() {
		// Animations
		mShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
		mShowAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mIsCommentOwnLayoutAnimationRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mIsCommentOwnLayoutAnimationRunning = false;
			}
		});

		mHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
		mHideAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mIsCommentOwnLayoutAnimationRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation changes only how the view is drawn, so without this the layout
				// would jump back into place when the slide-out ends.
				mCommentOwnLayout.setVisibility(View.GONE);
				mIsCommentOwnLayoutAnimationRunning = false;
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.truthbomb_details_fragment, container, false);

		// The whole Truthbomb (+ its comments) and the list header layout
		mTruthbombLayout = inflater.inflate(R.layout.truthbomb_details_view, null);
		// Shows the post's location name, or its school when there is no location.
		mSchoolOrLocationTextView = (TextView) mTruthbombLayout.findViewById(R.id.tb_school_or_location);

		// Inflated on its own so it can be added as a second header and later removed once no more
		// pages exist.
		mLoadCommentsLayout = inflater.inflate(R.layout.truthbomb_load_comments, null);
		mLoadCommentsProgress = (ProgressBar) mLoadCommentsLayout.findViewById(R.id.tb_load_comments_progress);
		mLoadCommentsLabel = (TextView) mLoadCommentsLayout.findViewById(R.id.tb_load_comments);
		// Filled with the post's total comment count in updateTruthbombView.
		mCommentsCount = (TextView) mLoadCommentsLayout.findViewById(R.id.tb_comments_count);

		mNumLikes = (TextView) mTruthbombLayout.findViewById(R.id.tb_num_likes);
		mNumLikesGuys = (TextView) mTruthbombLayout.findViewById(R.id.tb_num_likes_guys);
		mWhiteHeart = (ImageView) mTruthbombLayout.findViewById(R.id.tb_like_btn_white);
		mBlueHeart = (ImageView) mTruthbombLayout.findViewById(R.id.tb_like_btn_blue);
		mPinkHeart = (ImageView) mTruthbombLayout.findViewById(R.id.tb_like_btn_pink);

		mTextContainerLayout = mTruthbombLayout.findViewById(R.id.tb_text_container);
		
		mEditText = (TextView) mTruthbombLayout.findViewById(R.id.tb_text);
		mImageBackground = (ImageView) mTruthbombLayout.findViewById(R.id.tb_img_bg);

		mProgressSpinner = (ProgressBar) view.findViewById(R.id.progressBar);
		mPostCommentBtn = (Button) view.findViewById(R.id.tb_post_comment_btn);
		mCommentUsername = (TextView) view.findViewById(R.id.tb_comment_post_as_username);
		mCommentPostAsText = (TextView) view.findViewById(R.id.tb_comment_post_as);
		mCommentEditText = (EditText) view.findViewById(R.id.tb_comment_et);
		mCommentsListView = (ListView) view.findViewById(R.id.tb_comments_listview);
		mNoCommentsTextView = (TextView) view.findViewById(R.id.tb_no_comments_textview);

		// The adapter receives this fragment as its AnonymousGuyProfileClickListener, which leads
		// to onGuyProfileClicked.
		mCommentAdapter = new TruthbombCommentsAdapter(LuluApplication.get(), mGender, new ArrayList<TruthbombComment>(), this);
		mFlagButton = (Button) mTruthbombLayout.findViewById(R.id.tb_flag_btn);

		// Setup an inflated list layout as a ListView header
		mCommentsListView.setHeaderDividersEnabled(false);
		// Headers are added before any adapter is set, which older ListView versions require.
		mCommentsListView.addHeaderView(mTruthbombLayout);
		// With both headers present, a comment at adapter index 0 sits at list position 2; after
		// the load-more row is removed it sits at position 1.
		mCommentsListView.addHeaderView(mLoadCommentsLayout);
		// Stays hidden until a comment page reports a next cursor.
		mLoadCommentsLayout.setVisibility(View.GONE);
		
		mLoadCommentsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreComments();
			}
		});
		
		mCommentOwnLayout = view.findViewById(R.id.tb_comment_own_layout);
		mPostCommentLayout = view.findViewById(R.id.tb_post_comment_layout);
		mPostCommentCharCount = (TextView) view.findViewById(R.id.tb_comment_char_countdown);

		mModeratedLayout = (RelativeLayout) view.findViewById(R.id.tb_moderated_layout);
		mModeratedImageView = (ImageView) view.findViewById(R.id.imageView);
		mContentLayout = (RelativeLayout) view.findViewById(R.id.tb_content_layout);

		mGenderIcon = (ImageView) view.findViewById(R.id.tb_gender_icon);

		// Share Button
		mShareButton = (Button) view.findViewById(R.id.tb_share_btn);
		mShareButton.setOnClickListener(this);

		// The Guy button
		mTheGuyBtn = (Button) view.findViewById(R.id.tb_the_guy_btn);
		// Visibility is decided again in updateTruthbombView once the post is known.
		mTheGuyBtn.setVisibility(View.GONE);
		mTheGuyBtn.setOnClickListener(this);

		// Chat button
		mChatButton = (Button) view.findViewById(R.id.tb_chat_btn);
		// Male users never get chat: the button is hidden and gets no listener, and
		// updateTruthbombView also keeps it GONE for them.
		if (mGender.equals(Gender.MALE)) {
			mChatButton.setVisibility(View.GONE);
		} else {
			mChatButton.setOnClickListener(this);
		}

		// Click Handlers for White heart
		mWhiteHeart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The heart animation runs on every tap, even when the post is already liked; it
				// reads mTruthbomb, so a tap before the post response has arrived fails here.
				doAnimations();
				// isLiked becomes true only after the like request succeeds, so a second tap while
				// the first request is pending increments and sends again.
				if (mTruthbomb.isLiked()) {
					Toast.makeText(LuluApplication.get(), getString(R.string.tb_error_already_liked), Toast.LENGTH_LONG)
						.show();
				} else {
					// The count is raised locally before the request; the like error listener
					// takes the same count back down. onAnimationStart runs on a later frame, so
					// the total it shows already includes this increment.
					if (mGender == Gender.FEMALE) {
						mTruthbomb.setNumFemaleLikes(mTruthbomb.getNumFemaleLikes() + 1);
					} else {
						mTruthbomb.setNumMaleLikes(mTruthbomb.getNumMaleLikes() + 1);
					}
					sendRequestLikeThisTruthbomb();
				}
			}
		});

		// Click Handler for Close button (Normal cancel button)
		ImageView canceledbtn = (ImageView) mTruthbombLayout.findViewById(R.id.tb_cancel_btn);
		// Close button of the moderated screen, which shares the finish handler with the normal
		// close button.
		ImageView cancelModeratedBtn = (ImageView) view.findViewById(R.id.tb_moderated_cancel_btn);
		Button gotitModeratedBtn = (Button) view.findViewById(R.id.tb_moderated_gotit_btn);

		OnClickListener canceled = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel was pressed - ignore everything and simply
				// exit the Truthbomb.
				getActivity().finish();
			}
		};

		// Set click handler to all possible cancel buttons.
		canceledbtn.setOnClickListener(canceled);
		cancelModeratedBtn.setOnClickListener(canceled);
		// showModerated sets its own finish listener on this same button later.
		gotitModeratedBtn.setOnClickListener(canceled);

		mPostCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// This handler is also reached from the keyboard send action through performClick.
				if (mGender == Gender.MALE) {
					// Male comments are posted without a conversation username,
					// even if one was previously set in mSelectedUsername.
					sendRequestAddTruthbombComment(mCommentEditText.getText().toString(), null);

				} else {

					// Only the girl who posted this TB can post without a
					// conversation username. All the others must be associated
					// to one.
					if (mTruthbomb.isCreator() || mSelectedUsername != null) {
						// Default behavior
						sendRequestAddTruthbombComment(mCommentEditText.getText().toString(), mSelectedUsername);
					} else {
						// Load TB usernames first
						sendRequestGetTruthbombUsernames();
					}
				}

			}
		});

		// Routes the keyboard send action through the button, so the same gender and username
		// rules apply.
		mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returning false for other actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					mPostCommentBtn.performClick();
					handled = true;
				}
				return handled;
			}
		});

		// Runs on both gaining and losing focus.
		mCommentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// When the username list is already cached, each focus change advances to the next
				// name, because sendRequestGetTruthbombUsernames feeds the cached list to
				// onUsernamesLoaded, which calls displayNextUsername.
				if (mGender == Gender.FEMALE && mTruthbomb != null && !mTruthbomb.isCreator()) {
					sendRequestGetTruthbombUsernames();
				}
				// Only gaining focus cancels the chat hint, and only when the host is
				// TruthbombDetailsActivity.
				if (hasFocus && getActivity() instanceof TruthbombDetailsActivity) {
					((TruthbombDetailsActivity)getActivity()).cancelChatHintDisplay();
				}
			}
		});

		mCommentEditText.setHint(getText(R.string.tb_post_editext_hint));

		mCommentUsername.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				displayNextUsername();
			}
		});

		// A long press on a comment offers to flag it.
		mCommentsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long itemId) {
				boolean handled = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Converts a list position into an adapter index by removing the header rows; long
				// presses on the headers give a negative index and are not consumed.
				int commentIndex = position - mCommentsListView.getHeaderViewsCount();
				if (commentIndex >= 0) {
					final TruthbombComment comment = (TruthbombComment) mCommentAdapter.getItem(commentIndex);
					// If already flagged, don't do anything
					SharedPreferences moderatedStuff = LuluApplication.get().getSharedPreferences(
							SHARED_PREF_MODERATED_TRUTHBOMBS,
							Context.MODE_PRIVATE);
					// An id already marked moderated only shows a toast, and the long press is
					// reported as not handled.
					if (moderatedStuff.getBoolean(comment.getId(), false)) {
						showToast(R.string.tb_comment_moderated);
					} else {
						builder.setMessage(comment.getText()).setTitle(getString(R.string.tb_comment_flag_question));
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Flagging runs only after the user confirms; Cancel just closes
								// the dialog.
								sendRequestFlagThisTruthbombComment(comment);
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
						handled = true;
					}
				}
				return handled;
			}

		});

		// Tracks flings and detects scroll direction to slide the male comment layout in and out.
		mCommentsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only the fling state is tracked; plain touch scrolling sends no event.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Track comment swipes with 'Q: Action Type': 'Comments Swiped'
					LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", "Comments Swiped").prepare();

				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onDetectedListScroll(absListView, firstVisibleItem);
			}

			// Within the same first item a growing top offset means the content moved down, i.e.
			// the user scrolls up: top -40 then -20 leads to onUpScrolling. When the first item
			// changes, a smaller index means up, for example 3 then 2. An unchanged item and
			// offset leads to neither call.
			private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {
				View view = absListView.getChildAt(0);
				int top = (view == null) ? 0 : view.getTop();
				if (firstVisibleItem == mOldFirstVisibleItem) {
					if (top > mOldTop) {
						onUpScrolling();
					} else if (top < mOldTop) {
						onDownScrolling();
					}
				} else {
					if (firstVisibleItem < mOldFirstVisibleItem) {
						onUpScrolling();
					} else {
						onDownScrolling();
					}
				}
				// Both values are saved on every call so the next comparison is against the latest
				// position.
				mOldTop = top;
				mOldFirstVisibleItem = firstVisibleItem;
			}
		});

		// Keeps the post button state and the countdown label in step with the text.
		mCommentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Leading and trailing spaces do not count: "  a " has length 1 and keeps the
				// button disabled.
				final int numChars = mCommentEditText.getText().toString().trim().length();
				if (numChars >= TruthbombDetailsFragment.MIN_COMMENT_CHARS && numChars <= TruthbombDetailsFragment.MAX_COMMENT_CHARS) {
					// Enable the [send/post] button.
					mPostCommentBtn.setEnabled(true);
					mPostCommentBtn.setClickable(true);
				} else {
					// Disable the [send/post] button.
					mPostCommentBtn.setEnabled(false);
					mPostCommentBtn.setClickable(false);
				}

				// The countdown appears from 475 trimmed characters: at 480 it reads 20, and past
				// the limit it goes negative, for example 510 reads -10.
				if (numChars >= TruthbombDetailsFragment.MAX_COMMENT_CHARS - 25) {
					mPostCommentCharCount.setVisibility(View.VISIBLE);
					mPostCommentCharCount.setText("" + (TruthbombDetailsFragment.MAX_COMMENT_CHARS - numChars));
				} else {
					mPostCommentCharCount.setVisibility(View.GONE);
				}
			}
		});

		// Replaces the scroll listener set above; this one does the same fling tracking and
		// direction detection.
		mCommentsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Track comment swipes with 'Q: Action Type': 'Comments Swiped'
					LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", "Comments Swiped").prepare();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onDetectedListScroll(view, firstVisibleItem);
			}

			// Same direction rule as the earlier listener: the top offset decides within one item,
			// and the index change decides across items.
			private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {
				View view = absListView.getChildAt(0);
				int top = (view == null) ? 0 : view.getTop();
				if (firstVisibleItem == mOldFirstVisibleItem) {
					if (top > mOldTop) {
						onUpScrolling();
					} else if (top < mOldTop) {
						onDownScrolling();
					}
				} else {
					if (firstVisibleItem < mOldFirstVisibleItem) {
						onUpScrolling();
					} else {
						onDownScrolling();
					}
				}
				mOldTop = top;
				mOldFirstVisibleItem = firstVisibleItem;
			}
		});

		return view;
	}

	private void loadMoreComments() {
		// mCommentsResults is set only by a comment page response. The load-more row becomes
		// visible only after such a response, so it is non-null when tapped. The next cursor is
		// sent as "prev".
		if (mCommentsResults.getNext() != null) {
			mLoadCommentsProgress.setVisibility(View.VISIBLE);
			mLoadCommentsLabel.setVisibility(View.GONE);
			mCommentsCount.setVisibility(View.GONE);

			// The next cursor is passed in the "prev" parameter, and the page size is passed as
			// the limit.
			sendRequestGetTruthbombCommentList(mCommentsResults.getNext(), String.valueOf(GetTruthBombCommentList.COMMENTS_PER_PAGE));
		} else {
			// No next cursor means everything is loaded, so the row is taken out of the headers.
			mCommentsListView.removeHeaderView(mLoadCommentsLayout);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only male users who did not create the post have the slide-in layout; it reads mTruthbomb,
	 * so it relies on the post having loaded.
	 */
	private void onUpScrolling() {
		boolean shouldBeDisplayed = false;
		if (mGender.equals(Gender.MALE) && !mTruthbomb.isCreator()) {
			shouldBeDisplayed = true;
		}

		// The layout is made visible before the slide-in starts so the animation has something to
		// draw.
		if (shouldBeDisplayed && mCommentOwnLayout.getVisibility() != View.VISIBLE) {
			mCommentOwnLayout.setVisibility(View.VISIBLE);
			mCommentOwnLayout.startAnimation(mShowAnimation);
		}
	}

	/**
	 * Skips the hide while any slide animation runs, and when the layout is already GONE, so
	 * repeated scroll events do not restart it.
	 */
	private void onDownScrolling() {
		boolean shouldBeDisplayed = false;
		if (mGender.equals(Gender.MALE) && !mTruthbomb.isCreator()) {
			shouldBeDisplayed = true;
		}
		if (shouldBeDisplayed && !mIsCommentOwnLayoutAnimationRunning && mCommentOwnLayout.getVisibility() != View.GONE) {
			mCommentOwnLayout.startAnimation(mHideAnimation);
		}
	}

	/*
	 * Fires off all the animations for the pink heart.
	 */
	private void doAnimations() {
		doScaleUpAnimation(); // chains the scale down and slide animations
	}

	/*
	 * Scale the pink heart up. duration: 300ms
	 * Note that the blue heart is not visible at this point
	 */
	private void doScaleUpAnimation() {
		// The white heart stands for "not liked"; the pink heart replaces it for the whole
		// sequence.
		mWhiteHeart.setVisibility(View.GONE);
		mBlueHeart.setVisibility(View.GONE);
		mPinkHeart.setVisibility(View.VISIBLE);

		ScaleAnimation scaleUpAnimation = new ScaleAnimation(
				// Starting point
				1f, 1.5f, // Start and end values for the X axis scaling
				1f, 1.5f, // Start and end values for the Y axis scaling
				Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
				Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling

		scaleUpAnimation.setDuration(300);
		scaleUpAnimation.setFillAfter(true); // Needed to keep the result of the
												// animation

		scaleUpAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// During the scale-up the pink count shows the total of female and male likes.
				mNumLikes.setTextColor(getResources().getColor(R.color.pink));
				mNumLikes.setText(Integer.toString(mTruthbomb.getNumFemaleLikes() + mTruthbomb.getNumMaleLikes()));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Not implemented
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each step starts the next one from its end callback; the like error listener
				// removes this listener to break the chain.
				doScaleDownAnimation();
			}
		});
		mPinkHeart.startAnimation(scaleUpAnimation);
		mNumLikes.startAnimation(scaleUpAnimation);
	}

	private void doScaleDownAnimation() {
		ScaleAnimation scaleDownAnimation = new ScaleAnimation(
				// Starting point
				1.5f, 1f, // Start and end values for the X axis scaling
				1.5f, 1f, // Start and end values for the Y axis scaling
				Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
				Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling

		scaleDownAnimation.setDuration(100);
		scaleDownAnimation.setFillAfter(true); // Needed to keep the result of
												// the animation

		scaleDownAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Not implemented
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the scale-down the pink count switches to female likes only: with 3 female
				// and 2 male likes it goes from 5 to 3, and the slide then shows 2 next to the
				// blue heart.
				mNumLikes.setText(Integer.toString(mTruthbomb.getNumFemaleLikes()));
				doSlideAnimation();
			}
		});
		mPinkHeart.startAnimation(scaleDownAnimation);
		mNumLikes.startAnimation(scaleDownAnimation);

	}

	/*
	 * Slide the pink heart and likes left/right while simultaneously
	 * displaying the blue heart and its likes.
	 * duration 400ms
	 */
	private void doSlideAnimation() {
		// The blue heart starts at the centered position, under the pink one, and moves left as
		// the pink one moves right.
		mBlueHeart.setVisibility(View.VISIBLE);
		mNumLikesGuys.setText(Integer.toString(mTruthbomb.getNumMaleLikes()));

		// Each animator moves from the view's current x by the offset: the blue heart and guy
		// count go left, the pink heart and total count go right, so at a density factor of 2 they
		// end up 140px apart.
		ObjectAnimator blueHeartAnim = ObjectAnimator
			.ofFloat(mBlueHeart, "x", mBlueHeart.getX() - heartsXOffsetInPxels);
		blueHeartAnim.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator pinkHeartAnim = ObjectAnimator.ofFloat(mPinkHeart, "x", mPinkHeart.getX()
			+ heartsXOffsetInPxels);
		pinkHeartAnim.setInterpolator(new AccelerateInterpolator());
		pinkHeartAnim.addUpdateListener(new AnimatorUpdateListener() {
			boolean	setVisibilityToTrue	= false;

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// 0.26 of the 400ms slide is about 104ms; the flag makes the count appear once
				// instead of on every frame.
				if (!setVisibilityToTrue && valueAnimator.getAnimatedFraction() > .26) {
					setVisibilityToTrue = true;
					// Show the guys' likes once about a quarter of the slide is done
					mNumLikesGuys.setVisibility(View.VISIBLE);
				}
			}
		});

		ObjectAnimator numLikesAnim = ObjectAnimator.ofFloat(mNumLikes, "x", mNumLikes.getX() + heartsXOffsetInPxels);
		numLikesAnim.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator numLikesGuysAnim = ObjectAnimator.ofFloat(mNumLikesGuys, "x", mNumLikesGuys.getX()
			- heartsXOffsetInPxels);
		numLikesGuysAnim.setInterpolator(new AccelerateInterpolator());

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(blueHeartAnim, pinkHeartAnim, numLikesAnim, numLikesGuysAnim);
		animSet.setDuration(400);
		animSet.start();
		// Kept so the like error listener can cancel the slide if the request fails.
		mHeartsSlideAnimator = animSet;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get the Truthbomb and the comments.
		final SharedPreferences moderatedTruthbombs = LuluApplication.get().getSharedPreferences(
			SHARED_PREF_MODERATED_TRUTHBOMBS,
			Context.MODE_PRIVATE);

		// An id marked moderated is never requested; the moderated screen is shown straight away.
		if (moderatedTruthbombs.getBoolean(mTruthbombId, false)) {
			showModerated();
		} else {
			sendRequestGetTruthbomb();
			// In scroll mode the comment list is requested from the post response instead, so the
			// comments load after the post.
			if (!mScrollTruthBomb) {
				sendRequestGetTruthbombCommentList(null, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * Measure and layout the Truthbomb image/heart-area.
		 */
		truthbombLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Waits for a real width, because the image height and the heart positions are
				// computed from it.
				if (mTruthbombLayout != null && mTruthbombLayout.getWidth() > 0) {

					/*
					 * Setup the TB image and heart area. Everything depends on this.
					 */
					setupViewSizesAndPlacements();
				}
			}
		};

		// On a later resume the header is already measured, so sizes are set at once without
		// waiting for a layout pass.
		if (mTruthbombLayout.getWidth() > 0) {
			setupViewSizesAndPlacements();
		} else {
			mTruthbombLayout.getViewTreeObserver().addOnGlobalLayoutListener(truthbombLayoutListener);
		}

		// Setup the TB text (incl. increasing/decreasing font size) into the image area
		if (editTextLayoutListener != null) {
			// removeOnGlobalLayoutListener needs API level 16; older versions only have the
			// deprecated name.
			if (Build.VERSION.SDK_INT >= 16) {
				mEditText.getViewTreeObserver().removeOnGlobalLayoutListener(editTextLayoutListener);
			} else {
				mEditText.getViewTreeObserver().removeGlobalOnLayoutListener(editTextLayoutListener);
			}
		}
		editTextLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				try {
					if (mEditText != null) {
						// Every setTextSize triggers another layout pass, so the text shrinks 8px
						// per pass until it fits. Example: 64px text of 300 characters overflows,
						// so it becomes 56px and {56, 299} is pushed.
						if (mEditText.getHeight() >= mTextContainerLayout.getHeight()) {
							float newFontSize = mEditText.getTextSize() - 8;
							mFontDetailsStack.push(new FontDetails(newFontSize, mEditText
								.getText()
								.length() - 1));
							mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
						}
						else if (!mFontDetailsStack.isEmpty() && mEditText.getText().length() < mFontDetailsStack.peek().maxCharsAtFontSize) {
							float newFontSize = mFontDetailsStack.pop().fontSizeInPixels + 8;
							mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
						}
					}
				}
				catch (Throwable e) {
					// Any failure in this layout callback is only printed, so it cannot stop the
					// layout pass.
					e.printStackTrace();
				}
			}
		};
		mEditText.getViewTreeObserver().addOnGlobalLayoutListener(editTextLayoutListener);

	}

	@Override
	public void onClick(View view) {

		// Dispatches the three buttons that were given this fragment as listener: chat, the guy
		// profile and share.
		switch (view.getId()) {
			case R.id.tb_chat_btn: {
				onChatConfirmed();
				break;
			}
			case R.id.tb_the_guy_btn: {
				gotoAnonymousGuyProfile();
				break;
			}
			case R.id.tb_share_btn: {
				LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.SHARE_INITIATED.getName())
					.prepare();
				showShareDialog();
				break;
			}
		}

	}

	/**
	 * Examples: a post by a girl gives false for everyone; a guy-gendered post gives true for a
	 * girl, and for a guy only if he created it. getGender is read only when the viewer is male,
	 * and then it must not be null.
	 */
	private boolean canGotoAnonymousProfile() {
		// Only Truthbombs not created by a girl have a guy profile to open.
		// A guy can only open a guy-gendered Truthbomb's profile if he created it.
		return !mTruthbomb.isCreatorFemale()
			&& (mGender != Gender.MALE
				|| !StringUtils.equalsIgnoreCase("male", mTruthbomb.getGender().toLowerCase())
				|| mTruthbomb.isCreator());
	}

	private void gotoAnonymousGuyProfile() {
		// The null checks come first because canGotoAnonymousProfile reads mTruthbomb without
		// checking it.
		if (mTruthbomb != null && mTruthbomb.getAnonymousGuyProfile() != null && canGotoAnonymousProfile()) {
			LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.AnonymousProfile.ANON_PROFILE_VIEW_GUY.getName())
				.prepare();
			
			Intent intent = new Intent(LuluApplication.get().getApplicationContext(), AnonymousProfileActivity.class);
			intent.putExtra("EXTRA_ANONYMOUS_PROFILE", mTruthbomb.getAnonymousGuyProfile());
			intent.putExtra("EXTRA_LOCATION", mTruthbomb.getLocationName());
			intent.putExtra("EXTRA_SUBJECT", ChatRoom.Kind.TRUTHBOMB.getStringValue());
			intent.putExtra("EXTRA_SUBJECT_ID", mTruthbomb.getId());
			// The image extra is added only when the post has a theme with a background.
			if (mTruthbomb.getTruthbombTheme() != null && mTruthbomb.getTruthbombTheme().getBackground() != null) {
				intent.putExtra("EXTRA_IMAGE_URL", mTruthbomb.getTruthbombTheme().getBackground().getUrl());			
			}

			startActivity(intent);
		}
	}

	@Override
	public void onGuyProfileClicked() {
		gotoAnonymousGuyProfile();
	}

	/**
	 * The button is disabled for the whole flow so a second tap cannot start a second chat; each
	 * failure path enables it again.
	 */
	private void onChatConfirmed() {
		mChatButton.setEnabled(false);
		
		// A username already chosen, from commenting or from an earlier chat attempt, is reused.
		if (mSelectedUsername != null) {
			// We have already existing username
			sendCreateChatRequest(mSelectedUsername);
		}
		else {
			// No username given, so load list of usernames and pick one
			try {
				GetTruthbombUsernames usernamesRequest = new GetTruthbombUsernames(mGender, mTruthbombId,
					ConversationUsername[].class, new Response.Listener<ConversationUsername[]>() {

						@Override
						public void onResponse(ConversationUsername[] usernames) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							List<ConversationUsername> usernamesList = Arrays.asList(usernames);
							if (usernamesList != null && !usernamesList.isEmpty()) {
								// Picks a random username
								Random random = new Random();
								// The randomly picked name is stored in mSelectedUsername, so
								// later comments and chats use it too.
								int randomIndex = random.nextInt(usernamesList.size());
								mSelectedUsername = usernamesList.get(randomIndex);
								sendCreateChatRequest(mSelectedUsername);
							}
							else {
								mChatButton.setEnabled(true);
								Toast.makeText(LuluApplication.get(),
										getActivity().getString(R.string.error_cant_start_chat_from_tb),
										Toast.LENGTH_LONG).show();
							}
							// Hides the spinner after both outcomes; on the success path the
							// create-chat request is already queued by then.
							waitingForServerResponse(false);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							waitingForServerResponse(false);
							mChatButton.setEnabled(true);
							Toast.makeText(LuluApplication.get(),
									getActivity().getString(R.string.error_cant_start_chat_from_tb),
									Toast.LENGTH_LONG).show();
						}
					});
				// The spinner is shown before queuing so that it is visible while the request is
				// pending.
				waitingForServerResponse(true);
				LuluRequestQueue.getQueue().add(usernamesRequest).setTag(this);
			}
			catch (JSONException e) {
				mChatButton.setEnabled(true);
				e.printStackTrace();
			}
		}
	}

	/**
	 * On success opens the chat room and posts a sticky RefreshChatroomListEvent, which EventBus
	 * keeps for subscribers that register later; both outcomes enable the chat button again.
	 */
	private void sendCreateChatRequest(ConversationUsername username) {
		CreateChat chatRequest = new CreateChat(ChatRoom.class, ChatRoom.Kind.TRUTHBOMB
			.getStringValue(), mTruthbombId, username, new Listener<ChatRoom>() {

			@Override
			public void onResponse(ChatRoom chatRoom) {
				
				// Navigate to chat
				Intent intent = new Intent(LuluApplication.get().getApplicationContext(), ChatActivity.class);
				intent.putExtra("chatroom_id", chatRoom.getId());
				startActivity(intent);
				
				LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", LuluTrackingConstants.Chat.START_CHAT.getName())
					.prepare();
				mChatButton.setEnabled(true);
				EventBus.getDefault().postSticky(new RefreshChatroomListEvent());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the message is logged; the user sees a fixed toast.
				final String message = NetworkUtils.getVolleyErrorMessage(error);
				Toast.makeText(LuluApplication.get(),
						getActivity().getString(R.string.error_cant_start_chat_from_tb),
						Toast.LENGTH_LONG).show();
				LogUtils.log(Log.ERROR, TAG, message);
				mChatButton.setEnabled(true);
			}
		});
		LuluRequestQueue.getQueue().add(chatRequest).setTag(this);
	}

	/**
	 * Any dialog still tagged "share" is removed in the same transaction before the new one is
	 * shown, so at most one share dialog exists.
	 */
	private void showShareDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("share");
		if (prev != null) {
			ft.remove(prev);
		}
		// Adding to the back stack lets the back key dismiss the dialog.
		ft.addToBackStack(null);

		// Create and show the dialog.
		LuluShareDialogFragment shareFragment = LuluShareDialogFragment.newInstance();
		shareFragment.setShareFragmentActionsListener(this);
		// show() with a transaction adds the dialog under the tag and commits the transaction.
		shareFragment.show(ft, "share");
	}

	/**
	 * Each share action asks the server for share text for one transport, shows a progress dialog,
	 * and lets the matching listener open the right app; the share is tracked as completed as soon
	 * as the request is queued.
	 */
	@Override
	public void onTwitterClicked(@Nonnull LuluShareDialogFragment dialogFragment) {
		try {
			TruthbombShareRequest truthbombShareRequest = new TruthbombShareRequest(mTruthbomb.getId(),
				ShareItem.TransportType.TWITTER.getValue(),
				getTwitterShareListener(), getErrorListener());
			showShareProgress();
			LuluRequestQueue.getQueue().add(truthbombShareRequest).setTag(this);
			trackShare("Twitter");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEmailClicked(@Nonnull LuluShareDialogFragment dialogFragment) {
		try {
			TruthbombShareRequest truthbombShareRequest = new TruthbombShareRequest(mTruthbomb.getId(),
				ShareItem.TransportType.EMAIL.getValue(),
				getEmailShareListener(), getErrorListener());
			showShareProgress();
			LuluRequestQueue.getQueue().add(truthbombShareRequest).setTag(this);
			trackShare("Email");
		}
		catch (JSONException e) {
			showToast(R.string.connection_error_dialog_subtitle);
		}
	}

	@Override
	public void onSmsClicked(@Nonnull LuluShareDialogFragment dialogFragment) {
		try {
			TruthbombShareRequest truthbombShareRequest = new TruthbombShareRequest(mTruthbomb.getId(),
				ShareItem.TransportType.SMS.getValue(),
				getSmsShareListener(), getErrorListener());
			showShareProgress();
			LuluRequestQueue.getQueue().add(truthbombShareRequest).setTag(this);
			trackShare("Messages");
		}
		catch (JSONException e) {
			showToast(R.string.connection_error_dialog_subtitle);
		}
	}

	@Override
	public void onMoreClicked(@Nonnull LuluShareDialogFragment dialogFragment) {
		try {
			TruthbombShareRequest truthbombShareRequest = new TruthbombShareRequest(mTruthbomb.getId(),
				ShareItem.TransportType.EMAIL.getValue(),
				getMoreShareListener(), getErrorListener());
			showShareProgress();
			LuluRequestQueue.getQueue().add(truthbombShareRequest).setTag(this);
			trackShare("More");
		}
		catch (JSONException e) {
			showToast(R.string.connection_error_dialog_subtitle);
		}
	}

	@Override
	public void onDialogDismiss(String dialog) {
	}

	@Override
	public void onDialogCancel(String dialog) {
	}

	/**
	 * One lazily built error listener shared by all share requests; it closes the progress dialog
	 * and shows a connection toast.
	 */
	private ErrorListener getErrorListener() {
		if (mErrorListener == null) {
			mErrorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					getLuluActivity().hideProgressDialog(true);
					showToast(R.string.connection_error_dialog_subtitle);
				}
			};
		}
		return mErrorListener;
	}

	/**
	 * Opens SMS composing with the server message and an empty recipient list, so the user picks
	 * the recipients.
	 */
	private Listener<ShareItem> getSmsShareListener() {
		if (mSmsShareListener == null) {
			mSmsShareListener = new Response.Listener<ShareItem>() {

				@Override
				public void onResponse(ShareItem shareItem) {
					getLuluActivity().hideProgressDialog(true);
					// No recipients are preset
					List<String> mobileList = new ArrayList<String>();
					String[] mobiles = mobileList.toArray(new String[mobileList.size()]);
					// Opens the SMS sending with the share message
					DroidUtils.sendSmsToMany(getActivity(), mobiles, shareItem.getMessage());
				}
			};
		}
		return mSmsShareListener;
	}

	private Listener<ShareItem> getEmailShareListener() {
		if (mEmailShareListener == null) {
			mEmailShareListener = new Response.Listener<ShareItem>() {

				@Override
				public void onResponse(ShareItem shareItem) {
					getLuluActivity().hideProgressDialog(true);
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// No recipient is filled in; only the subject and the body are preset.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { null });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareItem.getSubject());
					// The body arrives as HTML and is converted to styled text for the mail app.
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareItem.getBody()));
					emailIntent.setType("plain/text");
					// A chooser lets the user pick which app sends the email.
					Intent chooserIntent = Intent.createChooser(emailIntent, getString(R.string.send_email_in));
					startActivity(chooserIntent);
				}
			};
		}
		return mEmailShareListener;
	}

	/**
	 * Opens the system chooser with a plain-text send intent carrying the server subject and the
	 * body converted from HTML.
	 */
	private Listener<ShareItem> getMoreShareListener() {
		if (mMoreShareListener == null) {
			mMoreShareListener = new Response.Listener<ShareItem>() {

				@Override
				public void onResponse(ShareItem shareItem) {
					getLuluActivity().hideProgressDialog(true);
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareItem.getSubject());
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareItem
						.getBody()));
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}
			};
		}
		return mMoreShareListener;
	}

	/**
	 * Lists every activity that handles a plain-text send intent and targets the first whose class
	 * name matches one of the listed composer activity names; if none matches, it shows a "no app
	 * installed" toast.
	 */
	private Listener<ShareItem> getTwitterShareListener() {
		if (mTwitterShareListener == null) {
			mTwitterShareListener = new Response.Listener<ShareItem>() {

				@Override
				public void onResponse(ShareItem shareItem) {
					getLuluActivity().hideProgressDialog(true);
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					List<ResolveInfo> activityList = getActivity().getPackageManager()
						.queryIntentActivities(intent, 0);
					for (final ResolveInfo app : activityList) {
						if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)
							|| "com.twitter.applib.PostActivity".equals(app.activityInfo.name)
							|| "com.twitter.applib.composer.TextFirstComposerActivity".equals(app.activityInfo.name)
							|| "com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)
							|| "com.twitter.android.composer.ComposerActivity".equals(app.activityInfo.name)) {
							final ActivityInfo activity = app.activityInfo;
							final ComponentName name = new ComponentName(activity.applicationInfo.packageName,
								activity.name);
							Intent composerIntent = new Intent(android.content.Intent.ACTION_SEND);
							// The intent is aimed at the matched component explicitly, so no
							// chooser is shown.
							composerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							composerIntent.setComponent(name);
							composerIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareItem.getTweet());
							startActivityForResult(composerIntent, 1011);
							// Stops at the first match, so the toast below is shown only when
							// nothing matched.
							return;
						}
					}
					showToast(R.string.twitter_no_app_installed);
				}
			};
		}
		return mTwitterShareListener;
	}

	/**
	 * Records a completed share with its channel name as the share type.
	 */
	private void trackShare(String shareType) {
		LuluTrackingEvent.createEvent("Page Actioned")
			.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.SHARE_COMPLETED.getName())
			.addProperty("Q: Share Type", shareType).prepare();
	}

	private void showShareProgress() {
		// The progress dialog is closed by whichever share listener or error listener answers.
		getLuluActivity().setProgressDialog(getString(R.string.progress_loading_wait), true);
	}

	/**
	 * Displays a Truthbomb in all its gory details.
	 * 
	 * @param tb The Truthbomb item to display
	 */
	private void updateTruthbombView(Truthbomb tb) {

		// Assigned first because the flag dialog, canGotoAnonymousProfile and the scroll handlers
		// all read this field.
		this.mTruthbomb = tb;
		
		// Location is preferred over school; when both are empty the label keeps its previous
		// text.
		if (mTruthbomb.getLocationName() != null && mTruthbomb.getLocationName().length() > 0) {
			mSchoolOrLocationTextView.setText(mTruthbomb.getLocationName());
		} else if (mTruthbomb.getSchool() != null && mTruthbomb.getSchool().length() > 0) {
			mSchoolOrLocationTextView.setText(mTruthbomb.getSchool());
		}
		
		// The adapter gets the post before it is attached to the list.
		mCommentAdapter.setTruthbomb(tb);
		// Attaching the adapter here, after both headers were added, is what makes the comment
		// rows appear under the post.
		mCommentsListView.setAdapter(mCommentAdapter);

		// A creator cannot flag her own post, so the button is hidden for her.
		if (mTruthbomb.isCreator()) {
			mFlagButton.setVisibility(View.GONE);
		}

		// Replaced on every update, so the dialog always shows the text of the current post.
		mFlagButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(mTruthbomb.getText()).setTitle(getString(R.string.tb_flag_question));
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Tell the caller to remove the TB from its list, then flag it
						getActivity().setResult(24348);
						sendRequestFlagThisTruthbomb();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// Male non-creators get the comment-own layout; everyone else gets the regular
		// post-comment field.
		if (mGender.equals(Gender.MALE) && !tb.isCreator()) {
			mCommentOwnLayout.setVisibility(View.VISIBLE);
			mPostCommentLayout.setVisibility(View.GONE);
		} else {
			mCommentOwnLayout.setVisibility(View.GONE);
			mPostCommentLayout.setVisibility(View.VISIBLE);
		}
		
		// A post without a theme keeps the default typeface and no background image.
		if (tb.getTruthbombTheme()!=null) {
			mEditText.setTypeface(FontUtils.getRobotoTypeface(tb.getTruthbombTheme().getFontWeight()));
		}
		
		// Post processing: Add clickable hashtags
		Spannable finalText =  makeHashtagsClickable(tb.getText());
		
		mEditText.setText(finalText);
		// Without LinkMovementMethod the hashtag ClickableSpans would not respond to taps.
		mEditText.setMovementMethod(LinkMovementMethod.getInstance());

		if (tb.getTruthbombTheme() != null && tb.getTruthbombTheme().getBackground() != null) {
			LuluImageLoader.INSTANCE.load(tb.getTruthbombTheme().getBackground().getUrl(), mImageBackground);
		}

		// The white-heart state shows the total of both genders; showSplitHearts later splits it
		// by gender.
		mNumLikes.setText(Integer.toString(mTruthbomb.getNumMaleLikes() + mTruthbomb.getNumFemaleLikes()));
		mGenderIcon.setImageResource(tb.isCreatorFemale() ? R.drawable.girlicon_detailview
				: R.drawable.guyicon_detailview);

		// Chat is offered only to non-male users, and only for posts not created by a girl.
		mChatButton.setVisibility((!mGender.equals(Gender.MALE) && !tb.isCreatorFemale()) ? View.VISIBLE
			: View.GONE);

		// The total count from the post, shown next to the load-more label.
		mCommentsCount.setText(String.valueOf(tb.getNumComments()));

		if (canGotoAnonymousProfile()) {
			mTheGuyBtn.setVisibility(View.VISIBLE);
		}
		else {
			mTheGuyBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns plain text when there are no tags; only the builder path attaches spans.
	 */
	private Spannable makeHashtagsClickable(String text) {
		
		final Spannable spannable;
		Set<String> hashTags = getHashtags(text);
		
		if (hashTags.isEmpty()) {
			spannable = new SpannableString(text);
		} 
		else {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
			spannable = spannableStringBuilder;
			
			// Only the first occurrence of each distinct tag that stands as a whole word gets a
			// span. In "#x hi #x", only the span at 0..2 is clickable; in "#lol #lo", "#lo" gets 5..8.
			for (final String hashtag : hashTags) {
				// The loop skips matches that are part of a longer word, for example "#lo" inside
				// "#lol", by checking the characters before and after the match for whitespace.
				int start = text.indexOf(hashtag);
				while (start >= 0 && ((start > 0 && !Character.isWhitespace(text.charAt(start - 1)))
						|| (start + hashtag.length() < text.length()
							&& !Character.isWhitespace(text.charAt(start + hashtag.length()))))) {
					start = text.indexOf(hashtag, start + 1);
				}
				// When every occurrence is part of a longer word the tag gets no span.
				if (start >= 0) {
					int end = start + hashtag.length();
					
					spannableStringBuilder.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// Analytics
							LuluTrackingEvent.createEvent("Page Actioned")
							.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.HASHTAG_ACTIONED.getName())
							.prepare();
							
							// Propagate broadcast that search hashtag has been requested
							Intent searchIntent = new Intent("com.obreren.android.action.ACTION_TB_SEARCH");
							// The search term is the tag itself, including the leading "#".
							searchIntent.putExtra("com.obreren.android.action.TB_SEARCH_TERM", hashtag);
							// Sent through LocalBroadcastManager, so only receivers inside this
							// app get it.
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(searchIntent);
						}
					}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return spannable;
	}

	/**
	 * Splitting on single whitespace characters gives empty items for double spaces, and those are
	 * dropped because they do not start with "#". Punctuation stays attached, so "#fun! #fun"
	 * yields {"#fun!", "#fun"}, and the set drops duplicate tags.
	 */
	private Set<String> getHashtags(String text) {
		Set<String> hashtags = new HashSet<String>();
		Pattern whiteSpacePattern = Pattern.compile("\\s");
		String[] items = TextUtils.split(text, whiteSpacePattern);
		for (String item : items) {
			if (item.startsWith("#")) {
				hashtags.add(item);
			}
		}
		return hashtags;
	}
	
	private void showPostAsUsernameView(boolean show) {
		mCommentUsername.setVisibility(show ? View.VISIBLE : View.GONE);
		mCommentPostAsText.setVisibility(show ? View.VISIBLE : View.GONE);
		mCommentUsername.setVisibility(View.VISIBLE);
		mCommentPostAsText.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the list and moves the selection forward, so a first load shows the first name.
	 */
	private void onUsernamesLoaded(List<ConversationUsername> usernames) {
		this.mUsernames = usernames;
		displayNextUsername();
	}

	/**
	 * Advances to the entry after the selected one, wrapping around: with [a, b, c], b becomes c
	 * and c becomes a. A name that is not in the list, or no name at all, selects index 0. The
	 * label background color is derived from the post id and the username.
	 */
	private void displayNextUsername() {
		if (mUsernames != null) {
			if (mSelectedUsername != null) {
				int indexOfNextUsername = 0;
				for (int i = 0; i < mUsernames.size(); i++) {
					if (mSelectedUsername.getUsername().equals(mUsernames.get(i).getUsername())) {
						indexOfNextUsername = i + 1;
						if (indexOfNextUsername >= mUsernames.size()) {
							indexOfNextUsername = 0;
						}
						break;
					}
				}
				mSelectedUsername = mUsernames.get(indexOfNextUsername);
			} else {
				mSelectedUsername = mUsernames.get(0);
			}
			mCommentUsername.setText(mSelectedUsername.getUsername());
			mCommentUsername.setBackgroundColor(WikidateUtils.getConversationUsernameColor(mTruthbomb.getId(),
				mSelectedUsername.getUsername()));
			showPostAsUsernameView(true);
		}
	}

	/**
	 * In scroll mode the list stacks from its bottom and keeps scrolling to new rows, so the
	 * newest comments come into view.
	 */
	private void onCommentsLoaded(List<TruthbombComment> commentList) {

		if (mScrollTruthBomb) {
			mCommentsListView.setStackFromBottom(true);
			mCommentsListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		// An empty page shows a gender-specific "no comments yet" text and adds nothing to the
		// adapter.
		if (commentList.size() == 0) {
			mNoCommentsTextView.setVisibility(View.VISIBLE);

			if (mGender == Gender.MALE) {
				mNoCommentsTextView.setText(getString(R.string.tb_no_comments_yet_guys));
			} else {
				mNoCommentsTextView.setText(getString(R.string.tb_no_comments_yet_girls));
			}
		} else {
			mNoCommentsTextView.setVisibility(View.GONE);
			mCommentAdapter.addResults(commentList);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) LuluApplication.get().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		// Uses the comment field's window token, so the comment field must still exist when this
		// is called.
		imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
	}

	/**
	 * Swaps the content for the moderated screen and colors the got-it button and the guideline
	 * link blue for male users and pink for the others.
	 */
	private void showModerated() {
		mModeratedImageView.setImageResource(R.drawable.lc_truthbombs_detailviewempty_bgimage);
		mModeratedLayout.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.GONE);
		mContentLayout.setClickable(false);
		mModeratedLayout.setClickable(true);
		TextView textView = (TextView) mModeratedLayout.findViewById(R.id.tb_moderated_textview);
		int buttonBackgroundResource;
		if (Gender.MALE.equals(mGender)) {
			buttonBackgroundResource = R.drawable.button_blue;
		} else {
			buttonBackgroundResource = R.drawable.main_pink_button;
		}
		Button gotItButton = (Button) mModeratedLayout.findViewById(R.id.tb_moderated_gotit_btn);
		gotItButton.setBackgroundResource(buttonBackgroundResource);
		// Sets a finish listener again on the same button that onCreateView already wired to the
		// shared cancel handler.
		gotItButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		String text = getString(R.string.tb_removed_text);
		
		// The link part is delimited by invisible separator characters
		int start = text.indexOf("\u2063");
		// The text must contain two delimiter characters; with none, start is -1 and setSpan
		// throws.
		int end = text.indexOf("\u2063", start+1);
		
		SpannableString spannableString = new SpannableString(getString(R.string.tb_removed_text));
		
		// The link color follows the gender, like the button background above.
		int linkColorRes = Gender.MALE.equals(mGender) ? R.color.blue : R.color.pink; 
				
		spannableString.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(getResources().getString(R.string.tb_removed_community_guidelines_link)));
				startActivity(browserIntent);
			}
		}, start, end, 0);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(linkColorRes)), start, end, 0);
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spannableString);
	}
	
	/**
	 * Makes each pair of delimiter characters, both delimiters included, a link to the community
	 * guidelines. The count must be even; a single delimiter makes idx2 become 0, and substring
	 * then throws.
	 */
	private SpannableStringBuilder addClickablePart(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		
		int idx1 = str.indexOf("\u2063");
		while (idx1 != -1) {
			int idx2 = str.indexOf("\u2063", idx1 + 1) + 1;
		    String clickString = str.substring(idx1, idx2);
		    ssb.setSpan(new ClickableSpan() {
		        @Override
		        public void onClick(View widget) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getResources().getString(R.string.tb_removed_community_guidelines_link)));
					startActivity(browserIntent);
		        }
		    }, idx1, idx2, 0);
		    idx1 = str.indexOf("\u2063", idx2);
		}
		return ssb;
	}

	/* +-------------------+
	 * | WEB SERVICE CALLS |
	 * +-------------------+
	 */
	
	private void sendRequestGetTruthbomb() {
		try {
			GetTruthBomb tbrequest = new GetTruthBomb(mGender, mTruthbombId, Truthbomb.class,
				new Response.Listener<Truthbomb>() {

					@Override
					public void onResponse(final Truthbomb tb) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						updateTruthbombView(tb);
						waitingForServerResponse(false);
						if (mScrollTruthBomb) {
							sendRequestGetTruthbombCommentList(null, null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						LogUtils.log(Log.ERROR, TAG, "sendRequestGetTruthbomb() error : "
							+ NetworkUtils.getVolleyErrorMessage(error));
						// 410 GONE.
						if (error.networkResponse != null && error.networkResponse.statusCode == 410) {
							showModerated();
							hideKeyboard();
						} else {
							Toast.makeText(LuluApplication.get(), "Error while trying to get Truthbomb",
								Toast.LENGTH_LONG).show();
						}
						waitingForServerResponse(false);
					}
				});
			waitingForServerResponse(true);
			LuluRequestQueue.getQueue().add(tbrequest).setTag(this);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only female users load usernames. A cached, non-empty list is reused without a request,
	 * which still advances the selection through onUsernamesLoaded.
	 */
	private void sendRequestGetTruthbombUsernames() {
		if (mGender == Gender.FEMALE) {
			if (mUsernames != null && mUsernames.size() > 0) {
				onUsernamesLoaded(mUsernames);
			} else {
				try {
					GetTruthbombUsernames usernamesRequest = new GetTruthbombUsernames(mGender, mTruthbombId,
						ConversationUsername[].class, new Response.Listener<ConversationUsername[]>() {

							@Override
							public void onResponse(ConversationUsername[] usernames) {
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
								List<ConversationUsername> usernamesList = Arrays.asList(usernames);
								onUsernamesLoaded(usernamesList);
								waitingForServerResponse(false);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
								waitingForServerResponse(false);
							}
						});
					waitingForServerResponse(true);
					LuluRequestQueue.getQueue().add(usernamesRequest).setTag(this);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks the raw length, while the button uses the trimmed one: "a " passes here with length
	 * 2. The same "too short" toast is shown for text that is too long.
	 */
	private void sendRequestAddTruthbombComment(String comment, ConversationUsername truthbombUsername) {

		if (comment == null || comment.length() < MIN_COMMENT_CHARS || comment.length() > MAX_COMMENT_CHARS) {
			Toast.makeText(LuluApplication.get(), getString(R.string.tb_comment_too_short), Toast.LENGTH_LONG).show();
		} else {

			try {
				AddTruthbombComment addCommentRequest = new AddTruthbombComment(mGender, mTruthbombId, comment,
					truthbombUsername, null,
					TruthbombComment.class, new Response.Listener<TruthbombComment>() {

						@Override
						public void onResponse(TruthbombComment tbComment) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							
							Toast.makeText(LuluApplication.get(), getString(R.string.tb_comment_added), Toast.LENGTH_LONG)
								.show();

							// The new comment is added to the adapter and the local count goes up
							// by one, without reloading the list.
							mCommentAdapter.add(tbComment);
							mTruthbomb.setNumComments(mTruthbomb.getNumComments() + 1);

							mCommentEditText.setText("");
							// Scrolls to the last comment: with 4 comments and 2 headers it
							// selects position 5.
							mCommentsListView.setSelection(mCommentAdapter.getCount() - 1
								+ mCommentsListView.getHeaderViewsCount());
							mNoCommentsTextView.setVisibility(View.GONE);

							if (mGender == Gender.MALE) {
								LuluTrackingEvent.createEvent("Page Actioned")
									.addProperty("Q: Action Type",
										"Reply to the girls Posted")
									.addProperty("truthbomb_id", mTruthbombId)
									.prepare();
							} else {
								LuluTrackingEvent.createEvent("Page Actioned")
									.addProperty("Q: Action Type",
										"Reply to the guys Posted")
									.addProperty("truthbomb_id", mTruthbombId)
									.prepare();
							}


							// After a successful post the list holds only the name just used, so
							// tapping the label keeps returning to it: with [x] and x selected,
							// the next index wraps to 0.
							mUsernames = new ArrayList<ConversationUsername>();
							mUsernames.add(mSelectedUsername);
							
							/* Analytics for when user posts the first reply */
							LuluTrackingTool trackingTool = getTrackingTool();
							// The timestamp uses a fixed US locale and a numeric time zone offset,
							// so the format does not change with device settings.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
							String now = df.format(new Date());
							// trackOnce records the first-reply date a single time, while
							// updateValue overwrites the last-reply date on every post.
							trackingTool.trackOnce("First Reply posted date", now);
							trackingTool.updateValue("Last Reply posted date", now);
							waitingForServerResponse(false);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							// A Volley message is only logged. Otherwise the body is parsed as
							// {"field_errors": {"text": [...]}} and the first text error is shown
							// as a toast; any parse failure is ignored.
							if (volleyError.getMessage() != null && volleyError.getMessage().length() > 0) {
								LogUtils.log(Log.ERROR,
									TAG,
									"sendRequestAddTruthbombComment() error occurred .. message = "
										+ volleyError
											.getMessage());

							} else if (volleyError.networkResponse != null
								&& volleyError.networkResponse.data != null) {
								final String message = new String(volleyError.networkResponse.data);
								LogUtils.log(Log.ERROR, TAG, "onErrorResponse() : " + message);
								try {
									final JSONObject responseObject = new JSONObject(message);
									final JSONObject fieldErrors = responseObject.getJSONObject("field_errors");
									final JSONArray textErrors = fieldErrors.getJSONArray("text");
									final String errorMessage = textErrors.getString(0);
									if (errorMessage != null) {
										Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
									}
								}
								catch (Exception e) {
								}
							}
							LogUtils.log(Log.ERROR, TAG, NetworkUtils.getVolleyErrorMessage(volleyError));
							waitingForServerResponse(false);
						}
					});
				// The spinner, the hidden keyboard and the queued request all happen before the
				// response can arrive.
				waitingForServerResponse(true);
				hideKeyboard();
				LuluRequestQueue.getQueue().add(addCommentRequest).setTag(this);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Parcels the username so onCreate can restore it after recreation.
		outState.putParcelable("mSelectedUsername", this.mSelectedUsername);
	}

	/**
	 * Null prev and limit request the first page with the server defaults. A response with null
	 * results is ignored entirely, and an error only removes the load-more row.
	 */
	private void sendRequestGetTruthbombCommentList(String prev, String limit) {
		try {
			this.mCurrentlyLoadingComments = true;
			GetTruthBombCommentList commentsRequest = new GetTruthBombCommentList(mGender, mTruthbombId, null, prev,
				limit, TruthbombCommentList.class, new Response.Listener<TruthbombCommentList>() {
					@Override
					public void onResponse(final TruthbombCommentList commentsList) {
						if (getActivity() == null || getActivity().isFinishing() || commentsList.getResults() == null) {
							return;
						}

						mCommentsResults = commentsList;
						List<TruthbombComment> tempList = mCommentsResults.getResults();
						// The page is reversed in place before it is stored back and given to the
						// adapter.
						Collections.reverse(tempList);
						mCommentsResults.setResults(tempList);
						
						mCurrentlyLoadingComments = false;
						// A next cursor shows the row with its label and count and hides its
						// progress bar, undoing what loadMoreComments set while loading.
						if (commentsList.getNext() != null) {
							mLoadCommentsLayout.setVisibility(View.VISIBLE);
							mLoadCommentsLabel.setVisibility(View.VISIBLE);
							mCommentsCount.setVisibility(View.VISIBLE);
							mLoadCommentsProgress.setVisibility(View.GONE);
						} else {
							mCommentsListView.removeHeaderView(mLoadCommentsLayout);
						}

						/* do the comments loaded when the fragment is still added only */
						if (isAdded()) {
							onCommentsLoaded(mCommentsResults.getResults());
							mProgressSpinner.setVisibility(View.GONE);
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCommentsListView != null && mLoadCommentsLayout != null) {
							mCommentsListView.removeHeaderView(mLoadCommentsLayout);
						}
					}
				});
			LuluRequestQueue.getQueue().add(commentsRequest).setTag(this);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Success marks the post liked, so later taps only show the "already liked" toast. Failure
	 * cancels the slide, undoes the local increment, restores the white heart with the total count
	 * and centers the hearts again.
	 */
	private void sendRequestLikeThisTruthbomb() {
		try {
			LikeTruthBomb likeRequest = new LikeTruthBomb(mTruthbombId, Void.class, new Response.Listener<Void>() {
				@Override
				public void onResponse(Void nothing) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					LogUtils.log(Log.DEBUG, TAG, "LIKE OK");
					mTruthbomb.setLiked(true);
					
					LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", "TB Favorited Actioned")
						.prepare();
				}
			},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.log(Log.DEBUG, TAG, "LIKE ERROR");
						if (getActivity() == null || getActivity().isFinishing() || mPinkHeart == null) {
							return;
						}
						if (mHeartsSlideAnimator != null) {
							mHeartsSlideAnimator.cancel();
						}
						if (mGender == Gender.FEMALE) {
							mTruthbomb.setNumFemaleLikes(mTruthbomb.getNumFemaleLikes() - 1);
						} else {
							mTruthbomb.setNumMaleLikes(mTruthbomb.getNumMaleLikes() - 1);
						}
						Animation likeAnimation = mPinkHeart.getAnimation();
						if (likeAnimation != null) {
							// The listener is removed before clearAnimation, so the chain does not
							// go on to the scale-down or slide step.
							likeAnimation.setAnimationListener(null);
						}
						mPinkHeart.clearAnimation();
						mNumLikes.clearAnimation();
						mWhiteHeart.setVisibility(View.VISIBLE);
						mPinkHeart.setVisibility(View.GONE);
						mBlueHeart.setVisibility(View.GONE);
						mNumLikesGuys.setVisibility(View.GONE);
						mNumLikes.setTextColor(getResources().getColor(android.R.color.black));
						mNumLikes.setText(Integer.toString(mTruthbomb.getNumFemaleLikes() + mTruthbomb.getNumMaleLikes()));
						// Puts the hearts back at the center, because the cancelled slide may have
						// moved them; isLiked is still false, so they are not split again.
						setupViewSizesAndPlacements();
						showToast(R.string.connection_error_dialog_subtitle);
					}
				});
			LuluRequestQueue.getQueue().add(likeRequest).setTag(this);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success shows the moderated screen; the activity result was already set in the confirm
	 * handler before this request was queued.
	 */
	private void sendRequestFlagThisTruthbomb() {
		try {
			FlagTruthBomb request = new FlagTruthBomb<Void>(mTruthbombId, Void.class, new Response.Listener<Void>() {
				@Override
				public void onResponse(Void nothing) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					LogUtils.log(Log.DEBUG, TAG, "FLAG OK");
					showModerated();
					LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", "Report TB as Inappropriate Actioned")
						.prepare();
					waitingForServerResponse(false);
				}
			},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						LogUtils.log(Log.DEBUG, TAG, "FLAG ERROR");
						waitingForServerResponse(false);
					}
				});
			waitingForServerResponse(true);
			LuluRequestQueue.getQueue().add(request).setTag(this);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendRequestFlagThisTruthbombComment(final TruthbombComment comment) {
		try {
			// On success the flagged comment text is replaced locally.
			FlagTruthBombComment request = new FlagTruthBombComment(mGender, mTruthbombId, comment.getId(),
				Void.class,
				new Response.Listener<Void>() {

					@Override
					public void onResponse(Void nothing) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						LogUtils.log(Log.DEBUG, TAG, "FLAG COMMENT OK");
						// On success only the local text is replaced with the moderated message
						// and the list is redrawn; nothing is reloaded.
						comment.setText(getString(R.string.tb_comment_moderated));
						mCommentAdapter.notifyDataSetChanged();
						LuluTrackingEvent.createEvent("Page Actioned")
							.addProperty("Q: Action Type",
								"Report Reply as Inappropriate Actioned")
							.prepare();
						waitingForServerResponse(false);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						LogUtils.log(Log.DEBUG, TAG, "FLAG COMMENT ERROR");
						waitingForServerResponse(false);
					}
				});
			waitingForServerResponse(true);
			LuluRequestQueue.getQueue().add(request).setTag(this);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the post button and the spinner follow the waiting state; other buttons stay usable
	 * while a request is pending.
	 */
	private void waitingForServerResponse(boolean waiting) {
		mPostCommentBtn.setClickable(!waiting);
		mProgressSpinner.setVisibility(waiting ? View.VISIBLE : View.GONE);
	}

	/* HELPER METHODS */
	
	private void setupViewSizesAndPlacements() {

		// Setup the TB image height/layout-parameter from the measured width.
		// The height gets an extra offset so the image in effect looks
		// stretched.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(mTruthbombLayout.getWidth(),
				mTruthbombLayout.getWidth() + (int) getResources().getDimension(R.dimen.truthbomb_image_stretch));
		// The height is the measured width plus the stretch dimension: a width of 720px and a 60px
		// stretch give 780px.
		mTruthbombLayout.setLayoutParams(params);

		// Using deprecated removeGlobalOnLayoutListener or not depending on API
		if (Build.VERSION.SDK_INT >= 16) {
			// Removed here because setLayoutParams triggers another layout pass, which would
			// otherwise call this method again.
			mTruthbombLayout.getViewTreeObserver().removeOnGlobalLayoutListener(truthbombLayoutListener);
		} else {
			mTruthbombLayout.getViewTreeObserver().removeGlobalOnLayoutListener(truthbombLayoutListener);
		}

		// Center the like hearts and like counters on the x-axis
		int heartPlusLikesWidth = mWhiteHeart.getWidth() + mNumLikes.getWidth();
		// Centers the heart together with its count: a width of 720, a 60px heart and a 40px count
		// give x = 360 - 50 = 310.
		int heartIconsXLocation = (mTruthbombLayout.getWidth() / 2) - (heartPlusLikesWidth / 2);

		mWhiteHeart.setX(heartIconsXLocation);
		mPinkHeart.setX(heartIconsXLocation);
		mBlueHeart.setX(heartIconsXLocation);

		mNumLikes.setX(mPinkHeart.getX() + mPinkHeart.getWidth());
		mNumLikesGuys.setX(mBlueHeart.getX() + mBlueHeart.getWidth());

		// A post that is already liked is shown split straight away, without the animation.
		if (mTruthbomb != null && mTruthbomb.isLiked()) {
			showSplitHearts();
		}
	}

	// Assumes that the positions have already been laid out
	private void showSplitHearts() {
		// Display the pink and blue hearts and offset them from white left/right
		mWhiteHeart.setVisibility(View.GONE);
		// Moves each view relative to its current x, so it expects the centered positions set just
		// before; a second call would move the hearts apart again.
		mBlueHeart.setVisibility(View.VISIBLE);
		mPinkHeart.setVisibility(View.VISIBLE);

		// Display the Female likes and Male likes
		mNumLikes.setTextColor(getResources().getColor(R.color.pink));
		// Split mode shows female likes in pink and male likes next to the blue heart.
		mNumLikes.setText(Integer.toString(mTruthbomb.getNumFemaleLikes()));

		mNumLikesGuys.setVisibility(View.VISIBLE);
		mNumLikesGuys.setText(Integer.toString(mTruthbomb.getNumMaleLikes()));

		mBlueHeart.setX(mBlueHeart.getX() - heartsXOffsetInPxels);
		mPinkHeart.setX(mPinkHeart.getX() + heartsXOffsetInPxels);

		mNumLikes.setX(mNumLikes.getX() + heartsXOffsetInPxels);
		mNumLikesGuys.setX(mNumLikesGuys.getX() - heartsXOffsetInPxels);

	}

	/**
	 * Drops the drawable so the image view no longer holds the bitmap; any failure is only
	 * printed.
	 */
	private void discardImage(ImageView imageView) {
		try {
			imageView.setImageDrawable(null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Discard all allocated resources.
	 */
	@Override
	public void onDestroyView() {
		// Clears the drawables, removes both layout listeners and nulls the view and state fields,
		// so a handler that runs later must not touch them.
		super.onDestroyView();

		discardImage(mImageBackground);
		discardImage(mWhiteHeart);
		discardImage(mBlueHeart);
		discardImage(mPinkHeart);
		discardImage(mGenderIcon);
		
		mProgressSpinner = null;
		mTextContainerLayout = null;

		// The same API-level check as in onResume, removing both listeners from the views they
		// were added to.
		if (Build.VERSION.SDK_INT >= 16) {
			mTruthbombLayout.getViewTreeObserver().removeOnGlobalLayoutListener(truthbombLayoutListener);
			mEditText.getViewTreeObserver().removeOnGlobalLayoutListener(editTextLayoutListener);
		} else {
			mTruthbombLayout.getViewTreeObserver().removeGlobalOnLayoutListener(truthbombLayoutListener);
			mEditText.getViewTreeObserver().removeGlobalOnLayoutListener(editTextLayoutListener);
		}
		truthbombLayoutListener = null;
		editTextLayoutListener = null;

		mEditText = null;
		mTruthbombLayout = null;
		mPostCommentBtn = null;
		mCommentEditText = null;
		mCommentUsername = null;
		mCommentPostAsText = null;

		mImageBackground = null;
		mCommentsListView = null;
		mWhiteHeart = null;
		mBlueHeart = null;
		mPinkHeart = null;
		mNumLikes = null;
		mNumLikesGuys = null;

		mCommentOwnLayout = null;
		mPostCommentLayout = null;
		mPostCommentCharCount = null;

		mModeratedLayout = null;
		mModeratedImageView = null;
		mContentLayout = null;
		
		mLoadCommentsLayout = null;
		mLoadCommentsProgress = null;
		mLoadCommentsLabel = null;
		mCommentsCount = null;

		mSchoolOrLocationTextView = null;
		
		mNoCommentsTextView = null;
		mFlagButton = null;
		mShareButton = null;
		mChatButton = null;
		mTheGuyBtn = null;
		
		mGenderIcon = null;

		mFontDetailsStack = null;
		mLocationModel = null;

		truthbombLayoutListener = null;

		mTruthbombId = null;
		mTruthbomb = null;
		mGender = null;
		mCommentAdapter = null;
		mUsernames = null;
		mSelectedUsername = null;

		mCommentsResults = null;

		mCurrentlyLoadingComments = false;
		mShowAnimation = null;
		mHideAnimation = null;

		mErrorListener = null;
		mSmsShareListener = null;
		mEmailShareListener = null;
		mTwitterShareListener = null;
		mMoreShareListener = null;
	}

	/**
	 * One shrink step: the font size chosen and the text length at which the text overflowed.
	 */
	private static class FontDetails {
		public float fontSizeInPixels;
		public int maxCharsAtFontSize;

		public FontDetails(float fontSizeInPixels, int maxCharsAtFontSize) {
			this.fontSizeInPixels = fontSizeInPixels;
			this.maxCharsAtFontSize = maxCharsAtFontSize;
		}
	}
}
