package com.obreren.android.client.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obreren.android.R;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Handles a bottom menu layout which can hide and displayed by touching on a
 * background view.
 * 
 */
public class BottomMenuAnimationManager implements View.OnTouchListener {

    /**
     * Delay in milliseconds before the menu hides itself after the manager is created without
     * saved state.
     */
    protected static final int MILLISECONDS_TO_HIDE_BOTTOM_MENU = 2000;
    protected static final String BUNDLE_MENU_STATE = "menu_state";

    /**
     * Largest movement, in event coordinates, between down and up that still counts as a tap; a
     * move of 20 or more on either axis does not toggle the menu.
     */
    private static final int BOTTOM_MENU_TOUCH_VALID_OFFSET = 20;

    private final Animation mAnimationUp;
    private final Animation mAnimationDown;

    private final View mBottomMenu;
    private final View mBackgroundView;

    private boolean mIsMenuVisible;

    private float mStartXTouch;
    private float mStartYTouch;

    /**
     * Creates a manager which handles a menu at the bottom of the layout and a
     * background view.
     * 
     * If there's a state saved in this bundle the bottom menu will be directly
     * shown or hidden (according to the {@link #BUNDLE_MENU_STATE} value)
     * rather than animating it.
     * 
     * @param context
     * @param backgroundView background view, on click it shows or hides
     * @param bottomMenu a Menu from the main layout going to be show or hides
     * @param savedInstanceState if not NULL there's some information about the
     *            menu previous state
     */
    public BottomMenuAnimationManager(@Nonnull Context context,
            @Nonnull View backgroundView, @Nonnull View bottomMenu,
            @CheckForNull Bundle savedInstanceState) {
        mAnimationUp = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_up);
        mAnimationDown = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_down);
        mBottomMenu = bottomMenu;
        mBackgroundView = backgroundView;
        // Initialized menu visibility
        mIsMenuVisible = true;
        // Adds touch listener
        backgroundView.setOnTouchListener(this);

        if (savedInstanceState != null) {
            // A bundle without this key restores the menu as hidden.
            mIsMenuVisible = savedInstanceState.getBoolean(BUNDLE_MENU_STATE,
                    false);
            if (mIsMenuVisible) {
                mBottomMenu.setVisibility(View.VISIBLE);
            } else {
                mBottomMenu.setVisibility(View.GONE);
            }
        } else {
            // Initially hide menu
            Handler handler = new Handler();
            // Runs once, 2000 ms after creation, and only when there is no saved state; visibility
            // is checked again because a tap may already have hidden the menu.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsMenuVisible) {
                        hideBottomMenu();
                    }
                }
            }, MILLISECONDS_TO_HIDE_BOTTOM_MENU);
        }
    }

    /**
     * Save the visible state of the menu
     * 
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_MENU_STATE, mIsMenuVisible);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This listener always returns true, so the view's own touch handling would not otherwise
        // run; it is called explicitly first.
        mBackgroundView.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Get the touch coordinates
            mStartXTouch = event.getX();
            mStartYTouch = event.getY();
            break;

        case MotionEvent.ACTION_UP:
            // Check if the action is a click action
            if (Math.abs(event.getX() - mStartXTouch) < BOTTOM_MENU_TOUCH_VALID_OFFSET
                    && Math.abs(event.getY() - mStartYTouch) < BOTTOM_MENU_TOUCH_VALID_OFFSET) {
                // Hide or show the menu
                if (mIsMenuVisible) {
                    hideBottomMenu();
                } else {
                    showBottomMenu();
                }
            }
            break;

        default:
            break;
        }
        // The event is always consumed, so the matching ACTION_UP is delivered after ACTION_DOWN.
        return true;
    }

    /**
     * Hides the bottom menu and starts {@link #mAnimationDown}.
     */
    private void hideBottomMenu() {
        // Update status variable
        mIsMenuVisible = false;
        mBottomMenu.startAnimation(mAnimationDown);
        mBottomMenu.setVisibility(View.GONE);
    }

    /**
     * Shows the bottom menu and starts {@link #mAnimationUp}.
     */
    private void showBottomMenu() {
        // Update status variable
        mIsMenuVisible = true;
        // The menu is made visible before the slide-in animation starts, so the animation has
        // something to draw.
        mBottomMenu.setVisibility(View.VISIBLE);
        mBottomMenu.startAnimation(mAnimationUp);
    }

}
