package com.obreren.android.client.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.facebook.FacebookAuthorizationException;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.google.common.collect.ImmutableList;
import com.obreren.android.LuluPreferences;
import com.obreren.android.api.facebook.model.FacebookCollege;
import com.obreren.android.api.facebook.model.FacebookCollegeList;
import com.obreren.android.api.facebook.rest.FacebookCollegeRequest;
import com.obreren.android.api.facebook.rest.FacebookCollegesSearchRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link ContentProxy} to manage {@link FacebookCollege}s
 */
@ThreadSafe
public class FacebookCollegesProxy
				extends
				AbstractFbDiskModelListContentProxy<FacebookCollege, FacebookCollegeList> {

	private static final String TAG = FacebookCollegesProxy.class
					.getSimpleName();

	private static final int COLLEGES_IN_CACHE = 50;
	private static final int SEARCHES_IN_CACHE = 15;
	private static final long EXPIRATION = TimeUnit.DAYS.toMillis(1);

	/**
	 * Preference key under which the search history is saved as a JSON array.
	 */
	final static String PREFS_COLLEGE_HISTORY = "lulu_College_HISTORY";

	private final SharedPreferences mPreferences;

	/**
	 * A cache to store recent College searches.<br>
	 */
	private final LruCache<String, FacebookCollege> mCollegeSearchHistory;

	public FacebookCollegesProxy(@Nonnull Context context) {
		super(context,
						FacebookCollege.class, COLLEGES_IN_CACHE,
						FacebookCollegeList.class, SEARCHES_IN_CACHE,
						"fb/collg",
						EXPIRATION);
		mPreferences = LuluPreferences.get();
		// Holds at most 256 colleges keyed by id. When it is full, the least recently used entry
		// is dropped, and putting an existing id again makes it the most recent.
		mCollegeSearchHistory = new LruCache<String, FacebookCollege>(256);
	}

	@Override
	protected String generateModelKey(@Nonnull FacebookCollege model) {
		return model.getId();
	}

	@CheckForNull
	public FacebookCollege getCollege(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final String collegeId)
					throws FacebookAuthorizationException, Exception {
		FacebookCollegeRequest request = new FacebookCollegeRequest(
						mRequestFactory.buildRequest(),
						collegeId);
		// Although the method declares Exception, only authorization failures propagate. Other
		// failures return null.
		return execModelRequest(action, request);
	}

	@CheckForNull
	public FacebookCollegeList searchColleges(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final String queryText)
					throws FacebookAuthorizationException, Exception {
		FacebookCollegesSearchRequest request =
						new FacebookCollegesSearchRequest(
										mRequestFactory.buildRequest(),
										queryText);
		return execModelListRequest(action, request);
	}

	/**
	 * Loads the saved search history from the preferences into the cache.
	 * 
	 * @return an {@link ImmutableList} with the most recent searches first
	 */
	@Nonnull
	public ImmutableList<FacebookCollege> loadSearchHistory() {
		// A missing preference defaults to "[]", which parses to an empty array.
		String historyString = mPreferences.getString(
						PREFS_COLLEGE_HISTORY,
						"[]");
		FacebookCollege[] historyArray = JsonModel
						.parseFromString(historyString,
										FacebookCollege[].class);
		// If the saved string cannot be parsed, the result is an empty list.
		if (historyArray != null) {
			ArrayList<FacebookCollege> historyList = new ArrayList<FacebookCollege>(
							historyArray.length);
			// Holding the cache's lock keeps the whole replay together against other code that
			// locks on the cache.
			synchronized (mCollegeSearchHistory) {
				for (FacebookCollege college : historyArray) {
					// to keep the list order, store elements in reverse order
					// so that the most recent will be first in the cache
					addToSearchHistory(college);
					// The saved array is oldest first, so replaying it in order restores recency.
					// Prepending reverses it for the return value. For example, a saved [A, B, C]
					// leaves C most recent and returns [C, B, A].
					historyList.add(0, college);
				}
			}
			return ImmutableList.copyOf(historyList);
		}
		return ImmutableList.of();
	}

	/**
	 * Saves the current search history into the preferences.
	 */
	public void asyncSaveSearchHistory() {
		// The snapshot is saved unreversed, oldest first, which is the order loadSearchHistory
		// expects to replay.
		ImmutableList<FacebookCollege> historyList =
						getSearchHistory(false);
		String historyString = new FacebookCollegeList(historyList).toString();
		SharedPreferences.Editor prefsEditor = mPreferences.edit()
						.putString(PREFS_COLLEGE_HISTORY,
										historyString);
		// On API 9 and above the preferences are written asynchronously with apply. Older versions
		// fall back to a blocking commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			applyPreferences(prefsEditor);
		} else {
			prefsEditor.commit();
		}
	}

	/**
	 * Keeping apply() in its own method confines the API 9 call behind the TargetApi annotation.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void applyPreferences(@Nonnull SharedPreferences.Editor prefsEditor) {
		prefsEditor.apply();
	}

	/**
	 * @param college
	 * @return {@code true} if the search has been added
	 */
	public boolean addToSearchHistory(@Nonnull FacebookCollege college) {
		final String queryText = college.getId();
		boolean success = false;
		// A college without an id is not stored, and false is returned.
		if (queryText != null) {
			mCollegeSearchHistory.put(queryText, college);
			success = true;
		}
		return success;
	}

	/**
	 * @return an {@link ImmutableList} with the most recent searches
	 */
	@Nonnull
	public ImmutableList<FacebookCollege> getSearchHistory() {
		return getSearchHistory(true);
	}

	/**
	 * @param reverse if the results should be reversed.<br>
	 * The reverse order allow most recent results to fit in first positions
	 * @return an {@link ImmutableList} with the most recent searches
	 */
	@Nonnull
	private ImmutableList<FacebookCollege> getSearchHistory(boolean reverse) {
		Collection<FacebookCollege> historyColleges =
						mCollegeSearchHistory.snapshot().values();
		// The snapshot lists entries from least to most recently used. Reversing it puts the most
		// recent first.
		if (reverse) {
			ArrayList<FacebookCollege> historyList =
							new ArrayList<FacebookCollege>(historyColleges);
			Collections.reverse(historyList);
			return ImmutableList.copyOf(historyList);

		} else {
			return ImmutableList.copyOf(historyColleges);
		}
	}

	@Override
	public void clearMemoryCache() {
		// The in-memory history is dropped as well. The copy saved in preferences remains until
		// asyncSaveSearchHistory overwrites it.
		mCollegeSearchHistory.evictAll();
		super.clearMemoryCache();
	}

}
