package com.obreren.android.client.ui.activities.about;

import android.content.Context;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.flatpages.Flatpage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * The list item for the about section.<br>
 * 
 */
public abstract class AboutListItem {

    /** Application context */
    protected final Context mContext;

    private final AboutRenderType mAboutType;

    /** Default constructor */
    public AboutListItem(@Nonnull final AboutRenderType aboutType) {
        // Uses the application context, so items never hold a reference to an activity.
        mContext = LuluApplication.get();
        mAboutType = aboutType;
    }

    /**
     * @return the RenderType of this list item.
     */
    @Nonnull
    public AboutRenderType getAboutRenderType() {
        return mAboutType;
    }

    /**
     * @return the text of this item, or null if there is no text.
     */
    @CheckForNull
    public abstract String getItemText();

    /**
     * An item with the text of a {@link Flatpage} object
     *
     */
    public static class FlatpageListItem extends AboutListItem {
        private final Flatpage mFlatpage;

        public FlatpageListItem(@Nonnull final Flatpage flatpage) {
            super(AboutRenderType.ITEM);
            mFlatpage = flatpage;
        }

        @Override
        public String getItemText() {
            return mFlatpage.getTitle();
        }

        public Flatpage getFlatpage() {
            return mFlatpage;
        }
    }

    /**
     * An item with the text of the licenses entry
     * 
     */
    public static class LicensesListItem extends AboutListItem {

        /** The text of this item */
        private final String mItemText;

        /**
         * Default Constructor that builds the text from String resources
         */
        public LicensesListItem() {
            super(AboutRenderType.ITEM);
            mItemText = mContext.getString(R.string.about_licenses);
        }

        @Override
        public String getItemText() {
            return mItemText;
        }

    }

    /**
     * An item with the text used for a separator
     *
     */
    public static class SeparatorListItem extends AboutListItem {

        /** The text of this separator */
        @CheckForNull
        private final String mSeparatorText;
        private final int mTextColorId;

        /**
         * textColorId is stored unchecked; only the annotation states it must be nonnegative.
         */
        public SeparatorListItem(int textId, @Nonnegative int textColorId) {
            super(AboutRenderType.SEPARATOR);
            // A textId of -1 means no text; getItemText then returns null.
            mSeparatorText = textId != -1 ? 
                    mContext.getString(textId) : null;
            mTextColorId = textColorId;
        }

        @Override
        public String getItemText() {
            return mSeparatorText;
        }

        public int getTextColorId() {
            return mTextColorId;
        }
    };

    /**
     * getOrdinal returns these fixed values, which do not depend on declaration order. Keep them
     * stable when reordering or adding constants.
     */
    public enum AboutRenderType {

        /**
         * Flatpage, licenses and static items all use ITEM; only separators use SEPARATOR.
         */
        ITEM(0),
        SEPARATOR(1);

        private final int mOrdinal;
        private AboutRenderType(int ordinal) {
            mOrdinal = ordinal;
        }

        public int getOrdinal() {
            return mOrdinal;
        }
    }
}
