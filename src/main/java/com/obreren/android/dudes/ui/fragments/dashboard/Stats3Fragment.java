package com.obreren.android.dudes.ui.fragments.dashboard;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Dashboard page that draws the dude's best and worst qualities as rows of hashtags. Buckets with
 * higher counts get earlier entries of the font size array.
 */
public class Stats3Fragment extends LuluFragment {

	private static final String TAG = Stats3Fragment.class.getSimpleName();
	
	/**
	 * Holds a tag label and its polarity. Equality also requires the same enclosing fragment, so
	 * removal in getTagsForRow matches on name and polarity within this instance.
	 */
	private class Hashtag {

		private final String name;
		private final boolean isPositive;
		
		
		public Hashtag(String name, boolean isPositive) {
			super();
			this.name = name;
			this.isPositive = isPositive;
		}
		
		
		public String getName() {
			return name;
		}
		
		
		public boolean isPositive() {
			return isPositive;
		}
		
		
		@Override
		public String toString() {
			return "[tag:"+name+"|positive:"+isPositive+"]";
		}


		private Stats3Fragment getOuterType() {
			return Stats3Fragment.this;
		}


		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + (isPositive ? 1231 : 1237);
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Hashtag other = (Hashtag) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (isPositive != other.isPositive)
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
	}
	
	private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			mLoadingSpinner.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
			
			final LuluActivity activity = getLuluActivity();
			if (activity != null) {
				
				mLoadingSpinner.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		protected void onPostExecute(@CheckForNull final CurrentDudeUser profile) {
			
			final LuluActivity activity = getLuluActivity();
			if (activity != null && !activity.isFinishing()) {
				
				mLoadingSpinner.setVisibility(View.GONE);
	
				if (profile != null) {
					
					// A width of zero means the layout has not been measured yet, and row fitting
					// needs that width. There is only one retry: if the width is still zero after
					// 400 ms, the usable width is negative, no tag fits and no rows are drawn.
					if (mMainView.getWidth()<=0) {
						
						/* metrics are still tricky to calculate...
						 * ...try again in a bit  
						 */
						final Handler handler = mDelayHandler;
						handler.postDelayed(new Runnable() {
							public void run() {

								setupData(profile);

								createHashtagCloud();
							}
						}, 400);
					}
					else {
						
						setupData(profile);

						createHashtagCloud();
					}
					
				} else /* GATEWAY FAILED */ {
					
					showToast(R.string.message_error_failure);
				}
			}
				
		}
		
	} /* ==> end DudeProfileLoaderTask */
	
	
	/**
	 * Keys are tag counts in ascending order, since this is a TreeMap. Each value lists the tags
	 * seen that many times. After fineTuneFrequencyBuckets at most four keys remain.
	 */
	private Map<Integer, List<Hashtag>> mFrequencyBucket;
    
    /**
     * Rows built by createRow wait here until createHashtagCloud shuffles them and attaches them.
     */
    private final List<LinearLayout> mRowLayoutList = new ArrayList<LinearLayout>();
    
    private ViewGroup mMainView;
    
    private ProgressBar mLoadingSpinner;
    
    private DudeProfileLoaderTask mDudeProfileLoaderTask;
    
    private final Handler mDelayHandler = new Handler();
    
    /**
     * Pixels per dip, which is the display density, for example 2.0 on a 320 dpi screen.
     */
    private float mNumPixelsInOneDip;
    
    private int[] mFontSizeArray;
    
    //-------------------------------------------------------------
    // onCreate
    //-------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	//Create a mapping from the frequencies to a list of hashtags
    	//that appear that many times
    	mFrequencyBucket = new TreeMap<Integer, List<Hashtag>>();
    	 
    	//Used to scale up/down the hashtag text size
        mNumPixelsInOneDip = TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP,
        		1,
        		getResources().getDisplayMetrics());
        
        /* We need the context to retrieve font sizes */
        mFontSizeArray = getActivity().getResources().
        		getIntArray(R.array.hashtag_cloud_font_sizes);
    }

    //-------------------------------------------------------------
    // onCreateView
    //-------------------------------------------------------------
    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,
            final Bundle savedInstanceState) {
        
        final View view = inflater.inflate(R.layout.dude_stats3_fragment, null, false);
        
        mMainView = (ViewGroup) view.findViewById(R.id.main_layout);

        mLoadingSpinner = (ProgressBar) view.findViewById(R.id.stats2_progress_bar);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
    	mDelayHandler.removeCallbacksAndMessages(null);
    	super.onDestroyView();
    }
	
	
	//-------------------------------------------------------------
	// onActivityCreated
	//-------------------------------------------------------------
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Loaded here, after onCreateView, because the task callbacks use mLoadingSpinner and
		// mMainView.
		loadDudeProfile();	
	}
    
	
    /**
     * Builds at most nine rows. Each createRow call takes as many tags from a bucket as fit in one
     * row and removes them. Repeated calls on the same bucket therefore move on through its tags,
     * and a drained bucket adds nothing. getKeyAtIndex(0) is the lowest count, so the most
     * frequent bucket gets the earliest font size. Four buckets need at least four font sizes.
     */
    private void createHashtagCloud() {
    	
    	if (mFrequencyBucket.keySet().size()==1) {
    			    		
    		//Might overflow the screen but its ok :)
    		for (int i=0;i<9;i++) {
    			createRow(mFontSizeArray[1],
    					mFrequencyBucket.get(getKeyAtIndex(0)));
    		}
    	}
    	else if (mFrequencyBucket.keySet().size()==2) {
    		
    		createRow(mFontSizeArray[0],
    				mFrequencyBucket.get(getKeyAtIndex(1)));
    		createRow(mFontSizeArray[0],
    				mFrequencyBucket.get(getKeyAtIndex(1)));
    		
    		for (int i=0;i<7;i++) {
    			createRow(mFontSizeArray[1],
    					mFrequencyBucket.get(getKeyAtIndex(0)));
    		}
    	}
    	else if (mFrequencyBucket.keySet().size()==3) {
    		
    		createRow(mFontSizeArray[0],
    				mFrequencyBucket.get(getKeyAtIndex(2)));
    		createRow(mFontSizeArray[0],
    				mFrequencyBucket.get(getKeyAtIndex(2)));
    		
    		createRow(mFontSizeArray[1],
    				mFrequencyBucket.get(getKeyAtIndex(1)));
    		createRow(mFontSizeArray[1],
    				mFrequencyBucket.get(getKeyAtIndex(1)));
    		
    		for (int i=0;i<5;i++) {
    			createRow(mFontSizeArray[2],
    					mFrequencyBucket.get(getKeyAtIndex(0)));
    		}
    	}
    	else if (mFrequencyBucket.keySet().size()<=4) {
    		
    		createRow(mFontSizeArray[0],
    				mFrequencyBucket.get(getKeyAtIndex(3)));
    		
    		createRow(mFontSizeArray[0],
    				mFrequencyBucket.get(getKeyAtIndex(3)));
    		
    		
    		createRow(mFontSizeArray[1],
    				mFrequencyBucket.get(getKeyAtIndex(2)));
    		
    		createRow(mFontSizeArray[1],
    				mFrequencyBucket.get(getKeyAtIndex(2)));
    		
    		
    		createRow(mFontSizeArray[2],
    				mFrequencyBucket.get(getKeyAtIndex(1)));
    		
    		createRow(mFontSizeArray[2],
    				mFrequencyBucket.get(getKeyAtIndex(1)));
    		
    		for (int i=0;i<3;i++) {
    			createRow(mFontSizeArray[3],
    					mFrequencyBucket.get(getKeyAtIndex(0)));
    		}
    	}
    	
    	
    	/* Go through row LinearLayouts and add them to the main layout.  
    	 * NB. This is done afterwards because the order of the rows has to be shuffled for
    	 * the gravity to be assigned correctly. So that the gravity looks like :  	left, right, left, right
    	 * not like this:  	left, left , left
    	 */
    	Collections.shuffle(mRowLayoutList);
    	
    	// Counts every row, centered ones included, so the left/right alternation follows overall
    	// row position.
    	int counter = 0;
    	for (LinearLayout rowView : mRowLayoutList) {
    		
        	LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	
        	// A row holding a single tag is centered instead of taking the alternating side.
        	if (rowView.getChildCount()==1) {
        		rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        	}
        	else {
        		rowLayoutParams.gravity = (counter % 2 ==0) ? Gravity.LEFT : Gravity.RIGHT;
        	}
        	
        	mMainView.addView(rowView, rowLayoutParams);
        	
        	counter++;
    	}
    }
    
    
    /**
     * Returns the index-th smallest count, or -1 past the last key. For keys {2,5,9}, index 0
     * gives 2, index 2 gives 9 and index 3 gives -1.
     */
    private int getKeyAtIndex(final int index) {
    
    	final Set<Integer> keys = mFrequencyBucket.keySet();
    	int frequency = -1;
    	
    	if (keys != null && index <= keys.size()-1) {
    		
	    	Integer myArray[] = keys.toArray(new Integer[keys.size()]);
	    	frequency = myArray[index];
    	}
    	
    	return frequency;
    }

    
    
    /**
     * Takes one row's worth of tags out of the live bucket list and queues a row view for them.
     * Null or empty input adds nothing.
     */
    private void createRow(final int fontSize, @Nullable List<Hashtag> tags) {

    	final List<Hashtag> tagsForRow = getTagsForRow(fontSize, tags);
		
		createRowViewAndAddToMainLayout(fontSize, tagsForRow);
    }
    
    
	/**
	 * Gets the hashtags to create a full row of hashtags
	 * with the given font size
	 * 
	 * NB. Removes the chosen items from the input list
	 */
	@Nullable
	private List<Hashtag> getTagsForRow(final int fontSize, @Nullable List<Hashtag> availableTags) {
		
		final List<Hashtag> tagsForRow;
		
		if(availableTags != null && availableTags.size() != 0) {
			
			// Leaves 60 px for margins, so a 720 px view allows rows narrower than 660 px.
			final int mainViewWidth = mMainView.getWidth() - 60; // margins
	    	tagsForRow = new ArrayList<Hashtag>();
	    	
	    	//Items to delete from the input list
	    	final List<Hashtag> itemsToDelete = new ArrayList<Hashtag>();
	    	
	    	int rowWidthSoFar = 0;
	    	// Fills the row by first fit in list order. A tag too wide for the remaining space is
	    	// skipped, but later, narrower tags are still tried. A tag wider than the whole row is
	    	// never placed and stays in its bucket, and the returned list can then be empty.
	    	for (int i=0;i<availableTags.size();i++) {
	    		
	    		Hashtag hashtag = availableTags.get(i);
	    		final String text = availableTags.get(i).getName();
	    		final Pair<Integer, Integer> dimens = getWordWidthAndHeight(text, fontSize);
	    		
	    		//Check if we can add it to the current row
	    		//without exceeding the MAX width
	        	if (dimens.first + rowWidthSoFar < mainViewWidth) {
	        		
	        		tagsForRow.add(hashtag);
	        		itemsToDelete.add(hashtag);
	    			rowWidthSoFar = rowWidthSoFar + dimens.first;
	    			
	        	} 
	    	}
	    	
	    	//Remove the used items from the input list
	    	for (Hashtag htag : itemsToDelete) {
	    		
	    		availableTags.remove(htag);
	    	}
		}
		else {
			tagsForRow = null;
		}
		
		return tagsForRow;
    }
    
    
    /**
     * Only builds the row and queues it in mRowLayoutList; createHashtagCloud attaches it after
     * shuffling.
     */
    private void createRowViewAndAddToMainLayout(final int fontSize, @Nullable List<Hashtag> tagsForRow) {

    	if (tagsForRow != null && tagsForRow.size() != 0) {
    		
			// ROW THAT STORES HASHTAG VIEWS
			final LinearLayout rowView = new LinearLayout(getActivity());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setPadding(0,0,0,15); 
                      
            for (Hashtag hashtag : tagsForRow) {
           
            	final String text = hashtag.getName();
            	
            	// ADD TO ROW VIEW
            	final TextView tv = new TextView(getActivity());
            	tv.setPadding(0, 0, 0, 0);
            	final int colorId;
            	// Positive tags are bold blue. Negative tags are plain and randomly light gray or
            	// white.
            	if (hashtag.isPositive()) {
            		tv.setTypeface(Typeface.DEFAULT_BOLD);
            		colorId = R.color.blue;
            	} else {
                	tv.setTypeface(Typeface.DEFAULT);
                	
                	final Random rand = new Random();
            		// Pick a number from 0 to 1
            		final int randomNum = rand.nextInt(2);
                	int[] colorArray = { 
                			R.color.light_gray, 
                			R.color.white};
                	colorId = colorArray[randomNum];
            	}
            	
            	// TextView.setTextSize(float) takes sp. getWordWidthAndHeight measures at fontSize
            	// px times density, and the two agree when the system font scale is 1.
            	tv.setTextSize(fontSize);
            	tv.setText(text);
            	tv.setTextColor(getResources().getColor(colorId));
            	// Drops the font's extra top and bottom padding so the row height follows the
            	// glyphs.
            	tv.setIncludeFontPadding(false); 
            	rowView.addView(tv);
            }
            
            mRowLayoutList.add(rowView);
    	}
	}
    
    
    /**
     * Measures the text bounds of the word with the given font size,
     * then scales its width and height by the current density.
     */
    private Pair<Integer, Integer> getWordWidthAndHeight(final String word,
    		final int fontSize) {
    	
    	final Rect bounds = new Rect();
    	final Paint p = new Paint();
    	p.setTypeface(Typeface.DEFAULT);
    	p.setTextSize(fontSize);
    	p.getTextBounds(word, 0, word.length(), bounds);
    	// For example, a word 40 px wide at fontSize 20 on a density-2.0 screen counts as 80 px.
    	final int textWidth = (int)(bounds.width() * mNumPixelsInOneDip);
    	final int textHeight = (int)(bounds.height() * mNumPixelsInOneDip);
 		Pair<Integer, Integer> widthAndHeight = new Pair<Integer,Integer>(textWidth, textHeight);
        return widthAndHeight;
    }
	
	
	private void setupData(CurrentDudeUser profile) {
		
		mFrequencyBucket.clear();
		mRowLayoutList.clear();
		final Map<String,Integer> worstMap = profile.getWorstQualities();
		final Map<String,Integer> bestMap = profile.getBestQualities();
		
		// Worst qualities go in first. Order within each bucket is randomized later by
		// shuffleTagLists.
		sortTagsIntoFrequencyBuckets(worstMap, false);
		sortTagsIntoFrequencyBuckets(bestMap, true);
		
		Log.d(TAG, "\n\nsetupFrequencyBuckets() mFrequencyBucket : \n"+mFrequencyBucket);
		
		// Merges before shuffling so the tags moved into the fourth bucket get shuffled too.
		fineTuneFrequencyBuckets();
		shuffleTagLists();
	}
	
	
	/**
	 * Converts the input map into a frequency bucket and adds the 
	 * results to the shared mFrequencyBucket
	 * 
	 * @param tagMap tags with counts
	 */
	private void sortTagsIntoFrequencyBuckets(Map<String,Integer> tagMap, 
			final boolean isPositive) {
		
		if(tagMap != null && tagMap.size() > 0) {
			
			//Convert answers into a frequency bucket
			final Iterator<String> keyIterator = tagMap.keySet().iterator();
			while (keyIterator.hasNext()) {
				final String tagValue = keyIterator.next();
				final Integer frequency = tagMap.get(tagValue);
				
				List<Hashtag> list;
				// Tags with the same count share one list, whichever map they came from.
				if (mFrequencyBucket.get(frequency)!=null) {
					list = mFrequencyBucket.get(frequency);
				} else {
					list = new ArrayList<Hashtag>();
				}
				// The spaces around the label separate neighbouring tags in a row, because the
				// TextViews have no padding.
				list.add(new Hashtag(" #"+tagValue+" ",isPositive));
				mFrequencyBucket.put(frequency, list);
			}
		}
	}
	
	
	/**
	 * Shuffle the elements of each set of hashtags in frequency 
	 * buckets so that tags appear in a random order
	 */
	private void shuffleTagLists() {
		
		Collection<List<Hashtag>> values = mFrequencyBucket.values();
		for (List<Hashtag> taglist : values) {
			Collections.shuffle(taglist);
		}
	}
	
	
	/**
	 * Fine tuning so that the view stays pretty
	 * 
	 * Remove ALL tags and frequencies after the 4th most frequent,
	 * keep them chillaxing in the 4th bucket
	 */
	private void fineTuneFrequencyBuckets() {
		
		Log.d(TAG, "fineTuneFrequencyBuckets() : KEYS  = "+mFrequencyBucket.keySet());
		// For example, keys {1,2,3,5,8,9} reverse to [9,8,5,3,2,1]. The tags of 2 and 1 are
		// appended to bucket 3 and those keys are dropped, leaving {3,5,8,9}.
		if(mFrequencyBucket.size() > 4) {
			final List<Integer> bucketKeysDescOrder = new ArrayList<Integer>(
					mFrequencyBucket.keySet());
			//Need descending order
			Collections.reverse(bucketKeysDescOrder);
			
			Log.d(TAG, "fineTuneFrequencyBuckets() : KEYS IN REVERSE ORDER = "+bucketKeysDescOrder);
			
			// Index 3 is the fourth highest count, and it always exists because size is above 4.
			final List<Hashtag> listToAddAllOthersTo = mFrequencyBucket.get(bucketKeysDescOrder.get(3));
			
			/* Move every tag from the buckets after the 4th most frequent one */
			List<Integer> keysToRemove = new ArrayList<Integer>();
			
			for (int i = 4; i < bucketKeysDescOrder.size(); i++) {
				
				//Add all the tags in this bucket to the same list in the 4th bucket
				listToAddAllOthersTo.addAll(mFrequencyBucket.get(bucketKeysDescOrder.get(i)));
				//Add the keys for us to remove from the frequency map afterwards
				keysToRemove.add(bucketKeysDescOrder.get(i));
			}
			
			for (int i = 0; i < keysToRemove.size(); i++) {
				
				//Remove these frequency-tag KV pairs
				mFrequencyBucket.remove(keysToRemove.get(i));
			}
		}
		
		Log.d(TAG, "\n\nfineTuneFrequencyBuckets() mFrequencyBucket : \n"+mFrequencyBucket);
	}
	
	
	private void loadDudeProfile() {
		
		// Cancels a running loader before replacing it, so only one is held.
		if (mDudeProfileLoaderTask!=null) {
			mDudeProfileLoaderTask.cancel(true);
		}

		mDudeProfileLoaderTask = new DudeProfileLoaderTask();
		
		mDudeProfileLoaderTask.luluExec(getLuluActivity());
	}
}
