/*
 * Shows truthbombs as square grid cells, with a separate promo cell for the item whose id is the
 * fixed string promo.truth.bomb. Two view types keep promo and regular views apart when rows are
 * recycled, so each layout is inflated once and then reused. A regular cell takes its text size
 * from the viewer's gender, its text, comment count and background from the truthbomb and its
 * theme, and its icon from the creator's gender. A truthbomb flagged in the moderated_truthbombs
 * shared preferences shows a moderation notice in place of its text, count and background.
 */
package com.obreren.android.client.ui.adapters.truthbombs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.FontUtils;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.List;

public class TruthbombsArrayAdapter extends LuluArrayAdapter<Truthbomb> {
	
	private LuluBaseActivity mContext;
	private List<Truthbomb> mTruthbombsList;
	private LayoutInflater mInflator;
	/**
	 * Side of one square cell in pixels; -1 leaves cells at the size their layouts give.
	 */
	private int mLengthOfTruthbombSideInPixels = -1;
	private BaseUserProfile.Gender mGender;
	private float mBaseFontSizeMaleInSp = 14;
	private float mBaseFontSizeFemaleInSp = 15;
	/**
	 * Per-truthbomb flags keyed by truthbomb id; an id that is absent reads as not moderated.
	 */
	SharedPreferences mModeratedTruthbombsSharedPref;
	
	private enum ViewType { REGULAR, PROMO };
	
	public TruthbombsArrayAdapter(LuluBaseActivity context, BaseUserProfile.Gender gender, List<Truthbomb> objects,
			int lengthOfOneSideInPixels) {
		super(context, objects);
		mTruthbombsList	= objects;
		mContext = context;
		mInflator = LayoutInflater.from(context);
		mLengthOfTruthbombSideInPixels = lengthOfOneSideInPixels;
		mGender	= gender;
		mModeratedTruthbombsSharedPref = LuluApplication.get().getSharedPreferences("moderated_truthbombs", Context.MODE_PRIVATE);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The enum ordinals serve as the view-type ids, so they run from 0 to getViewTypeCount() -
		// 1 as the list expects.
		return "promo.truth.bomb".equals(getItem(position).getId()) ? ViewType.PROMO.ordinal() : ViewType.REGULAR.ordinal();
	}
	
	@Override
	public int getViewTypeCount() {
		return ViewType.values().length;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Truthbomb tb = mTruthbombsList.get(position);
		int viewType = getItemViewType(position);
	
		// The view should be the promo view
		if(viewType == ViewType.PROMO.ordinal()) {
			if (convertView == null) {
				convertView = mInflator.inflate(R.layout.truthbomb_square_promo, null);
			}
		
			// Resize each cell according to the number of columns
			if (mLengthOfTruthbombSideInPixels > -1) {
				// Promo cells are resized on every bind, while regular cells are sized only when
				// inflated.
				final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						mLengthOfTruthbombSideInPixels, mLengthOfTruthbombSideInPixels);
				convertView.setLayoutParams(param);
			}
		 
		// ...or the Truthbombs View (NOT AD)
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflator.inflate(R.layout.truthbomb_square, null);
				
				holder = new ViewHolder();
				holder.truthBombTextView = (TextView) convertView.findViewById(R.id.tb_text);
				holder.tbCommentsCountTextView = (TextView) convertView.findViewById(R.id.tb_comments_count);
				holder.truthBombContainer = (RelativeLayout) convertView.findViewById(R.id.tb_text_container);
				holder.truthbombImageBg = (ImageView) convertView.findViewById(R.id.tb_img_bg);
				holder.truthbombGender = (ImageView) convertView.findViewById(R.id.tb_gender_icon);
				convertView.setTag(holder);
	
				// Resize each cell according to the number of columns
				if (mLengthOfTruthbombSideInPixels > -1) {
					// Set the layout width to the image to show the full image
					int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_xxsmall);
	
					// The background image is made one padding smaller than the cell and centered
					// with half the padding on each side. For example, a 300 px side with 8 px
					// padding gives a 292 px image with 4 px margins, which fills 300 px again.
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					// Leave room for the margins
									mLengthOfTruthbombSideInPixels - padding,
									mLengthOfTruthbombSideInPixels - padding);
	
					int halfPadding = padding / 2;
					param.setMargins(halfPadding, halfPadding, halfPadding, halfPadding);
					holder.truthbombImageBg.setLayoutParams(param);
				}
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Read on every bind, so a flag written to the preferences shows the next time the
			// cell is drawn.
			boolean isModerated = mModeratedTruthbombsSharedPref.getBoolean(tb.getId(), false);
			
			// Male viewers get 14 sp text; any other gender gets 15 sp.
			holder.truthBombTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mGender == BaseUserProfile.Gender.MALE ? mBaseFontSizeMaleInSp : mBaseFontSizeFemaleInSp);
			
			if (isModerated) {
				//Hide the TB comments and reset the TB text/color to notify the user that the TB has been moderated.
				holder.truthBombTextView.setText(mContext.getResources().getText(R.string.tb_has_been_moderated));
				holder.truthBombTextView.setTextColor(mContext.getResources().getColor(R.color.pink));
				// Sets regular weight, but a theme's font weight applied just below still
				// overrides it.
				holder.truthBombTextView.setTypeface(FontUtils.getRobotoTypeface(FontUtils.FontWeight.REGULAR));
				holder.tbCommentsCountTextView.setText("");
			} else {
				//Reset the TB text color back to white to distinguish the moderated TBs to the user.
				holder.truthBombTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.truthBombTextView.setText(tb.getText());
				holder.tbCommentsCountTextView.setText(String.valueOf(tb.getNumComments()));
			}
			
			// Set the font weight
			if(tb.getTruthbombTheme() != null) {
				holder.truthBombTextView.setTypeface(FontUtils.getRobotoTypeface(tb.getTruthbombTheme().getFontWeight()));
			}
	
			//Load the full sized image, if not moderated.  Set to null if moderated.
			if (!isModerated && tb.getTruthbombTheme() != null && tb.getTruthbombTheme().getBackground() != null && tb.getTruthbombTheme().getBackground().getThreeTwentyUrl() != null) {
				LuluImageLoader.INSTANCE.load(tb.getTruthbombTheme().getBackground().getThreeTwentyUrl(), holder.truthbombImageBg);
			} else {
				holder.truthbombImageBg.setImageBitmap(null);
			}
			
			// Any creator not flagged as female gets the male icon.
			if (tb.isCreatorFemale()) {
				holder.truthbombGender.setImageResource(R.drawable.girlicon_detailview);
			} else {
				holder.truthbombGender.setImageResource(R.drawable.guyicon_detailview);
			}
		}

		return convertView;
	}
	
	/**
	 * @return the list of data
	 */
	public List<Truthbomb> getData() {
		// Returns the list field itself, the one passed to the constructor, so changes made
		// through it affect what getView shows.
		return mTruthbombsList;
	}

    public static class ViewHolder {
        public TextView truthBombTextView;
        public TextView tbCommentsCountTextView;
        public RelativeLayout truthBombContainer;
        public ImageView truthbombImageBg;
        public ImageView truthbombGender;
    }
}
