/*
 * Binds views from the dashboard layout into the activity's package-visible fields and routes the
 * floating button's clicks to the activity. inject must run after the content view is set, and
 * reset clears the same four fields.
 */
package com.obreren.android.dudes.ui.activities.dashboard;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.example.android.common.view.SlidingTabLayout;
import com.obreren.android.R;
import com.obreren.android.widget.CustomViewPager;

public class DudesDashboardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DudesDashboardActivity target, Object source) {
    View view;
    // Each lookup goes through the finder, which fails with the quoted description when the id is
    // absent, so a layout missing any of these four ids cannot be injected.
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = (SlidingTabLayout) view;
    view = finder.findRequiredView(source, R.id.floating_action_button, "field 'mActionButton' and method 'actionButtonButtonClicked'");
    target.mActionButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.actionButtonButtonClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (CustomViewPager) view;
    view = finder.findRequiredView(source, R.id.fab_hint_container, "field 'mFabHintView'");
    target.mFabHintView = view;
  }

  public static void reset(DudesDashboardActivity target) {
    target.mSlidingTabLayout = null;
    target.mActionButton = null;
    target.mViewPager = null;
    target.mFabHintView = null;
  }
}
