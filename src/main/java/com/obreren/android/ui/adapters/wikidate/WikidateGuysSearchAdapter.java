package com.obreren.android.ui.adapters.wikidate;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.bitmap.BitmapAsyncSetter;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.users.UsersUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@SuppressLint("ViewConstructor")
public class WikidateGuysSearchAdapter<T extends UserModel>
		extends LuluArrayAdapter<T> implements Filterable {

	/**
	 * Error/Loading placeholder image
	 */
	@Nonnull
	private final Drawable mImagePlaceholder;

	/**
	 * Placeholder grey letterbox background
	 */
	@Nonnull
	private final Drawable mGreyBackground;

	/**
	 * The loader used to load users avatar
	 */
	@Nonnull
	private final UserBitmapProxy mUserBitmapProxy;

	/**
	 * The filter used to filter items in this adapter
	 */
	@Nonnull
	private final FbGuysFriendsFilter mFilter;

	public WikidateGuysSearchAdapter(@Nonnull final LuluActivity activity) {
		// The adapter starts empty. Items arrive only through the filter's publishResults.
		super(activity, new ArrayList<T>());

		mImagePlaceholder = activity.getResources().getDrawable(R.drawable.guy_placeholder);
		mGreyBackground = activity.getResources().getDrawable(R.color.placeholder_grey_whitebg);
		// The cast requires USER_PICTURES content to be a UserBitmapProxy. Anything else fails
		// with ClassCastException at construction.
		mUserBitmapProxy = (UserBitmapProxy) activity.getContent(ContentManager.Content.USER_PICTURES);
		mFilter = new FbGuysFriendsFilter();
	}

	/**
	 * Filter is enabled for all items
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * This class handles the {@link View} of a single item in the guys list
	 *
	 */
	public static class GuysViewHolder {
		public ImageView image;
		public TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GuysViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.wikidate_search_guys_adapter_item, null);

			holder = new GuysViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.guyImage);
			holder.name = (TextView) convertView.findViewById(R.id.guyName);

			convertView.setTag(holder);
		} else {
			holder = (GuysViewHolder) convertView.getTag();
		}

		final T friend = getItem(position);

		CharSequence name = UsersUtils.getBoldName(friend.getFirstName(), friend.getLastName());

		holder.name.setText(name);

		final CacheUrlKey key = ImageSizesUtils.loadUserPictureUrl(
				friend, ImageSizesUtils.UsersImageSize.MEDIUM);

		if (key != null) {
			// The tag is set on every bind to the current key's hash and cleared when there is no
			// key. A recycled ImageView therefore never keeps the previous row's hash.
			holder.image.setTag(key.hash());
			// The grey background is shown as the placeholder until the bitmap arrives.
			mUserBitmapProxy.getUsersBitmap(key, ContentProxy.ActionType.NORMAL,
					new BitmapAsyncSetter(holder.image), mGreyBackground);
		} else {
			holder.image.setImageDrawable(mImagePlaceholder);
			holder.image.setTag(null);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The populated callback fires only when there is at least one item. The empty case is
		// reported from publishResults instead.
		if (getCount() > 0 && mOnPopulatedListener != null) {
			mOnPopulatedListener.onAdapterPopulated();
		}
	}

	@Override
	@Nonnull
	public FbGuysFriendsFilter getFilter() {
		return mFilter;
	}

	/**
	 * Filter Class {@link Filter} used to filter items in a list of {@link UserModel}.
	 * This class is thread safe, its fields should be treaded as immutable
	 */
	@Immutable
	public class FbGuysFriendsFilter extends Filter {

		/**
		 * Default Immutable list
		 */
		private volatile ImmutableList<T> mSnapshotList;

		/**
		 * The delegate filter
		 */
		private final UsersUtils.UsersModelNormalizedFilter<T> mFilter = new UsersUtils.UsersModelNormalizedFilter<T>();

		/**
		 * Filter the provided list with the query provided. The list is copied
		 * into an immutable snapshot to make sure that it will not be modified
		 * by external threads.
		 * 
		 * @param constraint the filter query
		 * @param searchGuys the guys to publish
		 */
		public void filter(@Nullable final CharSequence constraint,
				final @Nonnull List<? extends T> searchGuys) {

			// Most probably filter will be called in a different thread, so we
			// need to be sure that the argument is immutable
			mSnapshotList = ImmutableList.copyOf(searchGuys);
			// The snapshot is written before filtering starts because Filter runs performFiltering
			// on a worker thread. The volatile field makes this write visible there.
			filter(constraint);
		}

		/**
		 * Collects the non-null items of the current snapshot list.
		 * 
		 * Whenever you override this method be sure to implement it in a thread safe way,
		 * and assume to filter on an immutable list provided as a field.
		 */
		@Override
		@CheckForNull
		protected FilterResults performFiltering(@CheckForNull final CharSequence constraint) {

			FilterResults results = null;

			// A null constraint gives null results. publishResults then only clears and never
			// reads results, which is the only case where results can be null.
			if (constraint != null) {

				results = new FilterResults();
				int size = 0;

				final ImmutableList<T> luluGuysList = mSnapshotList;
				// The snapshot is taken and cleared, so each list feeds one filtering pass. A
				// later pass without a new list yields zero results.
				mSnapshotList = null;

				//Initialize with an arbitrary collection
				final int cachesSize = luluGuysList != null ? luluGuysList.size() : 16;

				// The capacity matches the snapshot size, or 16 when there is none.
				final List<T> filtered = new ArrayList<T>(cachesSize);
				final List<T> values = new ArrayList<T>(cachesSize);

				if (luluGuysList != null) {
					for (final T model : luluGuysList) {
						// Null entries are dropped, so count equals the number of non-null users.
						// The constraint text is never matched against names; only whether it is
						// null matters.
						if (model != null) {
							values.add(model);
							size++;
						}
					}
				}

				filtered.addAll(values);

				results.count = size;
				results.values = filtered;

			}
			return results;
		}

		/**
		 * Replaces the adapter content with the filtered results, or notifies
		 * the listener when there are none
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Clearing first means that a null constraint or zero results leaves the adapter
			// empty. This runs on the UI thread.
			clear();

			if (constraint != null) {

				if (results.count > 0) {
					// A non-empty result fills the adapter. Zero results instead call
					// onAdapterEmpty, if a listener is set.
					addAllElements((List<T>) results.values);
				} else {
					if (mOnPopulatedListener != null) {
						mOnPopulatedListener.onAdapterEmpty();
					}
				}
			}
		}
	}
}
