package com.obreren.android.client.ui.fragments.pictures;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An abstract fragment to display list of pictures. It uses
 * {@link HorizontalListView} instead of a vertical list. To extend this
 * fragment implement the method {@link #loadData()}.
 * 
 */
public abstract class AbstractHorizontalPicturesListFragment
		extends LuluFragment implements AdapterView.OnItemClickListener {

	/**
	 * Horizontal list view to display the pictures.
	 */
	private HorizontalListView mHorizontalListView;
	/**
	 * Main picture adapter.
	 */
	private PictureAdapter mAdapter;

	/**
	 * The progress bar container that will be hidden when the views are set up
	 * 
	 */
	private ViewGroup mProgressContainer;

	/**
	 * The method {@link LuluFragment#onAttach} is called when this fragment is
	 * first attached to an {@link Activity}.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * If a subclass overrides this method the returned view must contain a view
	 * with id {@code R.id.horizontal_list_view} and a view w/ id
	 * {@code R.id.progress_container}
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent, so the root view has no layout params until it is attached to
		// a container.
		View view = inflater.inflate(R.layout.layout_horizontal_list_view, null);
		mHorizontalListView = (HorizontalListView) view.findViewById(
				R.id.horizontal_list_view);
		mProgressContainer = (ViewGroup) view.findViewById(
				R.id.progress_container);

		return view;
	}

	/**
	 * This method is called immediately after onCreateView(LayoutInflater,
	 * ViewGroup, Bundle) has returned, but before any saved state has been
	 * restored in to the view.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Resources res = getResources();
		mHorizontalListView.setOnItemClickListener(this);
		mHorizontalListView.setVisibility(View.VISIBLE);
		mHorizontalListView.setFadingEdgeLength(res.getDimensionPixelSize(
				R.dimen.padding_medium));
		mHorizontalListView.requestDisallowInterceptTouchEvent(true);
		mHorizontalListView.setDivider(res.getDrawable(R.color.black));
		// The same value is used for the gap between pictures and for the padding on all four
		// sides, so inner and outer spacing match.
		final int padding = getListPaddings();
		mHorizontalListView.setDividerWidth(padding);
		mHorizontalListView.setPadding(padding, padding, padding, padding);

		// The list is one picture tall plus top and bottom padding. For example, a padding of 8
		// and a picture size of 100 give a height of 116.
		final int pictureSize = getPictureSize();
		final ViewGroup.LayoutParams params = mHorizontalListView.getLayoutParams();
		// When there are no layout params, the height from the layout is kept as it is.
		if (params != null) {
			params.height = padding * 2 + pictureSize;
		}
		// The progress container is hidden once the list is set up, whether or not any data has
		// arrived yet.
		mProgressContainer.setVisibility(View.GONE);
	}

	/**
	 * The Fragment's {@link LuluFragment#onActivityCreated} method is called
	 * when the Fragment's Activity's onCreate() method has returned. <br>
	 * In this method the adapter is created and the data loading is started.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts empty and is created before loadData(), so results delivered from
		// loadData() find it. It is attached to the list view only in setData(); appendData()
		// alone never attaches it.
		final List<Picture> rowsList = new ArrayList<Picture>();
		mAdapter = new PictureAdapter(getLuluActivity(), rowsList,
				getPictureSize());

		loadData();
	}

	@Override
	public void onDestroy() {

		// remove currently attached images
		if (mAdapter != null) {
			// Dropping the items and invalidating lets the list release the views and images bound
			// to them.
			mAdapter.clear();
			mAdapter.notifyDataSetInvalidated();
		}

		super.onDestroy();
	}

	/**
	 * Click callback.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// play a generic touch sound
		view.playSoundEffect(SoundEffectConstants.CLICK);
	}

	/**
	 * This method is called whenever the client wants to enable/disable this
	 * list. Want to prevent the user from selecting any item while the data is
	 * loading from the server.
	 * 
	 * @param isEnabled
	 *            flag
	 */
	public final void setEnabled(final boolean isEnabled) {
		// Before onActivityCreated() the adapter is null and the call is ignored.
		if (mAdapter != null) {
			mAdapter.setEnabled(isEnabled);
		}
	}

	/**
	 * Returns the {@link HorizontalListView} instance view.
	 * 
	 * @return {@link HorizontalListView} instance
	 */
	public final HorizontalListView getHorizontalListView() {
		return mHorizontalListView;
	}
	
	/**
	 * @return Picture adapter instance.
	 */
	@CheckForNull
	public LuluArrayAdapter<Picture> getListAdapter() {
		return mAdapter;
	}
	
	/**
	 * Called when data has been loaded.
	 * 
	 * @param pictures
	 *            the loaded pictures
	 * @param append
	 *            whether the pictures are appended to the current ones or
	 *            replace them
	 */
	protected void onDataLoaded(@Nonnull final List<Picture> pictures,
			final boolean append) {
		// Results that arrive while canAccessViews() is false are dropped, both for append and for
		// replace.
		if (canAccessViews()) {	
			if (append) {
				appendData(pictures);
			} else {
				setData(pictures);
			}
		}
	}

	/**
	 * Sets results to be shown in the list.
	 * 
	 * @param pictures
	 *            The null or non-null list of pictures
	 */
	protected void setData(@CheckForNull final List<Picture> pictures) {

		// If there is no list reference there is no point in proceeding
		// further.
		if (pictures == null || pictures.size() == 0) {
			// A null list leaves the current items in place, while an empty list clears them. In
			// both cases the adapter is attached to the list view.
			if (mAdapter != null) {
				if (pictures != null) {
					mAdapter.clear();
				}
				mHorizontalListView.setAdapter(mAdapter);
			}
		} else {
			if (mAdapter != null) {
				mAdapter.clear();
				// Keys are registered before the items, so any row bound for the new items can
				// look up its key by picture id.
				mAdapter.addCacheKeys(buildCacheKeys(
						pictures));
				mAdapter.addAllElements(pictures);

				mHorizontalListView.setAdapter(mAdapter);
								
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Adds results to be shown in the list.
	 * 
	 * @param pictures The null or non-null list of pictures
	 * @return True if some data has been added
	 */
	protected boolean appendData(@CheckForNull final List<Picture> pictures) {
		
		// If there is no list reference there is no point in proceeding
		// further.
		boolean appendedSuccessfully;

		// Returns false and leaves the adapter untouched for a null or empty list, or before the
		// adapter exists.
		if (pictures == null || pictures.size() == 0 || mAdapter == null) {
			appendedSuccessfully = false;
		} else {
			mAdapter.addCacheKeys(buildCacheKeys(
					pictures));
			mAdapter.addAllElements(pictures);
			appendedSuccessfully = true;
		}
		
		return appendedSuccessfully;
	}

	/**
	 * Builds the cache keys of the specified pictures
	 * 
	 * @param pictures
	 *            The pictures whose cache keys are going to be built
	 * @return The map of cache keys that identify each picture passed as
	 *         argument
	 */
	@Nonnull
	protected abstract ImmutableMap<String, CacheUrlKey> buildCacheKeys(
			@Nonnull final List<Picture> pictures);

	/**
	 * @return The size of the pictures
	 */
	protected abstract int getPictureSize();

	/**
	 * @return The paddings of the list view
	 */
	protected abstract int getListPaddings();

	/**
	 * The implementing class should load the data list for this fragment
	 */
	protected abstract void loadData();

	/**
	 * Picture adapter.
	 * 
	 */
	private static class PictureAdapter
			extends LuluArrayAdapter<Picture> {

		private final UserBitmapProxy mBitmapProxy;
		private final int mPictureSize;
		private final Drawable mPlaceholder;
		private final Drawable mBackground;

		/**
		 * The activity's USER_PICTURES content must be a UserBitmapProxy, or the cast here fails.
		 */
		public PictureAdapter(@Nonnull final LuluBaseActivity activity,
				@Nonnull final List<Picture> objects,
				final int pictureSize) {
			super(activity, objects);

			mBitmapProxy = (UserBitmapProxy) activity.getContent(
					ContentManager.Content.USER_PICTURES);
			mPictureSize = pictureSize;
			mPlaceholder = activity.getResources().getDrawable(R.drawable.placeholder_photo);
			mBackground = activity.getResources().getDrawable(R.color.placeholder_grey_blackbg);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getView(final int position, View convertView,
				@SuppressWarnings("unused") final ViewGroup parent) {
			final Picture picture = getItem(position);

			ImageView imageView;
			// Only newly inflated views are sized and given a holder. Recycled views keep both
			// from their first inflation.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_horizontal_list_picture, null);
				
				imageView = (ImageView) convertView.findViewById(R.id.picture);
				final ViewGroup.LayoutParams params = imageView.getLayoutParams();
				// Each picture cell is square, mPictureSize on each side.
				params.width = params.height = mPictureSize;
				
				final ImageViewHolder holder = new ImageViewHolder();
				holder.imageView = imageView;
				
				convertView.setTag(holder);				
			} else {
				final ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
				imageView = holder.imageView;
			}
			
			CacheUrlKey key = null;
			final String pictureId = picture.getId();
			// A picture with no id, or with no key for its id, gets the placeholder.
			if (pictureId != null) {
				key = mCacheUrlKeys.get(pictureId);
			}
			
			// A view whose tag equals the key's hash is taken as already showing this picture, so
			// no new load is issued.
			if (key != null) {
				
				// check if necessary to reload the image
				if (!key.hash().equals(imageView.getTag())) {
					// Request bitmap download
					LuluImageLoader.INSTANCE.load(key.getUrl(),
							imageView, mBackground);
				}
				
			} else {
				
				// The tag is cleared so that a later binding of this recycled view to a picture
				// with a key never matches and always loads.
				imageView.setBackgroundDrawable(mPlaceholder);
				imageView.setImageDrawable(null);
				imageView.setTag(null);
				
			}

			return convertView;
		}
		
		private static class ImageViewHolder {
			public ImageView imageView;
		}
	}

}
