package com.obreren.android.client.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obreren.android.R;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Base fragment showing a {@link GridView}, the grid twin of
 * {@link LuluListFragment}. The grid is the view with id
 * {@link android.R.id#list} in the fragment's layout; the optional
 * {@link android.R.id#empty} TextView shows the empty text and the optional
 * {@link R.id#progress_container} is shown while the grid is hidden (see
 * {@link #setListShown(boolean)}). Without an own layout a default one with
 * all three is built.
 */
public abstract class LuluGridFragment extends LuluFragment implements
		AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,
		LuluFragment.AdapterWrapper {

	private GridView mGridView;
	@CheckForNull
	private TextView mEmptyView;
	@CheckForNull
	private View mProgressContainer;
	private ListAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Builds the default content: a progress bar, and the grid with its empty
	 * text.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity context = getActivity();
		final FrameLayout root = new FrameLayout(context);

		final FrameLayout progressContainer = new FrameLayout(context);
		progressContainer.setId(R.id.progress_container);
		progressContainer.setVisibility(View.GONE);
		progressContainer.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(progressContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final TextView emptyView = new TextView(context);
		emptyView.setId(android.R.id.empty);
		emptyView.setGravity(Gravity.CENTER);
		root.addView(emptyView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final GridView gridView = new GridView(context);
		gridView.setId(android.R.id.list);
		gridView.setDrawSelectorOnTop(false);
		gridView.setNumColumns(getItemsPerRow());
		root.addView(gridView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return root;
	}

	/**
	 * Finds the grid (and empty/progress views) and listens to its scrolls and
	 * item clicks.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView = (GridView) view.findViewById(android.R.id.list);
		mEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mProgressContainer = view.findViewById(R.id.progress_container);
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
			mGridView.setEmptyView(mEmptyView);
		}
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);
		if (mAdapter != null) {
			mGridView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		mGridView = null;
		mEmptyView = null;
		mProgressContainer = null;
		super.onDestroyView();
	}

	/** @return the number of items shown in each row of the grid */
	protected abstract int getItemsPerRow();

	public GridView getGridView() {
		return mGridView;
	}

	public void setGridAdapter(@Nullable ListAdapter adapter) {
		mAdapter = adapter;
		if (mGridView != null) {
			mGridView.setAdapter(adapter);
		}
	}

	@Override
	public void clearAdapter() {
		if (mAdapter instanceof android.widget.ArrayAdapter) {
			((android.widget.ArrayAdapter<?>) mAdapter).clear();
		}
	}

	@Override
	public boolean notifyAdapterDataChanged() {
		boolean populated = false;
		if (mAdapter instanceof BaseAdapter) {
			((BaseAdapter) mAdapter).notifyDataSetChanged();
			populated = true;
		}
		return populated;
	}

	/** @return true when there is no adapter or it holds no items */
	public boolean adapterIsClear() {
		return mAdapter == null || mAdapter.isEmpty();
	}

	/**
	 * Shows the grid, or the progress in its place.
	 * 
	 * @param shown true to show the grid, false to show the progress
	 */
	public void setListShown(boolean shown) {
		if (mGridView == null) {
			return;
		}
		if (mProgressContainer != null) {
			mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
		if (shown) {
			mGridView.setVisibility(View.VISIBLE);
			// Let the grid show its empty view again, if it is empty
			if (mEmptyView != null) {
				mGridView.setEmptyView(mEmptyView);
			}
		} else {
			if (mEmptyView != null) {
				mGridView.setEmptyView(null);
				mEmptyView.setVisibility(View.GONE);
			}
			mGridView.setVisibility(View.GONE);
		}
	}

	/** Sets the text shown when the grid is empty */
	public void setEmptyText(CharSequence text) {
		if (mEmptyView != null) {
			mEmptyView.setText(text);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Empty implementation
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Empty implementation
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Empty implementation
	}
}
