/*
 * Copies the chat screen's views into a ChatActivity's fields by resource id and connects the
 * camera button to the activity's onCameraButtonClicked; reset nulls the same fields afterwards.
 * Every lookup goes through ButterKnife's findRequiredView, which fails with the quoted field or
 * method description when the id is absent from the inflated layout, so a renamed id shows up at
 * inject time.
 */
package com.obreren.android.ui.activities.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class ChatActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obreren.android.ui.activities.chat.ChatActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chatroom_post_comment_btn, "field 'mSendBtn'");
    target.mSendBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.chatroom_comment_et, "field 'mCommentEditText'");
    target.mCommentEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.chatroom_message_listview, "field 'mMessageListView'");
    target.mMessageListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.chat_header_info, "field 'mChatEmptyView'");
    target.mChatEmptyView = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    target.mProgressContainer = view;
    
    // The camera button gets no field of its own; only the anonymous listener holds a reference to
    // target, and reset leaves that listener attached.
    view = finder.findRequiredView(source, R.id.chatroom_camera_btn, "method 'onCameraButtonClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        )         {
          target.onCameraButtonClicked();
        }});

  }
  public static void reset(com.obreren.android.ui.activities.chat.ChatActivity target) {
    target.mSendBtn = null;
    target.mCommentEditText = null;
    target.mMessageListView = null;
    target.mChatEmptyView = null;
    target.mProgressContainer = null;
  }
}
