package com.obreren.android.client.ui.widgets;

import android.view.View;
import android.widget.ProgressBar;

import javax.annotation.Nonnull;

/**
 * This class can manage a custom progress bar which shows nothing when its
 * progress is not shown, it may be a blank space.
 * 
 * It can handle an opening stack of requests to show/hide the progress.
 * 
 */
public class CustomProgressBarManager {

    @SuppressWarnings("unused")
    private static final String TAG = CustomProgressBarManager.class
            .getSimpleName();

    private ProgressBar mProgressBar;

    /**
     * Count of show requests not yet matched by a hide; the bar is visible only while it is
     * positive.
     */
    private int mProgressStack;

    /**
     * Creates a manager to show a custom progress bar which shows nothing when
     * its progress is not shown, it may be a blank space.
     * 
     * @param progressBar a {@link ProgressBar} to be shown or hidden
     */
    public CustomProgressBarManager(@Nonnull ProgressBar progressBar) {
        mProgressBar = progressBar;
        initializeProgressBar();
    }

    /**
     * Initializes the loading of a page.
     */
    public void initializeProgressBar() {
        // Drops any outstanding show requests and hides the bar.
        mProgressStack = 0;
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Sets if shows or hides the loading progress.
     * 
     * @param show
     */
    public void setLoadingProgress(boolean show) {
        if (show) {
            // Show and hide calls must pair up: show, show, hide leaves the count at 1 and the bar
            // visible. If hides outnumber shows, the count goes negative and later shows keep the
            // bar hidden until the count reaches 1.
            mProgressStack++;
            if (mProgressStack >= 1) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressStack--;
            if (mProgressStack <= 0) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
