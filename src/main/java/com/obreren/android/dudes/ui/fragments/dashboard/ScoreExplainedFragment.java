/*
 * Overlay that explains a score change, with an up or down arrow and message depending on whether
 * the latest score is better. newInstance stores the flag and the score in the arguments bundle,
 * onCreate reads them back, and onCreateView picks the subtitle and arrow, hiding both when the
 * score is zero or below. Either button removes the fragment with a fade-out animation and then
 * notifies the host activity if it implements ScoreExplainedFragmentListener.
 */
package com.obreren.android.dudes.ui.fragments.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.client.ui.fragments.LuluFragment;

public class ScoreExplainedFragment extends LuluFragment implements OnClickListener {
	
	private static final String TAG = ScoreExplainedFragment.class.getSimpleName();

	/**
	 * Argument keys; their values only need to match between newInstance and onCreate.
	 */
	private static final String IS_BETTER_SCORE = "is_beter_score";
	private static final String SCORE = "score";
	
	private Boolean mIsBetterScore;

	private Float mScore;

	private TextView mSubtitle;

	private ImageView mArrowImage;

	private Button mMainButton;

	private ImageButton mCloseButton;
	
	private ScoreExplainedFragmentListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A host that does not implement the listener still works; the dismissal just isn't
		// reported to it.
		if (activity instanceof ScoreExplainedFragmentListener) {
			mListener = (ScoreExplainedFragmentListener) activity;
		}
	}
	
	/**
	 * Builds a new instance of this {@link LuluFragment} with given parameters.
	 *
	 */
	public static ScoreExplainedFragment newInstance(boolean isBetterScore, float score) {

		final ScoreExplainedFragment fragment = new ScoreExplainedFragment();
		final Bundle args = new Bundle();
		args.putBoolean(IS_BETTER_SCORE, isBetterScore);
		args.putFloat(SCORE, score);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieve saved args from arguments Bundle
		final Bundle args = getArguments();

		mIsBetterScore = args.getBoolean(IS_BETTER_SCORE);
		mScore = args.getFloat(SCORE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate and setup layout here
		final View view = inflater.inflate(R.layout.score_overlay_fragment, null, false);
		
		this.mSubtitle = (TextView) view.findViewById(R.id.dude_score_subtitle);
		this.mArrowImage = (ImageView) view.findViewById(R.id.dude_score_arrow);
		this.mMainButton = (Button) view.findViewById(R.id.dude_score_main_button);
		this.mCloseButton = (ImageButton) view.findViewById(R.id.stats_overlay_close_button);
		
		// A score of 0 or less hides the subtitle and arrow; they are still filled in below but
		// stay invisible.
		if (mScore <= 0) {
			this.mSubtitle.setVisibility(View.INVISIBLE);
			this.mArrowImage.setVisibility(View.INVISIBLE);
		} else {
			this.mSubtitle.setVisibility(View.VISIBLE);
			this.mArrowImage.setVisibility(View.VISIBLE);
		}
		
		if (mIsBetterScore) {
			this.mSubtitle.setText(R.string.dude_score_good_latest_review);
			this.mArrowImage.setImageResource(R.drawable.arrow_up_green_big);
		} else {
			this.mSubtitle.setText(R.string.dude_score_bad_latest_review);
			this.mArrowImage.setImageResource(R.drawable.arrow_down_red_big);
		}

		
		this.mCloseButton.setOnClickListener(this);
		this.mMainButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons lead to the same dismissal.
		if (v == mCloseButton || v == mMainButton) {
			dismissFragment();
		}
	}
	
	/**
	 * Dismiss the fragment
	 */
	public void dismissFragment() {

		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// An enter animation of 0 means none; only the exit animation plays as the fragment is
		// removed.
		ft.setCustomAnimations(0, R.anim.fade_out_slide_out_up);

		ft.remove(this);
		// Allowing state loss lets the removal go through even after the host has saved its state,
		// though that change may then be lost on restore.
		ft.commitAllowingStateLoss();
		
		// The listener is called once the removal is scheduled, which can be before the
		// transaction has actually run.
		if (mListener != null) {
			mListener.onScoreExplainedDismissed();
		}
	}
	
	/**
	 * Callback for hosts that need to react when the overlay is closed.
	 */
	public interface ScoreExplainedFragmentListener {
		public void onScoreExplainedDismissed();
	}
}
