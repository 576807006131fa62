package com.obreren.android.ui.activities.wikidate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.ReportAbusePayload;
import com.obreren.android.api.model.wikidate.ReportAbuseResponse;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.api.rest.volley.ReportAbusePostRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.pictures.FullPicturePagerAdapter;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluMenuListDialogFragment;
import com.obreren.android.client.ui.widgets.BottomMenuAnimationManager;
import com.obreren.android.client.ui.widgets.CustomProgressBarManager;
import com.obreren.android.client.ui.widgets.SwipePaginationManager;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.GirlDeleteGuyPhotoRequest;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.tasks.FavoriteGuyDeleteTask;
import com.obreren.android.ui.tasks.FavoriteGuySetTask;
import com.obreren.android.ui.tasks.GuyImagesListTask;
import com.obreren.android.ui.tasks.GuyProfileLoaderTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Full-screen, paged gallery of one guy's pictures, 20 per page. It lets the user report a
 * picture, favourite the guy, and delete a picture the user created.
 */
public class GuyFullPictureActivity extends LuluGirlActivity implements
        SwipePaginationManager.SwipePaginationActionsInterface, AdapterView.OnItemClickListener,
        LuluDialogFragment.DialogFragmentListener {

    private static final String      TAG = GuyFullPictureActivity.class.getSimpleName();

    public static final String       EXTRA_INITIAL_ID = "com.obreren.android.ui.activities.wikidate.initial_id";
    public static final int          REQUEST_GUY_FULL_PIC_GALLERY = 258;

    protected static final String    TAG_BLACKLISTED_GUY_ERROR = "blacklisted_guy_error_fragment";

    private static final int         RESULTS_PER_PAGE = 20;
    /**
     * The ViewPager keeps up to this many pages alive on each side of the current one.
     */
    private static final int         NUMBER_OF_CARDS_RETAINED = 2;
    private static final String      SAVED_ID = "saved_id";
    private static final String      FB_PROFILE_PICTURE_ID = "fb_profile_picture_id";

    private ViewPager                mViewPager;
    private ImageView                mReportAbuseButton;
    private ImageButton              mFavoriteButton;
    private TextView                 mMenuPicturesText;
    private ImageButton              mDeletePhotoButton;
    private FullPicturePagerAdapter  mPagerAdapter;
    private SwipePaginationManager   mPaginationManager;
    private CustomProgressBarManager mCustomProgressBarManager;
    private BottomMenuAnimationManager mBottomMenuAnimationManager;
    /**
     * Volatile because LoadGuyImagesTask may write it from its background thread while UI
     * callbacks read it.
     */
    private volatile GuyProfile      mGuyProfile;

    private String                   mGuyId;
    private String                   mInitialId;
    private GuysProxy                mGuysProxy;
    private String                   mSavedPictureId;
    /**
     * Volatile because LoadGuyImagesTask reads it from its background thread. It is assigned only
     * after the first page load has been started, so that read may see null or a previous task.
     */
    private volatile GuyLoaderTask   mGuyLoaderTask;

    private static final String ARGS_IMAGE_ID = "args_image_id";
    private static final String ARGS_REPORT_PHOTO_FRAGMENT = "args_image_object";
    private static final String TAG_FRAGMENT_CONFIRM_REPORT = "fragment_pic_report_confirmation";
    private static final String TAG_FRAGMENT_CONFIRM_DELETE_PHOTO = "fragment_pic_delete_photo";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        final int activityFeatureId = Window.FEATURE_INDETERMINATE_PROGRESS;
        requestWindowFeature(activityFeatureId);
        super.onCreate(savedInstanceState);

        // Override default layout picking it from the correspondent layout
        setContentView(R.layout.wikidate_guy_full_picture_activity);

        // The same GUYS proxy is fetched again by each inner task's constructor. This field serves
        // only the image page loads.
        mGuysProxy = (GuysProxy) getContent(ContentManager.Content.GUYS);

        // Access the Action Bar
        mActionBar.hide();

        final List<Picture> pictures = new ArrayList<Picture>();
        mPagerAdapter = new FullPicturePagerAdapter(getSupportFragmentManager(),
                pictures);
        // Create the pagination manager with proper parameters.
        mPaginationManager = new SwipePaginationManager(
                this, RESULTS_PER_PAGE, mPagerAdapter);

        // Access the layout and set the listeners for the buttons
        mViewPager = (ViewPager) findViewById(
                R.id.wikidate_guy_full_picture_viewpager);

        mMenuPicturesText = (TextView) findViewById(
                R.id.wikidate_guy_full_picture_pictures);
        mReportAbuseButton = (ImageView) findViewById(
                R.id.wikidate_guy_full_picture_report_button);
        mFavoriteButton = (ImageButton) findViewById(
                R.id.wikidate_guy_full_picture_favorite_button);
        mDeletePhotoButton = (ImageButton) findViewById(
                R.id.wikidate_guy_full_picture_delete_photo_button);
        final LinearLayout bottomMenu = (LinearLayout) findViewById(
                R.id.wikidate_guy_full_picture_bottom_menu);
        final ProgressBar progressBar = (ProgressBar) findViewById(
                R.id.wikidate_guy_full_picture_progress_bar);
        // Initialize progress bar which it is on the bottom menu (and NOT the
        // indeterminate one, activated as the activity "title")
        mCustomProgressBarManager = new CustomProgressBarManager(progressBar);

        // Retrieve extra data to properly display the data
        Intent intent = getIntent();
        mGuyId = intent.getStringExtra("com.obreren.android.wikidate.guy_id");
        // The ViewPager does not restore its own position. The position is restored through
        // SAVED_ID and mSavedPictureId once the first page arrives, because the adapter is emptied
        // and refilled on every start.
        mViewPager.setSaveEnabled(false);

        // Set the listeners for the pagerviewer
        mViewPager.setOnPageChangeListener(mPaginationManager);
        // Kept hidden until a page of pictures has been loaded.
        mViewPager.setVisibility(View.GONE);
        mViewPager.setOffscreenPageLimit(NUMBER_OF_CARDS_RETAINED);
        mBottomMenuAnimationManager = new BottomMenuAnimationManager(
                this, mViewPager, bottomMenu, savedInstanceState);

        // The initial id is honoured only on a fresh launch. After recreation, the saved picture
        // id takes over. mInitialId is cleared once the first page has been shown, so only that
        // page load uses REFRESH and selects that picture.
        if (savedInstanceState == null) {
            mInitialId = getIntent().getStringExtra(
                    EXTRA_INITIAL_ID);
        } else {
            // If there is not a "first-launch" of this activity, no need to handle
            // the initial id
            mInitialId = null;
        }

        // Start loading the guy pictures and profile
        startLoadingActivityData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        final int currentItemPosition = mPaginationManager.getCurrentItemPosition();
        // Guards the index: with 3 items the current position must be at most 2. With an empty
        // adapter nothing is saved.
        if (mPagerAdapter != null && mPagerAdapter.getCount() >= currentItemPosition + 1) {
            // Save current picture id
            outState.putString(SAVED_ID, mPagerAdapter.getListItem(
                    currentItemPosition).getId());
        }

        // The bottom menu state is written into the same bundle that its manager receives again in
        // onCreate.
        mBottomMenuAnimationManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onCreate has already started the first page load. The task result is
            // delivered later on the main thread, so the id is set by the time onGuyPicturesLoaded
            // reads it.
            mSavedPictureId = savedInstanceState.getString(SAVED_ID);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancel all possible running tasks involving the mViewPager
        mTasksManager.cancelAllTasks(true);
        super.onDestroy();
    }

    @Override
    public void onSuccessfulLogin() {
        // Cancel all possible running tasks involving the mViewPager
        mTasksManager.cancelAllTasks(true);
        startLoadingActivityData();
    }

    private void startLoadingActivityData() {
        // Order matters: the list is cleared and pagination reset before loadNextListPage, which
        // asks the pagination manager for the page to fetch.
        mPagerAdapter.clearList();
        mCustomProgressBarManager.initializeProgressBar();
        disableMenuButtons();

        // Start pagination manager
        mPaginationManager.initializePagination();
        // Load the first page of pictures
        loadNextListPage();

        // Load guy profile
        mGuyLoaderTask = new GuyLoaderTask(mGuyId);
        mTasksManager.addAndExecute(mGuyLoaderTask, this);
    }

    public void onFavoriteClick(View view) {
        if (mGuyProfile != null) {
            // Reached only once the profile is loaded, because the button stays disabled until
            // then.
            if (mGuyProfile.isFavorite()) {
                mTasksManager.addAndExecute(
                        new DeleteFavoriteGuyProfileTask(mGuyProfile), this);
            } else {
                mTasksManager.addAndExecute(
                        new SetFavoriteGuyProfileTask(mGuyProfile), this);
            }
        }
    }

    private void setVisibilityForDeletePhotoButton() {
        final Picture picture = mPagerAdapter.getListItem(
                mPaginationManager.getCurrentItemPosition());
        // The delete button is shown only for an Image flagged as created by the current user.
        if (picture instanceof Image
                && ((Image) picture).isCreator()) {
            mDeletePhotoButton.setVisibility(View.VISIBLE);
        } else {
            mDeletePhotoButton.setVisibility(View.GONE);
        }
    }

    public void onDeletePhotoButtonClick(View view) {

        final Picture picture = mPagerAdapter.getListItem(
                mPaginationManager.getCurrentItemPosition());

        // Double check :)
        if (picture instanceof Image
                && ((Image) picture).isCreator()) {
            showDeletePhotoConfirmation((Image) picture);
            LogUtils.log(Log.DEBUG, TAG, "URL = "+ picture.getUrl());
        }
    }

    public void onMoreOptionsClick(View view) {
        final Bundle args = new Bundle();
        args.putBoolean("show_cancel_button", false);

        // Created through Fragment.instantiate with arguments, so the fragment manager can
        // recreate it. That is why the class is public static.
        final MoreFullPictureDialogFragment dialog = (MoreFullPictureDialogFragment) Fragment
                .instantiate(this, MoreFullPictureDialogFragment.class.getName(), args);
        dialog.show(mFragmentManager, null);
    }

    private void disableMenuButtons() {
        mReportAbuseButton.setEnabled(false);
        mFavoriteButton.setEnabled(false);
    }

    // ----
    // Private inner AsyncTasks for handling favorite guys
    // ----

    private class GuyLoaderTask extends GuyProfileLoaderTask {

        public GuyLoaderTask(@Nonnull final String guyId) {
            super((GuysProxy) getContent(ContentManager.Content.GUYS), guyId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCustomProgressBarManager.setLoadingProgress(true);
        }

        @Override
        protected void onPostExecute(@CheckForNull GuyProfile guy) {
            // Results that arrive after the activity started finishing are dropped.
            if (!isFinishing()) {
                mCustomProgressBarManager.setLoadingProgress(false);
                if (guy != null) {
                    // Save the guy profile
                    mGuyProfile = guy;
                    // Correctly set the favorite button depending on the guy object
                    mFavoriteButton.setSelected(guy.isFavorite());
                    mFavoriteButton.setEnabled(true);
                } else {
                    onLoadingError(getLuluException(),
                            R.string.connection_error_dialog_subtitle);
                }
            }
        }
    }

    private class DeleteFavoriteGuyProfileTask extends FavoriteGuyDeleteTask {

        public DeleteFavoriteGuyProfileTask(@Nonnull final GuyProfile guy) {
            super((GuysProxy) getContent(ContentManager.Content.GUYS), getRequestHandler(),
                    guy);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCustomProgressBarManager.setLoadingProgress(true);
            mFavoriteButton.setClickable(false);
            // The button is flipped optimistically and made unclickable while the request runs.
            // onPostExecute restores the old state when the result is null.
            mFavoriteButton.setSelected(false);
            // RESULT_OK is set before the outcome is known, so the caller sees it even if the
            // request fails.
            setResult(Activity.RESULT_OK);
        }

        @Override
        protected void onPostExecute(@CheckForNull GuyProfile updatedGuy) {
            if (!isFinishing()) {
                mCustomProgressBarManager.setLoadingProgress(false);
                if (updatedGuy != null) {
                    mGuyProfile = updatedGuy;
                } else {
                    // In case of errors selected the button (as it was before)!
                    mFavoriteButton.setSelected(true);
                }
                mFavoriteButton.setClickable(true);
            }
        }
    }

    private class SetFavoriteGuyProfileTask extends FavoriteGuySetTask {

        public SetFavoriteGuyProfileTask(@Nonnull final GuyProfile guy) {
            super((GuysProxy) getContent(ContentManager.Content.GUYS), getRequestHandler(),
                    guy);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCustomProgressBarManager.setLoadingProgress(true);
            mFavoriteButton.setClickable(false);
            // The button is selected optimistically and restored in onPostExecute if the request
            // returns null.
            mFavoriteButton.setSelected(true);
            setResult(Activity.RESULT_OK);
        }

        @Override
        protected void onPostExecute(@CheckForNull GuyProfile updatedGuy) {
            if (!isFinishing()) {
                mCustomProgressBarManager.setLoadingProgress(false);
                if (updatedGuy != null) {
                    mGuyProfile = updatedGuy;

                    // Send tracking event
                    LuluTrackingEvent.createEvent("Page Actioned")
                            .addProperty("Q: Action Type", "Favourite a Profile")
                            .addProperty("Q: Entry Point", "Profile pictures")
                            .prepare();
                } else {
                    // In case of errors unselect the button (as it was before)!
                    mFavoriteButton.setSelected(false);
                }
                mFavoriteButton.setClickable(true);
            }
        }
    }

    // Inner AsyncTask class for loading the images of a given profile
    private class LoadGuyImagesTask extends GuyImagesListTask {

        public LoadGuyImagesTask(@Nonnull final String guyId,
                @Nonnull final GuysProxy proxy,
                @Nonnull final PaginatedGetParameters listParams) {

            // REFRESH bypasses cached images whenever an initial id is set.
            super(guyId, proxy, listParams,
                    mInitialId == null ?
                            ContentProxy.ActionType.NORMAL :
                            /* if the activity was started with an initial id
                                the cached images are ignored by using REFRESH */
                            ContentProxy.ActionType.REFRESH);
        }

        @Override
        protected ImagesList doInBackground(LuluActivity... params) {
            final ImagesList images = super.doInBackground(params);

            // If the first page came back empty, wait for the guy profile
            // to be loaded before returning
            final boolean isListEmpty = images != null
                    && "1".equals(images.getPage()) && "0".equals(images.getTotal());
            if (isListEmpty && mGuyLoaderTask != null) {
                try {
                    final GuyProfile guy = mGuyLoaderTask.get();
                    if (guy != null) {
                        mGuyProfile = guy;
                    }
                } catch (Exception e) {
                    // Whatever the exception be: skip this trial
                }
            }
            return images;
        }

        @Override
        @OverridingMethodsMustInvokeSuper
        protected void onPreExecute() {
            super.onPreExecute();
            mCustomProgressBarManager.setLoadingProgress(true);
        }

        @Override
        protected void onCancelled() {
            mCustomProgressBarManager.setLoadingProgress(false);
            // The pagination manager is told about the cancellation so that a later swipe can
            // request the page again.
            mPaginationManager.onPageLoadCancelled();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ImagesList imagesList) {
            if (!isFinishing()) {
                mCustomProgressBarManager.setLoadingProgress(false);
                if (imagesList != null) {
                    // The pagination manager must receive the next page token before the pictures
                    // are added.
                    mPaginationManager.onPageLoadSuccess(imagesList.getNext());
                    onGuyPicturesLoaded(imagesList);
                } else {
                    mPaginationManager.onPageLoadFailed();
                    onLoadingError(getLuluException(),
                            R.string.profile_photos_error_loading);
                }
            }
        };
    }

    /**
     * Method used when the guy pictures are correctly loaded from the server.
     *
     * @param imagesList the loaded {@link ImagesList} object
     */
    private void onGuyPicturesLoaded(@Nonnull final ImagesList imagesList) {

        final List<Image> listOfImages = imagesList.getList();
        if (listOfImages != null) {
            // A List<Image> is not a List<Picture> in Java generics, so the images are copied into
            // a new list of the supertype before being added.
            final List<Picture> pictures = new ArrayList<Picture>(listOfImages);
            // The adapter is attached only once, on the first page that has a list. Later pages
            // just append to it.
            if (mViewPager.getAdapter() == null) {
                mViewPager.setAdapter(mPagerAdapter);
            }
            LogUtils.log(Log.DEBUG, TAG, "onGuyPicturesLoaded() ");

            // Set the number of photos taken from the guy profile
            if (mGuyProfile != null) {
                // The count is passed twice: once to pick the plural form, once as the format
                // argument.
                mMenuPicturesText.setText(getResources().getQuantityString(
                        R.plurals.photos_number_plural,
                        mGuyProfile.getNumImages(),
                        mGuyProfile.getNumImages()));
            }
            // Add loaded images to the ViewPager adapter
            mPagerAdapter.addListItems(pictures);
            // With an empty list and a known profile, the pager stays hidden and the report button
            // stays disabled. With an empty list and no profile yet, the pager is still shown.
            if (mPagerAdapter.getCount() != 0 || mGuyProfile == null) {
                // Set the imageView adapter (with listener) and center it to
                // current imageURL
                String firstPictureId = null;

                if (mInitialId != null) {
                    // If this activity was configured to start from a given
                    // picture: load this
                    firstPictureId = mInitialId;
                } else if (mSavedPictureId != null) {
                    // Else the current item from the viewPager used when the
                    // activity was saved
                    firstPictureId = mSavedPictureId;
                }

                // If one of these two cases applies, select the indicated item
                if (firstPictureId != null) {
                    final int imageAdapterPosition =
                            mPagerAdapter.getPictureIdPosition(firstPictureId);
                    // An id that is not in the pages loaded so far gives -1, and the pager keeps
                    // its current position.
                    if (imageAdapterPosition != -1) {
                        mViewPager.setCurrentItem(imageAdapterPosition, false);
                    }
                    // Reset the saved picture id and the initial id
                    mSavedPictureId = null;
                    mInitialId = null;
                }

                mViewPager.setVisibility(View.VISIBLE);

                mReportAbuseButton.setEnabled(true);

                // Call the update method of the ui items related to the image
                // with the corrected position after the viewPager was loaded
                updateItemRelatedUI(mPaginationManager.getCurrentItemPosition());
            }
        }
    }

    // Callback for the single menu items/option
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions follow the order in MoreFullPictureDialogFragment.buildItemsList: 0 is
        // "report", 1 is "cancel". Cancel needs no action because the dialog dismisses itself.
        switch (position) {
        case 0:
            final Picture picture = mPagerAdapter.getListItem(mPaginationManager.getCurrentItemPosition());
            if (picture instanceof Image) {
                showPictureReportConfirmation((Image) picture);
            }
            break;
        default:
            break;
        }
    }

    // ----
    // Dialog found on the bottom-right menu button
    // ----

    public static class MoreFullPictureDialogFragment extends LuluMenuListDialogFragment {

        @Override
        public void buildItemsList(List<CharSequence> menuOptionsList) {
            // The order of these items must match the switch in
            // GuyFullPictureActivity.onItemClick.
            menuOptionsList.add(getString(R.string.picture_report_inappropriate));
            menuOptionsList.add(getString(R.string.cancel));
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                final int position, final long id) {
            // Call the item selected callback of this activity and then
            // dismiss this dialog fragment
            ((GuyFullPictureActivity) getActivity()).onItemClick(parent,
                    view, position, id);

            dismiss();
        }

    }

    @Nonnull
    public LuluAlertDialogFragment showPictureReportConfirmation(@Nonnull final Image image) {

        // Create the fragment and show it as a dialog.
        final String title = getString(R.string.picture_report_dialog_title);
        final String message = getString(R.string.picture_report_dialog_message);
        final String nopeText = getString(R.string.cancel);
        final String yepText = getString(R.string.report);
        final LuluAlertDialogFragment reportDialog = LuluAlertDialogFragment
                .newInstance(title, message, yepText, nopeText, -1);

        // Add the image as args
        reportDialog.getArguments().putString(ARGS_REPORT_PHOTO_FRAGMENT, image.toString());
        // commitAllowingStateLoss lets the dialog be shown even after the state has been saved. In
        // that case it may not survive a recreation.
        mFragmentManager.beginTransaction()
                .add(reportDialog, TAG_FRAGMENT_CONFIRM_REPORT)
                .commitAllowingStateLoss();
        return reportDialog;
    }

    @Nonnull
    public LuluAlertDialogFragment showDeletePhotoConfirmation(@Nonnull final Image image) {

        // Create the fragment and show it as a dialog.
        final String title = getString(R.string.profile_delete_pic_confirm_title);
        final String message = getString(R.string.profile_delete_pic_confirm_message);
        final String nopeText = getString(R.string.profile_delete_pic_confirm_negative);
        final String yepText = getString(R.string.profile_delete_pic_confirm_positive);

        final LuluAlertDialogFragment deleteDialog = LuluAlertDialogFragment
                .newInstance(title, message, yepText, nopeText, -1);
        // Only the id is needed for deletion, so only the id is kept in the arguments.
        deleteDialog.getArguments().putString(ARGS_IMAGE_ID, image.getId());
        mFragmentManager.beginTransaction()
                .add(deleteDialog, TAG_FRAGMENT_CONFIRM_DELETE_PHOTO)
                .commitAllowingStateLoss();

        return deleteDialog;
    }

    @Override
    public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
        // Override the default method taking the code to be executed after
        // clicking positively the dialog
        if (TAG_FRAGMENT_CONFIRM_REPORT.equals(dialogFragment.getTag())) {

            final String imageStr = dialogFragment.getArguments()
                        .getString(ARGS_REPORT_PHOTO_FRAGMENT);
            // A string that does not parse gives null, and no report is sent.
            final Image image = JsonModel.parseFromString(imageStr, Image.class);
            if (image != null) {
                startReportPicture(image);
            }
        } else if (TAG_FRAGMENT_CONFIRM_DELETE_PHOTO.equals(dialogFragment.getTag())) {
            final String imageId = dialogFragment.getArguments().getString(ARGS_IMAGE_ID);
            if (StringUtils.isNotBlank(imageId)) {
                sendRequestDeleteImage(imageId);
            }
        }
    }

    @Override
    public void onDialogCancel(String dialogTag) {
        // Do nothing
    }

    /**
     * Sends a report abuse request for the given image.
     */
    private void startReportPicture(@Nonnull final Image image) {
        final String id = image.getId();
        if (id != null) {
            final ReportAbusePayload payload = new ReportAbusePayload(
                    id, ReportAbusePayload.ReportObjectKind.GUY_IMAGE);

            final ReportAbusePostRequest reportPictureRequest = new ReportAbusePostRequest(
                    payload,
                    new Response.Listener<ReportAbuseResponse>() {
                        @Override
                        public void onResponse(final ReportAbuseResponse reportAbuseResponse) {
                            // Only the success path checks isFinishing. The error path just stops
                            // the progress bar.
                            if (!isFinishing()) {
                                mCustomProgressBarManager.setLoadingProgress(false);
                                if (reportAbuseResponse != null) {
                                    showToast(R.string.picture_report_success);
                                } else {
                                    showToast(R.string.connection_error_dialog_subtitle);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            mCustomProgressBarManager.setLoadingProgress(false);
                        }
                    });
            mCustomProgressBarManager.setLoadingProgress(true);
            // The request is tagged with this activity so that it can be cancelled by tag through
            // the Volley queue.
            LuluRequestQueue.getQueue().add(reportPictureRequest).setTag(this);
        }
    }

    /**
     * Show appropriate alert from the given {@link FailedLuluRequestException}
     * or default error message if there was no exception.
     *
     * @param exception unchecked exception
     * @param stringErrorRes the resource id for the string with the default
     *            error message
     */
    @SuppressWarnings("deprecation")
    private void onLoadingError(@CheckForNull FailedLuluRequestException exception,
            int stringErrorRes) {

        // A 404 means the guy is blacklisted for the current user, so a dialog is shown instead of
        // a toast.
        if (exception != null && exception.getStatusCode() == 404) {
            // In this case display the guy does not exist error dialog: the
            // guy was blacklisted (blocked for the current user)

            LuluAlertDialogFragment errorDialog = (LuluAlertDialogFragment)
                    mFragmentManager.findFragmentByTag(TAG_BLACKLISTED_GUY_ERROR);

            // Create the dialog if not already present
            if (errorDialog == null) {
                String dialogMessage;
                if (mGuyProfile != null) {
                    dialogMessage = getString(R.string.blacklist_dialog_message,
                            mGuyProfile.getFirstName());
                } else {
                    dialogMessage = getString(R.string.blacklist_dialog_message_no_name);
                }

                errorDialog = LuluAlertDialogFragment.newInstance(
                        getString(R.string.error_dialog_generic_title),
                        dialogMessage);
            }

            // Show the dialog fragment if not already added
            if (!errorDialog.isAdded()) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(errorDialog, TAG_BLACKLISTED_GUY_ERROR);
                transaction.commitAllowingStateLoss();
            }
        } else {
            // Show the connection default error
            showToast(stringErrorRes);
        }
    }

    @Override
    public void onDialogDismiss(String dialogTag) {
        // Dismissing the blacklist dialog sends the user to a refreshed dashboard and closes this
        // screen.
        if (TAG_BLACKLISTED_GUY_ERROR.equals(dialogTag)) {
             // Handle the case of guy does not exists error
             // In this case ask explicitly the Dashboard Activity to
             // refresh its content
             Intent dashboardIntent = LuluGirlMainActivity.getMainActivityIntent(this, true);
             dashboardIntent.putExtra("com.obreren.android.wikidate.refresh_dashboard", true);
             startActivity(dashboardIntent);

             // Close the Activity
             finish();
        }
    }

    /**
     * Method that is invoked during a swipe of the ViewPager position and must
     * load the "next" photos.
     */
    @Override
    public void loadNextListPage() {
        // Before task execution cancel all possible previously running tasks
        mTasksManager.cancelTask(LoadGuyImagesTask.class, true);

        final PaginatedGetParameters paginatedGetParameters =
                new PaginatedGetParameters(RESULTS_PER_PAGE,
                        mPaginationManager.getNextPage());
        final LoadGuyImagesTask task = new LoadGuyImagesTask(
                mGuyId, mGuysProxy, paginatedGetParameters);
        mTasksManager.addAndExecute(task, this);
    }

    /**
     * Method called each time a new picture was correctly loaded and must
     * display correctly the UI related items: here it shows or hides the
     * delete button.
     */
    @Override
    public void updateItemRelatedUI(int itemPosition) {
        setVisibilityForDeletePhotoButton();
    }

    private void sendRequestDeleteImage(String imageId) {

        final Response.Listener<Void> successListener = new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.profile_delete_pic_success),
                                Toast.LENGTH_LONG).show();
                        // The caller gets RESULT_OK and this screen closes after a successful
                        // delete. The pager is not updated in place.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Error while trying to delete image",
                        Toast.LENGTH_LONG).show();
            }
        };

        // If building the request fails, nothing is sent and the user gets no message.
        try {
            GirlDeleteGuyPhotoRequest request = new GirlDeleteGuyPhotoRequest(mGuyId,
                    imageId, successListener, errorListener);
            LuluRequestQueue.getQueue().add(request).setTag(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
