/*
 * Answers search requests for guy profiles by text and page, for autocomplete terms by text and
 * for matching phone contacts, and also builds a randomised list of suggested guys. Remote calls
 * run as FutureTasks on a single-thread executor, and the synchronized caller blocks on get(), so
 * the two kinds of API fetch never overlap. Results are kept in soft-referenced maps that the
 * garbage collector may clear at any time. Every read treats a cleared reference as a miss, and
 * every write recreates the map. Autocomplete terms pile up in one shared index, and each per-text
 * result is a filtered index over it, which later searches with a longer text can reuse.
 */
package com.obreren.android.search;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.girls.GuysListRequest;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.users.AbstractContactsManager;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.client.users.SearchContactFilter;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class Search {
	
	/**
	 * Eagerly created singleton. The constructor is private, so every caller of getInstance shares
	 * the caches and the executor below.
	 */
	private static final Search instance = new Search();
	/**
	 * Taken when the class is initialised and used only for resources when building image sizes
	 * for guy requests.
	 */
	Context context = LuluApplication.get();
	
	
	/**
	 * One worker thread, so an autocomplete fetch and a guy fetch never run at the same time; each
	 * search method waits on its own task's result.
	 */
	ExecutorService luluApiService = Executors.newFixedThreadPool(1);
	
	/**
	 * Loaded lazily by getConfig and reloaded once the garbage collector clears it.
	 */
	private SoftReference<ClientConfig> clientConfigSoftReference;

	
	/**
	 * Shared index that every autocomplete API response is added to; if it is collected, it is
	 * rebuilt empty before the next fetch.
	 */
	SoftReference<SearchIndexForAutoCompleteTerms> searchIndexForAutoCompleteTermsSoftReference ;
	
	/**
	 * Autocomplete results keyed by lower-case search text; a TreeMap so
	 * getClosestSupersetFromCache can find the nearest lower key.
	 */
	SoftReference<TreeMap<String,SearchIndexForAutoCompleteTerms>> cachedSearchResultsSoftReference;
	
	/**
	 * Guy results keyed by the text, a colon and the page number, e.g. "jim:2".
	 */
	SoftReference<HashMap<String,SearchGuyResults>> cachedSearchGuyResultsSoftReference;
	
	/**
	 * Each soft reference starts with an empty object, so the getters never meet a null reference,
	 * only possibly a cleared one.
	 */
	private Search(){
		SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms = new SearchIndexForAutoCompleteTerms();
		searchIndexForAutoCompleteTermsSoftReference = new SoftReference<SearchIndexForAutoCompleteTerms>(searchIndexForAutoCompleteTerms);
		cachedSearchResultsSoftReference = new SoftReference<TreeMap<String,SearchIndexForAutoCompleteTerms>>(new TreeMap<String,SearchIndexForAutoCompleteTerms>());
		cachedSearchGuyResultsSoftReference = new SoftReference<HashMap<String,SearchGuyResults>>(new HashMap<String,SearchGuyResults>());
	}
	
	public static Search getInstance(){
		return instance;
	}

	
	/**
	 * Clearing the references rather than the maps drops all three caches at once; later reads get
	 * null, and the add methods and the autocomplete path rebuild what they need.
	 */
	public synchronized void clearCache(){
		searchIndexForAutoCompleteTermsSoftReference.clear();
		
		cachedSearchGuyResultsSoftReference.clear();
		
		cachedSearchResultsSoftReference.clear();
			
	}
	
	/**
	 * Returns cached results for the lower-cased text and page when present; otherwise it fetches
	 * the page, builds the results and caches them only if the request returned a list. Returns
	 * null when the wait is interrupted or the task throws.
	 */
	public synchronized SearchGuyResults getGuysForSearchText(String searchText, int page){
		long start = System.currentTimeMillis();
		// Lower-casing first makes "Jim" and "jim" share one cache key and one request.
		searchText=searchText.toLowerCase();
		

		SearchGuyResults searchGuyResults = getSearchGuyResultsFromCache(searchText, page);
		if (searchGuyResults != null)
		{
			LogUtils.log(Log.INFO,"SEARCH","the guy results were found in the cache");
		}else{
			LogUtils.log(Log.INFO,"SEARCH","the guy results were not found in the cache");
			GetGuysFromLuluAPICallable getGuysFromLuluAPICallable;
			FutureTask<GuysList> getGuysFromLuluAPITask;
			
			searchGuyResults = new SearchGuyResults();
			
			searchGuyResults.setCurrentPage(page);
			
			// Page one is ranked by score through a TreeSet and carries totals; later pages keep
			// the API order in a LinkedHashSet and report a total of zero.
			if (page == 1)
			{
				try{
					getGuysFromLuluAPICallable = 
							new GetGuysFromLuluAPICallable(searchText, 1);
					getGuysFromLuluAPITask = 
							new FutureTask<GuysList>(getGuysFromLuluAPICallable);
					// The task runs on the single executor thread, and get() below blocks this
					// synchronized method until it finishes.
					luluApiService.execute(getGuysFromLuluAPITask);
					
					//sorted set used to de-duplicate
					TreeSet<SearchableRecord> comboIndex = new TreeSet<SearchableRecord>(new SearchableRecordComparator(searchText));
					

					
					GuysList guysList = getGuysFromLuluAPITask.get();
					int guysListTotal=0;
					int numPages=0;
	
					if (guysList!=null)
					{
						// Total and page count arrive as strings; a non-numeric value throws
						// NumberFormatException, which neither catch block handles, so it leaves
						// this method.
						guysListTotal=Integer.parseInt(guysList.getTotal());
						LogUtils.log(Log.INFO,"SEARCH","guy results from lulu= "+guysListTotal);
						numPages = Integer.parseInt(guysList.getPages());

						List<GuyProfile> listPage = guysList.getList();
						
						// Each profile gets a position score of 100 minus its index in the list:
						// the first gets 100, the second 99, the fifth 96.
						int guyProfilePosition = 100;
						int count = 0;
						for (GuyProfile guyProfile: listPage)
						{
							LuluGuySearchableRecord sr = LuluGuySearchableRecord.createFromGuyProfile(guyProfile);
							int scoreFromApi = guyProfilePosition-count;
							sr.setPositionFromLuluApi(scoreFromApi);
							// The comparator treats records with the same non-null LuluId, or the
							// same score and lower-case text, as equal, so only the first such
							// record is kept.
							comboIndex.add(sr);
							count++;
						}
						count = guysList.getList().size();
					}
					
					// With a null list the set stays empty and the totals stay zero, but the page
					// number set above is kept.
					searchGuyResults.setResults(comboIndex);

					searchGuyResults.setTotalResults(guysListTotal);
					searchGuyResults.setNumPages(numPages);

					
					LogUtils.log(Log.INFO,"SEARCH","total elapsed="+(System.currentTimeMillis()-start));
					// A failed request (null list) shows as empty but is not cached, so the same
					// text and page are fetched again next time.
					if (guysList != null) {
						addSearchGuyResultsToCache(searchText,page,searchGuyResults);
					}
					

				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt or a task failure gives the caller null instead of partial
					// results, and nothing is cached.
					searchGuyResults = null;
				} catch (ExecutionException e) {
					e.printStackTrace();
					searchGuyResults = null;
				}
			}else{
				try {
					
					GetGuysFromLuluAPICallable getGuysFromLuluAPICallablePagination;
					FutureTask<GuysList> getGuysFromLuluAPITaskPagination;
					
					getGuysFromLuluAPICallablePagination = 
							new GetGuysFromLuluAPICallable(searchText, page);
					getGuysFromLuluAPITaskPagination = 
							new FutureTask<GuysList>(getGuysFromLuluAPICallablePagination);
					luluApiService.execute(getGuysFromLuluAPITaskPagination);
					
					GuysList guysList = getGuysFromLuluAPITaskPagination.get();
					

					// Insertion order keeps the API's order for later pages; duplicates are
					// removed only through the records' own equals and hashCode.
					LinkedHashSet<SearchableRecord> comboIndex = new LinkedHashSet<SearchableRecord>();
				
					if (guysList!=null)
					{
						List<GuyProfile> listPage = guysList.getList();
	
						for (GuyProfile guyProfile: listPage)
						{
							SearchableRecord sr = LuluGuySearchableRecord.createFromGuyProfile(guyProfile);
							comboIndex.add(sr);
							
						}
						// The page count is set only when a list came back.
						searchGuyResults.setNumPages(Integer.parseInt(guysList.getPages()));
					}
				
					long end = System.currentTimeMillis();

					LogUtils.log(Log.INFO,"SEARCH","elapsed="+(end-start));
	
					searchGuyResults.setResults(comboIndex);
					// Later pages always report zero total results; only page one sets a real
					// total.
					searchGuyResults.setTotalResults(0);
					
					if (guysList != null) {
						addSearchGuyResultsToCache(searchText,page,searchGuyResults);
					}

				}catch (InterruptedException e) {
					e.printStackTrace();
					searchGuyResults = null;
				} catch (ExecutionException e) {
					e.printStackTrace();
					searchGuyResults = null;
				}
				
			}
		}
		
		return searchGuyResults;
		
	}
	
	
	/**
	 * Checks in turn the exact-text cache, a cached shorter prefix and then the API, and returns
	 * the terms in ranked order. It throws IllegalArgumentException for fewer than three
	 * characters. Otherwise it never returns null: if every source fails, it returns an empty
	 * TreeSet.
	 */
	public synchronized Set<SearchableRecord> getAutoCompleteTermsForSearchText(String searchText) throws IllegalArgumentException {
		long start = System.currentTimeMillis();
		searchText = searchText.toLowerCase();
		
		if (searchText.length()<3)
		{
			//we don't want to search lulu for less than 3 characters
			throw new IllegalArgumentException("3 characters mininum.");
		}
		
		SearchIndexForAutoCompleteTerms searchResults = getSearchResultsFromCache(searchText);
		
		if (searchResults != null)
		{
			LogUtils.log(Log.INFO,"SEARCH","results found in cache");
		}
		
		if (searchResults == null)
		{
			//search list of previous results for the largest
			//subset of this search text. 
			SearchIndexForAutoCompleteTerms previousSearchResults = getClosestSupersetFromCache(searchText);
			// A prefix result is reused only when its API call succeeded and returned fewer than
			// 40 terms; with 40 or more, or -1 after a failure, the API is asked again. Example: a
			// cached "jim" entry with 12 terms serves "jimmy" by filtering.
			if ((previousSearchResults != null) && 
					(previousSearchResults.numberOfSearchTermsFromLulu>-1) &&
					(previousSearchResults.numberOfSearchTermsFromLulu<40))
			{
				LogUtils.log(Log.INFO,"SEARCH","results found in a previous search");
				// Filtering narrows the prefix's key range to this text, and the API count is
				// copied so that this entry can in turn serve longer texts.
				searchResults = previousSearchResults.filterIndex(searchText);
				searchResults.numberOfSearchTermsFromLulu = previousSearchResults.numberOfSearchTermsFromLulu;
				addSearchResultsToCache(searchText, searchResults);
			}
		}
		
		if (searchResults == null)
		{
			GetSearchTermsFromLuluAPICallable getSearchTermsFromLuluAPICallable;
			FutureTask<Integer> getSearchTermsFromLuluAPITask;
			// Fetches add to this shared index, so later filters also see the terms from earlier
			// calls.
			SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms = getSearchIndexForAutoCompleteTerms();

			
			if (searchIndexForAutoCompleteTerms == null)
			{
				LogUtils.log(Log.INFO,"SEARCH","the search index was cleaned up, lets recreate it and populate with facebook");
				//the searchIndexForAutoCompleteTerms was cleared by the OS interim
				searchIndexForAutoCompleteTerms = new SearchIndexForAutoCompleteTerms();
				this.setSearchIndexForAutoCompleteTerms(searchIndexForAutoCompleteTerms);
			}
			
			try{
				getSearchTermsFromLuluAPICallable = 
						new GetSearchTermsFromLuluAPICallable(searchText, searchIndexForAutoCompleteTerms);
				getSearchTermsFromLuluAPITask = 
						new FutureTask<Integer>(getSearchTermsFromLuluAPICallable);
				luluApiService.execute(getSearchTermsFromLuluAPITask);
			
				int numberOfSearchTermsFromLulu = getSearchTermsFromLuluAPITask.get();
				LogUtils.log(Log.INFO,"SEARCH","number of search terms from lulu="+numberOfSearchTermsFromLulu);
				// Filtering the whole shared index, not just this response, can also return terms
				// that arrived for earlier searches whose keys fall in this text's range.
				searchResults = searchIndexForAutoCompleteTerms.filterIndex(searchText);
				// A failed call stores -1 here and the entry is not cached, so a later request
				// for the same text goes back to the API.
				searchResults.numberOfSearchTermsFromLulu=numberOfSearchTermsFromLulu;
				if (numberOfSearchTermsFromLulu > -1)
					addSearchResultsToCache(searchText,searchResults);
				
			}catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			
		}
		

		
		Set<SearchableRecord> results;
		
		if (searchResults == null)
			results = new TreeSet<SearchableRecord>();
		else
			results = searchResults.getSortedSet();
		
		long end = System.currentTimeMillis();

		LogUtils.log(Log.INFO,"SEARCH","elapsed="+(end-start));

		return results;		
	}
	
	/**
	 * Not synchronized and not run on the executor: the request runs on the calling thread.
	 * Returns null when the config is missing, when getWantedWallSwitch is true, or when anything
	 * throws.
	 */
	public Collection<SearchableRecord> getSuggestedGuys()
	{
		ArrayList<SearchableRecord> list;
		if (getConfig() != null && !getConfig().getWantedWallSwitch()){
			// Asks for page 1 sorted by CardSorting.DISTANCE_CLOSE; no search text is involved.
			GuysListParams listParams = new GuysListParams(1, 100, CardSorting.DISTANCE_CLOSE);
			GuysListRequest request = new GuysListRequest(listParams,
					ImageSizesUtils.getUsersImageSizes(context.getResources()));
			
			ContentLoader.RequestHandler	mRequestHandler =  LuluApplication.get().getRequestHandler();
			
			try {
				GuysList guysListPage = mRequestHandler.execRequest(request);
	
				ArrayList<SearchableRecord> guys = new ArrayList<SearchableRecord>();
				
				if (guysListPage!=null)
				{
					List<GuyProfile> listPage = guysListPage.getList();
					for (GuyProfile guyProfile: listPage)
					{
						SearchableRecord sr = LuluGuySearchableRecord.createFromGuyProfile(guyProfile);
						guys.add(sr);					
					}
				}
				// Partial shuffle: each step removes a random record from the first ten that
				// remain, so the output stays roughly in request order. Example: with 25 records
				// the first pick is one of indices 0 to 9; once ten or fewer remain, any of them
				// may be picked.
				int numberToRollDice = 10;
				int randomNumber;
				list = new ArrayList<SearchableRecord>();
				while (guys.size()>0)
				{
					
					if (guys.size()>numberToRollDice)
						randomNumber = (int) (Math.random() * numberToRollDice);
					else
						randomNumber = (int) (Math.random() * guys.size());
					
					SearchableRecord sr = guys.remove(randomNumber);
					list.add(sr);
				}
			} catch (Exception e) {
				LogUtils.logException("SEARCH", "getSuggestedGuys", e);
				e.printStackTrace();
				list = null;
			}
		}else{
			list=null;
		}
		return list;
	}
	
	/**
	 * Searches only phone contacts from the contacts manager, using SearchContactFilter, and wraps
	 * each match as a searchable record. Nothing is cached, and an empty set is returned when
	 * nothing matches.
	 */
	public synchronized Set<SearchableRecord> getLocalContactsForSearchText(String searchText) {
		searchText=searchText.toLowerCase();
		
		Set<SearchableRecord> results = null;
		List<ContactModel> allContactsList = new ArrayList<ContactModel>();
		allContactsList.addAll(LuluApplication.get().getContactsManager().getContacts(AbstractContactsManager.ContactsFilter.PHONE));
		
		SearchContactFilter filter = new SearchContactFilter(searchText);
		List<ContactModel> listResults = filter.filterList(allContactsList);
		results = new HashSet<SearchableRecord>();
		for (ContactModel contactModel: listResults)
		{
			results.add(LuluContactSearchableRecord.createFromLocalContact(contactModel));
		}
		
		
		
		return results;
	}
	
	
	/**
	 * Loads the cached config through ClientConfigProxy when the reference is missing or cleared;
	 * it can still return null if that call gives null.
	 */
	public ClientConfig getConfig() {
		if (clientConfigSoftReference == null ||
				clientConfigSoftReference != null && clientConfigSoftReference.get() == null) {
			clientConfigSoftReference = new SoftReference<ClientConfig>(ClientConfigProxy.getCachedConfig());
		}
		return clientConfigSoftReference != null ? clientConfigSoftReference.get() : null;
	}

	
	/**
	 * If the map was collected, a new map holding just this entry replaces the reference;
	 * otherwise the entry is added, replacing any earlier results for the same key.
	 */
	private synchronized void addSearchGuyResultsToCache(String searchText, int page, SearchGuyResults searchGuyResults)
	{
		HashMap<String,SearchGuyResults> cachedSearchGuyResults = cachedSearchGuyResultsSoftReference.get();
		if (cachedSearchGuyResults == null)
		{
			cachedSearchGuyResults = new HashMap<String,SearchGuyResults>();
			cachedSearchGuyResults.put(searchText+":"+page, searchGuyResults);
			cachedSearchGuyResultsSoftReference = new SoftReference<HashMap<String,SearchGuyResults>>(cachedSearchGuyResults);
		}else{
			cachedSearchGuyResults.put(searchText+":"+page, searchGuyResults);
		}
		

	}
	
	private synchronized SearchGuyResults getSearchGuyResultsFromCache(String searchText, int page)
	{
		SearchGuyResults searchGuyResults = null;
		HashMap<String,SearchGuyResults> cachedSearchResults = cachedSearchGuyResultsSoftReference.get();
		if (cachedSearchResults != null)
		{
			searchGuyResults = cachedSearchResults.get(searchText+":"+page);
		}
		return searchGuyResults;
	}
	
	private synchronized void addSearchResultsToCache(String searchText, SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms)
	{
		TreeMap<String,SearchIndexForAutoCompleteTerms> cachedSearchResults = cachedSearchResultsSoftReference.get();
		if (cachedSearchResults == null)
		{
			cachedSearchResults = new TreeMap<String,SearchIndexForAutoCompleteTerms>();
			cachedSearchResults.put(searchText, searchIndexForAutoCompleteTerms);
			cachedSearchResultsSoftReference = new SoftReference<TreeMap<String,SearchIndexForAutoCompleteTerms>>(cachedSearchResults);
		}else{
			cachedSearchResults.put(searchText, searchIndexForAutoCompleteTerms);
		}
		

	}
	/**
	 * Exact-text lookup only; reuse by prefix is done by getClosestSupersetFromCache.
	 */
	private synchronized SearchIndexForAutoCompleteTerms getSearchResultsFromCache(String searchText)
	{
		SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms = null;
		TreeMap<String,SearchIndexForAutoCompleteTerms> cachedSearchResults = cachedSearchResultsSoftReference.get();
		if (cachedSearchResults != null)
		{
			searchIndexForAutoCompleteTerms = cachedSearchResults.get(searchText);
		}
		return searchIndexForAutoCompleteTerms;
	}
	
	/**
	 * floorKey gives the greatest cached key not above the text, and that key is used only if it
	 * is a prefix. Example: with "jim" and "jimbo" cached, "jimmy" finds "jimbo", which is not a
	 * prefix, so null is returned even though "jim" is a prefix.
	 */
	private synchronized SearchIndexForAutoCompleteTerms getClosestSupersetFromCache(String searchText)
	{
		SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms = null;
		TreeMap<String,SearchIndexForAutoCompleteTerms> cachedSearchResults = cachedSearchResultsSoftReference.get();
		if (cachedSearchResults != null)
		{
			String key = cachedSearchResults.floorKey(searchText);
			if ((key != null) && (searchText.startsWith(key)))
			{
				LogUtils.log(Log.INFO,"SEARCH"," getClosestSupersetFromCache key="+key);

				searchIndexForAutoCompleteTerms = cachedSearchResults.get(key);
			}
		}
		return searchIndexForAutoCompleteTerms;
	}
	
	private synchronized SearchIndexForAutoCompleteTerms getSearchIndexForAutoCompleteTerms(){
		return searchIndexForAutoCompleteTermsSoftReference.get();
	}
	private synchronized void setSearchIndexForAutoCompleteTerms(SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms)
	{
		this.searchIndexForAutoCompleteTermsSoftReference = new SoftReference<SearchIndexForAutoCompleteTerms>(searchIndexForAutoCompleteTerms);
	}
	
	
	
	/**
	 * Fetches autocomplete terms for the text and adds them to the given index. Returns how many
	 * terms were read, or -1 for a text under three characters, an encoding failure or any
	 * exception.
	 */
	class GetSearchTermsFromLuluAPICallable implements Callable<Integer>
	{
		String searchText;
		SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms;
		
		public GetSearchTermsFromLuluAPICallable(String searchText, SearchIndexForAutoCompleteTerms searchIndexForAutoCompleteTerms)
		{
			this.searchText = searchText;
			this.searchIndexForAutoCompleteTerms = searchIndexForAutoCompleteTerms;
		}
		
		 @Override
		    public Integer call() throws Exception {
			 	int numberOfSearchTermsFromLulu = -1;

			 	JsonReader reader =null;
			 	try{
			 		if (searchText.length()<3)
						return -1;
					
				    String escaped_searchText = null; 
					try {
						escaped_searchText = URLEncoder.encode(searchText, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						return -1;
					}
	
				
					URL url;

					// The text is URL-encoded as UTF-8, and the request carries the saved API key
					// in the Authorization header.
					url = new URL("https://api.search-service.example/api/4.2/term/guy/?q="+escaped_searchText);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Authorization",AuthenticationManager.get().getSavedApiKeyValue());
	
					 reader = new JsonReader(new InputStreamReader(conn.getInputStream()));
					    reader.beginArray();
					    // Position scores count down from 500 in response order: the first term
					    // gets 500, the second 499.
					    int counter = 500;
					    numberOfSearchTermsFromLulu = 0;
					    synchronized(searchIndexForAutoCompleteTerms){
						    while (reader.hasNext()) {
						    	reader.beginObject();
						    	// Only the first member of each object is read, and its value is
						    	// taken as the term text.
						    	reader.nextName();
						    	String text = reader.nextString();
						    	
						    	//no need to parse anymore data - we only want the term text
						    	LuluSearchTermSearchableRecord sr = new LuluSearchTermSearchableRecord();
						    	sr.setDisplayText(text);
						    	sr.setSearchText(text);
						    	int scoreFromApi = counter;
						    	sr.setPositionFromLuluApi(scoreFromApi);
						    	counter--;
						    	reader.endObject();
						    	searchIndexForAutoCompleteTerms.addSearchableRecord(sr);
						    	numberOfSearchTermsFromLulu++;
						    }
					    }
					    reader.endArray();
			 		}catch(Exception e){
			 			LogUtils.logException("SEARCH", "GetSearchTermsFromLuluAPICallable", e);
			 			e.printStackTrace();
			 			// Terms added before a failure stay in the shared index even though -1 is
			 			// returned.
			 			numberOfSearchTermsFromLulu=-1;
			 		}finally{
			 			try{
			 				if (reader!=null)
			 					reader.close();
			 			}catch(Exception e){
			 				
			 			}
			 		}
				return numberOfSearchTermsFromLulu;
		    }
	}
	
	
	/**
	 * Fetches one page of guys for the text through the app's request handler. Returns null for a
	 * text under three characters, an encoding failure or any exception, and the caller then shows
	 * empty results without caching them.
	 */
	class GetGuysFromLuluAPICallable implements Callable<GuysList>{
			String searchText;
			int pageNumber;
			
			
			public GetGuysFromLuluAPICallable(String searchText,int pageNumber){
				this.searchText = searchText;
				this.pageNumber = pageNumber;
				
			}

			@Override
		    public GuysList call() throws Exception {
				GuysList guysList = null;
				
				if (searchText.length()<3)
					return null;
				
			    String escaped_searchText = null; 
				try {
					escaped_searchText = URLEncoder.encode(searchText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
				
				LogUtils.log(Log.INFO,"SEARCH","searching for " + escaped_searchText);
				try{
					GuysListParams listParams = new GuysListParams(pageNumber,100,escaped_searchText);
					GuysListRequest request = new GuysListRequest(listParams,
							ImageSizesUtils.getUsersImageSizes(context.getResources()));
					
					ContentLoader.RequestHandler	mRequestHandler =  LuluApplication.get().getRequestHandler();
					
					guysList = mRequestHandler.execRequest(request);

	
				}catch(Exception e){
					LogUtils.logException("SEARCH", "GetGuysFromLuluAPICallable", e);
					e.printStackTrace();
					guysList = null;
				}
		        return guysList;
		    }
	}
	
}
