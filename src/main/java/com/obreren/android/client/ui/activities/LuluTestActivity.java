/*
 * Minimal host activity for tests that shows only an empty transparent frame, ignores successful
 * logins and reports no current user gender (null), so code that needs a running LuluActivity has
 * one with no content of its own.
 */
package com.obreren.android.client.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obreren.android.api.model.user.BaseUserProfile;

import javax.annotation.Nullable;

/**
 * Empty activity useful for locally running tests that just need an 
 * activity to be running.
 * 
 */
public class LuluTestActivity extends LuluActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout mainFrame = new FrameLayout(this);
        mainFrame.setBackgroundColor(Color.TRANSPARENT);
        setContentView(mainFrame);
    }

    @Override
    public void onSuccessfulLogin() {
        // do nothing
    }

    @Nullable
    @Override
    public BaseUserProfile.Gender getCurrentUserGender() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
