// Stand-in for com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter of the
// StickyListHeaders 1.x library (that package is not served): a ListAdapter that also gives a
// section header view and id for every position.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * @return the header view of the section holding this position
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * @return the id of the section holding this position; equal ids share one header
	 */
	long getHeaderId(int position);
}
