/*
 * Looks up the dashboard activity's four views from the source through the ButterKnife finder and
 * stores them in the target's fields. It also wires the floating action button's clicks to the
 * activity's handler, and reset nulls the same four fields.
 */
package com.obreren.android.ui.activities.wikidate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.example.android.common.view.SlidingTabLayout;
import com.obreren.android.R;

public class WikidateDashboardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WikidateDashboardActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dashboard_viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = (SlidingTabLayout) view;
    // The button is both stored in a field and given a listener that forwards each clicked view to
    // actionButtonButtonClicked.
    view = finder.findRequiredView(source, R.id.floating_action_button, "field 'mActionButton' and method 'actionButtonButtonClicked'");
    target.mActionButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.actionButtonButtonClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fab_hint_container, "field 'mFabHintView'");
    target.mFabHintView = view;
  }

  /**
   * Clears every field that inject sets, so the target keeps no references to the old views.
   */
  public static void reset(WikidateDashboardActivity target) {
    target.mViewPager = null;
    target.mSlidingTabLayout = null;
    target.mActionButton = null;
    target.mFabHintView = null;
  }
}
