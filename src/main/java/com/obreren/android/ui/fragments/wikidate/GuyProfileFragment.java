/*
 * Shows one guy's profile and lets the user act on it. The profile comes either from the JSON in
 * the fragment arguments or from a GuyLoaderTask run through the GUYS content proxy.
 * onGuyProfileLoaded then fills the header views and swaps child fragments into their containers.
 * Clicks open the picture gallery or the review screen, start a chat through two chained Volley
 * requests (chat username, then chat creation), or run favorite tasks that update the counts
 * before the server answers. Any successful result from a launched activity marks the profile
 * stale, tells the caller activity and forces a reload. mGuyProfile is shared state: every
 * successful load or favorite task replaces it.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.rest.UploadUserImageRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager.Content;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.activities.access.RegistrationPictureActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluComposerDialogFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluUIUtils;
import com.obreren.android.dialogs.GetImageDialog;
import com.obreren.android.dudes.DudeUtils;
import com.obreren.android.events.RefreshChatroomListEvent;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.chat.CreateChat;
import com.obreren.android.requests.chat.GetGuyChatUsernameRequest;
import com.obreren.android.requests.review.EditGuyProfileRequest;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.activities.wikidate.GuyFullPictureActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewsPagerActivity;
import com.obreren.android.ui.activities.wikidate.HashtagsActivity;
import com.obreren.android.ui.fragments.dashboard.girls.GuysListFragment;
import com.obreren.android.ui.tasks.FavoriteGuyDeleteTask;
import com.obreren.android.ui.tasks.FavoriteGuySetTask;
import com.obreren.android.ui.tasks.GuyImagesListTask;
import com.obreren.android.ui.tasks.GuyProfileLoaderTask;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Show a guy profile in view mode
 */
public class GuyProfileFragment extends LuluFragment 
        implements GuyProfileReviewsFragment.GuyReviewsInterface, View.OnClickListener{

	private static final String TAG = GuyProfileFragment.class.getSimpleName();

	/** Name of the {@link FragmentManager}'s Fragment to find closed items */
	public static final String TAG_BLACKLISTED_GUY_ERROR = "blacklisted_guy_error_fragment";
	
	/** GuyProfile data shared {@link Fragment} tag */
	public static final String DATA_FRAGMENT_TAG = "com.obreren.guy.profile.data.fragment";
	
	/**
	 * Key used both for the fragment argument and for the intent extra sent to the full picture,
	 * review and review pager activities.
	 */
	public static final String GUY_ID = "com.obreren.android.wikidate.guy_id";
	/**
	 * Argument key for the profile as a JSON string, parsed in loadBundleExtras.
	 */
	public static final String GUY_PROFILE = "com.obreren.android.wikidate.guy_profile";

	/**
	 * Key for the stale flag, written in onSaveInstanceState and read back in loadBundleExtras.
	 */
	public static final String INTENT_BUNDLE_GUY_STALE = "Bundle Guy Stale";

	/**
	 * Passed to HashtagUtils.getRandomValuesColors. The result only decides whether the hashtags
	 * container is shown, because the hashtags fragment itself receives the whole profile.
	 */
	private static final int NUM_RANDOM_HASHTAGS = 2;

	/* The caller {@link Activity} of the guy profile */
	private GuyProfileFragmentCaller mGuyProfileFragmentCaller;

	/** The child {@link FragmentManager} of this fragment */
	private FragmentManager mFragmentManager;

	/**
	 * Kept INVISIBLE while a load runs; onGuyProfileLoaded makes it VISIBLE once every section is
	 * filled.
	 */
	private ScrollView mGuyProfileScrollView;
	private NumberFormat mNumberFormatter;

	// The {@link GuyProfile} to be displayed
	private GuyProfile mGuyProfile;
	
	/**
	 * Taken from the parsed profile when there is one, otherwise from the GUY_ID argument. When it
	 * is null, onActivityCreated loads nothing and the content stays hidden.
	 */
	private String mGuyId;

	/**
	 * mPicturesNumber shows either the image count or an add-photo prompt; mScoreNumber shows the
	 * readable overall score.
	 */
	private TextView mPicturesNumber, mScoreNumber;

	private ImageView mGuyImageView;

	/**
	 * Container for GuyProfileHashtagsFragment; hidden when the guy has no hashtags.
	 */
	private FrameLayout mHashtagsLayout;

	/**
	 * Container for GuyProfilePersonalDataFragment, made visible once that fragment is committed.
	 */
	private FrameLayout mPersonalDataLayout;

	/**
	 * Container for the hashtag picker; it gets explicit margins when the hashtags container is
	 * hidden.
	 */
	private View mHashtagPickerLayout;

	/**
	 * Set by setGuyProfileStale and saved across recreation. When restored as true,
	 * loadBundleExtras drops the argument profile so the profile is fetched from the server again.
	 */
	private boolean mIntentBundleGuyStale;

	/**
	 * Taken from the hosting LuluBaseActivity in onAttach; every async task in this class runs
	 * through it.
	 */
	private LuluAsyncTasksManager mTasksManager;

	/** Tracking tool of the hosting activity */
	private LuluTrackingTool mTrackingTool;
	
	/**
	 * Review, chat and favorite buttons; onCreateView sets this fragment as their click listener.
	 */
	private TextView reviewFromProfile;
	private TextView chatFromProfile;
	private TextView favoriteFromProfile;
	/**
	 * The interface that the caller activity must implement to be notified about
	 * changes to the guy profile
	 */
	public interface GuyProfileFragmentCaller {
		/**
		 * Callback method to be invoked when the guy profile is successfully
		 * loaded from server
		 * 
		 * @param updatedGuyProfile the updated guy profile
		 */
		void onGuyProfileLoaded(@Nonnull GuyProfile updatedGuyProfile);

		/*
		 * Callback method to be invoked when the guy profile was updated.
		 * 
		 * @param updatedGuyProfile the updated {@link GuyProfile} instance
		 */
		void onGuyProfileChanged(@Nonnull GuyProfile updatedGuyProfile);

		/**
		 * Callback method to be invoked when the guy profile is not valid
		 * 
		 * @param id the {@link GuyProfile} id
		 */
		void onGuyProfileNotValid(@Nonnull String id);
	}
	
	/**
	 * Constructs a new instance of the class with the given guyId
	 * 
	 * @param guyId        the user ID to be shown
	 * @param guyJsonProfile the guy profile as JSON string
	 */
	public static GuyProfileFragment newInstance(@Nullable String guyId, @Nullable String guyJsonProfile) {
		final GuyProfileFragment fragment = new GuyProfileFragment();

		Bundle bundle = new Bundle();
		// Either value may be null. loadBundleExtras prefers the id inside the parsed profile over
		// this one.
		bundle.putString(GUY_ID, guyId);
		bundle.putString(GUY_PROFILE, guyJsonProfile);
		
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The activity is cast to LuluBaseActivity without a check, so any other host fails here
		// with a ClassCastException. The caller callback is optional and stays null when the host
		// does not implement GuyProfileFragmentCaller.
		super.onAttach(activity);
		mNumberFormatter = NumberFormat.getIntegerInstance();
		mTasksManager = ( (LuluBaseActivity) activity ).getTasksManager();
		mTrackingTool = ( (LuluBaseActivity) activity ).getTrackingTool();
		
		if (activity instanceof GuyProfileFragmentCaller) {
			mGuyProfileFragmentCaller = (GuyProfileFragmentCaller) activity;
		}

		// The child manager holds the personal data, hashtag, picker and reviews fragments and the
		// blacklisted error dialog.
		mFragmentManager = getChildFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are parsed before any view exists, so onActivityCreated can choose between
		// showing a profile it already has and loading one.
		loadBundleExtras(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching; the container attaches the returned view itself.
		final ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.wikidate_guyprofile_fragment, container, false);

		mGuyProfileScrollView = (ScrollView) layout
				.findViewById(R.id.guy_profile_scroll_view);

		mGuyImageView = (ImageView) layout.findViewById(R.id.guy_profile_image);
		mPicturesNumber = (TextView) layout
				.findViewById(R.id.guy_profile_multiple_pic_number);
		mScoreNumber = (TextView) layout
				.findViewById(R.id.guy_profile_average_score_number);
		mHashtagsLayout = (FrameLayout) layout
				.findViewById(R.id.guy_profile_hashtags_fragment);
		mPersonalDataLayout = (FrameLayout) layout
				.findViewById(R.id.guy_profile_personal_data_fragment);
		mHashtagPickerLayout = layout
				.findViewById(R.id.guy_profile_hashtag_picker_fragment);
		reviewFromProfile = (TextView) layout.findViewById(R.id.review_from_profile);
		chatFromProfile = (TextView) layout.findViewById(R.id.chat_from_profile);
		favoriteFromProfile = (TextView) layout.findViewById(R.id.favorite_from_profile);
		reviewFromProfile.setOnClickListener(this);
		chatFromProfile.setOnClickListener(this);
		favoriteFromProfile.setOnClickListener(this);
		mGuyImageView.setOnClickListener(this);
		// For editable guys, showProfileStatsData later replaces this listener on mPicturesNumber
		// with the photo upload flow.
		mPicturesNumber.setOnClickListener(this);
		
		

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The content stays hidden until onGuyProfileLoaded has filled every section.
		mGuyProfileScrollView.setVisibility(View.INVISIBLE);
 
		if (mGuyId!=null) {
			// just load the profile if there isn't one already
			if (mGuyProfile != null) {
				// A profile that came in the arguments is shown directly, with no server request.
				onGuyProfileLoaded();
			} else {
				// First load: the caller is not told that the profile changed, only that it
				// loaded.
				loadGuyInformation(false);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration from onStart to onStop means ShowEditNameDialogEvent is handled only while
		// the fragment is started.
		EventBus.getDefault().register(this);
 	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering in onStop keeps events from reaching a stopped fragment's views.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Extras
		outState.putBoolean(INTENT_BUNDLE_GUY_STALE, mIntentBundleGuyStale);
		// Only the stale flag is saved; the profile itself is re-read from the arguments in
		// onCreate.
		super.onSaveInstanceState(outState);
	}
	private void startFullPictureActivity(){
		
		LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", "Profile View Actioned")
		.addProperty("Q: Item ID", "Profile pictures").prepare();
		// Needs a non-null mGuyProfile. The result comes back in onActivityResult under
		// REQUEST_GUY_FULL_PIC_GALLERY.
		Intent intent = new Intent(getLuluActivity(), GuyFullPictureActivity.class);
		intent.putExtra(GUY_ID, mGuyProfile.getId());
		startActivityForResult(intent, GuyFullPictureActivity.REQUEST_GUY_FULL_PIC_GALLERY);
	}

	/**
	 * Loads the fragment's arguments and the stale flag from the {@link Bundle}
	 * saved in a previous instance of the {@link Fragment}.
	 * 
	 * @param savedInstanceState the {@link Bundle} saved in a previous instance 
	 * 	of the {@link Fragment}
	 */
	private void loadBundleExtras(@CheckForNull Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle!=null){

			// If parsing yields null (for example, no JSON argument), the id falls back to the
			// GUY_ID argument.
			String profileJsonString = bundle.getString(GUY_PROFILE);
			// Save profile
			mGuyProfile = LuluModel.parseFromString(profileJsonString, GuyProfile.class);
			//assign Id
			mGuyId = mGuyProfile!=null?mGuyProfile.getId():bundle.getString(GUY_ID);
		}

		// Always false on a first creation; true only when a previous instance saved it after
		// setGuyProfileStale.
		mIntentBundleGuyStale = savedInstanceState != null ? savedInstanceState
				.getBoolean(INTENT_BUNDLE_GUY_STALE, false) : false;

				// A stale profile is dropped but mGuyId is kept, so onActivityCreated calls
				// loadGuyInformation instead of showing outdated data.
				if (mIntentBundleGuyStale) {
					LogUtils.log(Log.VERBOSE, TAG,
							"Bundle: savedInstanceState, force load guyProfile");
					mGuyProfile = null;
				}

	}

	/**
	 * Loads the guy full profile from server and show data in view mode
	 * 
	 * @param notifyCallerActivity if true the caller activity is notified to update content too
	 */
	public void loadGuyInformation(boolean notifyCallerActivity) {
		// This overload never forces a REFRESH, so the task may be answered from the cache.
		loadGuyInformation(notifyCallerActivity, false);
	}

	/**
	 * Loads the guy full profile from server
	 * 
	 * @param notifyCallerActivity if true the caller activity is notified to
	 * 	update content too
	 * @param refreshProfile if true forces a refresh rather than using the cache
	 */
	public void loadGuyInformation(boolean notifyCallerActivity, boolean refreshProfile) {
		// Content is hidden until the task's onPostExecute calls onGuyProfileLoaded; on failure it
		// stays hidden.
		mGuyProfileScrollView.setVisibility(View.INVISIBLE);
		GuyLoaderTask task = new GuyLoaderTask(mGuyId, notifyCallerActivity);
		// REFRESH makes the task skip the cache; otherwise the task keeps its default action.
		if(refreshProfile)
			task.setAction(ActionType.REFRESH);
		mTasksManager.addAndExecute(task, getLuluActivity());
		// we might also want to update the list of guy seen in the dashboard, which is cached.
		// refreshing that
		if(refreshProfile)
			EventBus.getDefault().postSticky(new GuysListFragment.ExpireCacheAndRefreshGuysList());
	}

	/* callback when the guy profile has been loaded successfully */
	private void onGuyProfileLoaded() {
		// Child fragments are replaced on each call, so a reload rebuilds every section from the
		// new mGuyProfile.
		showOrHideChatButton();
		showGuyPicture();
		showProfileStatsData();
		// Runs before the picker is loaded; when there are no hashtags, this step sets the picker
		// container's margins.
		loadHashTagsFragment();
		loadHashtagPickerFragment();
		loadReviewsListFragment();
		loadPersonalDataFragment();
		// Must follow loadPersonalDataFragment. The counts are written into the fragment found by
		// DATA_FRAGMENT_TAG, which only exists once that transaction has executed.
		updatePersonalData();
		// make the data visible
		mGuyProfileScrollView.setVisibility(View.VISIBLE);
	}

	private void showOrHideChatButton() {
		// Only active profiles get the chat button; for the rest it takes no layout space.
		chatFromProfile.setVisibility(mGuyProfile.isActive() ? View.VISIBLE : View.GONE);
	}
	
	private void showGuyPicture() {
		// Requests the LARGE size URL, with guy_placeholder_big as the placeholder drawable.
		String url = ImageSizesUtils.loadGuyPictureUrlString(mGuyProfile, ImageSizesUtils.UsersImageSize.LARGE);
		LogUtils.log(Log.DEBUG, TAG, "showGuyPicture() loading image : " + url);
		LuluImageLoader.INSTANCE.load(url, mGuyImageView, R.drawable.guy_placeholder_big);
	}
	
	/**
	 * Editable guys get an add-photo prompt with a camera icon; others get the plain count. For
	 * example, an editable guy whose only image is a placeholder counts as 0 and shows
	 * wikidate_add_his_photo, while a non-editable guy with 3 images shows "3" with the
	 * multiple-photos icon.
	 */
	private void showProfileStatsData() {
		int numImages = mGuyProfile.getNumImages();
		String picturesNumberText ;
		Drawable rightDrawable ;
		// if the image is only one and it's a placeholder, count it as no image
		if (DudeUtils.isGuyEditable(mGuyProfile)){
			if(numImages == 1 && mGuyProfile.getImage() != null && mGuyProfile.getImage().isPlaceholderImage())
				numImages = 0;
			if (numImages == 0){
				picturesNumberText = getString(R.string.wikidate_add_his_photo);
				rightDrawable = getResources().getDrawable(R.drawable.profile_cameraicon);
			}else{
				picturesNumberText = getString(R.string.wikidate_add_more_photos);
				rightDrawable = getResources().getDrawable(R.drawable.profile_cameraicon);
			}
		}
		else{
			picturesNumberText = String.valueOf(numImages);
			rightDrawable = getResources().getDrawable(R.drawable.icon_multiple_photos);
		}
		mPicturesNumber.setText(picturesNumberText);
		mPicturesNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		// Runs on every stats refresh. For editable guys the picture count then opens the image
		// picker instead of the gallery click handled in onClick.
		if (DudeUtils.isGuyEditable(mGuyProfile))
			mPicturesNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", "Contact photo uploaded").prepare();
					// After the image is picked, it is previewed locally in mGuyImageView, resized
					// to a square the width of the view, and then uploaded.
					GetImageDialog.getInstance(new GetImageDialog.GetImageListener() {
						@Override
						public void onImageSelectionFailed() {
						}

						@Override
						public void onImageRetrieved(String path) {
							// Kept in a field because uploadPhoto and deleteFile both read it.
							mProfilePhotoPath = path;
							Picasso.with(getActivity()).load(Uri.parse(mProfilePhotoPath))
							.placeholder(R.drawable.guy_placeholder_big).resize(mGuyImageView.getMeasuredWidth(), mGuyImageView.getMeasuredWidth()).into(mGuyImageView);
							LogUtils.log(Log.DEBUG, TAG, "mProfilePhotoUri = " + mProfilePhotoPath);
							// upload image
							uploadPhoto();
						}
					}).show(getActivity().getFragmentManager(), RegistrationPictureActivity.class.getSimpleName());
				}
			});
		
		//set checkbox 
		setFavoriteCheckbox(mGuyProfile.isFavorite());
		
	    // A null score leaves the score text empty.
	    String strScore = mGuyProfile.getReadableOverall();
		
        mScoreNumber.setText(strScore != null ? strScore : "");
		
	}
	
	/**
	 * Event bus messages 
	 */
	public static class ShowEditNameDialogEvent{}
	
	/**
	 * EventBus finds this handler by its name and calls it on the main thread, but only between
	 * onStart and onStop.
	 */
	public void onEventMainThread(ShowEditNameDialogEvent event){
		showEditNameDialog();
	}
	
	private void showEditNameDialog(){
		// The event is ignored for guys that are not editable.
		if (DudeUtils.isGuyEditable(mGuyProfile)){
			final String originalName = mGuyProfile.getFullName();
			final LuluComposerDialogFragment dialog = LuluComposerDialogFragment.newInstance(getResources().getString(R.string.wikidate_edit_name_dialog_title), originalName, getResources().getString(R.string.wikidate_edit_name_dialog_positive_btn), getResources().getString(R.string.wikidate_edit_name_dialog_negative_btn));
			// we mustn't allow weird characters
			dialog.setInputFilter(LuluUIUtils.getNameInputFilter());
			dialog.show(getFragmentManager(), "LuluComposerDialogFragment");
			dialog.setAlertFragmentActionsListener(new LuluAlertDialogFragment.AlertFragmentActionsListener() {
				
				@Override
				public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
					// get the name from the dialog
					final String firstName, lastName;
					// The trimmed text is compared with the original name; an unchanged name sends
					// nothing.
					String newName = dialog.getComposerText().trim();
					if (!newName.equals(originalName)){ // user changed it 
						// The first name is the first token, and only when there are at least two.
						// The last name is everything after the first space, so "Ana Maria Lopez"
						// gives first "Ana" and last "Maria Lopez", while a single word "Ana"
						// gives no first name and shows the toast.
						final String[] names = StringUtils.split(newName, " ");
					
						if (names != null && names.length >= 2)
							firstName = names[0];
						else
							firstName = null;
						
						if (newName != null && newName.contains(" ")){
							lastName = newName.substring(newName.indexOf(" ")+1, newName.length());
						} else lastName = null;
						
						// Both parts must be non-blank; otherwise the user only sees a toast and
						// the dialog result is dropped.
						if (StringUtils.isBlank(firstName) || StringUtils.isBlank(lastName)){
							Toast.makeText(getActivity(), getResources().getString(R.string.wikidate_edit_name_first_and_last_name_required), Toast.LENGTH_LONG).show();
						} else {
							// change the name on the server
							final Map<String, String> data = new HashMap<String, String>();
							// Field names sent to EditGuyProfileRequest for this guy's id.
							data.put("first_name", firstName);
							data.put("last_name", lastName);
							try {
								final EditGuyProfileRequest changeNameRequest = new EditGuyProfileRequest(mGuyProfile.getId(), data, new Response.Listener<Void>() {
	
									@Override
									public void onResponse(Void arg0) {
										LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", "Edit Name Saved").prepare();
										// After a successful save, the profile is reloaded
										// bypassing the cache and the caller is told it changed. A
										// failed save is only logged.
										loadGuyInformation(true, true);
									}

								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError arg0) {
										LogUtils.log(Log.DEBUG, TAG, "ERROR while trying to update name");
									}
								});
								// The request is tagged with the hosting activity.
								LuluRequestQueue.getQueue().add(changeNameRequest).setTag(getActivity());
								
							} catch (JSONException e) {
							    // JSONException is thrown while building the request; nothing is
							    // sent in that case.
							    e.printStackTrace();
							}
						}
					}
				}
				
				@Override
				public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {							
				}
				
				@Override
				public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {}
				@Override
				public void onDialogDismiss(String tag) {}
				@Override
				public void onDialogCancel(String tag) {}
			});
		}
		
	}
	
	// fields used when taking the picture
    private String mProfilePhotoPath; // Uri representation
    
    private void uploadPhoto() {
    	// Does nothing when no picked image path is set.
    	if (mProfilePhotoPath!=null){
			try {
				final Response.Listener<Image> mResponseListener = new Response.Listener<Image>() {
					@Override
					public void onResponse(Image result) {
						LogUtils.log(Log.DEBUG, TAG, "Picture uploaded!");		
						// re-load the profile info
						loadGuyInformation(true, true);
						deleteFile(mProfilePhotoPath);
					}
				};
				
				final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.log(Log.DEBUG, TAG, "Error uploading picture: " + error);
						deleteFile(mProfilePhotoPath);
						// The callback may arrive after the fragment lost its views. The local
						// preview is only replaced with the server picture when the views are
						// still reachable.
						if (getActivity() != null && canAccessViews()) {
							// The pending Picasso preview is cancelled first so it cannot
							// overwrite the server picture loaded next.
							Picasso.with(getActivity()).cancelRequest(mGuyImageView);
							showGuyPicture();
						}
					}
				};

				final UploadUserImageRequest uploadContactImageRequest = 
						new UploadUserImageRequest(mGuyProfile.getId(), mProfilePhotoPath, mResponseListener, mErrorListener);
				LuluRequestQueue.getQueue().add(uploadContactImageRequest).setTag(getActivity());
				
			} catch (Exception e) {
				// Building the request failed synchronously; it is handled like an upload error:
				// delete the file and restore the server picture.
				e.printStackTrace();
				deleteFile(mProfilePhotoPath);
				Picasso.with(getActivity()).cancelRequest(mGuyImageView);
				showGuyPicture();
			}
		}
  }
    /**
     * Also clears mProfilePhotoPath, so uploadPhoto does nothing until a new image is picked. The
     * boolean result of File.delete is not checked.
     */
    private void deleteFile(String uploadedPicture) {
    	final File file = new File(uploadedPicture);
    	file.delete();
    	mProfilePhotoPath = null;
	}

	/**
	 * The views count is shown one above the stored value, for example 41 stored shows 42.
	 */
	private void updatePersonalData(){
		// set favorites Number
		setFavoritesNumber(mGuyProfile.getFavorites());
		//set views Number
		setViewsNumber(mGuyProfile.getViews()+1);
	}
	
	/**
	 * Sets the favorite icon depending on whether the guy is a favorite
	 * @param checked
	 */
	private void setFavoriteCheckbox(boolean checked){
		if (checked){
			favoriteFromProfile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fav_icon_active),  null, null);
		}else{
			favoriteFromProfile.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.favorite_icon),  null, null);
		}
	}
	
	/**
	 * Does nothing while the personal data fragment is not yet in the child manager under
	 * DATA_FRAGMENT_TAG.
	 */
	private void setFavoritesNumber(int favorites) {
		// Update the GuyProfilePersonalDataFragment
		GuyProfilePersonalDataFragment guyPersonalDataFragment = (GuyProfilePersonalDataFragment) 
			mFragmentManager.findFragmentByTag(DATA_FRAGMENT_TAG);
		if (guyPersonalDataFragment != null){
			guyPersonalDataFragment.setupFavoritesCount(favorites);
		}
	}
	
	/**
	 * Same lookup as setFavoritesNumber; does nothing when the fragment is absent.
	 */
	private void setViewsNumber(int views) {
		// Update the GuyProfilePersonalDataFragment
		GuyProfilePersonalDataFragment guyPersonalDataFragment = (GuyProfilePersonalDataFragment) 
			mFragmentManager.findFragmentByTag(DATA_FRAGMENT_TAG);
		if (guyPersonalDataFragment != null){
			guyPersonalDataFragment.setupViewsCount(views);
		}
	}

	/**
	 * Replaced under DATA_FRAGMENT_TAG so the count setters can find it.
	 */
	private void loadPersonalDataFragment() {
		// Creates a new instance of GuyProfilePersonalDataFragment
		final GuyProfilePersonalDataFragment guyPersonalDataFragment = GuyProfilePersonalDataFragment
				.newInstance(mGuyProfile);

		final FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.guy_profile_personal_data_fragment,
				guyPersonalDataFragment, DATA_FRAGMENT_TAG);
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
		// state was saved, which a late task result can cause.
		ft.commitAllowingStateLoss();
		// Fragments updated in UI now
		mFragmentManager.executePendingTransactions();
		mPersonalDataLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Same replace-and-execute pattern as the other sections; the picker fragment gets no tag, so
	 * nothing looks it up later.
	 */
	private void loadHashtagPickerFragment() {

		// Creates a new instance of GuyHashtagPickerFragment
		final GuyHashtagPickerFragment hashtagPickerFragment = GuyHashtagPickerFragment
				.newInstance(mGuyProfile);

		final FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.guy_profile_hashtag_picker_fragment,
				hashtagPickerFragment);
		ft.commitAllowingStateLoss();
		// Fragments updated in UI now
		mFragmentManager.executePendingTransactions();

	}

	/**
	 * The reviews container's visibility is not changed here, unlike the personal data container.
	 */
	private void loadReviewsListFragment() {
		// Creates a new instance of GuyProfileReviewsFragment
		final GuyProfileReviewsFragment reviewsFragment = GuyProfileReviewsFragment
				.newInstance(mGuyProfile);

		final FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.guy_profile_reviews_fragment, reviewsFragment);
		ft.commitAllowingStateLoss();
		// Fragments updated in UI now
		mFragmentManager.executePendingTransactions();
		// Do not show the fragment container here.

	}

	/* For Hashtags, show only 2 random hashtags (if there is any) */
	private void loadHashTagsFragment() {
		// The map only tells whether the guy has any hashtag. An empty map hides the container and
		// adds margins to the picker instead.
		final Map<String, Integer> randomHashtags = HashtagUtils
				.getRandomValuesColors(mGuyProfile, NUM_RANDOM_HASHTAGS);
		if (randomHashtags.size() > 0) {
			mHashtagsLayout.setVisibility(View.VISIBLE);

			// Creates a new instance of GuyProfileHashtagsFragment
			final GuyProfileHashtagsFragment hashtagsFragment = GuyProfileHashtagsFragment
					.newInstance(mGuyProfile);

			final FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.guy_profile_hashtags_fragment, hashtagsFragment);
			ft.commitAllowingStateLoss();
			// Fragments updated in UI now
			mFragmentManager.executePendingTransactions();
		} else {
			// Hide Hashtags fragment and set margins on the hashtag picker
			mHashtagsLayout.setVisibility(View.GONE);
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			final int padding = (int) getResources().getDimension(
					R.dimen.wikidate_layouts_padding);
			// The same wikidate_layouts_padding dimension is used on all four sides.
			layoutParams.setMargins(padding, padding, padding, padding);
			mHashtagPickerLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Called before each forced refresh that follows an activity result and at the start of both
	 * favorite tasks. It makes a recreated fragment reload and tells the caller, through
	 * onGuyProfileNotValid, that its copy is outdated.
	 */
	private void setGuyProfileStale() {
		mIntentBundleGuyStale = true;
		if (mGuyProfileFragmentCaller != null) {
			mGuyProfileFragmentCaller.onGuyProfileNotValid(mGuyId);
		}

		LogUtils.log(Log.VERBOSE, TAG, "Guy Profile Stale ID: " + mGuyId);
	}

	/**
	 * Update UI after favoriting this guy
	 */
	private void updateUIFavoriteAction() {
		// update UI
		if (getActivity() != null && canAccessViews()) {
			LogUtils.log(Log.VERBOSE, TAG,
					"Updating UI after favorited/unfavorited: "
							+ mGuyProfile.getFullName());
			// Redraws the favorite icon from mGuyProfile.isFavorite(). After a failed task
			// mGuyProfile was not replaced, so for example a failed favorite flips the icon back
			// to inactive.
			showProfileStatsData();
			// Re-enables the button that the favorite tasks disable in onPreExecute.
			favoriteFromProfile.setClickable(true);
		}
	}

	/**
	 * Load first page of the guy images list and determine if the local cached list is stale 
	 */
	private void checkGuyImagesCacheStale() {
		// A CACHE_ONLY pass returns the cached first page; LoadGuyImagesTask compares its total
		// with the profile.
		loadFirstPageGuyImagesList(ActionType.CACHE_ONLY);
	}
	
	private void loadFirstPageGuyImagesList(@Nonnull ActionType actionType){

		LogUtils.log(Log.VERBOSE, TAG, "Loading guys image list: actionType: " 
				+ actionType);

		final PaginatedGetParameters pageParams = new PaginatedGetParameters(
				20, 1);
		GuysProxy guysProxy = (GuysProxy) getContent(Content.GUYS);
		// Uses the current mGuyProfile id, so this needs a loaded profile.
		LoadGuyImagesTask task = new LoadGuyImagesTask(mGuyProfile.getId(), guysProxy, pageParams);
		task.setAction(actionType);
		mTasksManager.addAndExecute(task, getLuluActivity());
		
	}
	
	/**
	 * The constructor passes NORMAL, but loadFirstPageGuyImagesList sets the real action before
	 * execution.
	 */
	private class LoadGuyImagesTask extends GuyImagesListTask{

		public LoadGuyImagesTask(@Nonnull String guyId,
				@Nonnull GuysProxy guysProxy,
				@Nonnull PaginatedGetParameters listParams) {
			super(guyId, guysProxy, listParams, ActionType.NORMAL);
		}

		@Override
		protected void onPostExecute(ImagesList imagesList) {
			final LuluActivity activity = GuyProfileFragment.this.getLuluActivity();
			if (activity != null) {
				LogUtils.log(Log.VERBOSE, TAG, 
						"Loading guys image list: onPostExecute");

				// Only the CACHE_ONLY pass compares totals. The REFRESH pass it may start returns
				// here without comparing, so there is never more than one extra load.
				if (getAction() == ActionType.CACHE_ONLY) {

					LogUtils.log(Log.VERBOSE, TAG,
							"Loading guys image list: Cache imagesList " + imagesList);

					// List should be re-loaded only if the total value has changed
					if (imagesList != null){
						try {
							// The total is a String. For example, a cached total "5" against a
							// profile with 6 images triggers a REFRESH; a non-numeric total is
							// only logged.
							final int cachedListTotal = Integer.parseInt(imagesList.getTotal());
							if (cachedListTotal != mGuyProfile.getNumImages())
								loadFirstPageGuyImagesList(ActionType.REFRESH);
						} catch (NumberFormatException e){
							LogUtils.logExceptionMessage(TAG, 
									"Exception when trying to parse the total number of the list", e);
						}
					} 
				}
			}
		}
		
	}

	/**
	 * {@link GuyLoaderTask} Requests the guy information from server.
	 */

	private class GuyLoaderTask extends GuyProfileLoaderTask {
		/**
		 * When true, a successful load also calls onGuyProfileChanged on the caller.
		 */
		private final boolean mInformCallerProfileChanged;

		/**
		 * Constructor
		 * 
		 * @param guyId        the user ID to be loaded
		 * @param notifyCallerActivity if true the caller activity is notified to
		 * 	update content too
		 */
		public GuyLoaderTask(String guyId, boolean notifyCallerActivity) {
			super((GuysProxy) GuyProfileFragment.this.getContent(Content.GUYS), guyId);
			mInformCallerProfileChanged = notifyCallerActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Turns on the activity's progress indicator; onPostExecute turns it off when the
			// activity and views are still available.
			GuyProfileFragment.this.getLuluActivity().setIndeterminateProgress(true);
		}

		@Override
		protected void onPostExecute(@CheckForNull GuyProfile myGuyProfile) {
			final LuluActivity activity = GuyProfileFragment.this.getLuluActivity();
			// A result that arrives after the fragment lost its activity or views is dropped.
			if (activity != null && GuyProfileFragment.this.canAccessViews()) {
				activity.setIndeterminateProgress(false);

				if (myGuyProfile != null) {
					final String name = myGuyProfile.getFullName();
					
					LogUtils.log(Log.VERBOSE, TAG, "Guy loaded: " + name);
					LogUtils.log(Log.VERBOSE, TAG, "HKHKHK GUY DEETS : " + myGuyProfile.toString());
					
					// Update mGuyProfile
					mGuyProfile = myGuyProfile;
					// refresh UI
					onGuyProfileLoaded();

					LogUtils.log(Log.VERBOSE, TAG, "Updating UI : " + name);

					if (mGuyProfileFragmentCaller != null) {
						LogUtils.log(Log.VERBOSE, TAG,
								"Inform caller activity guy loaded: " + name);
						// onGuyProfileLoaded is sent on every successful load; onGuyProfileChanged
						// only when the load was requested with notification.
						mGuyProfileFragmentCaller.onGuyProfileLoaded(myGuyProfile);
 
						if (mInformCallerProfileChanged) {
							mGuyProfileFragmentCaller
									.onGuyProfileChanged(myGuyProfile);
							LogUtils.log(Log.VERBOSE, TAG,
									"Inform caller activity guy changed: "
											+ name); 
						}

					}
					
					// now check if the list of images is stale:
					checkGuyImagesCacheStale();
					
				} else {
					// A null profile means the request failed; the task's exception decides
					// between the blacklisted dialog and a toast.
					onLoadGuyError(this.getLuluException());
				}
			}
		}
	}

	/** 
	 * Error dialog {@link Fragment} that will redirect the user to the dashboard.
	 * Created because the profile is blacklisted.
	 */
	public static class BlacklistedAlertDialogFragment extends
			LuluAlertDialogFragment
			implements LuluAlertDialogFragment.AlertFragmentActionsListener {

		public static BlacklistedAlertDialogFragment newInstance(String title,
				String message) {
			final BlacklistedAlertDialogFragment fragment = new BlacklistedAlertDialogFragment();

			final String blacklistedButton = "";

			// Arguments are packed by LuluAlertDialogFragment.putArgs from the title, message and
			// button label.
			final Bundle args = putArgs(title, message, blacklistedButton, null,
					null, 0);

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The dialog listens to itself, so dismiss and positive click both go to
			// closeDialogAndReset.
			setAlertFragmentActionsListener(this);
		}

		@Override
		public void onDialogDismiss(String tag) {
			closeDialogAndReset(tag);
		}

		@Override
		public void onDialogCancel(String tag) {
			// Do nothing
		}

		@Override
		public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
			closeDialogAndReset(dialogFragment.getTag());
		}

		@Override
		public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
			// Do nothing
		}

		@Override
		public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
			// Do nothing
		}

		/** Closes the dialog fragment, the guy profile and redirects to the dashboard */
		private void closeDialogAndReset(String tag) {
			// Acts only for the tag onLoadGuyError uses when adding this dialog.
			if (TAG_BLACKLISTED_GUY_ERROR.equals(tag)) {
				final LuluActivity activity = getLuluActivity();
				if (activity != null) {
					
					// Opens the main activity, asks it to refresh the dashboard and finishes the
					// current activity, which closes the profile.
					final Intent intent = LuluGirlMainActivity.getMainActivityIntent(activity, true); 
					// ask for refresh the dashboard
					intent.putExtra("com.obreren.android.wikidate.refresh_dashboard", true);
					startActivity(intent);
					activity.finish();
				}
			}
		}
	}

	/** Callback of {@link FavoriteGuyDeleteTask} */
	private class DeleteFavoriteGuyProfileTask extends FavoriteGuyDeleteTask {

		public DeleteFavoriteGuyProfileTask(@Nonnull GuyProfile guyProfile) {
			super((GuysProxy) GuyProfileFragment.this.getContent(Content.GUYS),
					GuyProfileFragment.this.getRequestHandler(), guyProfile);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The UI changes before the request runs: the button is disabled, the profile is
			// marked stale, and the count drops by one with the inactive icon. For example, 10
			// favorites shows 9.
			favoriteFromProfile.setClickable(false);

			setGuyProfileStale();
			setFavoritesNumber(mGuyProfile.getFavorites() - 1);
			setFavoriteCheckbox(false);
		}

		@Override
		protected void onPostExecute(@CheckForNull GuyProfile returnedGuyProfile) {
			if (returnedGuyProfile != null) {

				LogUtils.log(Log.VERBOSE, TAG,
						"Guy successfully removed from favorites: "
								+ returnedGuyProfile.getFullName());
				// The returned profile replaces the held one, so the next click sees isFavorite
				// false and runs the set task.
				mGuyProfile = returnedGuyProfile;

				if (mGuyProfileFragmentCaller != null) {
					// Inform the caller activity that profile has changed
					mGuyProfileFragmentCaller.onGuyProfileChanged(returnedGuyProfile);
					LogUtils.log(Log.VERBOSE, TAG,
							"Inform caller activity guy unfavorited: "
									+ returnedGuyProfile.getFullName());
				}
			} else if (getActivity() != null && canAccessViews()) {
				// The request failed: the count lowered in onPreExecute goes back
				setFavoritesNumber(mGuyProfile.getFavorites());
			}
			// update UI
			updateUIFavoriteAction();
		}

	}

	/** Callback of {@link FavoriteGuySetTask} */
	private class SetFavoriteGuyProfileTask extends FavoriteGuySetTask {

		public SetFavoriteGuyProfileTask(@Nonnull GuyProfile guyProfile) {
			super((GuysProxy) GuyProfileFragment.this.getContent(Content.GUYS),
					GuyProfileFragment.this.getRequestHandler(), guyProfile);
		}

		@Override
		protected void onPreExecute() {
			// Mirror of the delete task: the button is disabled, the profile marked stale, and the
			// count raised by one with the active icon before the server answers, for example 10
			// becomes 11.
			super.onPreExecute();

			favoriteFromProfile.setClickable(false);

			setGuyProfileStale();

			setFavoritesNumber(mGuyProfile.getFavorites() + 1);
			setFavoriteCheckbox(true);

		}

		@Override
		protected void onPostExecute(@CheckForNull GuyProfile returnedGuyProfile) {
			if (returnedGuyProfile != null) {

				// The returned profile replaces the held one, so the next click runs the delete
				// task.
				mGuyProfile = returnedGuyProfile;
				LogUtils.log(Log.DEBUG, TAG, "Guy favorited successfully: "
						+ returnedGuyProfile.getFullName());

				if (mGuyProfileFragmentCaller != null) {
					// Inform the caller activity that profile has changed
					mGuyProfileFragmentCaller.onGuyProfileChanged(returnedGuyProfile);
					LogUtils.log(Log.VERBOSE, TAG,
							"Inform caller activity guy favorited: "
									+ returnedGuyProfile.getFullName());
				} 
				// The tracking event is only sent when favoriting succeeds.
				LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", 
						"Favourite a Profile").addProperty("Q: Entry Point", 	"Profile pictures").prepare();
			} else if (getActivity() != null && canAccessViews()) {
				// The request failed: the count raised in onPreExecute goes back
				setFavoritesNumber(mGuyProfile.getFavorites());
			}
			// update UI
			updateUIFavoriteAction();
		}

	}
	
	@Override
	public void onClick(View v) {
		// The image and the picture count both open the gallery, unless showProfileStatsData
		// replaced the count's listener for an editable guy.
		switch (v.getId()) {
		case R.id.guy_profile_image:
		case R.id.guy_profile_multiple_pic_number:
			startFullPictureActivity(); 
			break;
		case R.id.review_from_profile:
			startCreateGuyReviewActivity();
			break;
		case R.id.chat_from_profile:
			LuluTrackingEvent.createEvent("Page Actioned").addProperty("Q: Action Type", LuluTrackingConstants.Chat.CHAT_FROM_PROFILE.getName()).prepare();
			startChat();
			break;
		case R.id.favorite_from_profile:
			// Clicks before a profile is held are ignored. Otherwise the task is chosen from the
			// current favorite state, so the button toggles.
			if (mGuyProfile != null) {
				LuluAsyncTask<?, ?> task;
				if (!mGuyProfile.isFavorite()) {
					LuluTrackingEvent.createEvent("Page Actioned").
						addProperty("Q: Action Type", "Profile View Actioned").
						addProperty("Q: Item ID", "Favourite").
						prepare();
					task = new SetFavoriteGuyProfileTask(mGuyProfile);
				} else {
					task = new DeleteFavoriteGuyProfileTask(mGuyProfile);
				}
				
				mTasksManager.addAndExecute(task, getLuluActivity());
			}
			break;
		default:
			break;
		}
	} 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// Every handled request code below reacts the same way: on RESULT_OK the profile is marked
		// stale and reloaded bypassing the cache, with the caller notified.
		super.onActivityResult(requestCode, resultCode, data) ;
		switch (requestCode) {
		// Request code used by startCreateGuyReviewActivity.
		case 250:
			if (resultCode == Activity.RESULT_OK) {
				// ActionBar.setStale, Stale
				setGuyProfileStale();
				loadGuyInformation(true, true);
			}
			break; 
		// Request code used by startFullPictureActivity.
		case GuyFullPictureActivity.REQUEST_GUY_FULL_PIC_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				// ActionBar.setStale, Stale
				setGuyProfileStale();
				loadGuyInformation(true, true); 
			}
			break;
		// Request code used by startGuyReviewDetailsActivity.
		case 262:
			if (resultCode == Activity.RESULT_OK) {
				// ActionBar.setStale, Stale
				setGuyProfileStale();
				loadGuyInformation(true, true);
			}
			break;
		// Hashtag edits come back under this request code.
		case HashtagsActivity.REQUEST_GUY_HASHTAGS:
			if (resultCode == Activity.RESULT_OK) {
				// ActionBar.setStale, Stale
				setGuyProfileStale();
				loadGuyInformation(true, true);
			}
			break;
		default:
		break;
		}
	} 
	
   /**
     * From {@link GuyProfileReviewsFragment.GuyReviewsInterface} implemented for showing guy's reviews and creating a new one.
     * Starts the activity to review this guy
     */
	@Override
	public void startCreateGuyReviewActivity() {

		// Sends two tracking events, one for the click and one for the first review page, before
		// opening the review screen with request code 250.
		LuluTrackingEvent.createEvent("Page Actioned").
			addProperty("Q: Action Type", "Profile View Actioned").
			addProperty("Q: Item ID", "Review him anonymously").prepare();
		//question page tracking
		LuluTrackingEvent.createEvent("Page Displayed").
		addProperty("Q: Page Type", "Best Qualities").
		addProperty("Q: Entry Point", "Profile View").prepare();
		final Intent intent = new Intent(getLuluActivity(),	GuyReviewActivity.class);
		// Uses the held profile's id, so this needs a loaded mGuyProfile.
		intent.putExtra(GUY_ID, mGuyProfile.getId());
		startActivityForResult(intent, 250);
	}

  
	@Override
	public void startGuyReviewDetailsActivity(int position) {
		LuluTrackingEvent.createEvent("Page Actioned").
			addProperty("Q: Action Type", "Profile View Actioned").
			addProperty("Q: Item ID", "Single Review").prepare();
        // Unlike the review screen, this passes mGuyId, the entry point and the tapped review's
        // position.
        final Intent i = new Intent(getLuluActivity(), GuyReviewsPagerActivity.class);
        i.putExtra(GUY_ID, mGuyId);
        i.putExtra("com.obreren.android.wikidate.entry_point", 
        		"Profile View");
        i.putExtra("com.obreren.android.wikidate.review_pos", position);
        startActivityForResult(i, 262);
    }

	/**
	 * Shows a toast or an AlertDialogFragment
	 * 
	 * @param error the error to show
	 */
	private void onLoadGuyError(@CheckForNull FailedLuluRequestException error) {
		// A 404 shows the blacklisted dialog; any other error, or a null error, shows a connection
		// toast.
		if (error!=null && error.getStatusCode() == 404){
			BlacklistedAlertDialogFragment errorDialog = (BlacklistedAlertDialogFragment) mFragmentManager
					.findFragmentByTag(TAG_BLACKLISTED_GUY_ERROR);
			// An existing dialog under the tag is reused, and it is only added when not already
			// added, so repeated failures show one dialog.
			if (errorDialog == null) {

				// closed/blacklisted case
				String message;
				// The first name can only be shown when a profile is already held, for example one
				// from the arguments or from an earlier load.
				if (mGuyProfile != null) {
					message = getString(R.string.blacklist_dialog_message, mGuyProfile.getFirstName());
				}
				else{
					message = getString(R.string.blacklist_dialog_message_no_name);
				}

				errorDialog = BlacklistedAlertDialogFragment.newInstance(
						getString(R.string.error_dialog_generic_title), message);
			}

			if (!errorDialog.isAdded()) {
				FragmentTransaction t = mFragmentManager.beginTransaction();
				t.add(errorDialog, TAG_BLACKLISTED_GUY_ERROR);
				t.commitAllowingStateLoss();
			}
			
		}
		else showToast(R.string.connection_error_dialog_subtitle);
	}
 
	private void startChat(){
		try {
			// The button stays disabled during both requests; every failure path and the final
			// success re-enable it.
			chatFromProfile.setEnabled(false);
			final GetGuyChatUsernameRequest getGuyChatUsernameRequest =  new GetGuyChatUsernameRequest(mGuyId, ConversationUsername[].class, new Response.Listener<ConversationUsername[]>() {
				@Override
				public void onResponse(ConversationUsername[] conversationUsernames) {
					// Only the first username is used; an empty answer is reported as an error.
					if (conversationUsernames == null || conversationUsernames.length == 0) {
						Toast.makeText(getActivity(), getString(R.string.chat_send_error), Toast.LENGTH_SHORT).show();
						chatFromProfile.setEnabled(true);
						return;
					}
					sendCreateChatRequest(conversationUsernames[0]);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getActivity(), getString(R.string.chat_send_error), Toast.LENGTH_SHORT).show();
					chatFromProfile.setEnabled(true);
				}
			});
			// The request is tagged with this fragment, while the edit and upload requests are
			// tagged with the activity.
			LuluRequestQueue.getQueue().add(getGuyChatUsernameRequest).setTag(this);
		} catch (JSONException e) {
			Toast.makeText(getActivity(), getString(R.string.chat_send_error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			chatFromProfile.setEnabled(true);
		}
	}
	
	private void sendCreateChatRequest(ConversationUsername data){
		// Creates a GUY_PROFILE chat room for mGuyId using the first chat username. On success it
		// opens ChatActivity with the room id.
		final CreateChat request = new CreateChat(ChatRoom.class, ChatRoom.Kind.GUY_PROFILE.getStringValue(), mGuyId, data, new Response.Listener<ChatRoom>() {
			public void onResponse(ChatRoom chatRoom) {
				final Intent intent = new Intent(LuluApplication.get()
	                    .getApplicationContext(), ChatActivity.class);
				intent.putExtra("chatroom_id", chatRoom.getId());
				startActivity(intent);


				LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.Chat.START_CHAT.getName())
				.prepare();

				// The event is posted sticky, so a chat room list that subscribes later still
				// receives it.
				EventBus.getDefault().postSticky(new RefreshChatroomListEvent());
				chatFromProfile.setEnabled(true);
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The Volley error message is logged, while the user only sees a generic toast.
				final String errorStr = NetworkUtils.getVolleyErrorMessage(error);
				Toast.makeText(LuluApplication.get(),
						getString(R.string.error_cant_start_chat), Toast.LENGTH_LONG).show();
				LogUtils.log(Log.ERROR, TAG, errorStr);
				chatFromProfile.setEnabled(true);
			}
		});
		LuluRequestQueue.getQueue().add(request).setTag(this);
	}
	
	
}
