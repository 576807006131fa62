/*
 * Binds the fragment's six view fields to views looked up by id in a given source, and later sets
 * them back to null; inject has to run before the fragment reads any of those fields.
 */
package com.obreren.android.ui.fragments.chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class ChatRoomListFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with an error naming the quoted field
   * when the id is absent. The view is then cast to the field's declared type, so a view of
   * another type in the layout throws a ClassCastException here.
   */
  public static void inject(ButterKnife.Finder finder, final ChatRoomListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chatrooms_list, "field 'mChatroomsListView'");
    target.mChatroomsListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_chatlist, "field 'mEmptyChatListView'");
    target.mEmptyChatListView = view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mLoadingView'");
    target.mLoadingView = view;
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.title_empty, "field 'mEmptyTitle'");
    target.mEmptyTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_empty, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
  }

  /**
   * Nulls the same six fields; until inject runs again, any use of them from the fragment hits a
   * null reference.
   */
  public static void reset(ChatRoomListFragment target) {
    target.mChatroomsListView = null;
    target.mEmptyChatListView = null;
    target.mLoadingView = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyTitle = null;
    target.mEmptyText = null;
  }
}
