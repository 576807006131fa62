/*
 * Full-screen pager over the current user's own pictures, opened on the picture whose id arrives
 * in EXTRA_INITIAL_ID. LoadGuyImagesTask fetches pages of 20 images; each result sets
 * mNextPageList (-1 means no more pages) and appends to the adapter. Loading continues until the
 * initial picture is found, and only then does the pager become visible. Selecting a picture near
 * the end fetches the next page. The make-profile and delete buttons go through
 * CurrentDudePicturesManager: a finished profile change returns the new image to the caller, while
 * a finished delete clears the list and reloads from page 1, seeking the deleted picture's
 * neighbour.
 */
package com.obreren.android.dudes.ui.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.adapters.pictures.FullPicturePagerAdapter;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.widgets.CustomProgressBarManager;
import com.obreren.android.dudes.profile.CurrentDudePicturesManager;
import com.obreren.android.dudes.ui.activities.LuluDudeActivity;
import com.obreren.android.dudes.ui.tasks.CurrentDudePicturesPageLoaderTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class DudeFullPictureActivity extends LuluDudeActivity
implements ViewPager.OnPageChangeListener, CurrentDudePicturesManager.OnPictureActionCompletedListener {
	
	private final static String TAG = DudeFullPictureActivity.class.getSimpleName();
	
    /**
     * Id of the picture to open first; after a delete or a state restore the same field holds the
     * picture to seek.
     */
    public final static String EXTRA_INITIAL_ID = "com.obreren.android.dudes.ui.activities.profile.initial_id";
	
    /**
     * Bundle key for the id of the picture on screen when state was saved; it is restored into
     * mInitialPictureId so the reload seeks that picture again.
     */
    private final static String SAVED_ID = "saved_id";
    
    public final static int REQUEST_FULL_PICTURE_GALLERY = 264;
    
    private static final int RESULTS_PER_PAGE = 20;
    
    /**
     * Evaluates to 5, so a new page is requested once the selected position is within 5 pictures
     * of the adapter's end.
     */
    private static final int OFFSET_PAGES_LOAD_NEXT = Math.round(5.0F);
    
    /**
     * Keeps two pages on each side of the current one alive in the ViewPager.
     */
    private static final int NUMBER_OF_CARDS_RETAINED = 2;
    
    private TextView mMakeProfilePicture;
    private TextView mDeletePicture;
    
    private FullPicturePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    
    private CurrentDudePicturesManager mPicturesManager;
    
    private CustomProgressBarManager mCustomProgressBarManager;
    
    private int mCurrentPosition;
    /**
     * Page number to request next; it starts at 1, and -1 means the last page was reached, the
     * next value could not be parsed, or a load failed.
     */
    private int mNextPageList;
    private String mInitialPictureId;
    /**
     * Keeps onPageSelected from starting a second page request while one is still running.
     */
    private boolean mIsLoadingPage;
    /**
     * Most recently started load task; onCancelled resets the loading state only while it is still
     * this task, so cancelling a superseded task does not hide progress for its replacement.
     */
    private LoadGuyImagesTask mPageLoadTask;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dude_full_picture_activity);
		
		mActionBar.hide();

		final List<Picture> list = new ArrayList<Picture>();
		
        // The adapter starts empty, and pictures are appended to it page by page as they load.
        mPagerAdapter = new FullPicturePagerAdapter(getSupportFragmentManager(), list);
		
        mMakeProfilePicture = (TextView) findViewById(R.id.full_picture_make_profilepic_button);
        mDeletePicture = (TextView) findViewById(R.id.full_picture_delete_button);
        
        mViewPager = (ViewPager) findViewById(R.id.full_picture_viewpager);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.full_image_activity_progress_bar);
        mCustomProgressBarManager = new CustomProgressBarManager(progressBar);
        
        // Saving is off so the pager does not restore its own position; the position is worked out
        // again from SAVED_ID after the pictures reload.
        mViewPager.setSaveEnabled(false);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setVisibility(View.GONE); // Show viewpager after initial page selection        
        mViewPager.setOffscreenPageLimit(NUMBER_OF_CARDS_RETAINED);
        
        // May be null, in which case the first loaded page is shown at position 0 without any
        // seeking.
        mInitialPictureId = getIntent().getStringExtra(EXTRA_INITIAL_ID);
        mPicturesManager = new CurrentDudePicturesManager(this, this);
        
        mCustomProgressBarManager.initializeProgressBar();
        
        // Buttons stay disabled until the first page arrives, and pagination is reset to page 1
        // before the first load starts.
        disableMenuButtons();
        initializePagination();
        loadNextDudePictures();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState != null) {
			// onRestoreInstanceState runs after onCreate has already started the first load, but
			// the result arrives later, so the saved id replaces the intent's id before the seek
			// uses it.
			mInitialPictureId = savedInstanceState.getString(SAVED_ID);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The count check keeps the current position inside the list: for example, a count of 3
		// allows positions 0 to 2, and with an empty list nothing is saved.
		if(mPagerAdapter != null && 
				mPagerAdapter.getCount() >= mCurrentPosition + 1) {
			outState.putString(SAVED_ID, 
					mPagerAdapter.getListItem(mCurrentPosition).getId());
		}
		super.onSaveInstanceState(outState);
	}
    
	@Override
	protected void onDestroy() {
		// Pending loads are cancelled so their results do not reach a destroyed activity.
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}
	
	@Override
	public void onSuccessfulLogin() {
		// Cancel running tasks and retry loading the pictures
		mTasksManager.cancelAllTasks(true);
		loadNextDudePictures();
	}
	
    //**************************** PICTURE LOADING METHODS ****************************//
    
    private void loadNextDudePictures() {
		// Only one page load runs at a time: any earlier load task is cancelled before the new one
		// starts.
		mTasksManager.cancelTask(LoadGuyImagesTask.class, true);
		mIsLoadingPage = true;
		mCustomProgressBarManager.setLoadingProgress(true);
    	// Requests RESULTS_PER_PAGE pictures from page mNextPageList.
    	final PaginatedGetParameters paginatedGetParameters 
    		= new PaginatedGetParameters(RESULTS_PER_PAGE, mNextPageList);
    	final MyProfileProxy proxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);
        final LoadGuyImagesTask task = new LoadGuyImagesTask(
        		proxy, paginatedGetParameters);
        mPageLoadTask = task;
        mTasksManager.addAndExecute(task, this); 
    }
    
    private class LoadGuyImagesTask extends CurrentDudePicturesPageLoaderTask {
    	
		public LoadGuyImagesTask(@Nonnull MyProfileProxy proxy,
				@Nonnull PaginatedGetParameters listParams) {
			super(proxy, listParams);
		}
		
		@Override
		protected void onCancelled() {
			if(mPageLoadTask == this) {
				mCustomProgressBarManager.setLoadingProgress(false);
				mIsLoadingPage = false;
			}
			super.onCancelled();
		}
		
    	@Override
    	protected void onPostExecute(ImagesList imagesList) {
    		// Results that arrive while the activity is finishing are dropped.
    		if(!isFinishing()) {
    			mCustomProgressBarManager.setLoadingProgress(false);
    			if(imagesList != null) {    				
    				// The next field carries the following page number as text: for example, "3"
    				// sets mNextPageList to 3, while null or an unparsable value stops pagination
    				// with -1.
    				final String nextValue = imagesList.getNext();
    				if(nextValue != null) {
    					try {
							mNextPageList = Integer.parseInt(nextValue);
						} catch (Exception e) {
							mNextPageList = -1;
							LogUtils.logException(e);
						}
    				}
    				else {
    					mNextPageList = -1;
    				}
    				onGuyPicturesLoaded(imagesList);
    			}
    			else {
    				// A failed load ends pagination and shows an error toast instead of adding
    				// pictures.
    				mNextPageList = -1;
    				showToast(R.string.profile_photos_error_loading_dude);
    			}
    		}
    	}
    	
    };
    
    private void onGuyPicturesLoaded(@Nonnull ImagesList imagesList) {
    	final List<Image> listOfImages = imagesList.getList();
    	
    	if(listOfImages != null) {
    		// Copied into a Picture list so it can be trimmed and then added to the adapter.
    		final List<Picture> pictures = new ArrayList<Picture>(listOfImages);

        	// The adapter is attached on the first successful page, not in onCreate.
        	if(mViewPager.getAdapter() == null) {
        		mViewPager.setAdapter(mPagerAdapter);
        	}
        	
        	// Exclude inital image and finish if it is the only one
        	if("1".equals(imagesList.getPage()) && pictures.size() > 0) {
        		pictures.remove(0);
        		if(pictures.size() == 0) {
        			finish();
        		}
        	}
        	
        	mPagerAdapter.addListItems(pictures);
        	mIsLoadingPage = false;
        	
        	// The initial page had been successful loaded perform initial setup
        	if(mInitialPictureId != null) {
        		// Gives -1 when the id is not among the pictures loaded so far.
        		final int imageAdapterPosition = mPagerAdapter.getPictureIdPosition(mInitialPictureId);
        		if(imageAdapterPosition != -1) {
        			// Selected seed image is now in the adapter move to it and set as current
            		mViewPager.setCurrentItem(imageAdapterPosition);
            		mCurrentPosition = imageAdapterPosition;
            		
            		// Make the viewpager visible
            		mViewPager.setVisibility(View.VISIBLE);
            		mInitialPictureId = null; // Initial page viewing operation successfully completed
        		}
        		// Seed picture is not yet in the the list obtained, request another page
        		else if(mNextPageList != -1) {
        			// Pages are loaded one after another until the seed picture is found or the
        			// last page is reached; the pager stays hidden meanwhile.
        			loadNextDudePictures(); 
        		}
        		// It was the last page and seed picture has not been found
        		// Show the last available picture
        		else {
        			mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        			mViewPager.setVisibility(View.VISIBLE);
        			mInitialPictureId = null; // Initial page viewing operation successfully completed
        		}
        	}
        	else {
        		// Just show the viewpager with the selected picture
        		mViewPager.setVisibility(View.VISIBLE);
        	}
        	
        	// Runs after every page, refreshing the profile button for the current position.
        	setMakeProfilePicButtonState();
			mDeletePicture.setEnabled(true);
    	}
    }
    
    private void setMakeProfilePicButtonState() {
		if(mPagerAdapter != null && mPagerAdapter.getCount() > 0){
			// Items that are not an Image leave the button state unchanged.
			final Picture picture = mPagerAdapter.getListItem(mCurrentPosition);
			if(picture instanceof Image){
				if(((Image) picture).isProfileImage()) {
					mMakeProfilePicture.setEnabled(false);
				}
				else {
					mMakeProfilePicture.setEnabled(true);
				}
			}
		}
    }
    
    private void disableMenuButtons() {
    	mDeletePicture.setEnabled(false);
    	mMakeProfilePicture.setEnabled(false);
    }
    
    private void initializePagination() {
    	// Page numbering starts at 1.
    	mCurrentPosition = 0;
    	mNextPageList = 1;
    	mIsLoadingPage = false;
    }
    
	//********************* VIEWPAGER LISTENER CALLBACKS ********************//
    
	@Override
	public void onPageScrollStateChanged(int state) {
		// Nothing to do
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Nothing to do
	}

	@Override
	public void onPageSelected(int page) {
		mCurrentPosition = page;
		setMakeProfilePicButtonState();
		
		// Next pictures needs to be obtained
		final int adapterSize = mPagerAdapter.getCount();
		// Example: with 20 pictures loaded, selecting position 14 gives 14 + 1 + 5 = 20 >= 20 and
		// starts the next page, while position 13 gives 19 and does not.
		if(mNextPageList != -1 
				&& !mIsLoadingPage 
				&& page + 1 + OFFSET_PAGES_LOAD_NEXT >= adapterSize) {
			// Load the next page
			LogUtils.log(Log.DEBUG, TAG, "Loading next page - total: " + adapterSize + " page: " + page);
			loadNextDudePictures();
		}
	}
	
	//****************************** USER ACTIONS CALLBACKS ******************************//

	/**
	 * Called when the "Set as profile picture" button is clicked.
	 */
	public void onMakeProfilePicClick(View view) {
		// A null item is ignored; otherwise the progress bar stays on until
		// onPictureChangeCompleted or onPictureActionCancelled turns it off.
		final Picture picture = mPagerAdapter.getListItem(mCurrentPosition);
		if(picture != null) {			
			mCustomProgressBarManager.setLoadingProgress(true);
			mPicturesManager.startProfilePictureChange(picture);
		}
	}
	
	/**
	 * Called when the "delete" button is clicked.
	 */
	public void onDeletePictureClick(View view) {
		final Picture picture = mPagerAdapter.getListItem(mCurrentPosition);
		if(picture instanceof Image){
			// Only Image items can be deleted; the manager shows a confirmation, and the dialog
			// button callbacks below are forwarded to it.
			mPicturesManager.showPictureDeleteConfirmation((Image) picture);
		}
	}
	
	@Override
	public void onPicturePostCompleted(@CheckForNull final Image uploadedImage) {
		// Nothing to do
	}
	
	@Override
	public void onPictureChangeCompleted(@CheckForNull final CurrentDudeUser myProfilePic) {
		mCustomProgressBarManager.setLoadingProgress(false);
		// A null profile leaves the activity open; otherwise it finishes with RESULT_OK, the new
		// image as a string extra and an action_type extra.
		if(myProfilePic != null) {			
			final Intent data = new Intent();
			
			final Image image = myProfilePic.getImage();
			if(image != null) {
				data.putExtra("com.obreren.android.dudes.ui.activities.profile.image", image.toString());
			}
			data.putExtra("action_type", "Change Profile Pic");
			
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onPictureDeleteCompleted(boolean successful) {
		mCustomProgressBarManager.setLoadingProgress(false);
		
		if(successful) {
			// Deletion completed
			setResult(Activity.RESULT_OK);
			
        	if(mViewPager != null) {
        		// Hide the pager
        		mViewPager.setVisibility(View.GONE);
        	}
			disableMenuButtons();
			
			// Cleanup
			if(mPagerAdapter != null) {
				// If currently showing the last item of the array show the item above else below
				if(mCurrentPosition == mPagerAdapter.getCount() - 1) {
					// No image above, close the gallery
					if(mCurrentPosition <= 0) {
						mPagerAdapter.clearList();
						finish();
						return;
					}
					else {
						mInitialPictureId = mPagerAdapter.getListItem(mCurrentPosition - 1).getId();
					}
				}
				else {
					mInitialPictureId = mPagerAdapter.getListItem(mCurrentPosition + 1).getId();
				}
				mPagerAdapter.clearList();
			}
			
			// Reloading from page 1 lets the seek logic in onGuyPicturesLoaded find the neighbour
			// and make the pager visible again.
			initializePagination();
			loadNextDudePictures();
		}
	}
	
	@Override
	public void onPictureActionCancelled() {
		mCustomProgressBarManager.setLoadingProgress(false);
	}
	
	//********************** ALERT DIALOG LISTENER CALLBACKS ************************//
	
	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialogFragment) { 
		// The manager carries out the confirmed action; the progress bar turned on here is turned
		// off in the completion and cancel callbacks above.
		super.onPositiveClick(dialogFragment);
		mPicturesManager.onPositiveClick(dialogFragment);
		mCustomProgressBarManager.setLoadingProgress(true);
	}

	@Override
	public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) { 
		super.onNegativeClick(dialogFragment);
		// Dialog outcomes go to both the base class and the pictures manager.
		mPicturesManager.onNegativeClick(dialogFragment);
	}

	@Override
	public void onDialogCancel(String dialogTag) { 
		super.onDialogCancel(dialogTag);
		mPicturesManager.onDialogCancel(dialogTag);
	}
	
}
