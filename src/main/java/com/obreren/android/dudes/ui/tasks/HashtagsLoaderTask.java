/*
 * Loads the hashtag choices of one type through HashtagsProxy on a background thread, using a
 * normal fetch. Errors go to handleExceptions, and a null result is handed to the empty
 * onPostExecute hook, which subclasses fill in.
 */
package com.obreren.android.dudes.ui.tasks;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.dudes.HashtagsChoices;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.HashtagsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Loads the hashtags of a given type from the {@link HashtagsProxy}.
 */
public class HashtagsLoaderTask extends LuluAsyncTask<Void, HashtagsChoices> {

    private final HashtagsProxy mHashtagsProxy;
    /**
     * Chosen at construction; subclasses can read it to know which type they received.
     */
    protected final HashtagsChoices.HashtagType mHashtagType;

    public HashtagsLoaderTask(@Nonnull HashtagsChoices.HashtagType hashtagType) {
        mHashtagsProxy = (HashtagsProxy) LuluApplication.get().getContent(ContentManager.Content.HASHTAGS);
        mHashtagType = hashtagType;
    }

    @Override
    protected HashtagsChoices doInBackground(LuluActivity... params) {
        HashtagsChoices hashtagsChoices = null;
        try {
            // Returns null to onPostExecute if the proxy throws.
            hashtagsChoices = mHashtagsProxy.getHashtags(ContentProxy.ActionType.NORMAL, mHashtagType);
        } catch (Exception e) {
            // Uses the first activity argument, so the task must be run with at least one.
            handleExceptions(e, params[0]);
        }
        return hashtagsChoices;
    }

    @Override
    protected void onPostExecute(HashtagsChoices result) {
        // to be inherited
    }
}
