/*
 * Splits a list of truthbombs into ViewPager pages of four, each page a GridView backed by a
 * TruthbombsArrayAdapter. A set of IDs mirrors the list so that addTruthbombs can skip entries
 * already shown, and clear, addTruthbombs and setTruthbombs keep the two in step. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages from the
 * current list. A tap on a grid cell reports that truthbomb's ID to the optional click listener.
 */
package com.obreren.android.dudes.ui.adapters.dashboard;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.truthbombs.TruthbombsArrayAdapter;
import com.obreren.android.interfaces.TruthbombClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class TruthbombsPagerAdapter extends PagerAdapter {

	private static final String TAG = TruthbombsPagerAdapter.class
			.getSimpleName();
	private final List<Truthbomb> mTruthbombs;
	/**
	 * Holds the ID of every truthbomb in mTruthbombs. addTruthbombs checks it to filter
	 * duplicates, but the constructor and setTruthbombs add IDs without filtering.
	 */
	private Set<String> mTruthbombIds;
	private final LayoutInflater mInflater;
	private final LuluBaseActivity mContext;
	private TruthbombClickListener mTruthbombClickListener;


	/**
	 * Creates a new instance of the truthbomb pager adapter.
	 * 
	 * @param truthbombs the list of truthbombs loaded for this adapter to
	 *        display
	 * @param context the context in which this adapter is being constructed
	 */
	public TruthbombsPagerAdapter(@Nonnull final List<Truthbomb> truthbombs,
			@Nonnull final LuluBaseActivity context) {
		Log.d(TAG, "TruthbombsPagerAdapter constructor ");
		// The caller's list is stored rather than copied, so clear, addTruthbombs and
		// setTruthbombs change it too, and it must be modifiable.
		mTruthbombs = truthbombs;
		mTruthbombIds = new HashSet<String>();
		for (Truthbomb t : truthbombs) {
			mTruthbombIds.add(t.getId());
		}

		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TruthbombsArrayAdapter arrayAdapter = new TruthbombsArrayAdapter(
				mContext,
				BaseUserProfile.Gender.MALE,
				getSublistForPage(position),
				getLengthOfSideForEachSquare(container));

		GridView gridView =
				(GridView) mInflater.inflate(R.layout.truthbomb_dashboard_page,
						container, false);

		gridView.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mTruthbombClickListener != null) {
					mTruthbombClickListener
						.onTruthbombClicked(arrayAdapter.getItem(position).getId());
				}
			}

		});

		container.addView(gridView);

		return gridView;
	}

	/**
	 * Set the listener to be notified of clicks in the individual truthbombs.
	 * 
	 * @param truthbombClickListener the listener to notify
	 */
	public void setTruthbombClickListener(
			final TruthbombClickListener truthbombClickListener) {
		mTruthbombClickListener = truthbombClickListener;
	}


	private int getLengthOfSideForEachSquare(ViewGroup container) {
		final int availableWidth =
				(container.getWidth() - container.getPaddingRight());

		// Only the right padding is subtracted. For example, a width of 720 with a right padding
		// of 20 gives 700 / 2 = 350 per square side. Before layout the width may be 0, which gives
		// 0.
		return availableWidth / 2;
	}

	/**
	 * Get the specific list of truthbombs that should be shown for the
	 * provided position.
	 * 
	 * @param position
	 */
	private List<Truthbomb> getSublistForPage(int position) {
		Log.d(TAG, "getSublistForPage() page = " + position);

		List<Truthbomb> subList;
		// Page p covers indices 4p to 4p+3. When the end index passes the list size, subList
		// throws and the catch returns either the tail or an empty list. With 10 items, page 2
		// asks for 8..12; that throws, 8 <= 9, so it returns items 8 and 9. Page 3 starts at 12 >
		// 9 and gets an empty list.
		int startIndex = position * 4;
		int endIndex = startIndex + 4;
		try {
			subList = mTruthbombs.subList(startIndex, endIndex);
		} catch (IndexOutOfBoundsException e) {
			if (startIndex > mTruthbombs.size() - 1) {
				subList = new ArrayList<Truthbomb>();
			} else {
				subList =
						mTruthbombs.subList(startIndex, mTruthbombs.size());
			}
		}
		Log.d(TAG, "getSublistForPage() subList.size() = " + subList.size());

		// Swaps the second and third items, so a page holding items 0,1,2,3 is shown as 0,2,1,3.
		// Lists of one or two items stay as unmodified subList views of mTruthbombs.
		if (subList.size() > 2) {
			final List<Truthbomb> reorderedList = new ArrayList<Truthbomb>();

			reorderedList.add(subList.get(0));
			reorderedList.add(subList.get(2));
			reorderedList.add(subList.get(1));
			if (subList.size() > 3) {
				reorderedList.add(subList.get(3));
			}
			subList = reorderedList;
		}

		return subList;
	}

	@Override
	public int getCount() {
		// Rounds up, so the last page can be partly filled. For example, 10 items give ceil(2.5) =
		// 3 pages and 0 items give 0 pages.
		return (int) Math.ceil((double) mTruthbombs.size() / 4.0d);
	}

	public void clear() {
		mTruthbombs.clear();
		mTruthbombIds.clear();
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and re-create every page on each data change,
		// so pages always show the current four-item slices.
		return POSITION_NONE;
	}

	public void addTruthbombs(List<Truthbomb> tb) {
		// Remove overlaps
		for (Truthbomb t : tb) {
			// Each new ID goes into the set at once, so duplicates inside tb itself are also
			// dropped after their first occurrence.
			if (!mTruthbombIds.contains(t.getId())) {
				mTruthbombs.add(t);
				mTruthbombIds.add(t.getId());
			}
		}
		notifyDataSetChanged();
	}

	public void setTruthbombs(List<Truthbomb> tb) {
		// Replaces the contents of both the list and the ID set. tb is copied in as is, duplicates
		// included.
		mTruthbombs.clear();
		mTruthbombIds.clear();
		mTruthbombs.addAll(tb);

		for (Truthbomb t : tb) {
			mTruthbombIds.add(t.getId());
		}

		notifyDataSetChanged();
	}
}
