/*
 * Extends the paginated parameters with feed flags (nearby, my activity, gender, popularity
 * order), an optional search term and a fixed image dimensions pair. setFromFilter is the only
 * public way to change the flags: it clears them all, then applies the combination that belongs to
 * the chosen TruthbombFilter. toQueryString maps each set flag to a constant pair and form-encodes
 * the search term. The search term is set separately and is never touched by setFromFilter.
 */
package com.obreren.android.api.rest.params;

import com.google.common.base.Joiner;
import com.obreren.android.api.model.truthbombs.TruthbombFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.Nonnegative;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Use this class for truthbombs paginated get requests
 * 
 */
@ThreadSafe
public class TruthbombPaginatedGetParameters extends PaginatedGetParameters {

	private boolean nearbyFilter;
	private boolean myActivityFilter;
	/**
	 * The gender setters keep guysFilter and girlsFilter exclusive; toQueryString still prefers
	 * guys if both were set.
	 */
	private boolean guysFilter;
	private boolean girlsFilter;
	private boolean popularOrder;
	/**
	 * Survives filter changes; null means no q pair.
	 */
	private String mSearchTerm;
	
	private static final String NEARBY_PARAM = "nearby=1";
	private static final String MY_ACTIVITY_PARAM = "following=1";
	private static final String GUYS_PARAM = "gender=male";
	private static final String GIRLS_PARAM = "gender=female";
	private static final String POPULARITY_PARAM = "order=-popularity";
	
	/**
	 * Appended to every query regardless of filter.
	 */
	private static final String IMAGE_SIZE = "image_dimensions=320x320";
	
	/**
	 * Create the parameters
	 */
	public TruthbombPaginatedGetParameters(int limit, @Nonnegative int page) {
		super(limit, page);
	}
	
	/**
	 * Clears myActivityFilter, so nearby and my activity never combine.
	 */
	private void setNearby() {
		this.nearbyFilter = true;
		this.myActivityFilter = false;
	}
	
	private void setAll() {
		this.nearbyFilter = false;
		this.myActivityFilter = false;	
		this.guysFilter = false;
		this.girlsFilter = false;
		this.popularOrder = false;
	}
	
	/**
	 * Also clears both gender flags but leaves popularOrder as setAll left it.
	 */
	private void setMyActivity() {
		this.nearbyFilter = false;
		this.myActivityFilter = true;
		this.guysFilter = false;
		this.girlsFilter = false;
	}
	
	private void setGuysFilter() {
		this.guysFilter = true;
		this.girlsFilter = false;
	}
	
	private void setGirlsFilter() {
		this.guysFilter = false;
		this.girlsFilter = true;
	}
	
	private void setPopular(boolean pop) {
		this.popularOrder = pop;
	}

	
	public String getSearchTerm() {
		return mSearchTerm;
	}

	public void setSearchTerm(String mSearchTerm) {
		this.mSearchTerm = mSearchTerm;
	}
	
	public void setFromFilter(TruthbombFilter tbf) {
		// The reset comes first so flags from an earlier filter don't carry over: GIRLS_POPULAR
		// followed by GUYS_NEW leaves only the guys flag set.
		setAll();
		switch (tbf) {
			case ALL_POPULAR:
				setPopular(true);
				break;
				
			case ALL_NEARBY:
				setNearby();
				break;
				
			case GIRLS_POPULAR:
				setPopular(true);
				setGirlsFilter();
				break;
				
			case GIRLS_NEARBY:
				setNearby();
				setGirlsFilter();
				break;
				
			case GIRLS_NEW:
				setGirlsFilter();
				break;
				
			case GUYS_POPULAR:
				setPopular(true);
				setGuysFilter();
				break;
				
			case GUYS_NEARBY:
				setNearby();
				setGuysFilter();
				break;
				
			case GUYS_NEW:
				setGuysFilter();
				break;
				
			case MY_ACTIVITY:
				setMyActivity();
				break;
				
			// ALL_NEW and any unlisted value leave every flag cleared, giving the plain feed.
			case ALL_NEW:
			default:
				break;
		}
	}

	@Override
	public String toQueryString() {
		StringBuilder str = new StringBuilder();
		Joiner queryJoiner = Joiner.on("&").skipNulls();

    	final String limit = "limit=".concat(String.valueOf(this.limit));
    	final String page = "page=".concat(String.valueOf(this.page));
    	String nearby = nearbyFilter ? NEARBY_PARAM : null;
    	String myActivity = myActivityFilter ? MY_ACTIVITY_PARAM : null;
    	String popularity = popularOrder ? POPULARITY_PARAM : null;
    	String guysFilterParam = null;
    	// The else-if emits at most one gender pair.
    	if (guysFilter) {
    		guysFilterParam = GUYS_PARAM;
    	} else if (girlsFilter) {
    		guysFilterParam = GIRLS_PARAM;
    	}
    	
    	String searchQuery = null;
    	if (mSearchTerm != null) {
    		String encodedSearchTerm;
			try {
				// Form encoding turns a space into "+", so "red dress" becomes "q=red+dress".
				encodedSearchTerm = URLEncoder.encode(mSearchTerm, "UTF-8");
				searchQuery = "q=".concat(encodedSearchTerm);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	
    	// GIRLS_NEARBY with limit 10, page 1 and no search term gives
    	// "limit=10&page=1&nearby=1&gender=female&image_dimensions=320x320".
    	queryJoiner.appendTo(str,
    			limit, 		
    			page,
    			searchQuery,
    			nearby,
    			myActivity,
    			popularity,
    			guysFilterParam,
    			IMAGE_SIZE);
    	return str.toString();
		}
	
}
