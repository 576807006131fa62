// Stand-in for com.emilsjolander.components.stickylistheaders.StickyListHeadersListView of the
// StickyListHeaders 1.x library (that package is not served; the 2.x releases have another package
// and are not ListViews). A plain ListView that, given a StickyListHeadersAdapter, shows each
// section's header above the first row of the section. Headers are not pinned while scrolling; the
// sticky setting is ignored.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
	}

	/**
	 * A {@link StickyListHeadersAdapter} is wrapped so that its rows carry their section headers;
	 * positions, ids and item view types stay the adapter's own.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyListHeadersAdapter) {
			adapter = new HeadersAdapterWrapper((StickyListHeadersAdapter) adapter);
		}
		super.setAdapter(adapter);
	}

	/**
	 * A row: the section header (when the row starts a section) above the adapter's item view.
	 */
	private static class HeaderRowView extends LinearLayout {

		View mHeader;

		View mItem;

		HeaderRowView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void set(View header, View item) {
			removeAllViews();
			if (header != null) {
				addView(header);
				// Kept for reuse while the row shows no header.
				mHeader = header;
			}
			addView(item);
			mItem = item;
		}
	}

	private static class HeadersAdapterWrapper implements ListAdapter, SectionIndexer {

		private final StickyListHeadersAdapter mDelegate;

		HeadersAdapterWrapper(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderRowView row = convertView instanceof HeaderRowView ? (HeaderRowView) convertView
					: new HeaderRowView(parent.getContext());
			View item = mDelegate.getView(position, row.mItem, row);
			View header = null;
			if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
				header = mDelegate.getHeaderView(position, row.mHeader, row);
			}
			row.set(header, item);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mDelegate.isEmpty();
		}

		@Override
		public Object[] getSections() {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSections() : null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return mDelegate instanceof SectionIndexer
					? ((SectionIndexer) mDelegate).getPositionForSection(sectionIndex) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return mDelegate instanceof SectionIndexer
					? ((SectionIndexer) mDelegate).getSectionForPosition(position) : 0;
		}
	}
}
