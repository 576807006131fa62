/*
 * Fetches one poll by id off the UI thread, using the proxy passed in and the task's action. It
 * returns null after handing any failure to handleExceptions with the first activity argument.
 */
package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.api.model.deardude.Poll;
import com.obreren.android.client.content.PollProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Retrieves a {@link Poll}
 */
public class PollGetTask extends LuluAsyncTask<Void, Poll> {

    private final String mPollId;
    private final PollProxy mPollProxy;

    public PollGetTask(@Nonnull PollProxy proxy, @Nonnull String pollId) {
        mPollId = pollId;
        mPollProxy = proxy;
    }

    @Override
    protected Poll doInBackground(final LuluActivity... params) {
        Poll pollDetailsResponse = null;
        try {
            pollDetailsResponse = mPollProxy.getPoll(getAction(), mPollId);
        } catch (Exception e) {
            handleExceptions(e, params[0]);
        }

        return pollDetailsResponse;
    }

    /**
     * The empty body replaces whatever the superclass does with the result, so a subclass that
     * needs the poll must override this.
     */
    @Override
    protected void onPostExecute(Poll pollDetailsResponse) {
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onCancelled() {
        // Do not call onPostExecute
    }

}
