package com.obreren.android.client.ui.fragments.questions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.deardude.Poll;
import com.obreren.android.api.model.deardude.PollVote;
import com.obreren.android.api.model.deardude.PollVotePostPayload;
import com.obreren.android.api.rest.girls.PollVotePostRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.PollProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.ui.tasks.common.PollGetTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The abstract class for all classes that implement poll loading and voting.
 * 
 */
public abstract class AbstractPollFragment extends LuluFragment {

    /**
     * Log tag used when the poll is invalidated after a vote.
     */
    private static final String TAG = AbstractPollFragment.class.getSimpleName();

    /**
     * The internal identifier for the current poll.
     */
    public static final String POLL_ID =
            "com.obreren.android.client.ui.fragments.questions.poll_id";

    /**
     * To get the poll id of the poll to show.
     */
    protected String mPollId;

    /**
     * The PollProxy for the current application.
     */
    private PollProxy mPollProxy;

    /**
     * Holds at most one pending load. loadPoll cancels it before replacing it, and onDestroy
     * cancels it.
     */
    private LoadPollTask mLoadPollTask;

    /**
     * Responsible for handling the result of the {@link Poll}'s loading.
     * */
    public interface PollLoaderListener {

        /**
         * Called after the fragment's own onPollLoadedSuccessfully, and only for a non-null poll.
         */
        public void onPollLoadedSuccessfully(@Nonnull Poll poll);
    }

    /**
     * Attaches the {@link PollLoaderListener}, a listener useful for managing
     * internally the result of the {@link Poll} loading.
     */
    @CheckForNull
    private PollLoaderListener mPollLoaderListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        /*
         * Check that the activity is using our callback interface.
         */
        if (activity instanceof PollLoaderListener) {
            // The listener is optional. Activities that do not implement it get no load callback.
            mPollLoaderListener = (PollLoaderListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set; getArguments() returning null throws NullPointerException
        // here. A missing POLL_ID leaves mPollId null.
        mPollId = getArguments().getString(POLL_ID);
        mPollProxy =
                (PollProxy) getContent(ContentManager.Content.POLLS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is hidden before the first load, and subclasses show it once the poll
        // arrives.
        hidePollLayout();
        loadPoll(getLuluActivity());
    }

    @Override
    public void onDestroy() {
        // A pending load is cancelled so its onPostExecute does not run against a destroyed
        // fragment.
        if (mLoadPollTask != null) {
            final LuluAsyncTasksManager taskManager =
                    getLuluActivity().getTasksManager();
            taskManager.cancelTaskAndRemove(mLoadPollTask, true);
        }

        mLoadPollTask = null;
        mPollLoaderListener = null;
        mPollProxy = null;
        super.onDestroy();
    }

    /**
     * Loads the selected poll.
     * 
     * @param context
     */
    public void loadPoll(@Nonnull LuluActivity context) {
        // The indicator is turned off in LoadPollTask.onPostExecute, but only while views are
        // accessible.
        setProgressBarIndeterminateVisibility(true);
        final LuluAsyncTasksManager taskManager = context.getTasksManager();
        // An earlier load is cancelled first, so an older result cannot arrive after a newer
        // request.
        if (mLoadPollTask != null) {
            taskManager.cancelTaskAndRemove(mLoadPollTask, true);
        }
        // mPollProxy is null after onDestroy, so this must run before destruction.
        mLoadPollTask = new LoadPollTask(mPollProxy, mPollId);
        taskManager.addAndExecute(mLoadPollTask, context);
    }

    /**
     * Votes for a selected poll.
     * <p>
     * When voting is completed it calls
     * {@link AbstractPollFragment#onPollVotedSuccessfully(LuluActivity)},
     * which by default loads anew the poll in order to update its statistics.
     * 
     * @param checkedId
     *            the id of the selected answer
     * @param context
     */
    public void votePoll(int checkedId, @Nonnull LuluActivity context) {
        // The answer is sent as the decimal text of checkedId. For example, checkedId 2 is sent as
        // "2".
        final PostPollAnswerTask pollAnswerTask =
                new PostPollAnswerTask("" + checkedId, mPollId);
        // The dialog is hidden in PostPollAnswerTask.onPostExecute.
        context.setProgressDialog(getString(R.string.polls_sending_your_vote),
                true);
        // The vote task is not kept in a field, so onDestroy does not cancel it.
        pollAnswerTask.mContext = context;
        context.getTasksManager().addAndExecute(pollAnswerTask, context);
    }

    /**
     * The action to perform when the poll has been voted successfully.
     * <p>
     * By default it performs again a load in order to refresh the statistics's
     * data.
     * 
     * @param activity
     *            The activity that has triggered the action
     */
    protected void onPollVotedSuccessfully(@Nonnull LuluActivity activity) {
        loadPoll(activity);
    }

    /**
     * The action to perform when the poll has been loaded successfully.
     * 
     * @param poll
     *            The loaded poll
     */
    protected abstract void onPollLoadedSuccessfully(@Nonnull Poll poll);

    /**
     * In order to hide the poll's layout and show a loader during the first
     * loading of the poll.
     */
    protected abstract void hidePollLayout();

    /**
     * The AsyncTask used for posting the poll answer.
     */
    private class PostPollAnswerTask extends LuluAsyncTask<Void, PollVote> {
        private final String mAnswer;
        private final String mPollId;
        /**
         * The activity that showed the progress dialog for this vote.
         */
        private LuluActivity mContext;

        public PostPollAnswerTask(String answer, String pollId) {
            mAnswer = answer;
            mPollId = pollId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PollVote doInBackground(LuluActivity... params) {
            // Stays null when execRequest fails, which makes onPostExecute reload instead of
            // reporting a vote.
            PollVote pollVote = null;
            final PollVotePostPayload votePostPayload =
                    new PollVotePostPayload(mAnswer);
            try {

                /*
                 * Executes the request to post the poll answer.
                 */
                final PollVotePostRequest pollVotePost =
                        new PollVotePostRequest(mPollId, votePostPayload);

                pollVote = AbstractPollFragment.this.getRequestHandler().execRequest(
                        pollVotePost);

                /*
                 * When the poll answer has been posted successfully, the cache
                 * must be cleared, so as to override it with fresh data.
                 */
                final PollProxy pollProxy =
                        (PollProxy) AbstractPollFragment.this.getContent(ContentManager.Content.POLLS);
                // The cached poll is invalidated only after the vote request returns, so the
                // following load fetches fresh statistics.
                pollProxy.invalidatePoll(mPollId);
                LogUtils.log(Log.VERBOSE, TAG, "Poll invalidated");
            } catch (Exception e) {
                // Any exception goes to handleExceptions with the calling activity. pollVote is
                // still null if execRequest itself threw.
                handleExceptions(e, params[0]);
            }
            return pollVote;
        }

        @Override
        protected void onPostExecute(PollVote pollVote) {
            final LuluActivity a = AbstractPollFragment.this.getLuluActivity();
            // When the fragment is detached or its views are gone, only the dialog is hidden, unless
            // the activity that showed it is destroyed (recreated) and can no longer dismiss it.
            if (a == null || !AbstractPollFragment.this.canAccessViews()) {
                if (mContext != null && !mContext.getSupportFragmentManager().isDestroyed()) {
                    mContext.hideProgressDialog(true);
                }
                return;
            }

            /*
             * In any case the progress dialog must be hidden.
             */
            a.hideProgressDialog(true);

            // Both outcomes end in a reload by default. On failure the reload shows the poll as
            // the server has it.
            if (pollVote != null) {
                AbstractPollFragment.this.onPollVotedSuccessfully(a);
            } else {
                AbstractPollFragment.this.loadPoll(a);
            }
        }
    }

    /**
     * The {@link PollGetTask} that allows loading the poll data.
     */
    protected class LoadPollTask extends PollGetTask {

        public LoadPollTask(@Nonnull PollProxy pollProxy,
                @Nonnull String pollId) {
            super(pollProxy, pollId);
        }

        @Override
        protected void onPostExecute(Poll p) {
            final Activity a = AbstractPollFragment.this.getActivity();
            if (a == null || !AbstractPollFragment.this.canAccessViews()) {
                return;
            }

            /*
             * In any case the progress indicator must be hidden.
             */
            AbstractPollFragment.this.setProgressBarIndeterminateVisibility(false);

            // A null poll only turns off the indicator, so the layout hidden by hidePollLayout
            // stays hidden.
            if (p != null) {
                AbstractPollFragment.this.onPollLoadedSuccessfully(p);

                // The fragment's own hook runs before the activity listener.
                if (mPollLoaderListener != null) {
                    mPollLoaderListener.onPollLoadedSuccessfully(p);
                }
            }
        }
    }
}
