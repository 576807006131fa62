/*
 * Shows a paginated list of tweets and opens a tapped tweet's status page in the in-app web view
 * screen. onActivityCreated creates an empty adapter, adds the loading footer and calls
 * loadNewList, which clears the rows, resets pagination and requests page 1. loadListPage gets the
 * tweets proxy from the content manager and runs a new loader task through the activity's task
 * manager. The task marks a page as loading and, on completion, either shows a connection error or
 * passes the tweets and page count to onDataLoaded, which advances the counters and appends.
 * Scrolling requests further pages of 20 through onPageScrolled.
 */
package com.obreren.android.ui.fragments.tweets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.api.client.util.Strings;
import com.obreren.android.R;
import com.obreren.android.api.model.tweets.Tweet;
import com.obreren.android.api.model.tweets.TweetPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.TweetsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluPaginatedListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.dudes.ui.activities.WebviewActivity;
import com.obreren.android.dudes.ui.tasks.TweetsPageLoaderTask;
import com.obreren.android.ui.adapters.tweets.TweetsListAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Displays a list of tweets. 
 * Supports pagination of results. 
 */
public class TweetsListFragment extends LuluPaginatedListFragment {
    
    private static final String TAG = TweetsListFragment.class.getSimpleName();
    
    /* Tweet author and tweet id are substituted into the format */
    private static final String TWITTER_TWEET_STATUS_URL_FORMAT = "https://m.twitter.com/%s/status/%s";
    
    /**
     * Created before the first load, but set as the list adapter only once a page has loaded.
     */
    private TweetsListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_list_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Has to be assigned before loadNewList, since clearAdapter uses it.
        mAdapter = new TweetsListAdapter(getLuluActivity(), new ArrayList<Tweet>());
        
        setFooterProgress(R.layout.listview_loading_item);
        setBasicListViewProperties();
        loadNewList();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Rows without a Tweet item, as the null check allows, open nothing.
        final Tweet tweet = (Tweet)l.getItemAtPosition(position);
        if (tweet != null) {
            // The author fills the first %s of the format and the tweet id fills the second,
            // giving that tweet's status page.
            openInAppBrowser(
                    String.format(TWITTER_TWEET_STATUS_URL_FORMAT, tweet.getAuthor(), tweet.getId()),
                    getLuluActivity().getResources().getString(R.string.dude_dashboard_twitter_webview_title));
        }
    }
    
    @Override
    public void onPageScrolled(int nextPageToLoad) {
        super.onPageScrolled(nextPageToLoad);
        
        // Same page size of 20 as in loadNewList, so every page is the same length.
        final PaginatedGetParameters params = new PaginatedGetParameters(20, nextPageToLoad);
        loadListPage(params);
    }
    
    /**
     * Open the given url with our in-app browser
     * 
     * @param url
     * @param title
     */
    private void openInAppBrowser(@Nullable String url, @Nullable String title) {
        // A null or empty url opens nothing, and the title extra is added only when it is
        // non-empty, so the web view may receive no title key.
        if (!Strings.isNullOrEmpty(url)) {
            Intent twitterBrowserIntent = new Intent(getLuluActivity(), WebviewActivity.class);
            twitterBrowserIntent.putExtra("url", url);
            if (!Strings.isNullOrEmpty(title)) {
                twitterBrowserIntent.putExtra("title", title);
            }
            startActivity(twitterBrowserIntent);
        }
    }
    
    
    // --------------------------------
    // ----------------- HELPERS
    // --------------------------------
    
    private void onDataLoaded(@Nonnull List<Tweet> result, int pages) {
        // Stores the server's total page count and advances the current page once per successful
        // load.
        setTotalPages(pages);
        incrementCurrentPage();
        
        // The adapter is attached on the first successful page, and later pages only append rows.
        if (getListAdapter() == null) {
            setListAdapter(mAdapter);
        }
        mAdapter.addAllElements(result);
    }
    
    public void loadListPage(@Nonnull PaginatedGetParameters getParameters) {
        // The cast expects the TWEETS content entry to be a TweetsProxy, and the same proxy is
        // handed to each new task.
        TweetsProxy proxy = (TweetsProxy)getContent(ContentManager.Content.TWEETS);
        
        final TweetsLoaderTask questionListLoaderTask = new TweetsLoaderTask(proxy, getParameters);
        final LuluActivity luluActivity = getLuluActivity();
        final LuluAsyncTasksManager tasksManager = luluActivity.getTasksManager();
        tasksManager.addAndExecute(questionListLoaderTask, luluActivity);
    }
    
    public void loadNewList() {
        // Clearing first and resetting the counters makes a reload start fresh instead of adding
        // to old rows.
        clearAdapter();
        resetPagination();
        final PaginatedGetParameters params = new PaginatedGetParameters(20, 1); 
        loadListPage(params);
    }
    
    @Override
    public void clearAdapter() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void setBasicListViewProperties() {
    }
    
    public void moveToTop() {
        // Checks the fragment's view before calling getListView, which throws when the content
        // view is not created.
        if (this.getView() != null &&
                this.getListView() != null) {
            getListView().setSelection(0);
        }
    }
    
    
    // --------------------------------
    // ----------------- INNER CLASSES
    // --------------------------------
    /**
     * Manages pagination of a list of tweets 
     */
    private class TweetsLoaderTask extends TweetsPageLoaderTask {
        
        public TweetsLoaderTask(TweetsProxy proxy, @Nonnull PaginatedGetParameters listParams) {
            super(proxy, listParams);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Registers the in-flight page after the parent's setup.
            incrementPageLoading();
        }
        
        @Override
        protected void onCancelled() {
            // Adds nothing to the parent's cancel handling.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(@CheckForNull TweetPage tweetPage) {
            // Results that arrive after the fragment loses its activity or views are discarded.
            if (getActivity() != null && canAccessViews()) {
                // Null means the fetch failed, so a toast is shown and the loading footer is
                // removed.
                if (tweetPage == null) {
                    // Connection error
                    showToast(getString(R.string.connection_error_dialog_subtitle));
                    removeFooterProgress();
                } else {
                    // The page count is a string, so "3" parses to 3, and a non-numeric value
                    // throws NumberFormatException.
                    final int totalPages = Integer.parseInt(tweetPage.getPages());
                    onDataLoaded(tweetPage.getList(), totalPages);
                }
            }
        }
    }
}
