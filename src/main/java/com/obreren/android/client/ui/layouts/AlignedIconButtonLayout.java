package com.obreren.android.client.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obreren.android.R;

import javax.annotation.Nonnull;

/**
 * Component made up of an icon and a button that can be pressed even when it's
 * checked or clickable in a uncommon manner Used to be able to have a button
 * component that can be pressed even when checked and icons that must be easily
 * aligned with the text
 *
 */
public class AlignedIconButtonLayout extends RelativeLayout implements
        View.OnTouchListener {

    private CheckBox mInternalCheckBox;

    /**
     * Must match the tag of the check box in layout_aligned_icon_button. Otherwise
     * mInternalCheckBox is null and every setter below does nothing.
     */
    private static final String CHECKBOX_TAG = "internalCheckBox";

    /**
     * Constructor with a default style
     */
    public AlignedIconButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    /**
     * Constructor for creating through code
     */
    public AlignedIconButtonLayout(Context context) {
        super(context);

        initialize(context);
    }

    /**
     * Constructor implemented for automatically creating from XML
     *
     * @param context application context
     * @param attrs attributes set
     */
    public AlignedIconButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    /**
     * Initialize the component, must be called inside any constructor
     *
     * @param ctx the application context
     */
    private void initialize(@Nonnull Context ctx) {
        final String service = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(service);
        // Attaching to this layout makes the inflated views its children, which findViewWithTag
        // needs in order to find the check box.
        inflater.inflate(
                R.layout.layout_aligned_icon_button,
                this,
                true);

        mInternalCheckBox = (CheckBox) findViewWithTag(CHECKBOX_TAG);

        // The layout handles its own touches so the whole area behaves as one button.
        setOnTouchListener(this);
    }

    /**
     * Device specific touch events don't mess with non-focusable buttons
     * placed on top of the text
     *
     * Here we create a custom way to check if a button is supposed to be
     * clicked
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isPressed = false;

        // Returning true for down and move consumes those events, so this layout keeps receiving
        // the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {

            // Simply show the user what he's pressing
            setPressed(true);

            // Pressed
            isPressed = true;

        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            /*
             * Always handle the button clicks here, it is impossible to keep
             * separate the Layout.onTouchEvent from the Button interval to
             * avoid intercepting clicks for anti-accidental-click control which
             * handle dragging and other layout-related actions
             */
            setPressed(false);
            if (isClickable()) {
                // Fires on every up event while the layout is clickable, even if the finger has
                // moved off the button.
                performClick();
            }
        }
        else {
            // For other actions simply show release button
            setPressed(false);
        }

        return isPressed; // This consumes the event even when out of the
                          // button
    }

    /**
     * Set the button text with the given resource id
     */
    public void setText(int resid) {
        if (mInternalCheckBox != null) {
            mInternalCheckBox.setText(resid);
        }
    }

    /**
     * Set the icon on the left side of the button/text
     */
    public void setIcon(int resid) {
        if (mInternalCheckBox != null) {
            // Zero for the other three positions means no drawable on top, right or bottom.
            mInternalCheckBox.setCompoundDrawablesWithIntrinsicBounds(
                    resid,
                    0,
                    0,
                    0);
        }
    }

    /*
     * Set the pressed property
     */
    @Override
    public void setPressed(boolean pressed) {
        // Only the check box shows the pressed state. The layout's own pressed state is never set
        // because super is not called.
        if (mInternalCheckBox != null) {
            mInternalCheckBox.setPressed(pressed);
        }
    }

    /**
     * Set the checked property
     */
    public void setChecked(boolean checked) {
        if (mInternalCheckBox != null) {
            mInternalCheckBox.setChecked(checked);
        }
    }

    /**
     * Set the selected property
     */
    @Override
    public void setSelected(boolean selected) {
        // Like setPressed, this is forwarded only to the check box, and isSelected reads it back
        // from there.
        if (mInternalCheckBox != null) {
            mInternalCheckBox.setSelected(selected);
        }
    }

    /**
     * Get the selected status
     */
    @Override
    public boolean isSelected() {
        if (mInternalCheckBox != null) {
            return mInternalCheckBox.isSelected();
        }
        // Reports unselected when the check box could not be found.
        return false;
    }
}
