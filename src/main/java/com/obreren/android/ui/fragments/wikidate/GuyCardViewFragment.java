package com.obreren.android.ui.fragments.wikidate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.GirlSessionStats;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.tracking.SessionStats;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.tracking.WikidateTracking;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.tasks.FavoriteGuyDeleteTask;
import com.obreren.android.ui.tasks.FavoriteGuySetTask;

import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Abstract class for managing different Girls fragments containing the guy
 * information
 */
public abstract class GuyCardViewFragment extends LuluFragment {

	/**
	 * Implemented by the host activity. onAttach picks it up only when the activity implements it,
	 * so the field may stay null.
	 */
	public interface GuyProfileUpdateListener {

		/**
		 * Called for updating the wrapping activity (if any) after a
		 * GuyProfile's update.
		 * 
		 * @param guyProfile
		 *            the updated GuyProfile to report to the listener
		 */
		void onGuyProfileUpdated(@Nonnull GuyProfile guyProfile);
	}

	/**
	 * Argument key for the guy profile's JSON
	 */
	protected static final String GUY_PROFILE = "guy_profile";

	protected ImageView mImageView;
	protected TextView guyScore;
	protected TextView mGuyName;
	private RelativeLayout imageHolder;
	// padding for all items
	private int mCardPadding;
	// padding for guy image
	private int mCardLeftMargin;
	protected CheckBox mFavouriteCheckbox;

	protected GuyProfileUpdateListener mGuyProfileUpdateListener;

	private SetFavoriteGuyProfileTask mSetFavouriteGuyTask;
	private DeleteFavoriteGuyProfileTask mDeleteFavourite;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Any other activity leaves mGuyProfileUpdateListener null, so every use of it must check
		// for null first.
		if (activity instanceof GuyProfileUpdateListener) {
			mGuyProfileUpdateListener = (GuyProfileUpdateListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources r = getResources();
		mCardPadding = r.getDimensionPixelSize(R.dimen.padding_large);
		mCardLeftMargin = r
				.getDimensionPixelSize(R.dimen.guycard_picture_left_margin);

		// Runs before onCreateView, whose populateValues reads the profile through the abstract
		// setters. The arguments must be parsed by then.
		loadArguments();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The image load needs the activity and the inflated mImageView, and both exist by this
		// callback.
		showGuyImage(getGuyProfile());
		setCheckBoxFavoriteLogic();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_guy_card_view,
				container, false);

		loadViews(rootView);
		populateValues();

		setImageClickable();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Dispose image
		mImageView.setImageBitmap(null);

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		// Stops any pending favorite request from reporting back to views that no longer exist.
		// Each field holds only the most recently started task.
		if (mSetFavouriteGuyTask != null) {
			mSetFavouriteGuyTask.cancel(true);
		}

		if (mDeleteFavourite != null) {
			mDeleteFavourite.cancel(true);
		}

		super.onDestroy();
	}

	private void loadViews(View rootView) {
		mGuyName = (TextView) rootView.findViewById(R.id.card_guy_name);
		guyScore = (TextView) rootView.findViewById(R.id.card_guy_score);
		mFavouriteCheckbox = (CheckBox) rootView
				.findViewById(R.id.card_favourite);
		mImageView = (ImageView) rootView.findViewById(R.id.card_guy_image);
		imageHolder = (RelativeLayout) rootView.findViewById(R.id.relative);
	}

	private void populateValues() {
		setTextViewValues();
		setImageViewProperties();
		setCheckBoxValue();
	}

	/**
	 * Sizes the image holder as a square fitting the card width
	 */
	private void setImageViewProperties() {

		// The full display width is used, not the container width, so the card is assumed to span
		// the screen.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		float cardWidth = calculateCardWidth(metrics);

		// Example: a 720 px wide screen with 32 px padding gives a card width of 656. With a 16 px
		// left margin the image is 656 - 32 = 624 px wide, and the holder is 624 px tall.
		float imageWidth = (cardWidth - (2 * mCardLeftMargin));
		// The cast truncates but setMaxWidth rounds, so a fractional width can leave the height 1
		// px short of the width.
		imageHolder.getLayoutParams().height = ((int) imageWidth);

		mImageView.setMaxWidth(Math.round(imageWidth));
	}

	/**
	 * Opens the guy's card detail
	 * 
	 * @param guy
	 *            the {@link GuyProfile} to show
	 */
	protected final void callGuyProfileActivity(GuyProfile guy) {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			final Intent intent = new Intent(activity, GuyProfileActivity.class);
			final Bundle b = new Bundle();
			b.putString("com.obreren.android.wikidate.guy_id", guy.getId());
			b.putString("com.obreren.android.wikidate.entry_point", "Card view");
			intent.putExtras(b);
			activity.startActivityForResult(intent, GuyProfileActivity.REQUEST_SHOW);
		}
	}

	/**
	 * Toggles the favorite flag of the given {@link GuyProfile}
	 * 
	 * @param guy
	 *            the guy to update
	 */
	protected final void onFavoriteClick(@Nonnull GuyProfile guy) {
		LuluActivity ac = getLuluActivity();
		// Chooses the action from the profile's stored flag, not from the checkbox state, which
		// the click has already toggled.
		if (!guy.isFavorite()) {
			mSetFavouriteGuyTask = new SetFavoriteGuyProfileTask(guy);
			mSetFavouriteGuyTask.luluExec(ac);
		} else {
			mDeleteFavourite = new DeleteFavoriteGuyProfileTask(guy);
			mDeleteFavourite.luluExec(ac);
		}
	}

	/**
	 * Called after the update of the given guy, tracks the favorite change.
	 * Overriding methods MUST invoke it.
	 * 
	 * @param updatedGuy
	 *            the updated guy
	 * @param favorited
	 *            <code>true</code> if this guy has been favorited, <code>false
	 *            </code> otherwise
	 */
	@OverridingMethodsMustInvokeSuper
	protected void onGuyUpdated(@Nonnull GuyProfile updatedGuy, boolean favorited) {
		// Only girl sessions record the favorite change. The Wikidate event is sent only when a
		// guy is favorited, never when he is unfavorited.
		final LuluTrackingTool tracker = getTrackingTool();
		final SessionStats stats = tracker.getSessionStats();
		if (stats instanceof GirlSessionStats) {
			GirlSessionStats girlStats = (GirlSessionStats) stats;
			girlStats.trackSessionGuysFavorited(updatedGuy.getId(), favorited);
		}
		if (favorited) {
			WikidateTracking.trackFavoriteAProfile(tracker, "CardView");
		}
	}

	/**
	 * This method must load any activity arguments in this fragment wherever
	 * needed.
	 */
	protected abstract void loadArguments();

	/**
	 * This method must set all the values of TextViews
	 */
	protected abstract void setTextViewValues();

	/**
	 * This method sets the checkbox checked true or false
	 */
	protected abstract void setCheckBoxValue();

	/**
	 * This method prepares the checkbox, setting an action on it
	 */
	protected abstract void setCheckBoxFavoriteLogic();

	/**
	 * This method makes the image view(s) clickable
	 */
	protected abstract void setImageClickable();

	/**
	 * @param metrics
	 *            the display metrics
	 * @return the screen width minus the card padding on both sides
	 */
	private float calculateCardWidth(DisplayMetrics metrics) {
		int width = metrics.widthPixels;
		return (width - (2 * mCardPadding));
	}

	/**
	 * Shows the picture of this {@link GuyProfile}
	 * 
	 * @param guy
	 *            the guy to show
	 */
	private void showGuyImage(GuyProfile guy) {
		CacheUrlKey key = ImageSizesUtils.loadUserPictureUrl(guy,
				ImageSizesUtils.UsersImageSize.LARGE);
		// A null key means there is no picture URL, so the placeholder is shown directly.
		if (key != null) {
			LuluImageLoader.INSTANCE.load(getActivity(), key.getUrl(),
					mImageView, R.drawable.guy_placeholder_big);
		} else {
			mImageView.setImageResource(R.drawable.guy_placeholder_big);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-syncs the checkbox with the current profile's favorite flag.
		setCheckBoxValue();
	}

	/**
	 * 
	 * @return the basic parameter of this view, a {@link GuyProfile} instance
	 *         itself
	 */
	protected abstract GuyProfile getGuyProfile();

	/**
	 * Task setting the favorite flag for a {@link GuyProfile}
	 */
	private class SetFavoriteGuyProfileTask extends FavoriteGuySetTask {

		public SetFavoriteGuyProfileTask(GuyProfile guy) {
			// Assumes the GUYS content is a GuysProxy. Any other type fails here with a
			// ClassCastException.
			super((GuysProxy) GuyCardViewFragment.this
					.getContent(ContentManager.Content.GUYS),
					getRequestHandler(), guy);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks further clicks until the request finishes, so the two tasks cannot overlap.
			mFavouriteCheckbox.setClickable(false);
		}

		@Override
		protected void onPostExecute(GuyProfile result) {
			mFavouriteCheckbox.setClickable(true);
			if (result != null) {
				onGuyUpdated(result, true);
			} else {
				// The request failed, so the click's check is undone and the box matches the
				// unchanged profile.
				mFavouriteCheckbox.setChecked(false);
			}
		}

	}

	/**
	 * Task deleting the favorite flag for a {@link GuyProfile}
	 */
	private class DeleteFavoriteGuyProfileTask extends FavoriteGuyDeleteTask {

		public DeleteFavoriteGuyProfileTask(GuyProfile guy) {
			super((GuysProxy) GuyCardViewFragment.this
					.getContent(ContentManager.Content.GUYS),
					getRequestHandler(), guy);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mFavouriteCheckbox.setClickable(false);
		}

		@Override
		protected void onPostExecute(GuyProfile result) {
			mFavouriteCheckbox.setClickable(true);
			if (result != null) {
				onGuyUpdated(result, false);
			} else {
				// On failure the box is checked again, because the guy is still a favorite.
				mFavouriteCheckbox.setChecked(true);
			}
		}

	}
}
