/*
 * Wraps FragmentTabHost so that some failures are logged and swallowed only when isInEditMode() is
 * true. These are the IllegalStateException thrown while attaching or during any setup overload,
 * and the NullPointerException thrown while adding a tab. At runtime the same exceptions are
 * rethrown unchanged, so behaviour matches the superclass. The other lifecycle and tab-change
 * overrides always delegate to the superclass and add a debug or verbose log line.
 */
package com.obreren.android.client.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TabHost;

import com.github.obreren.droid_utils.logging.LogUtils;

public class SupportFragmentTabHost extends FragmentTabHost {
    
    private static final String TAG = SupportFragmentTabHost.class
            .getSimpleName();

    public SupportFragmentTabHost(Context context) {
        super(context);
    }

    public SupportFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onAttachedToWindow() {
        // In edit mode the exception is only logged so the view can still render; otherwise it
        // propagates to the caller.
        try {
            super.onAttachedToWindow();
        } catch (IllegalStateException e) {
            if (isInEditMode()) {
                LogUtils.logException(e);
            } else {
                throw e;
            }
        }
        // Reached after a normal attach and also after a swallowed edit-mode failure, so this line
        // alone does not show that the attach succeeded.
        LogUtils.log(Log.DEBUG, TAG, "onAttachedToWindow()");
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();        
        LogUtils.log(Log.DEBUG, TAG, "onDetachedFromWindow()");
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        LogUtils.log(Log.DEBUG, TAG, "onRestoreInstanceState()");
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        // Logged before delegating, so the message appears even if saving the superclass state
        // throws.
        LogUtils.log(Log.DEBUG, TAG, "onSaveInstanceState()");
        return super.onSaveInstanceState();
    }
    
    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        // Logged after the superclass has handled the change, so the message follows the switch to
        // tabId.
        LogUtils.log(Log.VERBOSE, TAG, "onTabChanged(): " + tabId);
    }
    
    @Override
    public void setup() {
        // Each setup overload applies the same rule: swallow and log in edit mode, rethrow
        // otherwise.
        try {
            super.setup();
        } catch (IllegalStateException e) {
            if (isInEditMode()) {
                LogUtils.logException(e);
            } else {
                throw e;
            }
        }
    }
    
    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        try {
            super.setup(context, manager, containerId);
        } catch (IllegalStateException e) {
            if (isInEditMode()) {
                LogUtils.logException(e);
            } else {
                throw e;
            }
        }
    }
    
    @Override
    public void setup(Context context, FragmentManager manager) {
        try {
            super.setup(context, manager);
        } catch (IllegalStateException e) {
            if (isInEditMode()) {
                LogUtils.logException(e);
            } else {
                throw e;
            }
        }
    }
    
    @Override
    public void addTab(TabHost.TabSpec tabSpec) {
        // Tab adding catches NullPointerException rather than IllegalStateException, under the
        // same edit-mode rule as setup.
        try {
            super.addTab(tabSpec);
        } catch (NullPointerException e) {
            if (isInEditMode()) {
                LogUtils.logException(e);
            } else {
                throw e;
            }
        }
    }
    
    @Override
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        try {
            super.addTab(tabSpec, clss, args);
        } catch (NullPointerException e) {
            if (isInEditMode()) {
                LogUtils.logException(e);
            } else {
                throw e;
            }
        }
    }
}
