/*
 * Renders about-screen items with one row layout per render type: plain items show their text, and
 * separators show coloured text and are disabled. View types are the render type's ordinals, so
 * the framework hands back only a recycled row of the same type, which keeps each cached holder
 * matching its layout.
 */
package com.obreren.android.client.ui.adapters.about;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.annotations.Beta;
import com.obreren.android.R;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.about.AboutListItem;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.List;

/**
 * Custom {@link android.widget.ArrayAdapter} to show different rows depending
 * on the type of the {@link AboutListItem} used while displaying the "About"
 * screen.
 * 
 */
@SuppressLint("ViewConstructor")
@Beta
public class AboutListAdapter extends LuluArrayAdapter<AboutListItem> {
	private static final String TAG = AboutListAdapter.class.getSimpleName();

	public AboutListAdapter(final LuluActivity activity, final List<AboutListItem> aboutListItems) {
		super(activity, aboutListItems);
	}

	/**
	 * Returns false because separator rows are disabled; isEnabled decides per row by comparing
	 * its view type with the separator ordinal.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		return getItemViewType(position) != AboutListItem.AboutRenderType.SEPARATOR.getOrdinal();
	}

	@Override
	public int getItemViewType(final int position) {
		return mItems.get(position).getAboutRenderType().getOrdinal();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per enum constant; every value getItemViewType returns must fall below
		// this count.
		return AboutListItem.AboutRenderType.values().length;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final AboutListItem item = getItem(position);
		final AboutListItem.AboutRenderType type = item.getAboutRenderType();
		final LayoutInflater inflater = getLayoutInflater();

		// Inflate or reuse the row layout matching the item's render type
		switch (type) {

			case ITEM: {
				ItemHolder holder = null;
				if (convertView == null) {
					holder = new ItemHolder();
					// Inflated without a parent; the holder caches the text view so recycled rows
					// skip findViewById.
					convertView = inflater.inflate(R.layout.about_list_row, null);
					holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}
				holder.itemText.setText(item.getItemText());
				break;
			}

			case SEPARATOR: {
				ItemHolder holder = null;
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = inflater.inflate(R.layout.about_list_separator, null);
					holder.itemText = (TextView) convertView.findViewById(R.id.item_separator_text);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}
				// Set text and color.
				final AboutListItem.SeparatorListItem separator = (AboutListItem.SeparatorListItem) item;
				holder.itemText.setText(separator.getItemText());
				holder.itemText.setTextColor(getContext().getResources()
						.getColor(separator.getTextColorId()));
				break;
			}
			// Other render types are not bound here, and convertView is returned as received.
			default:
				break;

		}
		return convertView;
	}

	protected static class ItemHolder {
		protected TextView itemText;
	}
}
