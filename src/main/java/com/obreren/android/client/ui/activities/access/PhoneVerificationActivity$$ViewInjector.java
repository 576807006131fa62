/*
 * Binds the title label and the masked input field of PhoneVerificationActivity by id from the
 * inflated source, and reset clears both references. Each cast requires that the layout id refers
 * to a TextView or an EditText respectively.
 */
package com.obreren.android.client.ui.activities.access;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class PhoneVerificationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obreren.android.client.ui.activities.access.PhoneVerificationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_textview, "field 'mTitleText'");
    target.mTitleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_text_mask, "field 'mEditText'");
    target.mEditText = (EditText) view;
  }

  public static void reset(com.obreren.android.client.ui.activities.access.PhoneVerificationActivity target) {
    target.mTitleText = null;
    target.mEditText = null;
  }
}
