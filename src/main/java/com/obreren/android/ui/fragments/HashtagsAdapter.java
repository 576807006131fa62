/*
 * Displays a row of hashtag buttons, each as "#name", and marks every button whose hashtag is in a
 * selection set shared with the caller. A tap flips the button's look and posts the new state on
 * the default EventBus. The set itself is only read here, so the next tap's state depends on the
 * event's receiver updating the set.
 */
package com.obreren.android.ui.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.Hashtag;
import com.obreren.android.ui.fragments.wikidate.GuyHashtagPickerFragment;

import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * One horizontal row of hashtag buttons of the guy's hashtag picker. A tap
 * toggles the hashtag and posts a
 * {@link GuyHashtagPickerFragment.HashtagButtonClickedEvent}; the picker
 * keeps the selection set, shared by all its rows.
 */
public class HashtagsAdapter extends RecyclerView.Adapter<HashtagsAdapter.ViewHolder> {

	private final Context mContext;
	private final List<Hashtag> mHashtags;
	/** The hashtags selected so far, read only here */
	private final Set<Hashtag> mSelectedHashtags;

	public HashtagsAdapter(final Context context, final List<Hashtag> hashtags,
			final Set<Hashtag> selectedHashtags) {
		mContext = context;
		mHashtags = hashtags;
		mSelectedHashtags = selectedHashtags;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Padding is 8dp in pixels, e.g. 16 px at density 2, with half that as margin on each
		// side.
		final TextView button = new TextView(mContext);
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				mContext.getResources().getDisplayMetrics());
		final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
		button.setLayoutParams(params);
		button.setPadding(padding, padding, padding, padding);
		button.setTextColor(mContext.getResources().getColor(R.color.white));
		return new ViewHolder(button);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final Hashtag hashtag = mHashtags.get(position);
		holder.hashtagButton.setText("#" + hashtag.getHashtagName());
		// Holders are recycled, so the selected look is set again on every bind.
		showSelected(holder.hashtagButton, mSelectedHashtags.contains(hashtag));
		// The listener is replaced on each bind and captures the hashtag of this position.
		holder.hashtagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The new state is the opposite of the set's membership, not of the button's
				// current look.
				final boolean selected = !mSelectedHashtags.contains(hashtag);
				showSelected(holder.hashtagButton, selected);
				EventBus.getDefault().post(
						new GuyHashtagPickerFragment.HashtagButtonClickedEvent(hashtag, selected));
			}
		});
	}

	@Override
	public int getItemCount() {
		return mHashtags.size();
	}

	private static void showSelected(final TextView button, final boolean selected) {
		button.setSelected(selected);
		button.setBackgroundResource(selected ? R.color.pink : R.color.dark_gray);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final TextView hashtagButton;

		public ViewHolder(final TextView itemView) {
			super(itemView);
			hashtagButton = itemView;
		}
	}
}
