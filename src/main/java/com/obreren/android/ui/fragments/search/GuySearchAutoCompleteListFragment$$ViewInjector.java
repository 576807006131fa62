/*
 * Binds the four views of the autocomplete layout to the fragment's fields, and clears them again.
 * inject looks up each required view by its id and casts it to the field's type; reset sets each
 * of the four fields back to null.
 */
package com.obreren.android.ui.fragments.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class GuySearchAutoCompleteListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, GuySearchAutoCompleteListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_auto_complete_empty, "field 'emptyText'");
    target.emptyText = (TextView) view;
    // The empty container is found by the platform id android.R.id.empty and is kept as a plain
    // View, without a cast.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyContainer'");
    target.emptyContainer = view;
    target.layoutSearchTermsFooter = (LinearLayout) finder.findRequiredView(source, R.id.search_auto_complete_footer, "field 'layoutSearchTermsFooter'");
    view = finder.findRequiredView(source, R.id.search_suggested_header_two, "field 'headerViewTwo'");
    target.headerViewTwo = (TextView) view;
  }

  public static void reset(GuySearchAutoCompleteListFragment target) {
    target.emptyText = null;
    target.emptyContainer = null;
    target.layoutSearchTermsFooter = null;
    target.headerViewTwo = null;
  }
}
