/*
 * Uploads a picture to the server. It takes either a given bitmap or one loaded from a path,
 * writes it to a temporary JPEG file, and lowers the quality until the file is no larger than
 * 2048000 bytes. It then posts that file through the API key request handler and returns the
 * resulting image, or null on error or cancellation.
 */
package com.obreren.android.ui.tasks;

import android.graphics.Bitmap;
import android.util.Log;

import com.github.obreren.droid_utils.lib.BitmapUtils;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.rest.ImagePostRequest;
import com.obreren.android.authentication.ApiKeyRequestHandler;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Task for uploading a user-chosen picture to Lulu servers.
 */
@Deprecated
public class PictureUploaderTask extends LuluAsyncTask<Void, Image> {

    /**
     * Size limits passed to loadBitmapFromPath when the picture comes from a path; a bitmap handed
     * to the constructor is not resized.
     */
    protected static final int MAX_WIDTH = 1280;
    protected static final int MAX_HEIGHT = 1280;

    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Starting quality; each compression pass lowers it by 10, so passes use 90, 80, 70 and so on.
     */
    private static final int COMPRESS_QUALITY = 90; // 0-100

    private static final String TAG = PictureUploaderTask.class.getSimpleName();

    private final String mImagePath;
    private Bitmap mBitmap;

    public PictureUploaderTask(String imagePath) {
        super();
        mImagePath = imagePath;
    }

    public PictureUploaderTask(Bitmap bitmap) {
        super();
        mImagePath = null;
        mBitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Image doInBackground(LuluActivity... params) {
        // mBitmap is set only by the bitmap constructor, so the path constructor leads to loading
        // here.
        Bitmap bitmap = mBitmap;
        Image uploadedImage = null;
        Bitmap bitmapLoaded = null;
        File tmpFile = null;
        try {
            if (bitmap == null) {
                bitmap = BitmapUtils.loadBitmapFromPath(mImagePath, MAX_WIDTH, MAX_HEIGHT, true);
                // Only a bitmap loaded here is recycled afterwards; a caller's bitmap is left for
                // the caller.
                bitmapLoaded = bitmap;
            }
            // The finally block deletes this file on success, cancellation and failure alike.
            tmpFile = File.createTempFile("lulu_", null, DroidUtils.getTempFolder(LuluApplication.get()));
            int quality = COMPRESS_QUALITY;
            // The file is always written at least once; a 3 MB result at 90 is rewritten at 80,
            // and so on, until its length is within the limit.
            do {
                // TODO subsample scale instead?
                FileOutputStream fos = new FileOutputStream(tmpFile);
                bitmap.compress(COMPRESS_FORMAT, quality, fos);
                fos.close();
                quality -= 10;
                // TODO change max size
                Log.v(TAG, "Resized image size to upload: " + tmpFile.length());
            } while ((tmpFile.length() > 2048000L));

            // Recycle the unused bitmap
            if (bitmapLoaded != null) {
                bitmapLoaded.recycle();
            }
            final ImagePostRequest imagePostRequest = new ImagePostRequest(tmpFile);
            // Checked before the network request, so a cancelled task never uploads.
            if (isCancelled()) {
                // No need to do anything else
                return null;
            }

            uploadedImage = ApiKeyRequestHandler.getHandler().execRequest(
                    imagePostRequest);
        } catch (Exception e) {
            // Reported against the first activity argument; uploadedImage stays null.
            handleExceptions(e, params[0]);
        } finally {
            try {
                if (tmpFile != null) {
                    tmpFile.delete();
                }
            } catch (Exception e) {
            }
        }
        return uploadedImage;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Image result) {
        super.onPostExecute(result);
    }

}
