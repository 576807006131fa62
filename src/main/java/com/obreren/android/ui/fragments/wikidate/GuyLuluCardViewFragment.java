/*
 * Shows one guy's card from a profile stored in the fragment arguments. newInstance saves it,
 * loadArguments parses it during onCreate, and the base class then fills the text, checkbox and
 * image from it. Clicks on the image or the name open the profile screen. Checkbox clicks start a
 * favorite task, and when it succeeds the held profile is replaced and the attached listener is
 * told.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.os.Bundle;
import android.view.View;

import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;

import javax.annotation.Nonnull;

/**
 * A fragment view representing a single guy
 */
public class GuyLuluCardViewFragment extends GuyCardViewFragment {

	/**
	 * The concrete guy profile
	 */
	private GuyProfile mGuyProfile;

	/**
	 * Create a new instance of GuyLuluCardViewFragment for the given GuyProfile
	 * 
	 * @param guy
	 *            the {@link GuyProfile} to show
	 */
	public static GuyLuluCardViewFragment newInstance(@Nonnull GuyProfile guy) {
		GuyLuluCardViewFragment pageFragment = new GuyLuluCardViewFragment();
		Bundle bundle = new Bundle();
		// The profile is stored as its toString text and rebuilt by LuluModel.parseFromString in
		// loadArguments, so the two must stay matched.
		bundle.putString(GUY_PROFILE, guy.toString());
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	protected void loadArguments() {
		// The base onCreate calls this before any view is built, so mGuyProfile is set before
		// setTextViewValues and the click handlers read it.
		String guyProfileString = getArguments().getString(GUY_PROFILE);
		mGuyProfile = LuluModel.parseFromString(guyProfileString,
				GuyProfile.class);
	}

	@Override
	protected void setTextViewValues() {
		mGuyName.setText(mGuyProfile.getFullName());
		guyScore.setText(mGuyProfile.getReadableOverall());
	}

	@Override
	protected void setCheckBoxValue() {
		// This also runs on every resume, so the checkbox follows the last stored profile.
		if (mGuyProfile.isFavorite()) {
			mFavouriteCheckbox.setChecked(true);
		} else {
			mFavouriteCheckbox.setChecked(false);
		}
	}

	@Override
	protected void setCheckBoxFavoriteLogic() {
		mFavouriteCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFavoriteClick(mGuyProfile);
			}
		});
	}

	@Override
	protected void setImageClickable() {
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callGuyProfileActivity(mGuyProfile);
			}
		});

		mGuyName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callGuyProfileActivity(mGuyProfile);
			}
		});
	}

	@Override
	protected GuyProfile getGuyProfile() {
		return mGuyProfile;
	}

	@Override
	protected void onGuyUpdated(@Nonnull GuyProfile updateGuy, boolean favorited) {
		super.onGuyUpdated(updateGuy, favorited);
		// Later clicks then toggle from the updated favorite state rather than the stale one.
		mGuyProfile = updateGuy;
		
		if (mGuyProfileUpdateListener != null) {
			mGuyProfileUpdateListener.onGuyProfileUpdated(updateGuy);
		}
	}

}
