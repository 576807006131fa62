/*
 * Binds the views of an inflated layout to the matching fields of a DudeMeFragment and later
 * clears those fields. inject looks up each resource ID through the supplied ButterKnife Finder in
 * the given source, casts the result to the field's declared type and stores it on the target.
 * reset sets every one of those fields back to null. inject must run after the layout exists, and
 * reset undoes exactly what inject wrote, so both methods must list the same fields.
 */
package com.obreren.android.dudes.ui.fragments.dashboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

/**
 * Holds only static methods and keeps no state; all data flows from the source object into the
 * target's fields.
 */
public class DudeMeFragment$$ViewInjector {
  /**
   * The source is handed untouched to the Finder, which decides how to search it. Each lookup goes
   * through findRequiredView, so an absent ID fails there, with the quoted field description,
   * rather than leaving a null field. Each cast fails with a ClassCastException if the layout uses
   * an incompatible view type for that ID.
   */
  public static void inject(ButterKnife.Finder finder, final com.obreren.android.dudes.ui.fragments.dashboard.DudeMeFragment target, Object source) {
    View view;
    // The single local is reused for every lookup, because each value is stored in its field right
    // after the lookup.
    view = finder.findRequiredView(source, R.id.score_value, "field 'scoreValue'");
    target.scoreValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.score_evolution_icon, "field 'scoreEvolution'");
    target.scoreEvolution = (ImageView) view;
    // The ID and the field name differ here: main_layout is stored in mHashtagView, and the cast
    // needs only a ViewGroup.
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mHashtagView'");
    target.mHashtagView = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.best_categ_text, "field 'mBestCategory'");
    target.mBestCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.best_categ_value, "field 'mBestCategoryScore'");
    target.mBestCategoryScore = (TextView) view;
    view = finder.findRequiredView(source, R.id.worst_categ_text, "field 'mWorstCategory'");
    target.mWorstCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.worst_categ_value, "field 'mWorstCategoryScore'");
    target.mWorstCategoryScore = (TextView) view;
    view = finder.findRequiredView(source, R.id.worst_categ_article, "field 'mWorstCategoryArticleLabel'");
    target.mWorstCategoryArticleLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.read_sexed_article, "field 'mReadSexEdArticle'");
    target.mReadSexEdArticle = (Button) view;
    view = finder.findRequiredView(source, R.id.week_title, "field 'mWeekTitle'");
    target.mWeekTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.week_value, "field 'mWeekValue'");
    target.mWeekValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.week_text, "field 'mWeekText'");
    target.mWeekText = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_time_search_value, "field 'mAllTimeSearchValue'");
    target.mAllTimeSearchValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_time_search_text, "field 'mAllTimeSearchText'");
    target.mAllTimeSearchText = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_time_checked_value, "field 'mAllTimeCheckedValue'");
    target.mAllTimeCheckedValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_time_checked_text, "field 'mAllTimeCheckedText'");
    target.mAllTimeCheckedText = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_time_favorite_value, "field 'mAllTimeFavoriteValue'");
    target.mAllTimeFavoriteValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.all_time_favorite_text, "field 'mAllTimeFavoriteText'");
    target.mAllTimeFavoriteText = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_email, "field 'mEmailButton'");
    target.mEmailButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.icon_sms, "field 'mSmsButton'");
    target.mSmsButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.icon_twitter, "field 'mTwitterButton'");
    target.mTwitterButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.icon_generic_share, "field 'mGenericShareButton'");
    target.mGenericShareButton = (ImageButton) view;
    // This field, mStrengthTitle, mButtonEditProfile and mProgressContainer are stored without a
    // cast, so any View subclass under those IDs is accepted.
    view = finder.findRequiredView(source, R.id.profile_strength_root, "field 'mProfileStrengthRoot'");
    target.mProfileStrengthRoot = view;
    view = finder.findRequiredView(source, R.id.strength_title, "field 'mStrengthTitle'");
    target.mStrengthTitle = view;
    view = finder.findRequiredView(source, R.id.button_edit_profile, "field 'mButtonEditProfile'");
    target.mButtonEditProfile = view;
    view = finder.findRequiredView(source, R.id.strength_progress, "field 'mStrengthBar'");
    target.mStrengthBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.strength_value, "field 'mStrengthValue'");
    target.mStrengthValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.share_title, "field 'mShareTitle'");
    target.mShareTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, R.id.hashtags_title, "field 'mHashtagsTitle'");
    target.mHashtagsTitle = (TextView) view;
  }

  /**
   * Nulls the same 30 fields that inject assigns, so the target no longer references the views it
   * was given. When a field is added to or removed from inject, the same change is needed here.
   */
  public static void reset(com.obreren.android.dudes.ui.fragments.dashboard.DudeMeFragment target) {
    target.scoreValue = null;
    target.scoreEvolution = null;
    target.mHashtagView = null;
    target.mBestCategory = null;
    target.mBestCategoryScore = null;
    target.mWorstCategory = null;
    target.mWorstCategoryScore = null;
    target.mWorstCategoryArticleLabel = null;
    target.mReadSexEdArticle = null;
    target.mWeekTitle = null;
    target.mWeekValue = null;
    target.mWeekText = null;
    target.mAllTimeSearchValue = null;
    target.mAllTimeSearchText = null;
    target.mAllTimeCheckedValue = null;
    target.mAllTimeCheckedText = null;
    target.mAllTimeFavoriteValue = null;
    target.mAllTimeFavoriteText = null;
    target.mEmailButton = null;
    target.mSmsButton = null;
    target.mTwitterButton = null;
    target.mGenericShareButton = null;
    target.mProfileStrengthRoot = null;
    target.mStrengthTitle = null;
    target.mButtonEditProfile = null;
    target.mStrengthBar = null;
    target.mStrengthValue = null;
    target.mShareTitle = null;
    target.mProgressContainer = null;
    target.mHashtagsTitle = null;
  }
}
