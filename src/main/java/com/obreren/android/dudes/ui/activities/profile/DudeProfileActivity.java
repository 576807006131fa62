/*
 * Shows the current user's profile for editing: a square profile picture, a horizontal picture
 * gallery, hashtag and "important stuff" fragments, and a profile-strength bar plus an action-bar
 * percentage. onCreate builds the views, starts the profile loader task and attaches the gallery
 * fragment. When the task returns a user, onDudeProfileLoaded stores it and passes it to the
 * picture loader, the two fragments and the strength displays. Results from the picture, hashtag
 * and status screens, and finished uploads from the pictures manager, all reload the profile
 * through the same task, which is cancelled before each restart. The add-photo button stays
 * disabled until the gallery reports that its pictures are loaded.
 */
package com.obreren.android.dudes.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.bitmap.ImageSizesUtils.UsersImageSize;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluUIUtils;
import com.obreren.android.dialogs.GetImageDialog;
import com.obreren.android.dudes.profile.CurrentDudePicturesManager;
import com.obreren.android.dudes.profile.CurrentDudePicturesManager.OnPictureActionCompletedListener;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.dudes.ui.fragments.profile.DudeProfileHashtagsFragment;
import com.obreren.android.dudes.ui.fragments.profile.DudeProfileImportantStuffFragment;
import com.obreren.android.dudes.ui.fragments.profile.DudeProfilePicturesHorizontalFragment;
import com.obreren.android.dudes.ui.fragments.profile.DudeProfilePicturesHorizontalFragment.PicturesLoaderListener;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.squareup.picasso.Callback;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * This class not only displays a Dude's profile but also allows him to modify
 * his profile info.
 */
public class DudeProfileActivity extends LuluDudeMainActivity implements
		OnClickListener, PicturesLoaderListener,
		OnPictureActionCompletedListener {

	private static final String TAG = DudeProfileActivity.class.getSimpleName();
	/*
	 * Limit used when checking whether the Dude can add more pictures to his
	 * gallery
	 */
	public static final int MAX_NUMBER_LULU_PICTURES = 15;
	/**
	 * Extra name for the entry point this Activity is being opened from, used
	 * for tracking
	 */
	public static final String EXTRA_ENTRY_POINT = "com.obreren.android.dudes.ui.activities.profile"
			+ ".edit_profile_entry_point";
	/**
	 * Container that opens the pictures grid; it is made clickable only after a profile-picture
	 * load finishes, whether it succeeds or fails.
	 */
	private ViewGroup mClickablePicture;
	private ImageView mProfilePicView;
	@CheckForNull
	private DudeProfilePicturesHorizontalFragment mPicturesFragment;
	private TextView mStrengthTV;
	private ProgressBar mStrengthBar;
	private CurrentDudePicturesManager mPictureManager;
	/**
	 * Set when a returned picture is the profile image, and cleared by the next successful picture
	 * load, so the success toast shows once per change.
	 */
	private boolean mIsNewProfilePic;
	private View mAddPhotoButton;
	private ProgressBar mImageUploadProgressBar;
	/**
	 * Null until the first profile load completes; onCreateOptionsMenu reads it, so the menu may
	 * be built before or after the profile arrives.
	 */
	@CheckForNull
	private CurrentDudeUser mCurrentDude;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this precedes
		// super.onCreate and setContentView; Android throws if it comes later.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setTitle(R.string.profile_edit);
		setProgressBarIndeterminateVisibility(false);
		// The activity is passed as the listener, so upload results come back through
		// onPicturePostCompleted.
		mPictureManager = new CurrentDudePicturesManager(this, this);
		// Everything is in place... Ready to set view
		setContentView(R.layout.dude_profile_activity);
		mImageUploadProgressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
		mProfilePicView = (ImageView) findViewById(R.id.profile_pic);
		mClickablePicture = (ViewGroup) findViewById(R.id.profile_pic_container);
		mAddPhotoButton = findViewById(R.id.add_photo_button);
		mStrengthBar = (ProgressBar) findViewById(R.id.stats_bar);
		// The bar stays hidden until a profile with a numeric strength is loaded.
		mStrengthBar.setVisibility(View.GONE);
		// Enabled in onPicturesLoaded once the gallery fragment has its pictures.
		mAddPhotoButton.setEnabled(false);
		setProfilePicHeight();
		// Asynchronous; the rest of the screen is filled in by onDudeProfileLoaded when the task
		// returns.
		loadDudeProfile();
		loadPicturesGallery();

		// Analytics
		LuluTrackingEvent
				.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Edit Profile")
				.addProperty(
						"Q: Entry Point",
						getIntent().getStringExtra(
								DudeProfileActivity.EXTRA_ENTRY_POINT))
				.prepare();
	}

	/**
	 * On a chosen image path, shows the upload spinner and posts through the manager;
	 * onPicturePostCompleted hides the spinner again. A failed selection does nothing.
	 */
	public void addPicture() {
		GetImageDialog dialog = GetImageDialog
				.getInstance(new GetImageDialog.GetImageListener() {
					@Override
					public void onImageRetrieved(final String imagePath) {
						mImageUploadProgressBar.setVisibility(View.VISIBLE);
						mPictureManager.postPicture(imagePath);
					}

					@Override
					public void onImageSelectionFailed() {
					}
				});
		dialog.show(getFragmentManager(), DudeProfileActivity.class
				.getSimpleName());
	}

	/**
	 * Disables adding until the gallery reloads and calls onPicturesLoaded, then reloads the
	 * profile. A null image refreshes only the gallery and profile; a profile image also arms the
	 * success toast.
	 */
	private void refreshPictures(final Image pictureFromSender) {
		if (mPicturesFragment != null) {
			mAddPhotoButton.setEnabled(false);
			mPicturesFragment.refreshPictures();
		}
		if (pictureFromSender != null
				&& pictureFromSender.isProfileImage()) {
			mIsNewProfilePic = true;
		}
		loadDudeProfile();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 262 is the request code onClick uses to open the pictures grid, so the grid and the
		// full-picture screen share this branch.
		case 262:
		case DudeFullPictureActivity.REQUEST_FULL_PICTURE_GALLERY:
			if (resultCode == RESULT_OK) {
				Image image = null;
				// With no data intent the image stays null, and the gallery and profile still
				// refresh.
				if (data != null) {
					// Returning a new profile pic
					final String imgString = data
							.getStringExtra("com.obreren.android.dudes.ui.activities.profile.image");
					image = JsonModel.parseFromString(imgString, Image.class);
					String actionType = data
							.getStringExtra("action_type");
					if (actionType != null) {
						LuluTrackingEvent.createEvent("Page Actioned")
								.addProperty("Q: Action Type", actionType)
								.prepare();
					}
				}
				refreshPictures(image);
			}
			break;
		// The returned intent carries the hashtag group label, which is used only for tracking.
		case DudeProfileHashtagsSelectionActivity.REQUEST_HASHTAG_UPDATE:
			if (resultCode == RESULT_OK) {
				loadDudeProfile();
				String hashtagType = data
						.getStringExtra(DudeProfileHashtagsSelectionActivity.TRACKING_HASHTAG_TYPE);
				LuluTrackingEvent.createEvent("Page Actioned").addProperty(
						"Q: Action Type", hashtagType).prepare();
			}
			break;
		case DudeProfileStatusSelectionActivity.REQUEST_STATUS_UPDATE:
			if (resultCode == RESULT_OK) {
				loadDudeProfile();
				LuluTrackingEvent.createEvent("Page Actioned").addProperty(
						"Q: Action Type", "Lulu Status").prepare();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the profile loader and other managed tasks so none deliver results after the
		// activity is gone.
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}

	@Override
	public void onSuccessfulLogin() {
		loadDudeProfile();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_profile, menu);
		// Takes the first menu item as the one that holds the strength view.
		MenuItem mStrengthMenuItem = menu.getItem(0);
		final View v = getLayoutInflater().inflate(R.layout.layout_ab_profile,
				null);
		mStrengthTV = (TextView) v.findViewById(R.id.ab_strength_number);
		mStrengthMenuItem.setActionView(v);
		// If the profile has not loaded yet, the text stays empty until onDudeProfileLoaded fills
		// mStrengthTV.
		if (mCurrentDude != null) {
			final String profileStrength = GuyScores
					.getProfileStrength(mCurrentDude);
			final SpannableString percentageSpannable = new SpannableString(
					profileStrength + "%");
			// Shrinks only the trailing "%" to 70% size; for "85%" the span covers index 2 to 3.
			percentageSpannable.setSpan(new RelativeSizeSpan(.7f),
					percentageSpannable.length() - 1,
					percentageSpannable.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mStrengthTV.setText(percentageSpannable);
		}
		return true;
	}

	@Override
	public void onClick(final View v) {
		if (v == mClickablePicture) {
			final Intent intent = new Intent(this,
					DudeProfilePicturesGridActivity.class);
			intent.putExtra("com.obreren.android.dudes.ui.activities.profile.pictures.change_profile",
					true);
			startActivityForResult(intent, 262);
		} else if (v == mAddPhotoButton) {
			LuluArrayAdapter<Picture> adapter = mPicturesFragment
					.getListAdapter();
			if (adapter != null) {
				// With a limit of 15, the toast appears once the adapter already holds 14 or more
				// pictures.
				if (adapter.getCount() >= MAX_NUMBER_LULU_PICTURES - 1) {
					showToast(R.string.profile_photos_reached_max_limit);
				} else {
					addPicture();
				}
			}
		}
	}

	private void loadDudeProfile() {
		// Cancels any running load first, so only the most recent request delivers a profile.
		mTasksManager.cancelTask(DudeProfileLoaderTask.class, true);
		mTasksManager.addAndExecute(new DudeProfileLoaderTask(), this);
	}

	/**
	 * Called from {@link DudeProfileLoaderTask} once the profile is available
	 */
	private void onDudeProfileLoaded(@Nonnull final CurrentDudeUser dude) {
		// The task can finish after the user has left, when the views should no longer be touched.
		if (isFinishing()) {
			return;
		}
		mCurrentDude = dude;
		loadProfilePicture(dude);
		loadHashtags(dude);
		loadImportantStuff(dude);
		// Attached only after the first load, so taps on the add button before then do nothing.
		mAddPhotoButton.setOnClickListener(this);
		final String profileStrength = GuyScores.getProfileStrength(dude);
		final SpannableString percentageSpannable = new SpannableString(
				profileStrength + "%");
		percentageSpannable.setSpan(new RelativeSizeSpan(.7f),
				percentageSpannable.length() - 1, percentageSpannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Null until onCreateOptionsMenu has inflated the action view.
		if (mStrengthTV != null) {
			mStrengthTV.setText(percentageSpannable);
		}
		// If the strength string is not numeric, the percentage text is still set but the bar
		// stays hidden.
		try {
			final int profStrength = Integer.parseInt(profileStrength);
			mStrengthBar.setVisibility(View.VISIBLE);
			mStrengthBar.setMax(100);
			// Animates over the long system animation time, starting after half the short
			// animation time.
			final int animTime = getResources().getInteger(
					android.R.integer.config_longAnimTime);
			final int delayTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime) / 2;
			LuluUIUtils.setProgressBar(mStrengthBar, profStrength, animTime,
					delayTime);
		} catch (final NumberFormatException e) {
			LogUtils.log(Log.DEBUG, TAG,
					"There was an error when tryign to parse profile strength");
		}
	}

	/**
	 * Makes the picture container square by setting its height to the screen width. It runs in
	 * onCreate before the first layout pass, so the changed params object is used without a
	 * requestLayout.
	 */
	private void setProfilePicHeight() {
		final View picContainer = findViewById(R.id.profile_pic_container);
		final int width = LuluApplication.get().getDisplayMetrics().widthPixels;
		final LayoutParams params = picContainer.getLayoutParams();
		params.height = width;
	}

	private void loadProfilePicture(@Nonnull final CurrentDudeUser dude) {
		mClickablePicture.setOnClickListener(this);
		// Stays unclickable until the image callback finishes; when there is no picture URL it
		// stays unclickable and shows the placeholder.
		mClickablePicture.setClickable(false);
		final CacheUrlKey key = ImageSizesUtils.loadUserPictureUrl(dude,
				UsersImageSize.MED_LARGE);
		if (key != null) {
			mProfilePicView.setImageDrawable(null);
			setIndeterminateProgress(true);
			UserBitmapProxy content = (UserBitmapProxy) getContent(ContentManager.Content.USER_PICTURES);
			LuluImageLoader.INSTANCE.load(key.getUrl(), mProfilePicView,
					new Callback() {
						@Override
						public void onSuccess() {
							if (!isFinishing()) {
								// Shows the change-success toast only for the first load after a
								// new profile picture was returned.
								if (mIsNewProfilePic) {
									mIsNewProfilePic = false;
									showToast(R.string.profile_change_pic_success);
								}
								setIndeterminateProgress(false);
								mClickablePicture.setClickable(true);
							}
						}

						@Override
						public void onError() {
							if (!isFinishing()) {
								setIndeterminateProgress(false);
								mClickablePicture.setClickable(true);
							}
						}
					});
		} else {
			mProfilePicView.setImageResource(R.drawable.guy_placeholder_big);
		}
	}

	/**
	 * Reuses a fragment the framework restored; otherwise adds one and runs the transaction at
	 * once so mPicturesFragment is attached straight away.
	 */
	private void loadPicturesGallery() {
		mPicturesFragment = (DudeProfilePicturesHorizontalFragment) mFragmentManager
				.findFragmentById(R.id.gallery_fragment);
		if (mPicturesFragment == null) {
			final FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			mPicturesFragment = new DudeProfilePicturesHorizontalFragment();
			fragmentTransaction
					.add(R.id.gallery_fragment, mPicturesFragment).commit();
			mFragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Runs from the loader's onPostExecute, possibly after state was saved, so
	 * commitAllowingStateLoss avoids the exception that commit would throw then.
	 */
	private void loadHashtags(@Nonnull final CurrentDudeUser dude) {
		Fragment fragment = mFragmentManager
				.findFragmentById(R.id.hashtags_fragment);
		if (fragment != null) {
			((DudeProfileHashtagsFragment) fragment).updateCurrentUser(dude);
		} else {
			final FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			fragment = DudeProfileHashtagsFragment.newInstance(dude);
			fragmentTransaction.add(R.id.hashtags_fragment, fragment)
					.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
	}

	private void loadImportantStuff(@Nonnull final CurrentDudeUser dude) {
		Fragment fgmt = mFragmentManager
				.findFragmentById(R.id.important_stuff_fragment);
		if (fgmt != null) {
			((DudeProfileImportantStuffFragment) fgmt).updateUI(dude);
		} else {
			final FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			fgmt = DudeProfileImportantStuffFragment.newInstance(dude);
			fragmentTransaction.add(R.id.important_stuff_fragment, fgmt)
					.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Re-enables adding only when the gallery fragment reference is set.
	 */
	@Override
	public void onPicturesLoaded() {
		if (mPicturesFragment != null) {
			mAddPhotoButton.setEnabled(true);
		}
	}

	@Override
	public void onPicturePostCompleted(@CheckForNull Image image) {
		mImageUploadProgressBar.setVisibility(View.GONE);
		if (image != null) {
			refreshPictures(image);
		} else {
			showToast(R.string.error_connection_unavailable);
		}
	}

	@Override
	public void onPictureChangeCompleted(@CheckForNull CurrentDudeUser user) {
	}

	@Override
	public void onPictureDeleteCompleted(@Nonnull boolean successful) {
	}

	@Override
	public void onPictureActionCancelled() {
	}
	
	/**
	 * Shows the indeterminate progress while loading and clears it on completion or cancel.
	 */
	private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setIndeterminateProgress(true);
		}

		@Override
		protected CurrentDudeUser doInBackground(final LuluActivity... params) {
			// Falls back to mProfileProxy.getMyProfile() when the parent task yields no user.
			CurrentDudeUser dude = super.doInBackground(params);
			if (dude == null) {
				dude = (CurrentDudeUser) mProfileProxy.getMyProfile();
			}
			return dude;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setIndeterminateProgress(false);
		}

		@Override
		protected void onPostExecute(
				@CheckForNull final CurrentDudeUser profile) {
			// A null profile leaves the screen as it was and shows a generic failure toast.
			setIndeterminateProgress(false);
			if (profile != null) {
				onDudeProfileLoaded(profile);
			} else {
				showToast(R.string.message_error_failure);
			}
		}
	}
}
