/*
 * Picks the image, title, message and button text for the empty-cards dialog from the given filter
 * and builds a LuluStyledDialogFragment from them. The filter that the dialog's button should
 * switch to is stored in the fragment's arguments under FILTER_ACTION, so whoever handles the
 * dialog reads it back from there.
 */
package com.obreren.android.wikidate;

import android.os.Bundle;

import com.obreren.android.R;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest.GuyPageFilter;
import com.obreren.android.ui.fragments.LuluStyledDialogFragment;

import javax.annotation.Nonnull;

/**
 * Utility class to get a customized empty card's dialog {@link LuluStyledDialogFragment} based on 
 * {@link GuyPageFilter}
 */
public class CardViewEmptyDialogUtils {
    
    /**
     * Argument key under which the serialized GuyPageFilter for the dialog's button is stored.
     */
    public static final String FILTER_ACTION = "com.obreren.android.wikidate.filter_action";

    @Nonnull
    public static LuluStyledDialogFragment getEmptyDialogFragment(final GuyPageFilter filter) {
        int imageId;
        int titleId;
        int messageId;
        int buttonTextId;
        GuyPageFilter filterAction;
        
        // Only FAVORITES has its own icon and texts; every other filter gets the default texts and
        // no drawable, and both cases point the button at DISCOVER.
        switch (filter) {
            case FAVORITES:
                imageId = R.drawable.myguyempty_staricon;
                titleId = R.string.cardview_dialog_title_my_guys;
                messageId = R.string.cardview_dialog_message_my_guys;
                buttonTextId = R.string.cardview_dialog_button_my_guys;
                filterAction = GuyPageFilter.DISCOVER;
                break;
            default:
                imageId = -1;
                titleId = R.string.cardview_dialog_title_default;
                messageId = R.string.cardview_dialog_message_default;
                buttonTextId = R.string.cardview_dialog_button_default;
                filterAction = GuyPageFilter.DISCOVER;
                break;
        }
        
        LuluStyledDialogFragment fragment = LuluStyledDialogFragment.newInstance(titleId, messageId, 
                                                                                 buttonTextId, imageId);
        // The bundle that newInstance filled is extended and set back, so the texts and image it
        // already holds are kept next to the filter.
        Bundle args = fragment.getArguments();
        args.putSerializable(FILTER_ACTION, filterAction);
        fragment.setArguments(args);
        return fragment;
    }
}
