/*
 * A fixed row in the about list whose text comes from the string resource of one AboutStaticType
 * constant; it always renders as an ITEM row. Each constant pairs that resource id with a web URL
 * and a separate app-scheme URL, and the getters return these values unchanged.
 */
package com.obreren.android.client.ui.activities.about;

import com.obreren.android.R;

import javax.annotation.Nonnull;

public class AboutStaticListItem extends AboutListItem {

    private final AboutStaticType mAboutStaticItem;

    public AboutStaticListItem(
            @Nonnull final AboutStaticType aboutStaticItem) {
        super(AboutRenderType.ITEM);
        mAboutStaticItem = aboutStaticItem;
    }

    @Override
    public String getItemText() {
        // Resolved on every call through the application context held by AboutListItem, so the
        // text comes from the current resources rather than a cached copy.
        return mContext.getString(mAboutStaticItem.getStringResource());
    }

    @Nonnull
    public AboutStaticType getStaticType() {
        return mAboutStaticItem;
    }
    /**
     * The constants used to build the static about items.
     * 
     */
    public enum AboutStaticType {
        /**
         * Constructor order is resource id for the row text, then the web URL, then the app URL.
         */
        LIKE_US_FB(R.string.about_like_us_on_fb,
                "http://www.facebook.com/exampleapp",
                "fb://profile/000000000000000"),

        FOLLOW_US_TWITTER(R.string.about_follow_twitter,
                "https://twitter.com/exampleapp",
                "twitter://user?screen_name=exampleapp"),

        FOLLOW_US_INSTAGRAM(R.string.about_follow_instagram,
                "http://www.instagram.com/exampleapp",
                "http://instagram.com/_u/exampleapp"),

        FOLLOW_US_PINTEREST(R.string.about_follow_pinterest,
                "http://www.pinterest.com/exampleapp",
                "pinit12://pinterest.com/exampleapp");

        private int mResourceId;
        private String mUrl;
        private String mAppUrl;

        private AboutStaticType(final int resId, final String url,
                final String appUrl) {
            mResourceId = resId;
            mUrl = url;
            mAppUrl = appUrl;
        }

        public int getStringResource() {
            return mResourceId;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getAppUrl() {
            return mAppUrl;
        }
    }
}
