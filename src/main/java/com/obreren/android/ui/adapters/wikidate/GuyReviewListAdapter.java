package com.obreren.android.ui.adapters.wikidate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.wikidate.Relationship;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluTimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapter class that manages the list of reviews of a guy
 *
 */
@SuppressLint("ViewConstructor")
public class GuyReviewListAdapter extends LuluArrayAdapter<GuyReview> {

	@SuppressWarnings("unused")
	private static final String TAG = GuyReviewListAdapter.class.getSimpleName();

	/**
	 * This stays null until setClientConfig is called, and the rows then show no relationship
	 * text. The setter does not refresh rows that are already drawn.
	 */
	private ClientConfig mClientConfig;

	/**
	 * Constructor method
	 * @param activity the activity associated to this {@link Adapter}
	 */
	public GuyReviewListAdapter(final LuluActivity activity, final List<GuyReview> objects) {
		super(activity, objects);

	}

	/**
	 * This method allows all items to be clickable
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * This class handles the {@link View} of a single item in the review list
	 *
	 */
	public static class GuyReviewViewHolder {
		protected TextView reviewCreator;
		protected TextView reviewDate;
		protected TextView averageScore;
		protected ProgressBar scoreBar;

		/**
		 * Fill the {@link GuyReviewViewHolder} using where possible the information
		 * contained in convertView
		 * @param convertView The view used to reference inner components
		 * @return A {@link GuyReviewViewHolder} with all the fields set to the
		 * corresponding inner view component
		 */
		public static GuyReviewViewHolder fromView(final @Nonnull View convertView) {
			final GuyReviewViewHolder holder = new GuyReviewViewHolder();
			holder.reviewCreator = (TextView) convertView.findViewById(R.id.reviewCreator);
			holder.reviewDate = (TextView) convertView.findViewById(R.id.reviewDate);
			holder.averageScore = (TextView) convertView.findViewById(R.id.averageScore);
			holder.scoreBar = (ProgressBar) convertView.findViewById(R.id.scoreBar);
			return holder;
		}

	}

	/**
	 * Get the number of different view types.
	 * This is used to disambiguate black/gray rows
	 */
	@Override
	public int getViewTypeCount() {
		// Two view types pair with getItemViewType returning position % 2 (0 or 1). The ListView
		// then only hands a black row back to an even position and a gray row to an odd one.
		// Returning a type outside 0 to 1 would break that recycling.
		return 2;
	}

	/**
	 * Return the view type at a given position.
	 * This is used to disambiguate black/gray rows
	 */
	@Override
	public int getItemViewType(int position) {
		//Just flip the values
		return position % 2;
	}

	public void setClientConfig(ClientConfig clientConfig) {
		mClientConfig = clientConfig;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuyReviewViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when inflating. A recycled view already has the color of
			// its type, so it needs no change here.
			if (getItemViewType(position) == 0) {
				convertView = getLayoutInflater().inflate(R.layout.wikidate_review_row_black, null);
			} else {
				convertView = getLayoutInflater().inflate(R.layout.wikidate_review_row_gray, null);
			}

			holder = GuyReviewViewHolder.fromView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GuyReviewViewHolder) convertView.getTag();
		}

		GuyReview review = getItem(position);

		// The static renderer reads no adapter field, so the client config is passed in
		// explicitly.
		return renderReviewRow(getContext(), review, convertView, holder, mClientConfig);

	}

	/**
	 * Fills the view embedded in the {@link GuyReviewViewHolder} with the data
	 * contained in the provided {@link GuyReview}
	 *
	 * @param context A valid android context. Used mostly to get strings.
	 * @param review The review that contains the data
	 * @param convertView The view used to reference inner components
	 * @param holder The Holder containing references to the UIComponents of the View
	 * @return the provided convertView with all the informations set.
	 */
	@Nonnull
	public static View renderReviewRow(@Nonnull final Context context,
			@Nonnull final GuyReview review,
			@Nonnull final View convertView,
			@Nonnull final GuyReviewViewHolder holder,
			@Nullable final ClientConfig clientConfig) {

		final String overallScoreStr = review.getOverallScore();
		// The parsed score is scaled by 10 and truncated for the progress bar. A score of 7.56
		// gives 75.
		final int scoreInt = (int) (GuyScores.parseScoreFloat(overallScoreStr) * 10);

		//Reset field value to avoid strange stuff
		holder.reviewCreator.setText("");

		// The creator text was cleared above, so a recycled row whose code is not found shows
		// empty text instead of the previous row's relationship.
		Relationship rel = getRelationshipFromString(clientConfig, review.getRelationship());
		if (rel != null) {
			// For the user's own review this shows the first-person wording followed by the "you"
			// string in parentheses.
			String fullRelationship = review.isCreator() ?
					(rel.getGirlFirstPerson() + " (" + context.getString(R.string.you) + ")") :
					(rel.getGirl());
			
			holder.reviewCreator.setText(fullRelationship);
		}

		final Date date = review.getCreatedOn();
		if (date != null) {
			holder.reviewDate.setText(LuluTimeUtils.getTimespanString(context, date));
		} else {
			// A missing date clears the text so a recycled row does not keep the previous row's
			// date.
			holder.reviewDate.setText(null);
		}

		holder.averageScore.setText(review.getReadableOverall());
		holder.scoreBar.setProgress(scoreInt);

		return convertView;
	}

	/**
	 * Get a relationship from it code.
	 * 
	 * @param clientConfig The ClientConfig from wich cycle through all the relationships
	 * @param rel The relationship code to find
	 * 
	 * @return the Relationship, or null if not found.
	 */
	@CheckForNull
	private static Relationship getRelationshipFromString(
			@Nullable final ClientConfig clientConfig,
			@Nullable final String rel) {
		
		// A null config or a null code both mean "not found".
		if (clientConfig == null || rel == null) {
			return null;
		}

		// The maps are scanned in order and the first one holding the code wins, so a code present
		// in several maps resolves to the earliest.
		for (Map<String, Relationship> rs : clientConfig.getRelationships()) {
			final Relationship match = rs.get(rel);
			if (match != null) {
				return match;
			}
		}

		return null;
	}
}
