/*
 * Binds the two views of UnlockScoreActivity from the given source. inject looks up
 * R.id.unlock_title and R.id.purchase_btn as required views and casts them into the title and
 * button fields. reset sets both fields back to null.
 */
package com.obreren.android.ui.activities.iab;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class UnlockScoreActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.obreren.android.ui.activities.iab.UnlockScoreActivity target, final Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unlock_title, "field 'mUnlockTitle'");
    target.mUnlockTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.purchase_btn, "field 'mPurchaseSubscriptionBtn'");
    target.mPurchaseSubscriptionBtn = (android.widget.Button) view;
  }

  /**
   * Clears the bound references, so the target no longer holds the views after it is torn down.
   */
  public static void reset(final com.obreren.android.ui.activities.iab.UnlockScoreActivity target) {
    target.mUnlockTitle = null;
    target.mPurchaseSubscriptionBtn = null;
  }
}
