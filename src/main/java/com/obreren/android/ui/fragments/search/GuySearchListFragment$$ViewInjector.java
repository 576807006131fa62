/*
 * Binds the five views of the search results layout to fields of GuySearchListFragment, and clears
 * them again. inject looks up each required view by its id through the finder and casts it to the
 * field's type. reset sets all five fields back to null.
 */
package com.obreren.android.ui.fragments.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class GuySearchListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, GuySearchListFragment target, Object source) {
    View view;
    // The list is found by the platform id android.R.id.list, and the fragment's getListView
    // returns this field.
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.search_list_empty, "field 'emptyText'");
    target.emptyText = (TextView) view;
    view = finder.findRequiredView(source, R.id.guys_search_progress, "field 'searchProgress'");
    target.searchProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.search_list_no_result, "field 'noResultContainer'");
    target.noResultContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.search_list_no_result_no_stats, "field 'noResultNoStats'");
    target.noResultNoStats = (TextView) view;
  }

  public static void reset(GuySearchListFragment target) {
    target.listView = null;
    target.emptyText = null;
    target.searchProgress = null;
    target.noResultContainer = null;
    target.noResultNoStats = null;
  }
}
