package com.obreren.android.ui.adapters.wikidate;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.wikidate.DashboardUIElements.BandAction;
import com.obreren.android.wikidate.DashboardUIElements.DashboardBigBand;
import com.obreren.android.wikidate.DashboardUIElements.DashboardBigToLeftRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardBigToRightRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoBand;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoBand.PromoBackgroundColor;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoToLeftRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoToRightRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoWideBand;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoWideBand.PromoTitleColor;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoWideBandRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardSmallBand;
import com.obreren.android.wikidate.DashboardUIElements.RowType;

import java.util.EnumMap;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An adapter which renders the {@link DashboardRow} items in a
 * {@code ListView}.<br>
 * <br>
 * It takes the row type and will render the row in a different way depending
 * on the row type. Each bandElement in the row has an {@link BandAction}
 * associated, which determines what has to be done if the bandElement is
 * clicked.<br>
 * <br>
 * The class also handles different cases for each band (like, it checks
 * whenever a band is not {@code null} and there is no need for further checks).
 * 
 */
@SuppressLint("ViewConstructor")
public class DashboardBandsAdapter extends LuluArrayAdapter<DashboardRow> {
	
	@SuppressWarnings("unused")
	private static final String TAG = DashboardBandsAdapter.class
			.getSimpleName();
	
	/**
	 * A placeholder which will be used in case a small band to be displayed
	 * has no image.
	 */
	private final Drawable mPlaceholder;
	/**
	 * This is a placeholder which will be used when the bandElement to render
	 * has no image AND the bandElement containing it is
	 * a {@link DashboardBigBand}.
	 * Since we have two different sizes for the placeholders, we keep the two
	 * references for different resources at different times.
	 */
	private final Drawable mPlaceholderBig;
	
	/**
	 * The promo bands can have one of a finite list of
	 * different backgrounds (differing just for the color of the background).
	 * From the rendering point of view, however, we can't rely on a string or
	 * whatever value to set a certain background, we need to precompute and
	 * keep references to all the color we need for the promo bandElements.<br>
	 * <br>
	 * 
	 * This is a reference to all of them and it allows us to avoid unnecessary
	 * references to {@link Resources} here and there: we can cache directly the
	 * references to all the resources we need to use.<br> 
	 * <br>
	 * Here is maintained a reference to all of the bandElement colors a promo band
	 * can have, it simply will choose the correct one by looking at what it
	 * found in the {@code DashboardPromoBand} model, using the same enum type,
	 * so we don't have errors or missed bandElement color like using indexes.<br>
	 * <br>
	 * The idea is: for each possible {@code DashboardPromoBand.PromoBackgroundColor}
	 * value we might receive, let's cache the
	 * reference to a local resource to avoid looking for the right resource
	 * when the {@code getView} method is called.
	 */
	private final EnumMap<PromoBackgroundColor, Drawable> mPromoBgColors;
	
	/**
	 * The title text colors for the Promo Wide Band. The title color is set
	 * programmatically depending on the band, so we keep here a
	 * local, cached reference to the Colors we can use, one for each enum type
	 * the model contains.<br>
	 * <br>
	 * The same thing we did for the colors of the backgrounds of the {@code PromoBand}.
	 */
	private final EnumMap<PromoTitleColor, Integer> mPromoTitleColors;

	/**
	 * A generic click listener which will perform the proper action on a certain
	 * bandElement of the {@link DashboardRow}, on each type of bandElement (small,
	 * big, promo) contained in the row.
	 * It will be set on each containerView; the action, guy and sorting
	 * tagged on the view tell it what to do.
	 */
	private View.OnClickListener mBandClickListener;
	
	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The activity which contains this adapter
	 * @param objects
	 *            The elements rows of this adapter
	 */
	public DashboardBandsAdapter(final LuluActivity activity,
			final List<DashboardRow> objects) {
		super(activity, objects);
		
		final Resources resources = activity.getResources();
		// cache the placeholders
		mPlaceholder = resources.getDrawable(R.drawable.guy_placeholder);
		mPlaceholderBig = resources.getDrawable(R.drawable.guy_placeholder_big); 
		
		// cache a reference to each color used in the Promo Bands
		mPromoBgColors = new EnumMap<PromoBackgroundColor, Drawable>(
				PromoBackgroundColor.class);
		// Every enum value gets an entry, so a lookup with a non-null value never returns null.
		// The drawables are resolved once here rather than on each getView call.
		for (final PromoBackgroundColor bg : PromoBackgroundColor.values())
			mPromoBgColors.put(bg, resources.getDrawable(bg.backgroundDrawableId));
		
		// cache a reference to each text color used in the Promo Wide Bands
		mPromoTitleColors = new EnumMap<DashboardPromoWideBand.PromoTitleColor, Integer>(
				PromoTitleColor.class);
		// The map holds boxed ints, and getView unboxes the lookup result, so a wide band's
		// titleColor must be non-null or a NullPointerException follows.
		for (final PromoTitleColor color : PromoTitleColor.values())
			mPromoTitleColors.put(color, resources.getColor(color.colorId));
	}
	
	/**
	 * Sets the click listener to use in this adapter when a certain bandElement 
	 * is clicked. The clicked view carries the band action, the guy and the
	 * card sorting as tags.
	 * 
	 */
	public void setOnBandClickListener(
			@Nonnull final View.OnClickListener listener) {
		// The same listener instance is attached to every band container; it can tell bands apart
		// only by the tags on the clicked view.
		mBandClickListener = listener;
	}
	
	/**
	 * Gets the ordinal for this type.
	 */
	@Override
	public int getItemViewType(final int position) {
		// The ordinal is always below getViewTypeCount(). ListView hands back recycled views only
		// for the same type, so convertView's tag holds the holder class that matches this row's
		// type.
		return getItem(position).type.ordinal();
	}
	
	/**
	 * Gets the total possible number of types of the rows.
	 */
	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}
	
	/**
	 * Tells that none of the views is enabled: the bands have their own
	 * click listeners.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Rows themselves never take list clicks or selection; input reaches only the listeners
		// set on each band container.
		return false;
	}
	
	/**
	 * Tells if a certain item of this list is enabled or not.
	 * We don't want single items of this adapter to be enabled, for this
	 * reason this method always return {@code false}, no matter the item
	 * to inspect.
	 */
	@Override
	public boolean isEnabled(final int position) {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final DashboardRow row = getItem(position);
		// holder is initialized to null, we do it later on
		DashboardRow.ViewHolder holder = null;
		
		// retrieve the row type from the type contained in the original row 
		final RowType rowType = row.type;
		
		// A new view gets its holder here. A recycled view keeps the holder it was inflated with,
		// and the switch below reads it back from the tag.
		if (convertView == null) {
			// if the convertView passed to this method is null, we assume
			// the row is being created at the moment, this row was not
			// previously inflated/initialised/set to the proper type
			convertView = getLayoutInflater().inflate(rowType.getLayoutId(),
					null);
			// create the proper object for the view holder
			holder = rowType.getViewHolder(convertView);
			// handle the tagging
			convertView.setTag(holder);
		}
		
		/*
		 * Depending on the type, we have different layouts for
		 * the row itself. By comparing on {@link RowType}
		 * we can identify each row in one of the following
		 * cases:
		 * 
		 * A. big to left
		 * B. big to right
		 * C. promo to left
		 * D. promo to right
		 * E. promo wide
		 */
		switch (rowType) {
		
		/*
		 * In each case the view holder is taken from the tag of the
		 * convertView and cast to the holder type of the row.
		 */
		
		// A. Big to Left Row
		case BIG_TO_LEFT:
			// For a freshly inflated view this reads back the holder that was just set, so both
			// paths end with the same holder.
			if (convertView != null)
				holder = (DashboardBigToLeftRow.ViewHolder) convertView.getTag();
			// Rows of type BIG_TO_LEFT must be DashboardBigToLeftRow instances, otherwise this
			// cast throws ClassCastException.
			final DashboardBigToLeftRow bigToLeftRow = (DashboardBigToLeftRow) row;
			final DashboardBigToLeftRow.ViewHolder bigToLeftViewHolder = (DashboardBigToLeftRow.ViewHolder) holder;
			
			// The big band on the left gets the big placeholder and the small band on the right
			// gets the small one; BIG_TO_RIGHT mirrors this.
			renderBigBand(bigToLeftRow.leftBand,
					bigToLeftViewHolder.leftViewHolder, mPlaceholderBig,
					mIsFlinging, mBandClickListener);

			renderSmallBand(bigToLeftRow.rightBand,
					bigToLeftViewHolder.rightViewHolder, mPlaceholder,
					mIsFlinging, mBandClickListener);
			
			break;
		
			
		// B. Big To Right Row
		case BIG_TO_RIGHT:
			if (convertView != null)
				holder = (DashboardBigToRightRow.ViewHolder) convertView.getTag();
			final DashboardBigToRightRow bigToRightRow = (DashboardBigToRightRow) row;
			final DashboardBigToRightRow.ViewHolder bigToRightViewHolder = (DashboardBigToRightRow.ViewHolder) holder;

			renderSmallBand(bigToRightRow.leftBand,
					bigToRightViewHolder.leftViewHolder, mPlaceholder,
					mIsFlinging, mBandClickListener);
			
			renderBigBand(bigToRightRow.rightBand,
					bigToRightViewHolder.rightViewHolder, mPlaceholderBig,
					mIsFlinging, mBandClickListener);
			
			break;
		
			
		// C. Promo To Left Row
		case PROMO_TO_LEFT:
			if (convertView != null)
				holder = (DashboardPromoToLeftRow.ViewHolder) convertView.getTag();
			final DashboardPromoToLeftRow promoToLeftRow = (DashboardPromoToLeftRow) row;
			final DashboardPromoToLeftRow.ViewHolder promoToLeftViewHolder = (DashboardPromoToLeftRow.ViewHolder) holder;
			
			// Promo bands have no image, so they take neither a placeholder nor the fling state.
			renderPromoBand(promoToLeftRow.leftBand,
					promoToLeftViewHolder.leftViewHolder, mBandClickListener, 
					mPromoBgColors);
			
			renderSmallBand(promoToLeftRow.rightBand,
					promoToLeftViewHolder.rightViewHolder, mPlaceholder,
					mIsFlinging, mBandClickListener);
			
			break;
			
		
		// D. Promo To Right Row
		case PROMO_TO_RIGHT:
			if (convertView != null)
				holder = (DashboardPromoToRightRow.ViewHolder) convertView.getTag();
			final DashboardPromoToRightRow promoToRightRow = (DashboardPromoToRightRow) row;
			final DashboardPromoToRightRow.ViewHolder promoToRightViewHolder = (DashboardPromoToRightRow.ViewHolder) holder;
			
			renderSmallBand(promoToRightRow.leftBand,
					promoToRightViewHolder.leftViewHolder, mPlaceholder,
					mIsFlinging, mBandClickListener);
			
			renderPromoBand(promoToRightRow.rightBand,
					promoToRightViewHolder.rightViewHolder, mBandClickListener, 
					mPromoBgColors);
			
			break;
			
			
		// E. Promo Wide Row
		case PROMO_WIDE:
			if (convertView != null)
				holder = (DashboardPromoWideBandRow.ViewHolder) convertView.getTag();
			final DashboardPromoWideBandRow promoWideBandRow = (DashboardPromoWideBandRow) row;
			final DashboardPromoWideBandRow.ViewHolder promoWideBandViewHolder = (DashboardPromoWideBandRow.ViewHolder) holder;
			
			// we have different color for the title, let's retrieve it
			final int wideBandColor = mPromoTitleColors.get(promoWideBandRow.promoWideBand.titleColor);
			
			renderPromoWideBand(promoWideBandRow.promoWideBand,
					promoWideBandViewHolder.promoWideViewHolder, wideBandColor, 
					mBandClickListener);
			
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Renders a {@link DashboardBigBand} bandElement ("big card") in the proper
	 * fashion. It checks if the band to render is not {@code null}, if it's
	 * null, the band container is made invisible.
	 * Then it reuses the common methods treating the images and the other
	 * optional fields of the band.<br>
	 * <br>
	 * Some more utilities are in the static method {@code handleImage}.<br>
	 * 
	 * @param band
	 *            The data of the bandElement to render
	 * @param holder
	 *            The {@code ViewHolder} object previously set (to avoid
	 *            duplicate calls to <code>findViewById()</code>
	 * @param placeholder
	 *            The placeholder to use whenever the band has no image
	 * @param isFlinging
	 *            Indicates whenever the list is scrolling or flinging. This
	 *            value will be used to avoid reloading unnecessary images when
	 *            we flinging over them
	 * @param listener
	 *            The listener of the row, associated to the {@code containerView}
	 *            of the band
	 */
	private static void renderBigBand(
			final @Nonnull DashboardBigBand band, 
			final @Nonnull  DashboardBigBand.ViewHolder holder,
			final @Nullable Drawable placeholder, 
			final boolean isFlinging, 
			final @Nonnull View.OnClickListener listener) {
		
		// when we have to draw the ultimate ghost band, simply make them invisible
		// but don't make them "gone"
		if (band == null) {
			// INVISIBLE keeps the band's layout space, unlike GONE, so the other band in the row
			// stays in place. The rest of the holder is left as it was.
			holder.containerView.setVisibility(View.INVISIBLE);
			
			return;
		} else {
			// A recycled container may have been hidden by an earlier null band, so visibility has
			// to be restored explicitly.
			holder.containerView.setVisibility(View.VISIBLE);
		}
			
		
		// put the image
		handleImage(isFlinging, band.imageUrl, holder.imageView, placeholder);
		
		// main title
		holder.titleView.setText(band.title);
		
		// take the guy contained in the bandElement
		final GuyProfile guy = band.guy;
		
		// subtitle
		handleText(band.subtitle, holder.subtitleView);

		// show the relevancy label
		handleText(band.relevancyLabel, holder.relevancyLabel);
		
		// handle the guy props
		handleGuyProfile(guy, holder.starView);
		
		// set the click listener and the tags
		setClickListenerAndTags(holder.containerView, band.action, guy, listener);
	}
	
	/**
	 * Does exactly the same thing as {@code renderBigBand}, but using a
	 * different sized View Holder object (and a different
	 * placeholder, for this reason).
	 * 
	 * The basic difference with {@code renderBigBand} is the smaller image
	 * and the absence of the relevancy label.
	 * 
	 * @see {@code renderBigBand}
	 */
	private static void renderSmallBand(
			final @Nonnull DashboardSmallBand band,
			final @Nonnull DashboardSmallBand.ViewHolder holder,
			final @Nullable Drawable placeholder,
			final boolean isFlinging,
			final @Nonnull View.OnClickListener listener) {
		
		// when we have to draw the ultimate ghost band, simply make them invisible
		// but don't make them "gone"
		if (band == null) {
			holder.containerView.setVisibility(View.INVISIBLE);
			
			return;
		} else {
			// As for big bands, a recycled container may still be invisible from an earlier null
			// band.
			holder.containerView.setVisibility(View.VISIBLE);
		}
		
		// handle image
		handleImage(isFlinging, band.imageUrl, holder.imageView, placeholder);
		
		// title
		holder.titleView.setText(band.title);
		
		// subtitle
		handleText(band.subtitle, holder.subtitleView);
		
		// handle the guy profile
		handleGuyProfile(band.guy, holder.starView);

		// set the click listener and the tags
		setClickListenerAndTags(holder.containerView, band.action, band.guy, listener);
	}
	
	/**
	 * Renders a {@link DashboardPromoBand promoBandElement} bandElement: there
	 * is no image, so we set the title, the subtitle and the background
	 * color.<br>
	 * <br>
	 * That is exactly the same as {@code renderBigBand} and {@code renderSmallBand}
	 * apart for some details.
	 * 
	 */
	private static void renderPromoBand(
			final @Nonnull DashboardPromoBand band, 
			final DashboardPromoBand.ViewHolder holder,
			final @Nonnull View.OnClickListener listener, 
			final @Nonnull EnumMap<PromoBackgroundColor, Drawable> bgColors) {
		
		// Unlike the image bands there is no null handling here, so band and holder must be
		// non-null.
		holder.titleView.setText(band.title);
		
		handleText(band.subtitle, holder.subtitleView);
		
		// A null bgColor gets null from the EnumMap, which removes the container's background.
		holder.containerView.setBackgroundDrawable(bgColors.get(band.bgColor));
		
		// Promo bands carry a card sorting but no guy, so only the sorting tag is written besides
		// the action.
		setClickListenerAndTags(holder.containerView, band.action, null, band.sorting, listener);
	}

	/**
	 * Renders a {@link DashboardPromoWideBand promoWideBandElement} bandElement:
	 * there is no image, so we set the title with its text color and the
	 * subtitle.<br>
	 * <br>
	 * That is exactly the same as {@code renderBigBand} and {@code renderSmallBand}
	 * apart for some details.
	 * 
	 */
	private static void renderPromoWideBand(
			final @Nonnull DashboardPromoWideBand band, 
			final @Nonnull DashboardPromoWideBand.ViewHolder holder,
			final int textColor,
			final @Nonnull View.OnClickListener listener) {
		
		holder.titleView.setText(band.title);
		// set the text color for the title
		holder.titleView.setTextColor(textColor);
		
		handleText(band.subtitle, holder.subtitleView);
		
		setClickListenerAndTags(holder.containerView, band.action, null, band.sorting, listener);
	}
	
	/**
	 * A shortcut method for setting all the parameters and the choices which
	 * are common to all the band classes.<br>
	 * <br>
	 * The action is always tagged and the listener always set; the guy and
	 * the card sorting are tagged only when not {@code null}.<br>
	 * <br>
	 * 
	 */
	private static void setClickListenerAndTags(
	        @Nonnull final View view,
	        @Nonnull final BandAction action, 
	        final @Nullable GuyProfile guy,
	        final @Nullable CardSorting sorting,
	        @Nonnull final View.OnClickListener listener) {
		// tag the bandElement with what has to be done if
		// the bandElement is clicked, the click listener will then 
		// perform the appropriate action
		view.setTag(R.id.tag_db_band_action, action);
		// A null guy or sorting leaves any earlier value under that tag key unchanged.
		if (guy != null)
			view.setTag(R.id.tag_db_band_guy, guy);
		if (sorting != null)
			view.setTag(R.id.tag_db_band_card_action, sorting);
		view.setOnClickListener(listener);
	}
	
	/**
	 * Overloaded version of {@link #setClickListenerAndTags(View, BandAction, GuyProfile, CardSorting, View.OnClickListener)
	 * setClickListenerAndTags()} method but does not set the {@code CardSorting}
	 * tag on the view.
	 */
	private static void setClickListenerAndTags(
	        @Nonnull final View view,
	        @Nonnull final BandAction action, 
	        final @Nullable GuyProfile guy,
	        @Nonnull final View.OnClickListener listener) {
		
		// Used by the image bands, which have a guy but no card sorting.
		setClickListenerAndTags(view, action, guy, null, listener);
	}
	
	/**
	 * Sets the visibility of the "star" icon shown on the band if the guy
	 * is a favorite.
	 * 
	 * @param guy The guy profile to be parsed
	 * @param starView The symbol which should be made visible
	 */
	private static void handleGuyProfile(@Nonnull final GuyProfile guy,
			@Nonnull final ImageView starView) {
		// instanceof is false for null, so a null guy counts as not a favorite instead of
		// throwing.
		final boolean isFavorite = (guy instanceof GuyProfile)
				&& guy.isFavorite();
		handleView(isFavorite, starView);
	}
	
	/**
	 * Sets the image in the correct way. If the list is flinging, the image
	 * is cleared; otherwise the image is loaded if it is not already shown,
	 * or the placeholder is set when there is no image key.
	 * 
	 * @param isFlinging whether the list is flinging
	 * @param key the cache key of the image, or {@code null}
	 * @param imageView the view showing the image
	 * @param placeholder the drawable used when there is no image key
	 */
	private static void handleImage(final boolean isFlinging,
			final @CheckForNull CacheUrlKey key, @Nonnull final ImageView imageView,
			final @Nullable Drawable placeholder) {
		
		// if there is no fling detected and there is an url (meaning a guy
		// which has a pic) we can load the image over the placeholder
		if (!isFlinging) {
			// A null key means the band has no picture. Otherwise the view's tag is compared with
			// the key hash, and a match means the view already holds that picture, so nothing is
			// reloaded.
			if (key != null) {
				// only load when the view doesn't already show this image
				if (!key.hash().equals(imageView.getTag())) {
					// first we reset the drawable
					imageView.setImageDrawable(null);
					LuluImageLoader.INSTANCE.load(LuluApplication.get(), key.getUrl(), imageView);
				}
			} else { // we have no pic, use the placeholder
				// Clearing the tag means a later bind with a key cannot match a stale hash and
				// skip its load.
				imageView.setTag(null);
				imageView.setImageDrawable(placeholder);
			}
		} else { // the list is flinging: clear the image instead of loading it
			// No load is started while flinging. Clearing both image and tag makes the first bind
			// after the fling load the picture.
			imageView.setTag(null);
			imageView.setImageDrawable(null);
		}
	}
	
}
