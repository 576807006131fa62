/*
 * Lists the comments of one truthbomb as chat-style rows: the truthbomb author's comments are
 * aligned right and everyone else's left. The comment list is the caller's own list, changed in
 * place by addResults, which prepends, and add, which appends. Both end in notifyDataSetChanged,
 * which does nothing until setTruthbomb has supplied the truthbomb, because getView reads its
 * gender and id for every row. Each row colors the username, formats the date and moves the views
 * to the matching side.
 */
package com.obreren.android.client.ui.adapters.truthbombs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombComment;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.interfaces.AnonymousGuyProfileClickListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TruthbombCommentsAdapter extends BaseAdapter {
	public static final String TAG = TruthbombCommentsAdapter.class.getSimpleName();

    /** 
     * This is an interface which calls back when the anonymous guy profile has
     * been clicked. 
     */
    private AnonymousGuyProfileClickListener mAnonGuyProfileClickListener;

	private List<TruthbombComment> mCommentsList;
	private Context mContext;
	private LayoutInflater mInflator;
	private BaseUserProfile.Gender mGender;
	private Truthbomb mTruthbomb;

	/**
	 * A short month-and-day pattern in US English, passed to the timespan helper to format each
	 * comment's date.
	 */
	private final SimpleDateFormat mDateFormat; 
	
	public TruthbombCommentsAdapter(Context context, BaseUserProfile.Gender gender,
			List<TruthbombComment> objects, AnonymousGuyProfileClickListener anonGuyProfileClickListener) {
		mCommentsList = objects;
		mContext = context;
		mInflator = LayoutInflater.from(context);
		mGender = gender;
		mDateFormat = new SimpleDateFormat("MMM d", Locale.US);
		mAnonGuyProfileClickListener = anonGuyProfileClickListener;
	}

	@Override
	public int getCount() {
		return mCommentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Redraws are suppressed while no truthbomb is set, so rows are never drawn while
		// mTruthbomb is still null.
		if (mTruthbomb != null) {
			super.notifyDataSetChanged();
		}
	}

	public void setTruthbomb(Truthbomb truthbomb) {
		mTruthbomb = truthbomb;
		// Setting the truthbomb is what first lets the list draw, including any comments added
		// before it.
		notifyDataSetChanged();
	}

	public void addResults(List<TruthbombComment> results) {
		// Inserted at index 0, ahead of the existing comments, whereas add appends at the end.
		mCommentsList.addAll(0, results);
		notifyDataSetChanged();
	}

	public void add(TruthbombComment comment) {
		mCommentsList.add(comment);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TruthbombComment comment	= mCommentsList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.truthbomb_comment, null);

			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.tb_comment_layout);
			holder.commentText = (TextView) convertView.findViewById(R.id.tb_comment_text);
			holder.username = (TextView) convertView.findViewById(R.id.tb_comment_username);
			holder.date = (TextView) convertView.findViewById(R.id.tb_comment_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Sets labeled data
		holder.commentText.setText(comment.getText());
		holder.username.setText(comment.getUsername());


		// An author comment gets blue when the truthbomb gender is male and pink when it is
		// female, compared without case. Any other gender, and every non-author comment, falls to
		// a per-user color derived from the truthbomb id and the username. For example, an author
		// comment on a truthbomb with gender "Female" is shown in pink.
		if (comment.isAuthor() && StringUtils.equalsIgnoreCase("male", mTruthbomb.getGender().toLowerCase())) {
			holder.username.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
		} 
		else if (comment.isAuthor() && StringUtils.equalsIgnoreCase("female", mTruthbomb.getGender().toLowerCase())) {
			holder.username.setBackgroundColor(mContext.getResources().getColor(R.color.pink));
		}
		else {
			holder.username.setBackgroundColor(WikidateUtils.getConversationUsernameColor(mTruthbomb.getId(), comment.getUsername()));
		}

		// Sets the date
		holder.date.setText(
				LuluTimeUtils.getTimespanStringNotificationCenter(mContext, comment.getCreateOn(), mDateFormat));
		
		setLayoutParams(comment, holder);
		
		//If the comment is not coming from the creator but from a male author, the author is anonymous.
		//Set a click listener that notifies the anonymous guy profile listener.
		if (!comment.isCreator() && comment.isAuthor() && StringUtils.equalsIgnoreCase("male", mTruthbomb.getGender().toLowerCase())) {
			holder.username.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A null listener is allowed; in that case taps do nothing.
					if (mAnonGuyProfileClickListener != null) {
						mAnonGuyProfileClickListener.onGuyProfileClicked();
					}
				}
				
			});
		}
		else {
			holder.username.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	/**
	 * Passing 0 to addRule removes that rule, so each branch first clears the alignment the other
	 * branch may have set. Without this, a recycled row could end up with both left and right
	 * alignment. Author comments place the username and text on the right and the date on the
	 * left; other comments mirror that.
	 */
	private void setLayoutParams(TruthbombComment comment, ViewHolder holder) {
		RelativeLayout.LayoutParams usernameLayoutParams = (RelativeLayout.LayoutParams)holder.username.getLayoutParams();
		RelativeLayout.LayoutParams commentTextLayoutParams = (RelativeLayout.LayoutParams)holder.commentText.getLayoutParams();
		RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams)holder.date.getLayoutParams();
		
		if (comment.isAuthor()) {
			usernameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			usernameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			
			commentTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			commentTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			
			dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			
			holder.commentText.setGravity(Gravity.RIGHT);
		}
		else {
			usernameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			usernameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

			commentTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			commentTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			
			dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			
			holder.commentText.setGravity(Gravity.LEFT);
		}
		
		// Reassigning the edited params makes each view lay out again with the changed rules.
		holder.username.setLayoutParams(usernameLayoutParams);
		holder.commentText.setLayoutParams(commentTextLayoutParams);
		holder.date.setLayoutParams(dateLayoutParams);
	}

	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		public TextView commentText;
		public TextView username;
		public TextView date;
	}
}
