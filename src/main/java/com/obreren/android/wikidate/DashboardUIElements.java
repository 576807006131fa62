/*
 * Defines the models and view holders for dashboard list rows. A band is one cell: it carries a
 * type, an action, a title and a subtitle, and some bands also carry a guy profile and an image
 * key. A row either pairs two bands side by side or holds one wide band. Each row has a RowType
 * that names its layout resource, and through getViewHolder it builds the matching row ViewHolder
 * from an inflated row view. Each row holder then builds its band holders from that same view.
 * Band models fix type, action and title at construction, while subtitle, guy and imageUrl are
 * volatile and can be reassigned later.
 */
package com.obreren.android.wikidate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

public class DashboardUIElements {
    
    /**
     * Action tag stored on every band; DashboardPromoWideBand always sets CARD_VIEW, and every
     * other band takes the value its constructor is given.
     */
    public static enum BandAction {
        DEFER,
        VIEW,
        REVIEW,
        COLLEGE_SEARCH,
        CARD_VIEW
    }
    
    /**
     * Kind of band; each concrete band constructor passes one fixed constant, so a band's type
     * follows from its class.
     */
    public static enum BandType {
        SMALL,
        BIG,
        PROMO,
        WIDE,
        PROMO_WIDE
    }
    
    /**
     * Row kinds, each bound to the layout resource the row is inflated from; a constant added here
     * also needs a case in getViewHolder, or that method returns null for it.
     */
    @Immutable
    public static enum RowType {
        
        BIG_TO_LEFT(R.layout.wikidate_dashboard_adapter_row_bigleft),
        BIG_TO_RIGHT(R.layout.wikidate_dashboard_adapter_row_bigright),
        PROMO_TO_LEFT(R.layout.wikidate_dashboard_adapter_row_promoleft),
        PROMO_TO_RIGHT(R.layout.wikidate_dashboard_adapter_row_promoright),
        PROMO_WIDE(R.layout.wikidate_dashboard_band_promo_wide);

        /**
         * Layout resource id set once by the enum constant, returned unchanged by getLayoutId.
         */
        private final int mLayoutId;

        private RowType(final int layoutId) {
            mLayoutId = layoutId;
        }
        
        public int getLayoutId() {
            return mLayoutId;
        }

        /**
         * Gets a view holder instance given the row view.
         * NOTE: Make sure the given view has the same type of the {@link RowType}
         * object issuing this method. Otherwise unexpected behaviors may occur.
         * 
         * @param convertView the row view reference
         */
        @SuppressWarnings("unchecked")
        public <E extends DashboardRow.ViewHolder> E getViewHolder(final View convertView) {
            // Stays null only if no case matches; every current constant has a case, so the
            // default branch is reached only by a constant with no case yet.
            E v = null;
            // The cast to E is unchecked and erased, so a wrong type surfaces in the caller, not
            // here: assigning BIG_TO_LEFT.getViewHolder(view) to a
            // DashboardBigToRightRow.ViewHolder variable throws ClassCastException at that
            // assignment.
            switch (this) {
            
                case BIG_TO_LEFT:
                    v = (E) DashboardBigToLeftRow.ViewHolder.fromView(convertView);
                    break;
                case BIG_TO_RIGHT:
                    v = (E) DashboardBigToRightRow.ViewHolder.fromView(convertView);
                    break;
                case PROMO_TO_LEFT:
                    v = (E) DashboardPromoToLeftRow.ViewHolder.fromView(convertView);
                    break;
                case PROMO_TO_RIGHT:
                    v = (E) DashboardPromoToRightRow.ViewHolder.fromView(convertView);
                    break;
                // PROMO_WIDE yields a row holder wrapping one promo wide band holder, not a pair
                // of band holders.
                case PROMO_WIDE:
                    v = (E) DashboardPromoWideBandRow.ViewHolder.fromView(convertView);
                    break;
                default:
                    break;        
            }
            return v;
        }
    }
    
    /**
     * Base of all row models; the RowType fixed at construction chooses both the layout and the
     * ViewHolder built for the row.
     */
    @Immutable
    public static abstract class DashboardRow {
        
        /**
         * Common supertype of the row holders, used as the bound on getViewHolder's generic return
         * type.
         */
        public static abstract class ViewHolder { }
        
        // ------------------------------------------------------------------------
        
        public final RowType type;
        
        /**
         * Subclasses pass their own RowType constant, except DashboardWideRow, which takes one
         * from its caller.
         */
        public DashboardRow(@Nonnull final RowType type) {
            this.type = type;
        }
    }
    
    /**
     * Content shared by every band: type, action and title are final, and subtitle is volatile so
     * a value written on one thread is seen by readers on others.
     */
    @ThreadSafe
    public static abstract class DashboardBandUI {
        
        /**
         * Mutable references to a band's child views, filled by each concrete holder's fromView
         * and left null until then.
         */
        @NotThreadSafe
        public static abstract class ViewHolder {
            /**
             * Root view of the band's content inside the row layout, found by a band-specific id.
             */
            public ViewGroup containerView;
            public TextView titleView;
            public TextView subtitleView;
        }
        
        // ------------------------------------------------------------------------
        
        public final BandType type;
        public final BandAction action;
        public final CharSequence title;
        /**
         * Volatile and non-final, so the subtitle can be replaced after the band is built, unlike
         * title.
         */
        public volatile CharSequence subtitle;

        /**
         * Title and subtitle may be null; type and action are expected to be non-null.
         */
        public DashboardBandUI(@Nonnull final BandType type, 
                @Nonnull final BandAction action, 
                @Nullable final CharSequence title, 
                @Nullable final CharSequence subtitle) {

            this.type = type;
            this.action = action;
            this.title = title;
            this.subtitle = subtitle;
        }
    }
    
    /**
     * Band tied to a guy profile with an image; guy and imageUrl are volatile, so either can be
     * swapped after construction and the new value is visible to other threads.
     */
    @ThreadSafe
    public static abstract class DashboardGuyBandUI extends DashboardBandUI {

        @NotThreadSafe
        public static abstract class ViewHolder extends DashboardBandUI.ViewHolder {
            /**
             * Image slot shared by the small, big and wide band layouts.
             */
            public ImageView imageView;
        }
        
        // ------------------------------------------------------------------------
        
        public volatile GuyProfile guy;
        /**
         * Key of the band image, volatile like guy.
         */
        public volatile CacheUrlKey imageUrl;

        /**
         * Each subclass fixes the type: SMALL, BIG or WIDE; only type and guy are annotated
         * non-null, so action, imageUrl, title and subtitle can be anything the caller passes.
         */
        public DashboardGuyBandUI(@Nonnull final BandType type,
                @Nonnull final GuyProfile guy, 
                final BandAction action, 
                final CacheUrlKey imageUrl,
                final CharSequence title, 
                final CharSequence subtitle) {

            super(type, action, title, subtitle);
            this.guy = guy;
            this.imageUrl = imageUrl;
        }
    }
    
    /**
     * Small guy band, adding a favorite star view to the common guy band views.
     */
    @ThreadSafe
    public static class DashboardSmallBand extends DashboardGuyBandUI {
        
        @NotThreadSafe
        public static class ViewHolder extends DashboardGuyBandUI.ViewHolder {
            public ImageView starView;
            
            /**
             * Looks up ids with the smallBand prefix; findViewById returns null for an id absent
             * from the layout, so a row layout without these ids leaves the fields null rather
             * than failing here.
             */
            public static ViewHolder fromView(final View listItem) {
                final ViewHolder holder = new ViewHolder();
                holder.containerView = (ViewGroup) listItem.findViewById(R.id.smallBandContent);
                holder.imageView = (ImageView) listItem.findViewById(R.id.smallBandGuyImage);
                holder.titleView = (TextView) listItem.findViewById(R.id.smallBandTitle);
                holder.subtitleView = (TextView) listItem.findViewById(R.id.smallBandSubtitle);
                holder.starView = (ImageView) listItem.findViewById(R.id.smallBandFavoriteStar);
                return holder;
            }
        }
        
        // ------------------------------------------------------------------------
        
        public DashboardSmallBand(@Nonnull final GuyProfile guy,
                final BandAction action,
                final CacheUrlKey imageUrl,
                final CharSequence title, 
                final CharSequence subtitle) {

            // Type is always SMALL for this class.
            super(BandType.SMALL, guy, action, imageUrl, title, subtitle);
        }
    }
    
    /**
     * Big guy band with an extra relevancy label; relevancyLabel is neither final nor volatile,
     * unlike the inherited mutable fields.
     */
    @ThreadSafe
    public static class DashboardBigBand extends DashboardGuyBandUI {

        @NotThreadSafe
        public static class ViewHolder extends DashboardGuyBandUI.ViewHolder {
            public TextView relevancyLabel;
            public ImageView starView;
            
            /**
             * Uses bigBand-prefixed ids, which keeps them apart from the smallBand ids when both
             * holders search the same row view in a big-plus-small row.
             */
            public static ViewHolder fromView(final View listItem) {
                final ViewHolder holder = new ViewHolder();
                holder.containerView = (ViewGroup) listItem.findViewById(R.id.bigBandContent);
                holder.imageView = (ImageView) listItem.findViewById(R.id.bigBandGuyImage);
                holder.relevancyLabel = (TextView) listItem.findViewById(R.id.bigBandGuyRelevancyLabel);
                holder.titleView = (TextView) listItem.findViewById(R.id.bigBandTitle);
                holder.subtitleView = (TextView) listItem.findViewById(R.id.bigBandSubtitle);
                holder.starView = (ImageView) listItem.findViewById(R.id.bigBandFavoriteStar);
                return holder;
            }
        }
        
        // ------------------------------------------------------------------------
        
        public CharSequence relevancyLabel;

        /**
         * Stores relevancyLabel alongside the common guy band fields, with type fixed to BIG.
         */
        public DashboardBigBand(@Nonnull final GuyProfile guy,
                final BandAction action,
                final CacheUrlKey imageUrl,
                final CharSequence title,
                final CharSequence subtitle,
                final CharSequence relevancyLabel) {

            super(BandType.BIG, guy, action, imageUrl, title, subtitle);
            this.relevancyLabel = relevancyLabel;
        }
    }
    
    /**
     * Wide guy band that adds two buttons with fixed labels.
     */
    @ThreadSafe
    public static class DashboardWideBand extends DashboardGuyBandUI {
        
        @NotThreadSafe
        public static class ViewHolder extends DashboardGuyBandUI.ViewHolder {
            public Button leftButton;
            public Button rightButton;
            
            /**
             * Finds the left gray and right blue buttons as well as the common views, all by
             * wideBand-prefixed ids.
             */
            public static ViewHolder fromView(final View listItem) {
                final ViewHolder holder = new ViewHolder();
                holder.containerView = (ViewGroup) listItem.findViewById(R.id.wideBandContent);
                holder.imageView = (ImageView) listItem.findViewById(R.id.wideBandGuyImage);
                holder.titleView = (TextView) listItem.findViewById(R.id.wideBandTitle);
                holder.subtitleView = (TextView) listItem.findViewById(R.id.wideBandSubtitle);
                holder.leftButton = (Button) listItem.findViewById(R.id.wideBandLeftGrayButton);
                holder.rightButton = (Button) listItem.findViewById(R.id.wideBandRightBlueButton);
                return holder;
            }
        }
        
        // ------------------------------------------------------------------------

        public final String leftButtonText;
        /**
         * Button labels are plain Strings and final, set once by the constructor.
         */
        public final String rightButtonText;

        public DashboardWideBand(@Nonnull final GuyProfile guy,
                final BandAction action,
                final CacheUrlKey imageUrl,
                final CharSequence title,
                final CharSequence subtitle, 
                final String leftButtonText, 
                final String rightButtonText) {

            // Type is always WIDE.
            super(BandType.WIDE, guy, action, imageUrl, title, subtitle);
            this.leftButtonText = leftButtonText;
            this.rightButtonText = rightButtonText;
        }
    }
    
    /**
     * Promo band without a guy or image; besides title and subtitle it carries an optional card
     * sorting and a background choice.
     */
    @Immutable
    public static class DashboardPromoBand extends DashboardBandUI {
        
        /**
         * Each constant maps to a drawable resource id used as the promo background.
         */
        public static enum PromoBackgroundColor {
            PINK(R.drawable.promo_pink_background),
            BLUE(R.drawable.promo_blue_background),
            GRAY(R.drawable.promo_gray_background);
            
            /**
             * Drawable resource id, not a color value; it is annotated non-negative at
             * construction.
             */
            public final int backgroundDrawableId;
            
            private PromoBackgroundColor(final @Nonnegative int backgroundDrawableId) {
                this.backgroundDrawableId = backgroundDrawableId;
            }
        }
        
        @NotThreadSafe
        public static class ViewHolder extends DashboardBandUI.ViewHolder {
            /**
             * Binds only the container, title and subtitle, since promo bands have no image or
             * star views.
             */
            public static ViewHolder fromView(@Nonnull final View listItem) {
                final ViewHolder holder = new ViewHolder();
                holder.containerView = (ViewGroup) listItem.findViewById(R.id.promoBandContent);
                holder.titleView = (TextView) listItem.findViewById(R.id.promoBandTitle);
                holder.subtitleView = (TextView) listItem.findViewById(R.id.promoBandSubtitle);
                return holder;
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final CardSorting sorting;
        public final PromoBackgroundColor bgColor;
        
        /**
         * Sorting may be null; action and bgColor are expected to be non-null.
         */
        public DashboardPromoBand(@Nonnull final BandAction action, 
                @Nullable final CardSorting sorting, 
                @Nonnull final PromoBackgroundColor bgColor, 
                final CharSequence title, 
                final CharSequence subtitle) {

            super(BandType.PROMO, action, title, subtitle);
            this.sorting = sorting;
            this.bgColor = bgColor;
        }
    }
    
    /**
     * Full-width promo band with an optional card sorting and a title color choice.
     */
    @Immutable
    public static class DashboardPromoWideBand extends DashboardBandUI {
        
        /**
         * Each constant maps to a color resource id for the title, not to a resolved color value.
         */
        public static enum PromoTitleColor {
            PINK(R.color.pink),
            BLUE(R.color.blue);
            
            public final int colorId;
            
            private PromoTitleColor(final @Nonnegative int colorId) {
                this.colorId = colorId;
            }
        }
        
        @NotThreadSafe
        public static class ViewHolder extends DashboardBandUI.ViewHolder {
            /**
             * Uses promoWideBand-prefixed ids, so it does not collide with the plain promo band's
             * ids.
             */
            public static ViewHolder fromView(@Nonnull final View listItem) {
                final ViewHolder holder = new ViewHolder();
                holder.containerView = (ViewGroup) listItem.findViewById(R.id.promoWideBandContent);
                holder.titleView = (TextView) listItem.findViewById(R.id.promoWideBandTitle);
                holder.subtitleView = (TextView) listItem.findViewById(R.id.promoWideBandSubtitle);
                return holder;
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final CardSorting sorting;
        public final PromoTitleColor titleColor;
        
        /**
         * No nullness annotations here: sorting, title, titleColor and subtitle are stored as
         * given.
         */
        public DashboardPromoWideBand(final CardSorting sorting,
                final CharSequence title,
                final PromoTitleColor titleColor,
                final CharSequence subtitle) {
        
            // The action is fixed to CARD_VIEW and is not a parameter, unlike in the other band
            // constructors.
            super(BandType.PROMO_WIDE, BandAction.CARD_VIEW, title, subtitle);
            this.sorting = sorting;
            this.titleColor = titleColor;
        }
    }
    
    /**
     * Row with a big band on the left and a small band on the right, using the BIG_TO_LEFT layout.
     */
    @Immutable
    public static class DashboardBigToLeftRow extends DashboardRow {
        
        @NotThreadSafe
        public static class ViewHolder extends DashboardRow.ViewHolder {

            public final DashboardBigBand.ViewHolder leftViewHolder;
            public final DashboardSmallBand.ViewHolder rightViewHolder;
            
            /**
             * Both band holders search the same row view, which works because big and small bands
             * use distinct id prefixes; the private constructor makes fromView the only way in.
             */
            private ViewHolder(final View listItem) {
                leftViewHolder = DashboardBigBand.ViewHolder.fromView(listItem);
                rightViewHolder = DashboardSmallBand.ViewHolder.fromView(listItem);
            }
            
            /**
             * Factory called by RowType.getViewHolder for BIG_TO_LEFT.
             */
            public static DashboardBigToLeftRow.ViewHolder fromView(@Nonnull final View listItem) {
                return new DashboardBigToLeftRow.ViewHolder(listItem);
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final DashboardBigBand leftBand;
        public final DashboardSmallBand rightBand;

        public DashboardBigToLeftRow(@Nonnull final DashboardBigBand leftBand, 
                @Nonnull final DashboardSmallBand rightBand) {

            // The row type is fixed, so the layout and holder always match the left-big
            // arrangement.
            super(RowType.BIG_TO_LEFT);
            this.leftBand = leftBand;
            this.rightBand = rightBand;
        }
    }
    
    /**
     * Mirror of the big-left row: small band on the left, big band on the right.
     */
    @Immutable
    public static class DashboardBigToRightRow extends DashboardRow {

        @NotThreadSafe
        public static class ViewHolder extends DashboardRow.ViewHolder {

            public final DashboardSmallBand.ViewHolder leftViewHolder;
            public final DashboardBigBand.ViewHolder rightViewHolder;
            
            /**
             * Builds the small holder first and the big holder second; the order only sets which
             * field gets which holder, since both look up ids in the same view.
             */
            private ViewHolder(final View listItem) {
                leftViewHolder = DashboardSmallBand.ViewHolder.fromView(listItem);
                rightViewHolder = DashboardBigBand.ViewHolder.fromView(listItem);
            }
            
            public static DashboardBigToRightRow.ViewHolder fromView(@Nonnull final View listItem) {
                return new DashboardBigToRightRow.ViewHolder(listItem);
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final DashboardSmallBand leftBand;
        public final DashboardBigBand rightBand;

        public DashboardBigToRightRow(@Nonnull final DashboardSmallBand leftBand, 
                @Nonnull final DashboardBigBand rightBand) {

            // The row type is fixed to BIG_TO_RIGHT.
            super(RowType.BIG_TO_RIGHT);
            this.leftBand = leftBand;
            this.rightBand = rightBand;
        }
    }
    
    /**
     * Row with a promo band on the left and a small band on the right.
     */
    @Immutable
    public static class DashboardPromoToLeftRow extends DashboardRow {

        @NotThreadSafe
        public static class ViewHolder extends DashboardRow.ViewHolder {

            public final DashboardPromoBand.ViewHolder leftViewHolder;
            public final DashboardSmallBand.ViewHolder rightViewHolder;
            
            /**
             * Promo and small holders come from the same row view, kept apart by their promoBand
             * and smallBand ids.
             */
            private ViewHolder(final View listItem) {
                leftViewHolder = DashboardPromoBand.ViewHolder.fromView(listItem);
                rightViewHolder = DashboardSmallBand.ViewHolder.fromView(listItem);
            }
            
            public static DashboardPromoToLeftRow.ViewHolder fromView(@Nonnull final View listItem) {
                return new DashboardPromoToLeftRow.ViewHolder(listItem);
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final DashboardPromoBand leftBand;
        public final DashboardSmallBand rightBand;

        public DashboardPromoToLeftRow(@Nonnull final DashboardPromoBand leftBand, 
                @Nonnull final DashboardSmallBand rightBand) {

            // The row type is fixed to PROMO_TO_LEFT.
            super(RowType.PROMO_TO_LEFT);
            this.leftBand = leftBand;
            this.rightBand = rightBand;
        }
    }
    
    /**
     * Mirror of the promo-left row: small band on the left, promo band on the right.
     */
    @Immutable
    public static class DashboardPromoToRightRow extends DashboardRow {

        @NotThreadSafe
        public static class ViewHolder extends DashboardRow.ViewHolder {

            public final DashboardSmallBand.ViewHolder leftViewHolder;
            public final DashboardPromoBand.ViewHolder rightViewHolder;
            
            /**
             * Same lookup as the promo-left holder with the two sides swapped.
             */
            private ViewHolder(final View listItem) {
                leftViewHolder = DashboardSmallBand.ViewHolder.fromView(listItem);
                rightViewHolder = DashboardPromoBand.ViewHolder.fromView(listItem);
            }
            
            public static DashboardPromoToRightRow.ViewHolder fromView(@Nonnull final  View listItem) {
                return new DashboardPromoToRightRow.ViewHolder(listItem);
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final DashboardSmallBand leftBand;
        public final DashboardPromoBand rightBand;

        public DashboardPromoToRightRow(@Nonnull final DashboardSmallBand leftBand, 
                @Nonnull final DashboardPromoBand rightBand) {

            // The row type is fixed to PROMO_TO_RIGHT.
            super(RowType.PROMO_TO_RIGHT);
            this.leftBand = leftBand;
            this.rightBand = rightBand;
        }
    }
    
    /**
     * Abstract row holding one wide band; unlike the other rows, its RowType comes from the
     * subclass or caller.
     */
    @Immutable
    public static abstract class DashboardWideRow extends DashboardRow {
        
        @NotThreadSafe
        public static class ViewHolder extends DashboardRow.ViewHolder {
            
            /**
             * Holder for the single wide band that fills the row.
             */
            public final DashboardWideBand.ViewHolder wideViewHolder;
            
            private ViewHolder(final View listItem) {
                wideViewHolder = DashboardWideBand.ViewHolder.fromView(listItem);
            }
            
            /**
             * RowType.getViewHolder has no case returning this holder, so it is obtained through
             * this factory.
             */
            public static DashboardWideRow.ViewHolder fromView(@Nonnull final View listItem) {
                return new DashboardWideRow.ViewHolder(listItem);
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final DashboardWideBand wideBand;
        
        /**
         * The given type decides the layout that RowType reports for this row.
         */
        public DashboardWideRow(@Nonnull final RowType type, 
                @Nonnull final DashboardWideBand wideBand) {

            super(type);
            this.wideBand = wideBand;
        }
    }
    
    /**
     * Row holding one promo wide band, using the PROMO_WIDE layout.
     */
    @Immutable
    public static class DashboardPromoWideBandRow extends DashboardRow {

        @NotThreadSafe
        public static class ViewHolder extends DashboardRow.ViewHolder {
            
            public final DashboardPromoWideBand.ViewHolder promoWideViewHolder;
            
            /**
             * Wraps the single band holder found in the row view.
             */
            private ViewHolder(final View listItem) {
                this.promoWideViewHolder = DashboardPromoWideBand.ViewHolder.fromView(listItem);
            }
            
            /**
             * Factory called by RowType.getViewHolder for PROMO_WIDE.
             */
            public static DashboardPromoWideBandRow.ViewHolder fromView(@Nonnull final View listItem) {
                return new DashboardPromoWideBandRow.ViewHolder(listItem);
            }
        }
        
        // ------------------------------------------------------------------------
        
        public final DashboardPromoWideBand promoWideBand;
        
        /**
         * The row type is fixed to PROMO_WIDE, the same name as the band's BandType.PROMO_WIDE.
         */
        public DashboardPromoWideBandRow(@Nonnull final DashboardPromoWideBand promoWideBand) {
            super(RowType.PROMO_WIDE);
            this.promoWideBand = promoWideBand;
        }
    }
}
