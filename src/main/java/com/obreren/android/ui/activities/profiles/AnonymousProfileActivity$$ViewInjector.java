/*
 * Binds seven view fields of AnonymousProfileActivity to layout views by resource id, and clears
 * them again. inject asks the finder for each view as required and casts it to its field's type,
 * so the layout must already be set on source; reset nulls the same fields.
 */
package com.obreren.android.ui.activities.profiles;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnonymousProfileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obreren.android.ui.activities.profiles.AnonymousProfileActivity target, Object source) {
    View view;
    // The quoted field name goes into the finder's error when this id is absent from source.
    view = finder.findRequiredView(source, R.id.anon_profile_img, "field 'mImgView'");
    target.mImgView = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.anon_profile_guy_avatar, "field 'mAvatarView'");
    target.mAvatarView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.anon_profile_summary, "field 'mProfileSummary'");
    target.mProfileSummary = (TextView) view;
    view = finder.findRequiredView(source, R.id.anon_profile_score, "field 'mScore'");
    target.mScore = (TextView) view;
    view = finder.findRequiredView(source, R.id.anon_profile_hashtags_title, "field 'mHashtagsTitle'");
    target.mHashtagsTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.anon_profile_hashtags, "field 'mHashtags'");
    target.mHashtags = (TextView) view;
    view = finder.findRequiredView(source, R.id.anon_profile_start_chat_btn, "field 'mStartChatBtn'");
    target.mStartChatBtn = (Button) view;
  }

  /**
   * Clears exactly the fields inject set, so the activity stops holding its views.
   */
  public static void reset(com.obreren.android.ui.activities.profiles.AnonymousProfileActivity target) {
    target.mImgView = null;
    target.mAvatarView = null;
    target.mProfileSummary = null;
    target.mScore = null;
    target.mHashtagsTitle = null;
    target.mHashtags = null;
    target.mStartChatBtn = null;
  }
}
