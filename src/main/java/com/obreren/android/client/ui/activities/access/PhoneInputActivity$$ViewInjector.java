/*
 * Binds the three widgets of PhoneInputActivity by id from an already-inflated view source, and
 * reset sets them back to null so the activity no longer holds those views.
 */
package com.obreren.android.client.ui.activities.access;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.obreren.android.R;

public class PhoneInputActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obreren.android.client.ui.activities.access.PhoneInputActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, and the quoted
    // field name appears in that failure message.
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = (EditText) view;
    view = finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneNumber'");
    target.mPhoneNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.verify_button, "field 'mVerifyButton'");
    target.mVerifyButton = (Button) view;
  }

  public static void reset(com.obreren.android.client.ui.activities.access.PhoneInputActivity target) {
    target.mCountry = null;
    target.mPhoneNumber = null;
    target.mVerifyButton = null;
  }
}
