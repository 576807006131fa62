/*
 * Fetches the current user's pictures page by page from MyProfileProxy on a background thread,
 * stopping after mMaxPages pages or when the server reports no next page. Each page with content
 * is added to one growing list and published to onProgressUpdate. The complete list goes to
 * onPostExecute. waitForNextPage, onProgressUpdate and onPostExecute are empty hooks for
 * subclasses.
 */
package com.obreren.android.dudes.ui.tasks;

import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Task for loading the pictures list of the Current Dude, page by page, up to
 * a maximum number of pages.
 */
public class CurrentDudePicturesListLoaderTask extends LuluAsyncTask<ImagesList, List<Image>> {

    /**
     * Page size for every request; the preloader uses it too, so its prefetched first page matches
     * this task's first page.
     */
    protected static final int PER_PAGE = 20;

    private final MyProfileProxy mProxy;
    private final int mMaxPages;

    public CurrentDudePicturesListLoaderTask(@Nonnull MyProfileProxy proxy,
            @Nonnegative int maxPages) {
        super();
        mProxy = proxy;
        mMaxPages = maxPages;
    }

    @Override
    protected List<Image> doInBackground(LuluActivity... params) {
        // Starts with room for one page; the list grows as further pages arrive.
        List<Image> imagesList = new ArrayList<Image>(PER_PAGE);
        try {
            PaginatedGetParameters getParams = new PaginatedGetParameters(PER_PAGE, 1);
            ImagesList imagesListPage;
            // The loop keeps going while the value returned by incrementPage is at most mMaxPages
            // and the last page has a next link.
            do {
                try {
                    // Runs before every request, including the first; an interruption ends the
                    // task with null.
                    waitForNextPage();
                } catch (InterruptedException e) {
                    return null;
                }
                imagesListPage = mProxy.getDudePicturesList(getAction(), getParams);
                // Cancellation, like a null page, returns null rather than the pictures gathered
                // so far.
                if (isCancelled()) {
                    return null;
                }
                if (imagesListPage == null) {
                    return null;
                }
                final List<Image> listPage = imagesListPage.getList();
                // A page with a null list is neither added nor published, but the loop may still
                // go on.
                if (listPage != null) {
                    imagesList.addAll(listPage);
                    publishProgress(imagesListPage);
                }
            } while (getParams.incrementPage() <= mMaxPages && imagesListPage.getNext() != null);
        } catch (Exception e) {
            // Any exception ends the loop; the pictures gathered before it are still returned.
            handleExceptions(e, params[0]);
        }
        return imagesList;
    }

    /**
     * It could be used to implement a Thread.sleep() between page requests
     */
    protected void waitForNextPage() throws InterruptedException {
        // to be inherited
    }

    @Override
    protected void onProgressUpdate(@Nonnull ImagesList... values) {
        // to be inherited
    }

    @Override
    protected void onPostExecute(@CheckForNull List<Image> result) {
        // to be inherited
    }
}
