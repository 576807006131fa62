/*
 * Renders a list of category strings as one-TextView rows and reuses recycled row views through a
 * holder kept in each view's tag. Rows alternate between gray and black bar backgrounds by
 * position. Padding comes from dimension resources passed to the constructor.
 */
package com.obreren.android.ui.adapters.wikidate;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class BonusCategoriesListAdapter extends LuluArrayAdapter<String> {

	@SuppressWarnings("unused")
	private static final String TAG = BonusCategoriesListAdapter.class
            .getSimpleName();
	
	private Resources mResources;
	
	public BonusCategoriesListAdapter(final LuluActivity activity,
			final List<String> objects, final Resources resources) {
		super(activity, objects);
		mResources = resources;
	}

	/**
	 * @see android.widget.Adapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView,
	        final ViewGroup parent) {
		CategoriesHolder holder;
		
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// the TextView lookup is cached in the holder. Otherwise the holder stored with setTag is
		// read back.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.bonus_category_row, null);
			holder = new CategoriesHolder();
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.category_text);
			convertView.setTag(holder);
		} else {
			holder = (CategoriesHolder) convertView.getTag();
		}
		
		// Even positions get the gray bar and odd ones the black bar, so position 0 is gray, 1 is
		// black and 2 is gray. Both branches set a background, so a recycled view never keeps the
		// previous row's bar.
		if (position % 2 == 0)
			holder.categoryText.setBackgroundResource(R.drawable.background_gray_bar);
		else
			holder.categoryText.setBackgroundResource(R.drawable.background_black_bar);
		// Padding is reread from resources on every call. The vertical value also sets the spacing
		// of the compound drawable.
		int rowPad = mResources
				.getDimensionPixelSize(R.dimen.review_questions_padding);
		int rowPadTop = mResources
				.getDimensionPixelSize(R.dimen.review_bonus_question_padding);
		holder.categoryText.setPadding(rowPad, rowPadTop, rowPad, rowPadTop);
		holder.categoryText.setCompoundDrawablePadding(rowPadTop);
		
		final String category = getItem(position);
		holder.categoryText.setText(category);
		
		return convertView;
	}
	
	/**
	 * Contains the graphics appearing in a single {@code ListView} row.
	 * 
	 */
	protected static class CategoriesHolder {
		protected TextView categoryText;
	}

}
