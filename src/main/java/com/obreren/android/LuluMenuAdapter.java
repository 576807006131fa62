package com.obreren.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The menu adapter
 */
abstract class LuluMenuAdapter extends
		LuluArrayAdapter<Pair<String, Drawable>> {

	/**
	 * Indexed by row position, so its entries must line up one-to-one with the items list. The
	 * adapter only reads it and never recycles it.
	 */
	private final TypedArray mMenuTitles;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the activity
	 * @param objects
	 *            the objects to represent in the ListView
	 * @param titles
	 *            the menu titles
	 */
	public LuluMenuAdapter(@Nonnull LuluActivity context,
			@Nonnull List<Pair<String, Drawable>> objects,
			@Nonnull TypedArray titles) {
		super(context, objects);
		mMenuTitles = titles;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Every row is clickable. The list draws no separator rows.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		// Recycled rows reuse the holder stored in their tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			// Inflated with no parent, so the row root's layout_ params are not resolved against
			// the list.
			convertView = getLayoutInflater().inflate(getLayoutId(), null);
			holder = new MenuViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.menu_item_title);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.menu_item_icon);
			holder.badge = (Button) convertView
					.findViewById(R.id.notifications_bagde);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}

		final Pair<String, Drawable> item = getItem(position);
		holder.title.setText(item.first);
		holder.icon.setImageDrawable(item.second);
		// Gives -1 when the entry at this position is not a resource reference, and subclasses get
		// that -1 as titleId.
		final int titleId = mMenuTitles.getResourceId(position, -1);
		// set optional tags for the view
		setCustomTags(convertView, holder, titleId);
		return convertView;
	}

	/**
	 * Returns the item's layout id
	 * 
	 * @return the layout ID
	 */
	protected abstract int getLayoutId();

	/**
	 * Lets subclasses set the custom tags and logic on the view
	 * 
	 * @param convertView
	 *            the convertView
	 * @param holder
	 *            the holder of views
	 * @param titleId
	 *            the resource ID of the item title, or -1
	 */
	@SuppressWarnings("unused")
	protected void setCustomTags(@Nonnull View convertView,
			@Nonnull MenuViewHolder holder, int titleId) {
		// do nothing
	}

	/**
	 * Holder of the views of a single menu item
	 */
	public static class MenuViewHolder {
		/**
		 * Filled once when the row is inflated. A view that a layout lacks stays null.
		 */
		public TextView title;
		public ImageView icon;
		public Button badge;
	}

}
