/*
 * Binds the views of TruthBombsListFragment's layout to its fields, and clears them again. inject
 * looks up each view by resource id through the finder and casts it to the field's declared type.
 * reset nulls the same eleven fields that inject fills.
 */
package com.obreren.android.ui.fragments.truthbombs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;
import com.obreren.android.client.ui.widgets.SwipeRefreshLayoutWithList;
import com.obreren.android.widget.IconSpinner;
import com.obreren.android.widget.LuluSpinner;

public class TruthBombsListFragment$$ViewInjector {
  /**
   * source is the root the finder searches, such as the inflated fragment view. findRequiredView
   * fails, naming the quoted field, when an id is absent, so every id listed here must exist in
   * that layout.
   */
  public static void inject(ButterKnife.Finder finder, final TruthBombsListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.mRootView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.truthbomb_category, "field 'mTruthBombSpinner'");
    target.mTruthBombSpinner = (LuluSpinner) view;
    view = finder.findRequiredView(source, R.id.truthbomb_gender_filter, "field 'mGenderSpinner'");
    target.mGenderSpinner = (IconSpinner) view;
    view = finder.findRequiredView(source, R.id.searchTb, "field 'mSearchView'");
    target.mSearchView = (SearchView) view;
    view = finder.findRequiredView(source, R.id.noResultsView, "field 'mNoResultsView'");
    target.mNoResultsView = (TextView) view;
    view = finder.findRequiredView(source, R.id.fab_hint_container, "field 'mHintContainer'");
    // mHintContainer and mSuggestedSearchesView are declared as plain View, so they take the found
    // view without a cast.
    target.mHintContainer = view;
    view = finder.findRequiredView(source, R.id.hint_title, "field 'mHintTitle'");
    target.mHintTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.hint_text, "field 'mHintText'");
    target.mHintText = (TextView) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayoutWithList) view;
    view = finder.findRequiredView(source, R.id.suggested_searches_root, "field 'mSuggestedSearchesView'");
    target.mSuggestedSearchesView = view;
    view = finder.findRequiredView(source, R.id.suggested_searches_list, "field 'mSuggesteSearchesList'");
    target.mSuggesteSearchesList = (ListView) view;
  }

  /**
   * Nulls every field that inject set. After this the fragment's view fields must not be read
   * until inject runs again on a new view.
   */
  public static void reset(TruthBombsListFragment target) {
    target.mRootView = null;
    target.mTruthBombSpinner = null;
    target.mGenderSpinner = null;
    target.mSearchView = null;
    target.mNoResultsView = null;
    target.mHintContainer = null;
    target.mHintTitle = null;
    target.mHintText = null;
    target.mSwipeLayout = null;
    target.mSuggestedSearchesView = null;
    target.mSuggesteSearchesList = null;
  }
}
