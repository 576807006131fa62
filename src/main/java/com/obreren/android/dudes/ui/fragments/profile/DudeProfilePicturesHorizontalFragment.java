package com.obreren.android.dudes.ui.fragments.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.pictures.AbstractHorizontalPicturesListFragment;
import com.obreren.android.dudes.ui.activities.profile.DudeFullPictureActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileActivity;
import com.obreren.android.dudes.ui.tasks.CurrentDudePicturesPageLoaderTask;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.List;
import java.util.concurrent.Semaphore;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Fragment that represents a list of pictures belonging to the current DUDE's
 * User in a Stream List fashion.
 */
public class DudeProfilePicturesHorizontalFragment extends AbstractHorizontalPicturesListFragment
                                                   implements HorizontalListView.RunningOutOfDataListener {

    private static final String TAG = DudeProfilePicturesHorizontalFragment.class.getSimpleName();

    /**
     * Minimum number of pictures shown in the list. When fewer real pictures
     * are available, the remaining slots are filled with placeholders.
     */
    private static final int NUM_PLACEHOLDERS = 4;

    /**
     * Interface that notifies when pictures have been loaded into the list.
     */
    public interface PicturesLoaderListener {

        /**
         * Callback fired when a page of pictures has been loaded, even if it
         * contains no pictures at all.
         */
        public void onPicturesLoaded();
    }



    /** (Optional) Listener for pictures loaded data */
    private PicturesLoaderListener mPicturesLoaderListener;

    /**
     * Proxy containing the user's data used in the paging to update the list
     */
    private MyProfileProxy mMyProfileProxy;

    // Loader vars
    @GuardedBy("this")
    private volatile boolean mAtLastPage;
    /**
     * Volatile because doInBackground reads these on a worker thread while the UI thread writes
     * them.
     */
    @GuardedBy("this")
    private volatile Semaphore mPageSemaphore;
    /** Page to be loaded when data is requested */
    private int mNextPageToLoad;

    /** Picture size */
    private int mPictureWidth;

    /** {@link ImageSizesUtils.FullScreenImageSize} for the pictures */
    private ImageSizesUtils.FullScreenImageSize mLuluImgSize;



    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The listener is optional and is set only when the host activity implements it.
        if (activity instanceof PicturesLoaderListener) {
            mPicturesLoaderListener = (PicturesLoaderListener) activity;
        }
        mMyProfileProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);

        mPictureWidth = getResources().getDimensionPixelSize(R.dimen.profile_gallery_pic_size);
        // Derived from the gallery picture width; buildCacheKeys uses it to pick the URL size for
        // each picture.
        mLuluImgSize = ImageSizesUtils.FullScreenImageSize.getLuluImageSize(mPictureWidth);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filling the data collection with NUM_PLACEHOLDERS placeholder items
        setData(buildPlaceholders(NUM_PLACEHOLDERS));
    }

    @Override
    public void onDestroy() {
        LuluActivity activity = getLuluActivity();
        if (activity != null) {
            // Cancels any running loader so its callbacks do not update a destroyed fragment; the
            // activity may already be null at this point.
            activity.getTasksManager().cancelTask(ProfilePicturesLoaderTask.class, true);
        }
        super.onDestroy();
    }



    @Override
    protected int getPictureSize() {
        return mPictureWidth;
    }

    @Override
    protected int getListPaddings() {
        return getResources().getDimensionPixelSize(R.dimen.padding_small_xmed);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {
        super.onItemClick(parent, view, position, id);
        FragmentActivity activity = getActivity();
        Picture picture = (Picture) parent.getItemAtPosition(position);

        // The cast requires the host activity to be a DudeProfileActivity; any other host throws
        // ClassCastException here.
        if (picture instanceof PlaceholderPicture) {
            // User clicked on an empty picture, lets them add a new one
            ((DudeProfileActivity) getLuluActivity()).addPicture();

        } else {
            // Opening the full-screen picture activity
            Intent intent = new Intent(activity, DudeFullPictureActivity.class);
            intent.putExtra("com.obreren.android.dudes.ui.activities.profile.initial_id", picture.getId());
            // Started from the activity, so the result reaches the activity,
            // not this fragment.
            activity.startActivityForResult(intent, DudeFullPictureActivity.REQUEST_FULL_PICTURE_GALLERY);
        }
    }

    /**
     * Refreshes the current list of pictures, making a new request from
     * scratch.
     */
    public void refreshPictures() {
        loadData();
    }

    @Override
    protected void loadData() {
        // deliver the calls to the ASYNC TASK MANAGER to be handled as a TASK
        LuluActivity activity = getLuluActivity();

        // Canceling the running task (if any)
        activity.getTasksManager().cancelTask(ProfilePicturesLoaderTask.class, true);

        // Setting the running-out-of-data listener
        HorizontalListView listView = getHorizontalListView();
        listView.setRunningOutOfDataListener(this, 5);

        // building the semaphore in order to avoid a load request before the
        // previous one has been completed
        // This is also needed to avoid the onRunningOutOfData() callback to be
        // fired before the previous pages has been loaded
        mPageSemaphore = new Semaphore(1, true);
        mNextPageToLoad = 1;
        mAtLastPage = false;
        // When this task finishes, it releases the semaphore
        loadPage(mNextPageToLoad);
    }

    @Override
    protected void setData(@CheckForNull final List<Picture> pictures) {
        // Pads short lists to NUM_PLACEHOLDERS: 1 picture becomes 1 picture plus 3 placeholders.
        // Lists of 4 or more, and null, pass through unchanged.
        if (pictures != null && pictures.size() < NUM_PLACEHOLDERS) {
            ImmutableList.Builder<Picture> filledPics = ImmutableList.builder();
            // first: add the retrieved pictures
            filledPics.addAll(pictures);
            // second: fill the remaining slots with placeholders
            filledPics.addAll(buildPlaceholders(NUM_PLACEHOLDERS - pictures.size()));

            super.setData(filledPics.build());
        } else {
            // we have enough data!
            super.setData(pictures);
        }
    }

    @Override
    public void onRunningOutOfData() {
        LogUtils.log(Log.DEBUG, TAG, "onRunningOutOfData() - Last page: " + mAtLastPage);
        // Loading next page only if allowed (not before the previous one has
        // not been loaded)
        if (!mAtLastPage) {
            // The counter advances before the page arrives; the new task queues on the semaphore
            // instead of loading at the same time as the running one.
            loadPage(++mNextPageToLoad);
        }
    }

    /**
     * Launches the pictures retrieval for the required page number.
     *
     * @param page the page to be retrieved
     */
    private void loadPage(final int page) {
        LuluActivity activity = getLuluActivity();

        // Pages hold 20 pictures each; page numbers start at 1.
        PaginatedGetParameters paramters = new PaginatedGetParameters(20, page);

        // loading the next page
        ProfilePicturesLoaderTask task = new ProfilePicturesLoaderTask(paramters);
        activity.getTasksManager().addAndExecute(task, activity);
    }

    /**
     * Builds a collection of placeholders items.
     *
     * @param numberOfItems the number of placeholders to build
     * @return a new immutable list containing the placeholders
     */
    @Nonnull
    private ImmutableList<Picture> buildPlaceholders(final int numberOfItems) {
        ImmutableList.Builder<Picture> placeholders = ImmutableList.builder();
        // Placeholder IDs are their positions, "0" up to numberOfItems - 1; a count of zero or
        // less gives an empty list.
        for (int i = 0; i < numberOfItems; i++) {
            placeholders.add(new PlaceholderPicture(i));
        }
        return placeholders.build();
    }

    /**
     * Builds a list of pictures using the passed images list. Removes the
     * profile image from the list, since we want to show only "gallery"
     * pictures.
     *
     * @param images the images list coming from the feed
     * @return a new immutable list of pictures
     */
    @Nonnull
    private ImmutableList<Picture> buildPicturesList(@Nonnull final ImagesList images) {
        ImmutableList.Builder<Picture> pictures = ImmutableList.builder();
        List<Image> list = images.getList();

        // A null list gives an empty result; null entries and the profile image are skipped.
        if (list != null) {
            for (Image image : list) {
                if (image != null && !image.isProfileImage()) {
                    pictures.add(image);
                }
            }
        }
        return pictures.build();
    }

    /**
     * Builds the cache keys for the passed pictures, mapped by picture ID.
     * Pictures without an ID or without a URL key are skipped.
     */
    @Override
    @Nonnull
    protected ImmutableMap<String, CacheUrlKey> buildCacheKeys(@Nonnull final List<Picture> pictures) {
        // ImmutableMap.Builder throws on duplicate keys at build(), so two pictures sharing an ID
        // would make this method fail.
        ImmutableMap.Builder<String, CacheUrlKey> keys = ImmutableMap.builder();
        for (Picture picture : pictures) {
            if (picture != null) {
                String pictureId = picture.getId();
                if (pictureId != null) {
                    CacheUrlKey key = ImageSizesUtils.loadPictureUrlForSize(picture, mLuluImgSize);
                    if (key != null) {
                        keys.put(pictureId, key);
                    }
                }
            }
        }
        return keys.build();
    }



    /**
     * <b>Cancellable</b> Async Task that retrieves a list of profile pictures
     * from the DUDEs Server using the parameters passed.
     */
    private class ProfilePicturesLoaderTask extends CurrentDudePicturesPageLoaderTask {

        public ProfilePicturesLoaderTask(@Nonnull final PaginatedGetParameters listParams) {
            super(mMyProfileProxy, listParams);
        }

        @Override
        protected ImagesList doInBackground(final LuluActivity... params) {
            // Blocks this worker thread until the previous page's onPostExecute releases the
            // permit, so pages are requested and appended one at a time, in the order they were
            // queued.
            try {
                // The background process waits for the current page to finish
                mPageSemaphore.acquire();
            } catch (InterruptedException e) {
                return null;
            }
            // A page queued before the last page was detected makes no request here and returns
            // null; onPostExecute then returns early because mAtLastPage is set.
            if (!mAtLastPage) {
                // set progress
                publishProgress();
                return super.doInBackground(params);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            setProgress(true);
        }

        @Override
        protected void onCancelled() {
            // Removing progress
            setProgress(false);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(@CheckForNull final ImagesList images) {
            try {
                // removing progress
                setProgress(false);

                // Also reached by tasks that skipped loading in doInBackground; the finally block
                // still passes the permit on.
                if (mAtLastPage) {
                    // The previous page was the last one!
                    // Not loading anything anymore!
                    return;
                }

                // A null result means the load failed; paging stops until loadData resets
                // mAtLastPage, and the listener is not notified.
                if (images == null) {
                    // error during pictures loading
                    mAtLastPage = true;
                    showToast(R.string.profile_photos_error_loading_dude);
                    return;
                }

                // if this page IS NOT the first, it is an appendix.
                // If it is the first, this is the new list!
                boolean append = getPage() != 1;

                // checking if we reached the last page
                mAtLastPage = images.getNext() == null;

                // building the list of model objects
                List<Picture> picturesList = buildPicturesList(images);

                // Updating the list with the new pictures
                onDataLoaded(picturesList, append);

                // Called for every page that loaded, even an empty one, and only when the host
                // implements the interface.
                if (mPicturesLoaderListener != null) {
                    mPicturesLoaderListener.onPicturesLoaded();
                }
            } finally {
                // The current page has been loaded
                // It's time for the background processes to continue
                mPageSemaphore.release();
            }
        }

        /**
         * Sets the progress state on the activity's progress bar.
         *
         * @param enabled <code>true</code> to enable the progress,
         *            <code>false</code> to disable it
         */
        private void setProgress(final boolean enabled) {
            LuluActivity luluActivity = getLuluActivity();
            if (luluActivity != null) {
                luluActivity.setIndeterminateProgress(enabled);
            }
        }
    }

    /**
     * {@link Picture} representing a picture which still has not been loaded.
     */
    private static class PlaceholderPicture implements Picture {

        /** The ID of the picture. */
        private final String mId;


        /**
         * Creates a new {@link Picture} for the required id.
         *
         * @param id the ID of the picture.
         */
        public PlaceholderPicture(final int id) {
            mId = String.valueOf(id);
        }


        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getUrl() {
            // A placeholder has no URL to download.
            return null;
        }
    }

}
