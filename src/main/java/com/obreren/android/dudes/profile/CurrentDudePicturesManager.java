package com.obreren.android.dudes.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.UploadMyProfileImageRequest;
import com.obreren.android.api.rest.dudes.DudeProfilePictureDeleteRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.network.LuluRequestQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class that wraps the logic of changing or deleting the current user's pictures.
 *
 * It provides some methods to start "Change picture" or "Delete picture" tasks of the current user.
 * It delegates back the results
 * to the implementation of the interface {@link OnPictureActionCompletedListener}, which may
 * choose which method to implement depending on the business logic.
 */
@NotThreadSafe
public class CurrentDudePicturesManager
        extends LuluAlertDialogFragment.SimpleAlertFragmentActionsListener {

    /**
     * Arguments key under which the confirmation dialog carries the image to delete, as a string.
     */
    private static final String ARGS_CONFIRMATION_FRAGMENT = "args_image_object";
    /**
     * onPositiveClick acts only on dialogs with this tag. Positive clicks from any other dialog
     * are ignored.
     */
    private static final String TAG_FRAGMENT_CONFIRM_DELETE =
            "fragment_pic_delete_confirmation";

    /** {@link Intent} extra key for an image */
    public static final String EXTRA_IMAGE = "com.obreren.android.dudes.ui.activities.profile.image";

    @Nonnull
    private final MyProfileProxy mProfileProxy;
    @Nonnull
    private final UserBitmapProxy mBitmapProxy;
    @Nonnull
    private final LuluAsyncTasksManager mTasksManager;
    @Nonnull
    private final ContentLoader.RequestHandler mRequestHandler;
    @Nonnull
    private final LocalBroadcastManager mBroadcastManager;

    @Nonnull
    private final OnPictureActionCompletedListener mListener;

    @Nonnull
    private final LuluActivity mActivity;

    /**
     * The activity must return a MyProfileProxy for MY_PROFILE and a UserBitmapProxy for
     * USER_PICTURES. Otherwise the casts below throw ClassCastException.
     */
    public CurrentDudePicturesManager(@Nonnull LuluActivity activity,
            OnPictureActionCompletedListener listener) {
        mActivity = activity;
        mListener = listener;

        mTasksManager = activity.getTasksManager();

        mProfileProxy = (MyProfileProxy) activity.getContent(ContentManager.Content.MY_PROFILE);
        mBitmapProxy = (UserBitmapProxy) activity.getContent(ContentManager.Content.USER_PICTURES);
        mRequestHandler = activity.getRequestHandler();
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Starts the profile picture change workflow.
     *
     * This must be called after a user has explicitly confirmed the selection of a new profile
     * picture.
     * @param picture {@link Picture} chosen as new profile pic of the current dude.
     */
    public void startProfilePictureChange(@Nonnull Picture picture) {
        // Only one change task runs at a time. A running one is cancelled, with interruption, so
        // the latest selection wins.
        mTasksManager.cancelTask(DudeProfilePictureChangeTask.class, true /* mayInterruptIfRunning */);
        mTasksManager.addAndExecute(new DudeProfilePictureChangeTask(picture),
                mActivity);
    }

    /**
     * Posts a new image to the current user profile by using the
     * {@link UploadMyProfileImageRequest} request.
     */
    public void postPicture(final String imagePath) {

        // Both the success and the error path delete the file at imagePath. The local file is
        // always consumed, whatever the upload result.
        Response.Listener<Image> responseListener = new Response.Listener<Image>() {

            @Override
            public void onResponse(Image imageResponse) {
                updateImages(imageResponse, mListener);
                deleteFile(imagePath);
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (mListener != null) {
                    // On an upload error the listener receives null.
                    mListener.onPicturePostCompleted(null);
                }

                deleteFile(imagePath);
            }
        };

        UploadMyProfileImageRequest request = new UploadMyProfileImageRequest(imagePath,
                responseListener, errorListener);

        // The request is tagged with the activity, so queued uploads can be matched to it by tag.
        LuluRequestQueue.getQueue().add(request).setTag(mActivity);
    }

    /**
     * Deletes the local file once the upload has finished.
     * @param uploadedPicture the path of the uploaded file which we don't need anymore
     */
    private void deleteFile(String uploadedPicture) {

        File imageFile = new File(uploadedPicture);
        // The result of delete() is ignored, so a file that is already gone is not treated as an
        // error.
        imageFile.delete();

    }

    /**
     * Called when a new picture has been posted.
     *
     * It pre-fetches some sizes of the image, so that they are available without fetching them
     * again in different activities.
     *
     * We only pre-fetch the medium and medium-large sizes.
     */
    protected void prefetchNewImageSizes(@Nonnull Image image) {

        // We only pre-fetch the most used sizes, to speed-up the process.
        final ImmutableList<ImageSizesUtils.FullScreenImageSize> sizesToPreFetch = ImmutableList.of(
                ImageSizesUtils.FullScreenImageSize.MEDIUM,
                ImageSizesUtils.FullScreenImageSize.MED_LARGE
                );
        // This blocks the calling thread for up to 500ms per bitmap, about 1s for these two sizes.
        // It is called from a background thread.
        ArrayList<Future<Bitmap>> futureBitmapsList =
                new ArrayList<Future<Bitmap>>(sizesToPreFetch.size());

        // for each size we load the image and retrieve its url
        for (ImageSizesUtils.FullScreenImageSize size : sizesToPreFetch) {

            CacheUrlKey urlKey =
                    ImageSizesUtils.loadImageUrlForSize(image, size);

            // Sizes with no URL for this image are skipped.
            if (urlKey != null) {
                // use the UserBitmapProxy to load the image
                Future<Bitmap> futureBitmap = mBitmapProxy.getUsersBitmap(
                        urlKey,
                        ContentProxy.ActionType.PRE_FETCH,
                        null);
                if (futureBitmap != null) {
                    futureBitmapsList.add(futureBitmap);
                }
            }

        }

        waitForBitmap(futureBitmapsList);
    }

    /**
     * Starts the profile picture delete workflow.
     *
     * This must be called after a user has explicitly confirmed on the deletion of a picture.
     * NB: This is different from a "picture change", since we're either deleting the current
     * profile picture, or a secondary one.
     *
     * @param imageToDelete that <b>must have</b> non-null IDs.
     */
    public void startProfilePictureDelete(@Nonnull Image imageToDelete) {
        // Only one delete task runs at a time. A running one is cancelled, with interruption.
        mTasksManager.cancelTask(DudePictureDeleteTask.class, true /* mayInterruptIfRunning */);
        mTasksManager.addAndExecute(new DudePictureDeleteTask(imageToDelete),
                mActivity);
    }

    /**
     * Shows a confirmation dialog before proceeding with the deletion or not of the given picture.
     *
     * @param imageToDelete that <b>must have</b> non-null IDs.
     */
    @Nonnull
    public LuluAlertDialogFragment showPictureDeleteConfirmation(@Nonnull Image imageToDelete) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        String title = mActivity.getString(R.string.profile_delete_pic_confirm_title);
        String message = mActivity.getString(R.string.profile_delete_pic_confirm_message);
        String negative = mActivity.getString(R.string.profile_delete_pic_confirm_negative);
        String positive = mActivity.getString(R.string.profile_delete_pic_confirm_positive);

        LuluAlertDialogFragment confirmationDialog =
                LuluAlertDialogFragment.newInstance(title, message, positive, negative, -1);

        // Store the image to be deleted in the fragment's bundle for the click listener
        confirmationDialog.getArguments().putString(ARGS_CONFIRMATION_FRAGMENT,
                imageToDelete.toString());

        // commitAllowingStateLoss avoids IllegalStateException when this is called after the
        // activity saved its state. The dialog may then not be restored.
        fm.beginTransaction()
                .add(confirmationDialog, TAG_FRAGMENT_CONFIRM_DELETE)
                .commitAllowingStateLoss();

        return confirmationDialog;
    }

    /**
     * Initiates the picture deletion in case of confirmation
     */
    @Override
    public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {

        if (TAG_FRAGMENT_CONFIRM_DELETE.equals(dialogFragment.getTag())) {

            String imageToDeleteStr = dialogFragment.getArguments().getString(
                    ARGS_CONFIRMATION_FRAGMENT);

            // Retrieve again the image object and start the delete task
            Image imageToDelete = JsonModel.parseFromString(imageToDeleteStr,
                    Image.class);

            // If the stored string does not parse into an Image, the click does nothing.
            if (imageToDelete != null) {
                startProfilePictureDelete(imageToDelete);

            }
        }
    }

    /**
     * This will execute an async task to update images and, once done,
     * will call the completion listener method so that the refresh images
     * will be shown. Any changes are done on a separate thread.
     * @param imageResponse - the new image
     * @param listener - listener notified once the update is done
     */
    private void updateImages(final Image imageResponse,
            final OnPictureActionCompletedListener listener) {
        // The work runs off the main thread because the pre-fetch blocks. The listener is called
        // on the main thread in onPostExecute. A null response skips all updates, and the listener
        // then gets null.
        AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (imageResponse != null) {
                    // 1 - Triggers background pre-fetching of the new image sizes.
                    prefetchNewImageSizes(imageResponse);

                    // 2 - Clear the cached dude pictures list
                    mProfileProxy.clearDudePicturesList();

                    // 3 - Also trigger a refresh of the MY_PROFILE module to update the local
                    // cached info.
                    try {
                        // A failed profile refresh is swallowed, so the listener is still told the
                        // post succeeded.
                        mProfileProxy
                                .getMyProfileSync(ContentProxy.ActionType.REFRESH, BaseUserProfile.Gender.MALE)
                                ;
                    } catch (Exception ignore) {
                        // ignored
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (listener != null) {
                    listener.onPicturePostCompleted(imageResponse);
                }
            }

        };

        updateTask.execute();
    }





    /**
     * Called once the current user profile image has been changed. It pre-fetches the new
     * picture sizes and notifies the profile page of the new medium-size picture.
     */
    protected void prefetchNewProfilePictureSizes(@Nonnull CurrentDudeUser user) {
        // Runs inside the change task's background work and blocks up to 500ms per fetched size.
        ArrayList<Future<Bitmap>> futureBitmapsList =
                new ArrayList<Future<Bitmap>>();

        // for each size we load the image and retrieve its url
        for (ImageSizesUtils.UsersImageSize size : CurrentDudeUserLoaderTask.DUDE_IMG_SIZES) {

            CacheUrlKey urlKey =
                    ImageSizesUtils.loadUserPictureUrl(user, size);

            if (urlKey != null) {
                // use the UserBitmapProxy to load the image
                Future<Bitmap> futureBitmap = mBitmapProxy.getUsersBitmap(
                        urlKey,
                        ContentProxy.ActionType.PRE_FETCH,
                        null);
                if (futureBitmap != null) {
                    futureBitmapsList.add(futureBitmap);
                }

                /*
                 * If the size available turned out to be the one of the current
                 * profile page, we also notify the (possibly) visible profile page so that
                 * it can refresh its view.
                 */
                if (size == ImageSizesUtils.UsersImageSize.MEDIUM) {
                    Intent intent = new Intent("com.obreren.android.action.profile.PIC_CHANGED");
                    intent.putExtra("com.obreren.android.menu.new_picture_key", urlKey);
                    mBroadcastManager.sendBroadcast(intent);
                }
            }

        }

        // We wait for the new bitmaps to be fetched (at most 500ms each)

        waitForBitmap(futureBitmapsList);
    }

    /**
     * Waits at most 500ms for each of the given future bitmaps to be fetched.
     */
    private void waitForBitmap(@Nonnull List<Future<Bitmap>> futureBitmapsList) {
        // The waits run one after another, so the total wait is at most 500ms times the number of
        // futures. A timeout or failure is logged and does not stop the remaining waits.
        for (Future<Bitmap> future : futureBitmapsList) {
            try {
                future.get(500, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }



    /**
     * Callback interface that can be used to know if a certain picture action (e.g. a change of a
     * new picture or a deletion of an existing one) is completed.
     */
    public interface OnPictureActionCompletedListener {

        /**
         * Called when the current user profile picture change has completed.
         * @param newProfilePicture the updated current dude user, or null on failure
         */
        public void onPictureChangeCompleted(@CheckForNull CurrentDudeUser newProfilePicture);

        /**
         * Called when the current user new picture post has completed.
         * Returns the {@link Image} (in this case, the new one) as confirmation.
         * @param newPicture new picture as stored on the server side, or null on failure
         */
        public void onPicturePostCompleted(@CheckForNull Image newPicture);

        /**
         * Called when a profile picture delete operation has completed.
         *
         * @param success true if a picture was deleted, false otherwise
         */
        public void onPictureDeleteCompleted(@Nonnull boolean success);

        /**
         * Called when a profile picture action (e.g. a deletion or a change) was cancelled while it
         * was being executed.
         */
        public void onPictureActionCancelled();

    }


    /**
     * This class represents the task that updates the current profile picture of the user
     */
    private class DudeProfilePictureChangeTask extends LuluAsyncTask<Void, CurrentDudeUser> {

        private final Picture mPicture;

        public DudeProfilePictureChangeTask(@Nonnull Picture picture) {
            mPicture = picture;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity.setIndeterminateProgress(true);
        }

        @Override
        protected CurrentDudeUser doInBackground(LuluActivity... params) {

            CurrentDudeUser newPicture = null;

            final String id = mPicture.getId();

            // This returns null, so onPostExecute shows the failure toast and passes null to the
            // listener.
            if (id == null) {
                // A picture without an id can't be set: ignore this request.
                return newPicture;
            }

            try {
                // Cast the picture to an Image object
                Image image = (Image) mPicture;

                // Cancellation is checked only once, before the server call. After that the call
                // runs to the end.
                if (isCancelled()) {
                    return newPicture;
                }
                if (image != null) {
                    final String imageId = image.getId();
                    if (imageId != null) {
                        newPicture = mProfileProxy
                                .setDudeDefaultPicture(imageId)
                                ;

                        // The cache is cleared and sizes are pre-fetched only when the server
                        // returned the updated user.
                        if (newPicture != null) {
                            // Reset the pictures list so that the next refresh of current
                            // dude user will contain the updated images list
                            mProfileProxy.clearDudePicturesList();

                            // Also, we pre-fetch some bitmaps for this new profile picture,
                            // so that they are ready to be used
                            prefetchNewProfilePictureSizes(newPicture);
                        }
                    }
                }
            } catch (Exception ex) {
                // On any exception newPicture keeps its last value. This is null unless the
                // failure happened after setDudeDefaultPicture returned.
                handleExceptions(ex, params[0]);
            }

            return newPicture;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // UI and listener are touched only while the activity is not finishing.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.setIndeterminateProgress(false);
                if (mListener != null) {
                    mListener.onPictureActionCancelled();
                }
            }
        }

        @Override
        protected void onPostExecute(@CheckForNull CurrentDudeUser newPicture) {
            // The listener is notified whatever the result. A null value also shows the failure
            // toast.
            mActivity.setIndeterminateProgress(false);

            if (newPicture == null) {
                mActivity.showToast(R.string.message_error_failure);
            }

            if (mListener != null) {
                mListener.onPictureChangeCompleted(newPicture);
            }
        }

    }


    /**
     * This class represents the task that performs the deletion of a picture.
     */
    private class DudePictureDeleteTask extends LuluAsyncTask<Void, Boolean> {

        private final Image mImage;
        private final ContentLoader.RequestHandler mRequestHandler;


        public DudePictureDeleteTask(@Nonnull Image imageToDelete) {
            mImage = imageToDelete;
            // The request handler is taken from the activity when the task is created.
            mRequestHandler = mActivity.getRequestHandler();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity.setIndeterminateProgress(true);
        }

        @Override
        protected Boolean doInBackground(LuluActivity... params) {

            Boolean deleteSuccessful = false;
            final String id = mImage.getId();

            if (id == null) {
                // A picture without an id can't be deleted: ignore this request.
                return deleteSuccessful;
            }

            try {
                DudeProfilePictureDeleteRequest deleteRequest =
                        new DudeProfilePictureDeleteRequest(id);

                // Delete the picture from the server
                mRequestHandler.execRequest(deleteRequest);

                // Reset the pictures list so that the next refresh of current
                // dude user will contain the updated images list
                mProfileProxy.clearDudePicturesList();

                // Run a manual profile refresh request to have the most
                // up-to-date current dude user
                mProfileProxy
                        .getMyProfileSync(ContentProxy.ActionType.REFRESH, BaseUserProfile.Gender.MALE)
                        ;
                // Success is reported only after both the delete request and the profile refresh
                // return. A refresh failure after the server deletion reports false.
                deleteSuccessful = true;
            } catch (Exception ex) {
                handleExceptions(ex, params[0]);
            }

            return deleteSuccessful;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.setIndeterminateProgress(false);
                if (mListener != null) {
                    mListener.onPictureActionCancelled();
                }
            }
        }

        @Override
        protected void onPostExecute(@Nonnull Boolean deleteSuccessful) {

            // If the activity is finishing, neither the toast nor the listener is triggered.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.setIndeterminateProgress(false);

                // Never null here, because doInBackground starts from false and only sets true.
                if (deleteSuccessful) {
                    mActivity.showToast(R.string.profile_delete_pic_success);
                } else {
                    mActivity.showToast(R.string.message_error_failure);
                }

                if (mListener != null) {
                    mListener.onPictureDeleteCompleted(deleteSuccessful);
                }
            }

        }

    }

}
