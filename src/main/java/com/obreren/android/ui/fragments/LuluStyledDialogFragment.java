package com.obreren.android.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.client.ui.fragments.dialogs.LuluDialogFragment;

/**
 * A styled DialogFragment
 * 
 * The class implements a {@link LuluDialogFragment} subtype with a nice front-end
 * layout. Also, the implicit button listener is already connected to it, so
 * applications using this fragment can avoid (re)implementing one.
 * 
 */
public class LuluStyledDialogFragment extends LuluDialogFragment {

    /* Logging tag for this class */
    private static final String TAG = LuluStyledDialogFragment.class
            .getSimpleName();

    /**
     * Interface definition for a callback to be invoked when a click event is
     * generated on the dialog button.
     */
    public interface OnDialogActionButtonClickListener {
        /**
         * Called when button is clicked
         * 
         * @param fragment
         *            the fragment where the button was pressed
         */
        public void onDialogActionButtonClick(
                LuluStyledDialogFragment fragment);
    }

    /**
     * A specialization of
     * {@link LuluStyledDialogFragment.OnDialogActionButtonClickListener} that
     * is also notified when the dialog is cancelled
     */
    public interface OnDialogActionListener extends
            OnDialogActionButtonClickListener {
        /**
         * Called when the dialog is cancelled instead of using the button to
         * dismiss it. When called, this code assumes that the dialog is already
         * dismissed.
         * 
         * @param fragment
         *            the fragment being cancelled
         */
        public void onDialogCancel(
                LuluStyledDialogFragment fragment);
    }

    /*
     * Keys of the arguments bundles
     */
    protected static final String DIALOG_ICON = "icon";
    /**
     * These keys are protected so subclasses can read the same arguments. Anything built with
     * putArgs must use these exact keys.
     */
    protected static final String DIALOG_TITLE = "title";
    protected static final String DIALOG_MESSAGE = "message";
    /**
     * Key for the string to be used as the text of the (only) button in the
     * layout
     */
    protected static final String DIALOG_BUTTON_TEXT = "button_text";

    /**
     * Instantiates a message panel
     * 
     * @param stringTitleId
     *            string resource ID of the title
     * @param stringMessageId
     *            string resource ID of the message to display
     * @param stringActionId
     *            string resource ID of the action to perform
     * @return a new message panel
     */
    public static LuluStyledDialogFragment newInstance(int stringTitleId,
            int stringMessageId, int stringActionId) {
        // Passes -1 as the icon, which onCreateView treats as "no icon" and hides the icon view.
        return newInstance(stringTitleId, stringMessageId, stringActionId, -1);
    }

    /**
     * Instantiates a message panel
     * 
     * @param stringTitleId
     *            string resource ID of the title
     * @param stringMessageId
     *            string resource ID of the message to display
     * @param stringActionId
     *            string resource ID of the action to perform
     * @param iconResource
     *            drawable resource ID of the icon to display on the top. use -1
     *            if no icon has to be displayed
     * @return a new message panel
     */
    public static LuluStyledDialogFragment newInstance(int stringTitleId,
            int stringMessageId, int stringActionId, int iconResource) {
        LuluStyledDialogFragment fragment = new LuluStyledDialogFragment();

        // The values travel in the arguments Bundle rather than in fields, so they are still there
        // when the system re-creates the fragment.
        Bundle args = putArgs(stringTitleId, stringMessageId, stringActionId,
                iconResource);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Puts custom arguments in a new {@link Bundle}
     * 
     * @param stringTitleId
     *            string resource ID of the title
     * @param stringMessageId
     *            string resource ID of the message to display
     * @param stringActionId
     *            string resource ID of the action to perform
     * @param iconResource
     *            drawable resource ID of the icon to display on the top. use -1
     *            if no icon has to be displayed
     * @return the bundle with arguments
     */
    public static Bundle putArgs(int stringTitleId, int stringMessageId,
            int stringActionId, int iconResource) {
        Bundle args = new Bundle();

        // Every value is a resource ID. -1 is the only sentinel that onCreateView checks, and only
        // for the icon and the button. A missing key reads back as 0, not -1.
        args.putInt(DIALOG_ICON, iconResource);
        args.putInt(DIALOG_TITLE, stringTitleId);
        args.putInt(DIALOG_MESSAGE, stringMessageId);
        args.putInt(DIALOG_BUTTON_TEXT, stringActionId);

        return args;
    }

    /**
     * The click listener to be invoked when the button is pressed. This class
     * searches for an implementation of
     * {@link LuluStyledDialogFragment.OnDialogActionButtonClickListener} to
     * notify the click event. Otherwise, a log message gets written just to
     * notify developers.
     */
    protected final View.OnClickListener mActionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This may be null once the fragment is detached. The instanceof test is then false,
            // so the click only logs.
            FragmentActivity activity = getActivity();

            // Only the hosting activity is ever notified. A parent or target fragment never
            // receives the click.
            if (activity instanceof OnDialogActionButtonClickListener) {
                ((OnDialogActionButtonClickListener) activity)
                        .onDialogActionButtonClick(LuluStyledDialogFragment.this);
            } else {
                LogUtils.log(Log.ERROR, TAG,
                        "Activity doesn't implement OnDialogActionButtonClickListener");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_message_styled,
                container, false);
        ImageView icon = (ImageView) v.findViewById(R.id.dialog_icon);
        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        TextView subtitle = (TextView) v.findViewById(R.id.dialog_subtitle);
        Button actionButton = (Button) v.findViewById(R.id.dialog_button);

        // This expects the arguments from putArgs. With no arguments getArguments() is null and
        // this throws.
        int iconResourceId = getArguments().getInt(DIALOG_ICON);
        int titleStringId = getArguments().getInt(DIALOG_TITLE);
        int subtitleStringId = getArguments().getInt(DIALOG_MESSAGE);
        int actionStringId = getArguments().getInt(DIALOG_BUTTON_TEXT);

        if (iconResourceId != -1) {
            icon.setImageResource(iconResourceId);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike the button below, which is
            // removed with GONE.
            icon.setVisibility(View.INVISIBLE);
        }

        title.setText(titleStringId);
        subtitle.setText(subtitleStringId);

        // With -1 the button is hidden and the listener is never attached.
        if (actionStringId != -1) {
            actionButton.setText(actionStringId);
            actionButton.setOnClickListener(mActionButtonListener);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        return v;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface
     * )
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The base cancel handling runs before the activity hears of it. Only activities
        // implementing OnDialogActionListener get the cancel callback; a plain button listener
        // does not.
        super.onCancel(dialog);

        FragmentActivity activity = getActivity();
        if (activity instanceof OnDialogActionListener) {
            ((OnDialogActionListener) activity).onDialogCancel(this);
        }
    }
}
