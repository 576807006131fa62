/*
 * Shows a scrolling list of stories that loads one page at a time and opens a story's content
 * screen when a row is tapped. onActivityCreated builds an empty adapter, sets up the loading
 * footer and list dividers, then loadNewList clears state and asks for page 1. Each page is
 * fetched by a new inner task handed to the activity's task manager. The task's onPostExecute
 * either reports a connection error or passes the page to onDataLoaded, which updates the
 * pagination counters and appends the rows. Later pages are requested from onPageScrolled with the
 * same page size.
 */
package com.obreren.android.ui.fragments.stories;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obreren.android.R;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluPaginatedListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.ui.activities.stories.StoryContentActivity;
import com.obreren.android.ui.adapters.stories.StoriesListAdapter;
import com.obreren.android.ui.tasks.StoriesPageLoaderTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Stories list fragment
 */
public class StoriesListFragment extends LuluPaginatedListFragment {
    
    private static final String TAG = StoriesListFragment.class.getSimpleName();
    
    /**
     * Page size sent with every request, both for the first page and for pages requested while
     * scrolling.
     */
    private static final int RESULTS_PER_PAGE = 20;
    
    
    /**
     * Created in onActivityCreated before any load starts, but only attached to the list when the
     * first page arrives.
     */
    private StoriesListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_list_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Must exist before loadNewList below, because clearAdapter calls methods on it.
        mAdapter = new StoriesListAdapter(getLuluActivity(), new ArrayList<Story>());
        
        setFooterProgress(R.layout.listview_loading_item);
        setBasicListViewProperties();
        loadNewList();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
       
        // Rows that hold no Story item are skipped by the null check.
        Story story = (Story)l.getItemAtPosition(position);
        if (story != null) {
            Intent intent = new Intent(getActivity(), StoryContentActivity.class);
            Bundle b = new Bundle();
            b.putString("com.obreren.android.dudes.ui.activities.sexed.story_id", story.getId()); 
            b.putString("com.obreren.android.dudes.ui.activities.sexed.entry_point", "Dear Dude Launch");
            // The cast needs the adapter's list to be Serializable at runtime; otherwise a
            // ClassCastException is thrown before the activity starts.
            b.putSerializable("com.obreren.android.dudes.ui.activities.sexed.stories_list", (Serializable) mAdapter.getItems());
            intent.putExtras(b);
            startActivity(intent);
        }
    }
    
    @Override
    public void onPageScrolled(int nextPageToLoad) {
        super.onPageScrolled(nextPageToLoad);
        
        // nextPageToLoad comes from the base class's scroll handling, and the page size stays the
        // same as for page 1.
        final PaginatedGetParameters params = new PaginatedGetParameters(RESULTS_PER_PAGE, nextPageToLoad);
        loadListPage(params);
    }
    
    private void onDataLoaded(@Nonnull List<Story> result, int pages) {
        // The total page count is replaced with the server's latest value on each page, and the
        // current page advances once for each page that loads successfully.
        setTotalPages(pages);
        incrementCurrentPage();
        
        // The adapter is attached lazily on the first successful page, and later pages only append
        // to it.
        if (getListAdapter() == null) {
            setListAdapter(mAdapter);
        }
        
        mAdapter.addAllElements(result);
    }
    
    // --------------------------------
    // ----------------- HELPERS
    // --------------------------------
    
    public void loadListPage(@Nonnull PaginatedGetParameters getParameters) {
        // A new task is built for each request, and the activity's task manager runs it with the
        // activity passed along.
        final QuestionListLoaderTask questionListLoaderTask = new QuestionListLoaderTask(getParameters);
        final LuluActivity luluActivity = getLuluActivity();
        final LuluAsyncTasksManager tasksManager = luluActivity.getTasksManager();
        
        tasksManager.addAndExecute(questionListLoaderTask, luluActivity);
    }
    
    public void loadNewList() {
        // Clearing rows and resetting the counters before asking for page 1 keeps a reload from
        // appending to old rows.
        clearAdapter();
        resetPagination();
        final PaginatedGetParameters params = new PaginatedGetParameters(RESULTS_PER_PAGE, 1);
        loadListPage(params);
    }
    
    @Override
    public void clearAdapter() {
        mAdapter.clear();
        // Notifying right away makes the list redraw empty instead of showing stale rows until the
        // next page arrives.
        mAdapter.notifyDataSetChanged();
    }
    
    private void setBasicListViewProperties() {
        ListView listView = getListView();
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        // With headers and footers included, rows are separated by 20-pixel gaps drawn from the
        // white color resource.
        listView.setDividerHeight(20);
        listView.setDivider(getResources().getDrawable(R.color.white)); 
    }
    
    public void moveToTop() {
        // getListView throws if the fragment's content view does not exist yet, so the view is
        // checked first.
        if (this.getView() != null &&
                this.getListView() != null) {
            getListView().setSelection(0);
        }
    }
    
    
    // --------------------------------
    // ----------------- INNER CLASSES
    // --------------------------------
    /**
     * Manages pagination of a list of stories
     */
    protected class QuestionListLoaderTask extends StoriesPageLoaderTask {
        
        public QuestionListLoaderTask(@Nonnull PaginatedGetParameters listParams) {
            super(listParams);
        }
        
        @Override
        protected void onPreExecute() {
            // Tells the fragment that a page request is in flight before the background work
            // starts.
            incrementPageLoading();
        }
        
        @Override
        protected void onPostExecute(StoriesPage questionPage) {
            super.onPostExecute(questionPage);
            
            // If the fragment has lost its activity or its views, the result is dropped with no
            // toast and no rows.
            if (getActivity() != null && canAccessViews()) {
                // A null page is treated as a connection failure, and the loading footer is
                // removed.
                if (questionPage == null) {
                    // Connection error
                    showToast(getString(R.string.connection_error_dialog_subtitle));
                    removeFooterProgress();
                } else {
                    // The page count arrives as a string, so "5" becomes 5, and a non-numeric
                    // value throws NumberFormatException.
                    final int totalPages = Integer.parseInt(questionPage.getPages());
                    onDataLoaded(questionPage.getList(), totalPages);
                }
            }
        }
    }



}
