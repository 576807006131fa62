/*
 * Asks the given stories proxy for a fresh copy of one story off the UI thread. The kind and id
 * are built into a details request for the proxy. A failure goes to handleExceptions with the
 * first activity argument, and the result stays null.
 */
package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.rest.StoryDetailsRequest;
import com.obreren.android.client.content.StoriesProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Refreshes a story, asking the server for a fresh copy of it
 * 
 */
public class StoryLoaderTask extends LuluAsyncTask<Void, Story> {

    protected final StoriesProxy mProxy;
    protected final String mStoryKind;
    protected final String mStoryId;

    public StoryLoaderTask(@Nonnull StoriesProxy proxy, @Nonnull String storyKind, @Nonnull String storyId) {
        mProxy = proxy;
        mStoryKind = storyKind;
        mStoryId = storyId;
    }

    @Override
    protected Story doInBackground(final LuluActivity... params) {
        Story story = null;
        try {
            // Kind and id travel together in the request object, which the proxy receives along
            // with the task's action.
            StoryDetailsRequest request = new StoryDetailsRequest(mStoryKind, mStoryId);
            story = mProxy.getModel(getAction(), request, null);
        } catch (Exception e) {
            handleExceptions(e, params[0]);
        }

        return story;
    }

    /**
     * Overridden empty, so the superclass applies no result handling; a subclass that reacts to
     * the refreshed story overrides this.
     */
    @Override
    protected void onPostExecute(@CheckForNull final Story story) {
        // Do nothing
    }
}
