package com.obreren.android.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.common.base.Joiner;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.model.wikidate.GuyRelationship;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The pink and yellow spans are cached in static fields that are filled lazily without locking, so
 * callers must stay on one thread. The same span instance is attached to every text that pinkify
 * or yellowfy returns.
 */
@NotThreadSafe
public class WikidateUtils {

	/**
	 * Built on first use from the application resources and never reset, so the first color read
	 * is kept for the life of the process.
	 */
	private static ForegroundColorSpan mPinkSpan;
	private static ForegroundColorSpan mYellowSpan;

	private WikidateUtils() {

	}

	/**
	 * Given a {@link GuyRelationship} returns the corresponding string.
	 * 
	 * @param context calling activity Context
	 * @param relationship desired relationship type to get the string for
	 * @param isMine <code>true</code> if this string should be related to an own
	 *            user's relationship type (i.e. this is my relationship with
	 *            the girl)
	 * @return The corresponding relationship's string
	 */
	public static String getRelationshipString(@Nonnull Context context,
			@Nonnull GuyRelationship relationship, boolean isMine) {

		Resources res = context.getResources();
		// The arrays are indexed by enum ordinal, so each must hold one entry per GuyRelationship
		// constant, in declaration order. A reorder shows the wrong text, and a missing entry
		// throws ArrayIndexOutOfBoundsException.
		int ordinal = relationship.ordinal();
		
		if (isMine) {
			return res.getStringArray(R.array.girl_relationship_string_self)[ordinal];
		}
		else {
			return res.getStringArray(R.array.girl_relationship_string)[ordinal];
		}		
	}

	/**
	 * same as {@link #getRelationshipString(Context, GuyRelationship, boolean)}
	 * , but generating the "Girl is blablabla"-like string
	 */
	public static String getGirlRelationship(@Nonnull Context context,
			@Nonnull GuyRelationship relationship, boolean isMine) {
		
		Resources res = context.getResources();
		// The same ordinal rule holds for girl_relationship and girl_relationship_self.
		int ordinal = relationship.ordinal();
		
		if (isMine) {
			return res.getStringArray(R.array.girl_relationship_self)[ordinal];
		}
		else { 
			return res.getStringArray(R.array.girl_relationship)[ordinal];
		}
	}

	/**
	 * Gets an hashtag formatted CharSequence out of the specified list of strings.
	 * @param qualities Strings to obtain from.
	 */
	public static CharSequence generateHashtags(
			@Nullable List<String> qualities) {
		// A null list gives "", and so does an empty one. A null element gets its "#" before
		// joining and comes out as "#null", so skipNulls never drops anything. ["funny", "tall"]
		// gives "#funny, #tall".
		if (qualities == null) {
			return "";
		}

		Joiner joiner = Joiner.on(", ").skipNulls();
		ArrayList<String> hashtags = new ArrayList<String>(qualities.size());

		for (String quality : qualities) {
			hashtags.add("#" + quality);
		}

		return joiner.join(hashtags);
	}

	/**
	 * Gets an hashtag formatted String out of the specified string array.
	 * @param qualities String array to obtain hashtag-formatted
	 *            String from.
	 */
	public static CharSequence generateHashtags(@Nullable String[] qualities) {
		// Same rules as the List overload.
		if (qualities == null) {
			return "";
		}

		Joiner joiner = Joiner.on(", ").skipNulls();
		ArrayList<String> hashtags = new ArrayList<String>(qualities.length);

		for (String quality : qualities) {
			hashtags.add("#" + quality);
		}

		return joiner.join(hashtags);
	}

	/**
	 * Appends "#" to each string of the specified array.
	 * @param array Array of String to hashify.
	 */
	public static void hashifyArray(@Nullable String[] array) {
		// Changes the array in place. A second call yields "##a", and a null element becomes
		// "#null".
		if (array == null) { return; }
		for (int i = 0; i < array.length; i++) {
			array[i] = "#" + array[i];
		}
	}

	/**
	 * Colors the specified CharSequence with ligth pink and returns a Spanned
	 * object. Returns an empty Spanned object if the specified charSeq is empty.
	 * @param text The CharSequence to color.
	 */
	@Nonnull
	public static Spanned pinkify(@Nonnull CharSequence text, int style) {
		// An empty text returns the builder with no spans. INCLUSIVE_INCLUSIVE makes text later
		// inserted at either end take the color too. style is a Typeface constant, and NORMAL adds
		// no StyleSpan.
		Spannable span = new SpannableStringBuilder(text);
		final int l = text.length();
		if (l == 0) {
			return span;
		}
		span.setSpan(getPinkSpan(), 0, l,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		if (style != Typeface.NORMAL) {
			StyleSpan ss = new StyleSpan(style);
			span.setSpan(ss, 0, l,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return span;
	}

	/**
	 * Colors the specified CharSequence with ligth yellow and returns a Spanned
	 * object. Returns an empty Spanned object if the specified charSeq is empty.
	 * @param text The CharSequence to color.
	 */
	@Nonnull
	public static Spanned yellowfy(@Nonnull CharSequence text, int style) {
		// Same rules as pinkify, using the cached yellow span.
		Spannable span = new SpannableStringBuilder(text);
		final int l = text.length();
		if (l == 0) {
			return span;
		}
		span.setSpan(getYellowSpan(), 0, l,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		if (style != Typeface.NORMAL) {
			StyleSpan ss = new StyleSpan(style);
			span.setSpan(ss, 0, l,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return span;
	}

	/**
	 * Prepends "#" to the specified CharSequence using the specified
	 * ForegroundColorSpan.
	 * Returns a Spanned object containing the hash that can
	 * be used as a wikidate "3d tag".
	 * @param text The CharSequence to append the hash to.
	 */
	@Nonnull
	public static Spanned hashify(@Nonnull ForegroundColorSpan span, CharSequence text) {
		// text must not be null, since its length is read. The span covers the "#" and the text:
		// "tall" becomes "#tall" with the span over 0 to 5.
		Spannable span_text =
				new SpannableStringBuilder("#").append(text);
		span_text.setSpan(span, 0, text.length() + 1,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return span_text;
	}

	/**
	 * @return light pink ForegroundColorSpan
	 */
	@Nonnull
	private static ForegroundColorSpan getPinkSpan() {
		if (mPinkSpan == null) {
			Resources res = LuluApplication.get().getResources();
			mPinkSpan = new ForegroundColorSpan(res.getColor(R.color.pink));
		}
		return mPinkSpan;
	}

	/**
	 * @return light yellow ForegroundColorSpan
	 */
	@Nonnull
	private static ForegroundColorSpan getYellowSpan() {
		if (mYellowSpan == null) {
			Resources res = LuluApplication.get().getResources();
			mYellowSpan = new ForegroundColorSpan(res.getColor(R.color.yellow));
		}
		return mYellowSpan;
	}
	
	/**
	 * Calculate the color associated to the user name in the conversation
	 */
	public static int getConversationUsernameColor(String subject, String user) {		
		// Hashing subject plus user picks a palette entry, so the same pair gets the same color as
		// long as the palette is unchanged. Entries must be strings that Color.parseColor accepts.
		// The array must not be empty, or the modulo divides by zero.
		final String[] colorList = LuluApplication.get()
				.getResources().getStringArray(R.array.conversation_username_backgrounds);
		
		long key = getCrc32Checksum(subject + user);
		// CRC32 values run from 0 to 2^32-1, so the long remainder stays below the array length
		// and the int cast cannot go negative. A key of 10 with 4 colors gives index 2.
		int index = (int) (key % colorList.length);
		
		return Color.parseColor(colorList[index]);
	}
	
	private static long getCrc32Checksum(String stringValue) {
		byte[] bytes = stringValue.getBytes();
		
		Checksum checksum = new CRC32();
		checksum.update(bytes, 0, bytes.length);
		return checksum.getValue();
	}
	
	private static final EnumMap<CardSorting, Integer> sortOrderTitle = new EnumMap<CardSorting, Integer>(CardSorting.class);
	private static final EnumMap<CardSorting, Integer> sortOrderExtTitle = new EnumMap<CardSorting, Integer>(CardSorting.class);
	private static final EnumMap<CardSorting, Integer> sortOrderDescription = new EnumMap<CardSorting, Integer>(CardSorting.class);

	/**
	 * @return the title string resource of the given sorting
	 */
	public static int getSortingTitle(@Nonnull CardSorting sorting) {
		return sortOrderTitle.get(sorting);
	}

	/**
	 * @return the extended title string resource of the given sorting
	 */
	public static int getSortingExtTitle(@Nonnull CardSorting sorting) {
		return sortOrderExtTitle.get(sorting);
	}

	/**
	 * @return the description string resource of the given sorting, -1 if it has none
	 */
	public static int getSortingDescription(@Nonnull CardSorting sorting) {
		return sortOrderDescription.get(sorting);
	}

	/**
	 * Title, extended title and description string resources for all
	 * values of {@link CardSorting} enum.
	 */
	static {
		// Init the descriptive texts for every sorting filter.
		sortOrderTitle.put(
				CardSorting.DISTANCE_CLOSE,
				R.string.wikidate_sort_order_distance);
		sortOrderExtTitle.put(
				CardSorting.DISTANCE_CLOSE,
				R.string.wikidate_sort_order_distance_ext);
		// -1 stands where a sorting has no description string of its own.
		sortOrderDescription.put(
				CardSorting.DISTANCE_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.FAVORITES,
				R.string.wikidate_sort_order_favorites);
		sortOrderExtTitle.put(
				CardSorting.FAVORITES,
				R.string.wikidate_sort_order_favorites_ext);
		sortOrderDescription.put(
				CardSorting.FAVORITES,
				R.string.wikidate_sort_order_favorites_desc);
		
		sortOrderTitle.put(
				CardSorting.REVIEWED,
				R.string.wikidate_sort_order_reviewed);
		sortOrderExtTitle.put(
				CardSorting.REVIEWED,
				R.string.wikidate_sort_order_reviewed_ext);
		sortOrderDescription.put(
				CardSorting.REVIEWED,
				-1);
		
		sortOrderTitle.put(
				CardSorting.FRIENDS,
				R.string.wikidate_sort_order_friends);
		sortOrderExtTitle.put(
				CardSorting.FRIENDS,
				R.string.wikidate_sort_order_friends_ext);
		sortOrderDescription.put(
				CardSorting.FRIENDS,
				-1);
		
		sortOrderTitle.put(
				CardSorting.TRENDING,
				R.string.wikidate_sort_order_popular);
		sortOrderExtTitle.put(
				CardSorting.TRENDING,
				R.string.wikidate_sort_order_popular_ext);
		sortOrderDescription.put(
				CardSorting.TRENDING,
				R.string.wikidate_sort_order_popular_desc);
		
		sortOrderTitle.put(
				CardSorting.LATEST_CLOSE,
				R.string.wikidate_sort_order_latest);
		sortOrderExtTitle.put(
				CardSorting.LATEST_CLOSE,
				R.string.wikidate_sort_order_latest_ext);
		sortOrderDescription.put(
				CardSorting.LATEST_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.HIGH_SCORES_CLOSE,
				R.string.wikidate_sort_order_high_scores);
		sortOrderExtTitle.put(
				CardSorting.HIGH_SCORES_CLOSE,
				R.string.wikidate_sort_order_high_scores_ext);
		sortOrderDescription.put(
				CardSorting.HIGH_SCORES_CLOSE,
				R.string.wikidate_sort_order_high_scores_desc);
		
		sortOrderTitle.put(
				CardSorting.LOW_SCORES_CLOSE,
				R.string.wikidate_sort_order_low_scores);
		sortOrderExtTitle.put(
				CardSorting.LOW_SCORES_CLOSE,
				R.string.wikidate_sort_order_low_scores_ext);
		sortOrderDescription.put(
				CardSorting.LOW_SCORES_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.FUNNY_CLOSE,
				R.string.wikidate_sort_humor);
		sortOrderExtTitle.put(
				CardSorting.FUNNY_CLOSE,
				R.string.wikidate_sort_humor_ext);
		sortOrderDescription.put(
				CardSorting.FUNNY_CLOSE,
				R.string.wikidate_sort_humor_desc);
		
		sortOrderTitle.put(
				CardSorting.HOT_CLOSE,
				R.string.wikidate_sort_appearance);
		sortOrderExtTitle.put(
				CardSorting.HOT_CLOSE,
				R.string.wikidate_sort_appearance_ext);
		sortOrderDescription.put(
				CardSorting.HOT_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.SWEET_CLOSE,
				R.string.wikidate_sort_manners);
		sortOrderExtTitle.put(
				CardSorting.SWEET_CLOSE,
				R.string.wikidate_sort_manners_ext);
		sortOrderDescription.put(
				CardSorting.SWEET_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.SEX_CLOSE,
				R.string.wikidate_sort_sex);
		sortOrderExtTitle.put(
				CardSorting.SEX_CLOSE,
				R.string.wikidate_sort_sex_ext);
		sortOrderDescription.put(
				CardSorting.SEX_CLOSE,
				R.string.wikidate_sort_sex_desc);
		
		sortOrderTitle.put(
				CardSorting.KISS_CLOSE,
				R.string.wikidate_sort_kiss);
		sortOrderExtTitle.put(
				CardSorting.KISS_CLOSE,
				R.string.wikidate_sort_kiss_ext);
		sortOrderDescription.put(
				CardSorting.KISS_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.SMART_CLOSE,
				R.string.wikidate_sort_ambition);
		sortOrderExtTitle.put(
				CardSorting.SMART_CLOSE,
				R.string.wikidate_sort_ambition_ext);
		sortOrderDescription.put(
				CardSorting.SMART_CLOSE,
				-1);
		
		sortOrderTitle.put(
				CardSorting.LOYAL_CLOSE,
				R.string.wikidate_sort_commitment);
		sortOrderExtTitle.put(
				CardSorting.LOYAL_CLOSE,
				R.string.wikidate_sort_commitment_ext);
		sortOrderDescription.put(
				CardSorting.LOYAL_CLOSE,
				-1);
		
		// AGE_RANGE_1 and DISCOVER reuse the short title as the extended one.
		sortOrderTitle.put(
				CardSorting.AGE_RANGE_1,
				R.string.wikidate_sort_order_age);
		sortOrderExtTitle.put(
				CardSorting.AGE_RANGE_1,
				R.string.wikidate_sort_order_age);
		sortOrderDescription.put(
				CardSorting.AGE_RANGE_1,
				R.string.wikidate_sort_order_age_desc);
		
		sortOrderTitle.put(
				CardSorting.DISCOVER,
				R.string.wikidate_sort_discover);
		sortOrderExtTitle.put(
				CardSorting.DISCOVER,
				R.string.wikidate_sort_discover);
		sortOrderDescription.put(
				CardSorting.DISCOVER,
				R.string.wikidate_sort_discover_desc);
	}
}
