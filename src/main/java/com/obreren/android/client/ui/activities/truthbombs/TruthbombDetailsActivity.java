package com.obreren.android.client.ui.activities.truthbombs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LuluFragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a truthbomb with its comments ({@link TruthbombDetailsFragment}).
 * Opened from the truthbombs list, which passes the loaded list
 * ("truthbomb_data_list"), the details of each truthbomb are pages of a
 * {@link ViewPager} starting at the tapped one ("truthbomb_id").
 */
public class TruthbombDetailsActivity extends LuluActivity {

	public static final String EXTRA_TRUTHBOMB_ID = "truthbomb_id";
	public static final String EXTRA_SCROLL_COMMENTS = "scroll_comments";
	public static final String EXTRA_DATA_LIST = "truthbomb_data_list";

	/** The truthbombs shown as pages */
	private final List<Truthbomb> mTruthbombs = new ArrayList<Truthbomb>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The details have their own close button
		mActionBar.hide();

		final String truthbombId = getIntent().getStringExtra(EXTRA_TRUTHBOMB_ID);
		final boolean scrollComments = getIntent().getBooleanExtra(EXTRA_SCROLL_COMMENTS, false);

		final ArrayList<Truthbomb> dataList = getIntent().getParcelableArrayListExtra(EXTRA_DATA_LIST);
		if (dataList != null) {
			for (Truthbomb truthbomb : dataList) {
				// Promo cards of the list have no details
				if (truthbomb != null && !Truthbomb.PROMO_TRUTH_BOMB_ID.equals(truthbomb.getId())) {
					mTruthbombs.add(truthbomb);
				}
			}
		}

		int startPosition = -1;
		for (int i = 0; i < mTruthbombs.size(); i++) {
			if (mTruthbombs.get(i).getId().equals(truthbombId)) {
				startPosition = i;
				break;
			}
		}
		if (startPosition < 0) {
			// Opened on its own (e.g. from a link): only that truthbomb
			mTruthbombs.clear();
			final Truthbomb truthbomb = new Truthbomb();
			truthbomb.setId(truthbombId);
			mTruthbombs.add(truthbomb);
			startPosition = 0;
		}
		final int initialPosition = startPosition;

		final ViewPager pager = new ViewPager(this);
		pager.setId(R.id.pager);
		setContentView(pager);
		pager.setAdapter(new LuluFragmentStatePagerAdapter(mFragmentManager) {
			@Override
			public Fragment getItem(int position) {
				// Only the page first opened scrolls to the comments
				return TruthbombDetailsFragment.newInstance(mTruthbombs.get(position).getId(),
						scrollComments && position == initialPosition);
			}

			@Override
			public int getCount() {
				return mTruthbombs.size();
			}
		});
		if (savedInstanceState == null) {
			pager.setCurrentItem(initialPosition, false);
		}
	}

	/**
	 * Called when the user starts writing a comment. This screen shows no chat
	 * hint, so there is nothing to cancel.
	 */
	public void cancelChatHintDisplay() {
		// No chat hint to hide
	}

	@Override
	public void onSuccessfulLogin() {
		// No action needed
	}
}
