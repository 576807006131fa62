package com.obreren.android.client.ui.fragments;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obreren.android.R;

import javax.annotation.Nonnull;

/**
 * Custom {@link ListFragment} that shows a static header at the top of the
 * {@link ListView}
 * 
 */
public abstract class StaticHeaderListFragment extends LuluPaginatedListFragment {

	public static final String IMAGE_HEIGHT = "image_height";

	private int mImageHeight;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set, normally through setBundleArguments. Without the key the
		// header height is 0.
		mImageHeight = getArguments().getInt(IMAGE_HEIGHT, 0);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after the superclass setup, so the list view already exists when the header is
		// added.
		setListViewHeader();
	}


	/**
	 * Saves the parameters to construct an {@link StaticHeaderListFragment}
	 * 
	 * @param bundle
	 *            The {@link Bundle} to use to set arguments to
	 *            {@link StaticHeaderListFragment}
	 * @param imageHeight
	 *            The height of the static header image top the list
	 */
	protected static void setBundleArguments(@Nonnull Bundle bundle,
			int imageHeight) {
		bundle.putInt(IMAGE_HEIGHT, imageHeight);
	}


	protected abstract void setHeaderTitleProperties(TextView title);


	protected abstract void setHeaderSubtitleProperties(TextView subtitle);


	/**
	 * Inflates the translucent header, lets subclasses set up its title and
	 * subtitle and adds it to the top of the list
	 */
	private void setListViewHeader() {
		// The header is inflated without a parent, so its XML root layout params are dropped. The
		// height is set explicitly below from mImageHeight, in pixels.
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(
				R.layout.layout_translucent_header, null);
		TextView headerTitle = (TextView) header
				.findViewById(R.id.TranslucentHeaderTitle);
		// The subclass hooks run before the header is attached to the list.
		setHeaderTitleProperties(headerTitle);
		TextView headersubtitle = (TextView) header
				.findViewById(R.id.TranslucentHeaderSubtitle);
		setHeaderSubtitleProperties(headersubtitle);

		/* Set the header height */
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mImageHeight));

		addListHeader(header);
	}

}
