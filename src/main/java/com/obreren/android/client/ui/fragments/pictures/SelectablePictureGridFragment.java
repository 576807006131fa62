/*
 * Shows a paginated grid of pictures with at most one selected picture, and reports selection
 * changes to the host activity. The column count is read in onAttach and the image width is
 * computed from it in onViewCreated, so both are ready before onActivityCreated restores the saved
 * position and calls startLoading. Subclasses fetch pages in loadPage and pass the results to
 * setPictures or addPictures. The first non-empty list builds the adapter and reapplies the
 * remembered selection, and later lists are appended to it.
 */
package com.obreren.android.client.ui.fragments.pictures;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obreren.android.R;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.adapters.pictures.PicturePickerAdapter;
import com.obreren.android.client.ui.adapters.pictures.SelectablePictureAdapter;
import com.obreren.android.client.ui.fragments.LuluPaginatedGridFragment;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The {@link LuluPaginatedGridFragment} that shows the list of pictures to
 * select.
 * 
 */
public abstract class SelectablePictureGridFragment extends
        LuluPaginatedGridFragment {
    protected static final String ARGS_SELECTED_RESOURCE_ID =
            "selected_resource_id";
    private static final String STATE_SELECTED_POS = "selected_position";
    /**
     * The number of items per row in the list of pictures.
     */
    private int mItemsPerRow;

    /**
     * The image width for each of the items in the list of pictures.
     */
    private int mImageWidth;

    /**
     * The {@link SelectablePictureAdapter} that allows the {@link GridView} to
     * show its elements.
     */
    @CheckForNull
    private SelectablePictureAdapter mAdapter;

    /**
     * Kept apart from the adapter so it survives recreation and can be reapplied when setPictures
     * builds a new adapter; INVALID_POSITION means nothing is chosen.
     */
    private int mSelectedPosition = GridView.INVALID_POSITION;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read here, before onViewCreated, because the column count feeds both setNumColumns and
        // the image width calculation.
        mItemsPerRow =
                getResources().getInteger(R.integer.pictures_grid_columns);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridView gridView = getGridView();
        gridView.setNumColumns(mItemsPerRow);

        final int padding =
                getResources()
                        .getDimensionPixelSize(R.dimen.padding_small);
        // The width comes from the activity, the column count and the small padding, and every
        // adapter built in setPictures uses it, so it must be set before the first page arrives.
        mImageWidth =
                ImageSizesUtils.calcImageWidth(getActivity(), mItemsPerRow,
                        padding);
    }

    public abstract void startLoading();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start there is no bundle, so the position stays INVALID_POSITION.
        if (savedInstanceState != null) {
            mSelectedPosition =
                    savedInstanceState.getInt(STATE_SELECTED_POS,
                            GridView.INVALID_POSITION);
        }
        // Loading starts only after the saved position is restored, so setPictures can reselect
        // it.
        startLoading();
        setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_POS, mSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The adapter is null if no non-empty list was ever delivered.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetInvalidated();
        }
        super.onDestroy();
    }

    @Override
    public final void onPageScrolledWithOffset(final int nextPageToLoad) {
        // Scrolling asks the subclass for the given page, and its results come back through
        // addPictures.
        loadPage(nextPageToLoad);
    }

    @Override
    protected final int getItemsPerRow() {
        return mItemsPerRow;
    }

    protected int getImageWidth() {
        return mImageWidth;
    }

    /**
     * Loads and sets the pictures for the current grid.
     * 
     * @param pageNum
     *            the page number
     */
    protected abstract void loadPage(int pageNum);

    protected abstract String getEmptyText();

    protected abstract int getSelectedResourceId();

    public final void setEnabled(boolean enabled) {
        if (canAccessViews()) {
            getGridView().setEnabled(enabled);
        }
    }

    @CheckForNull
    public final SelectablePictureAdapter getGridAdapter() {
        return mAdapter;
    }

    @CheckForNull
    public final Picture getSelectedPicture() {
        return mAdapter != null ? mAdapter.getSelectedItem() : null;
    }

    /**
     * Deselects the selected picture in the grid.
     */
    public final void deselectPicture() {
        // The remembered position is cleared even without an adapter, so a later setPictures
        // reselects nothing.
        mSelectedPosition = AdapterView.INVALID_POSITION;
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(GridView.INVALID_POSITION);
            mAdapter.notifyDataSetChanged();

            // The host activity must implement OnPictureSelectionListener, otherwise this cast
            // throws ClassCastException.
            final PicturePickerAdapter.OnPictureSelectionListener listener =
                    (PicturePickerAdapter.OnPictureSelectionListener) getActivity();
            listener.onPictureUnselected();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        setSelectedPosition(position);
    }

    protected void setSelectedPosition(int position) {
        final GridView gridView = getGridView();
        final SelectablePictureAdapter selAdapter = mAdapter;
        // Clicks are ignored while the grid is disabled or before any pictures have been set.
        if (!gridView.isEnabled() || selAdapter == null) {
            return;
        }
        mSelectedPosition = position;
        final PicturePickerAdapter.OnPictureSelectionListener listener =
                (PicturePickerAdapter.OnPictureSelectionListener) getActivity();

        // Tapping the selected position again toggles it off: with 3 selected, tapping 3 calls
        // deselectPicture, while tapping 5 selects 5.
        final int selectedPosition = selAdapter.getSelectedPosition();
        if (selectedPosition != position) {
            /*
             * Only if it is different.
             */
            final Picture selectedItem =
                    (Picture) gridView.getItemAtPosition(position);
            // Only pictures with an id are marked in the adapter and reported to the listener.
            if (selectedItem.getId() != null) {
                selAdapter.setSelectedPosition(position);
                selAdapter.notifyDataSetChanged();
                listener.onPictureSelected(selectedItem);
            }
        } else {
            deselectPicture();
        }
    }

    /**
     * It can be used when the adapter has not yet been set.
     * 
     * @param pictures
     */
    protected void setPictures(@Nonnull List<Picture> pictures) {
        if (!canAccessViews()) {
            return;
        }
        // The old adapter is cleared before being replaced, so the grid never mixes two lists.
        clearAdapter();

        if (pictures.size() != 0) {
            // Setting the total to Integer.MAX_VALUE leaves pagination with no upper bound on
            // pages.
            setTotalPages(Integer.MAX_VALUE);
            mAdapter =
                    new SelectablePictureAdapter(getLuluActivity(), pictures,
                            mImageWidth, getSelectedResourceId());
            setGridAdapter(mAdapter);
            /*
             * Sets the previously selected element. Useful for example for
             * rotations.
             */
            setSelectedPosition(mSelectedPosition);
        } else {
            // An empty list sets the empty text and sets mAdapter to null, so the next
            // addPictures goes through setPictures again.
            mAdapter = null;
            setEmptyText(getEmptyText());
        }
    }

    protected void addPictures(@Nonnull final List<Picture> pictures) {
        if (!canAccessViews()) {
            return;
        }
        // A null adapter means no non-empty list has arrived yet, so the list goes through
        // setPictures to build the adapter and reapply the selection.
        if (mAdapter == null) {
            setPictures(pictures);
        } else {
            mAdapter.addAllElements(pictures);
        }
    }
}
