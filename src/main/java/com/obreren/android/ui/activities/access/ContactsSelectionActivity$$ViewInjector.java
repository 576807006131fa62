/*
 * Binds the list, progress bar and search field of a ContactsSelectionActivity by looking up each
 * resource id in the given source and casting the view to its widget type. findRequiredView is
 * given a field description to name in its error. reset sets the same three fields back to null.
 */
package com.obreren.android.ui.activities.access;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class ContactsSelectionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactsSelectionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contacts_list, "field 'mMessageListView'");
    target.mMessageListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.contacts_progress, "field 'mProgress'");
    target.mProgress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.contact_search, "field 'mSearchView'");
    target.mSearchView = (SearchView) view;
  }

  public static void reset(ContactsSelectionActivity target) {
    target.mMessageListView = null;
    target.mProgress = null;
    target.mSearchView = null;
  }
}
