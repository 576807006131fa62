package com.obreren.android.client.ui.activities;

import android.os.Bundle;
import android.os.IBinder;
import android.widget.SearchView;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Implemented by all those activities that uses the search functionality.
 * Receives UI callback and must implement functionalities for displaying
 * the search related information
 * 
 */
public interface SearchActivityManagerInterface {

    /**
     * Defines the basic function to perform a search operation with an
     * activity
     */
    public interface SearchModuleInterface {
	/** Minimum number of alphabetic letters for beginning a search */
	int DEFAULT_MIN_SEARCH_LETTERS = 1;
	
	/**
	 * Invoked when the search for the given query is ready to
	 * be performed
	 * 
	 * @param query
	 *            query to search for
	 */
	void search(@Nonnull String query);

	/**
	 * Fired immediately when the user hits search
	 */
	void searchSubmit(@Nonnull String query);

	/**
	 * Invoked when the search view has been expanded (i.e. we have a valid
	 * search query or we are in search mode)
	 * 
	 * @param token
	 *            window token of the search view
	 */
	void onSearchExpanded(@CheckForNull final IBinder token);

    }

    /**
     * Utility methods to be used in the search module for communicating with
     * the activity and changing the state of visible fragments
     *
     */
    public interface SearchActivityInterface {

	/**
	 * Show or hide the current search UI.
	 */
	void showSearch(boolean shown, boolean animated);

	/**
	 * Method to get the current search query.
	 */
	@CheckForNull
	public String getCurrentQuery();
    }

    /**
     * Callback when activity is resumed
     */
    public void onResume();

    /**
     * Callback when options menu for searching needs to be created. This method
     * will instantiate and set up all the needed components
     * 
     * @param searchView
     *            reference to the instantiated search view
     */
    public void onCreateOptionsSearchMenu(final SearchView searchView);

    /** Notifies this object that it should collapse the search view. */
    boolean collapseSearchView();

    /** Notifies this object that it should expand the search view. */
    boolean expandSearchView();

    /**
     * Returns the current search query or null
     */
    @CheckForNull
    public String getCurrentQuery();

    /** Activity Save State callbacks */
    public void onRestoreInstanceState(Bundle savedInstanceState);

    /** Activity Save State callbacks */
    public void onSaveInstanceState(Bundle outState);
}
