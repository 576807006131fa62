/*
 * Groups a list into sections by the upper-cased first letter of a string taken from each item. It
 * maps item positions to section numbers and back for a fast-scroll index. computeSections
 * rebuilds all three arrays from the list when the indexer is built and whenever the observed data
 * changes or is invalidated. Sections follow list order, so an unsorted list repeats letters.
 */
package com.github.obreren.droid_utils.lib.adapters;

import android.database.DataSetObserver;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link SectionIndexer} whose sections are the first letters of the items'
 * section strings, in list order. Register it as the adapter's
 * {@link DataSetObserver} to keep the sections up to date.
 * 
 * @param <T>
 *            the item type
 */
@NotThreadSafe
public class BaseAlphabetSectionIndexer<T> extends DataSetObserver implements SectionIndexer {

	/**
	 * Provides the string whose first letter gives an item's section.
	 */
	public interface ItemSectionStringBuilder<T> {
		String getStringForItemSection(T item);
	}

	@Nonnull
	private final List<T> mItems;
	@Nonnull
	private final ItemSectionStringBuilder<T> mBuilder;

	/**
	 * These are parallel lookups: the section labels, the first item position of each section, and
	 * the section of each item position.
	 */
	private String[] mSections;
	private int[] mSectionPositions;
	private int[] mPositionSections;

	public BaseAlphabetSectionIndexer(@Nonnull List<T> items, @Nonnull ItemSectionStringBuilder<T> builder) {
		mItems = items;
		mBuilder = builder;
		computeSections();
	}

	private void computeSections() {
		final List<String> sections = new ArrayList<String>();
		final List<Integer> sectionPositions = new ArrayList<Integer>();
		final int size = mItems.size();
		final int[] positionSections = new int[size];
		String last = null;
		for (int i = 0; i < size; i++) {
			final String s = mBuilder.getStringForItemSection(mItems.get(i));
			// Null or empty strings fall into a blank section; the letter is upper-cased with the
			// default locale.
			final String letter = (s == null || s.length() == 0) ? " "
					: s.substring(0, 1).toUpperCase(Locale.getDefault());
			// A section starts only when the letter differs from the previous item's. For example,
			// Apple, avocado, Bob, Ann give sections A, B, A starting at positions 0, 2 and 3.
			if (!letter.equals(last)) {
				sections.add(letter);
				sectionPositions.add(i);
				last = letter;
			}
			positionSections[i] = sections.size() - 1;
		}
		final int[] positions = new int[sectionPositions.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = sectionPositions.get(i);
		}
		mSections = sections.toArray(new String[sections.size()]);
		mSectionPositions = positions;
		mPositionSections = positionSections;
	}

	@Override
	public void onChanged() {
		computeSections();
	}

	@Override
	public void onInvalidated() {
		computeSections();
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionPositions.length == 0) {
			return 0;
		}
		// A section out of range is clamped to the first or last section, and an empty list yields
		// position 0.
		if (section < 0) {
			section = 0;
		} else if (section >= mSectionPositions.length) {
			section = mSectionPositions.length - 1;
		}
		return mSectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mPositionSections.length == 0) {
			return 0;
		}
		if (position < 0) {
			position = 0;
		} else if (position >= mPositionSections.length) {
			position = mPositionSections.length - 1;
		}
		return mPositionSections[position];
	}
}
