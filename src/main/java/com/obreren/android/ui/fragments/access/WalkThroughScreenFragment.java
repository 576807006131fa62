/*
 * Builds one walkthrough page whose layout and content depend on the gender and page index in the
 * fragment arguments. Female pages inflate a separate layout per page, while male pages share one
 * layout whose background, text and button are set per page. On page 1 a button opens that
 * gender's main activity, flagged as a first visit, and finishes the host activity. Other page
 * indexes return null for female and the shared layout without page content for male.
 */
package com.obreren.android.ui.fragments.access;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.ui.activities.LuluGirlMainActivity;

import javax.annotation.Nonnull;

/**
 * Identify a screen of the walkthrough process
 */
public class WalkThroughScreenFragment extends LuluFragment {
	private static final String GENDER = "gender";
	private static final String PAGE = "page";
	
	/**
	 * use this to create a new instance
	 * 
	 * @param gender {@link BaseUserProfile.Gender}
	 * @param page	 page index
	 * @return a new instance of {@link WalkThroughScreenFragment}
	 */
	public static WalkThroughScreenFragment newInstance(@Nonnull BaseUserProfile.Gender gender, @Nonnull int page) {
		// Values go into the arguments Bundle rather than fields so they survive when the system
		// recreates the fragment.
		WalkThroughScreenFragment pageFragment = new WalkThroughScreenFragment();
		
		Bundle args = new Bundle();
	    args.putSerializable(GENDER, gender);
	    args.putInt(PAGE, page);
	    
	    pageFragment.setArguments(args);
	    return pageFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must come from newInstance; a null gender would make the switch below throw
		// NullPointerException.
		BaseUserProfile.Gender gender = (BaseUserProfile.Gender)getArguments().getSerializable(GENDER);
		int page = getArguments().getInt(PAGE);
	    
	    // Remains null for a female page other than 0 or 1, so the host gets no view for that
	    // page.
	    View view = null;
	    
	    switch(gender){
		    case FEMALE:
		    	switch(page){
				    case 0:
				    	view = inflater.inflate(R.layout.intro1_fragment, container, false);
				    	break;
				    case 1: {
				    	view = inflater.inflate(R.layout.intro2_fragment, container, false);
				    	/* Set the on click listener */
				    	TextView button = (TextView)view.findViewById(R.id.walkthroughButton);
				    	button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//open the main girls activity
								Intent intent = LuluGirlMainActivity.getMainActivityIntent(getActivity(),  true);
								
								// The first-time flag is set as an extra on top of the boolean
								// already passed to getMainActivityIntent.
								intent.putExtra("com.obreren.android.wikidate.first_time", true);
								
								startActivity(intent);
						    	
						    	// Finishing the host means Back from the main activity does not
						    	// return to the walkthrough.
						    	getActivity().finish();
							}
						});
				    	break;
				    }
				}
		    	break;
		    case MALE: {
		    	view = inflater.inflate(R.layout.walkthrough_screen_dudes, container, false);
		    	
		    	ImageView background = (ImageView)view.findViewById(R.id.walkthrough_background);
		    	TextView text = (TextView)view.findViewById(R.id.walkthrough_text);
		    	TextView button = (TextView)view.findViewById(R.id.walkthrough_button);
		    	
		    	switch (page) {
				case 0:
					background.setImageResource(R.drawable.walkthrough_dudes_background1);
					text.setText(Html.fromHtml(getString(R.string.walkthrough_screen1_dudes_text)));
					button.setVisibility(View.GONE);
					break;
					
				case 1:
					background.setImageResource(R.drawable.walkthrough_dudes_background2);
					text.setText(Html.fromHtml(getString(R.string.walkthrough_screen2_dudes_text)));
					// Both male pages share this layout, so the button's visibility is set
					// explicitly on each page.
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//open the main dudes activity
							Intent intent = LuluDudeMainActivity.getMainActivityIntent(getActivity(), true);
							
							intent.putExtra("com.obreren.android.wikidate.first_time", true);
							
							startActivity(intent);
					    	
					    	getActivity().finish();
						}
					});
				// Case 1 falls through to here, which only breaks, so it has no further effect.
				default:
					break;
				}
		    }
	    }
	     
	    return view;
	}
}
