/*
 * Looks up countries and cities for a location picker: countries come from the client
 * configuration and are filtered locally by name prefix, while cities come one page at a time from
 * a remote location API. City searches are cached in cacheByName per country, page and lowercased
 * text, and the nearby-city list is fetched once and kept in cacheNearBy. Remote calls go through
 * searchApiAndRetry, which makes up to two attempts at searchApi and falls back to an empty
 * result, so it never returns null.
 */
package com.obreren.android.locations;

import android.util.Log;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.google.api.client.http.HttpStatusCodes;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSearch {
	
	/**
	 * Keys have the form country:page:search, e.g. country "us", page 2, search "Bos" gives
	 * "us:2:bos".
	 */
	private HashMap<String, LocationSearchResults> cacheByName = new HashMap<String, LocationSearchResults>();
	/**
	 * Filled on the first successful searchCountries call and then served as it is.
	 */
	private TreeSet<Location> countrySet = new TreeSet(new LocationNameComparator());
	private ClientConfig clientConfig=null;
	private Set<Location> cacheNearBy = null;

	public Set<Location> searchCountries(String search) {
		long startTime = System.currentTimeMillis();
		// clientConfig doubles as the loaded flag: if getClientConfig throws it stays null and the
		// next call retries, but once it is set the country list is never rebuilt. Any exception
		// is swallowed, leaving countrySet with whatever was added before it.
		if(clientConfig==null) {
	        ContentManagerInterface<ContentManager.Content> manager = LuluApplication.get().getContentManager();
	        ClientConfigProxy ccp = ((ClientConfigProxy) manager.getContent(ContentManager.Content.CONFIG));
	        try {
				clientConfig = ccp.getClientConfig(ContentProxy.ActionType.NORMAL);
				List<Map<String,String>> countries =clientConfig.getCountries();
				for (Iterator<Map<String, String>> iterator = countries.iterator(); iterator
						.hasNext();) {
					Location l = new Location();
					Map<String, String> map = iterator.next();
					// Each map is read as one pair: its first key is the country code and that
					// key's value is the display name.
					Object[] array = map.keySet().toArray(); 
					String key = (String) array[0];
					l.setCountryCode(key);
					l.setName(map.get(key));
					countrySet.add(l);
				}
			} catch (Exception e) {
			}
		}
		Set<Location> rv = null;
		if(search.length()==0) {
			rv=countrySet;
		}else {
			// Prefix search: "Ger" becomes "ger", so the range starts at the first entry at or
			// after a probe named "ger" and stops before the first entry after a probe named
			// "gerz". How names compare is decided by LocationNameComparator.
			search = search.toLowerCase();
			Location start = new Location();
			start.setName(search);
			Location end = new Location();
			end.setName(search+"z");
			Location startRange = countrySet.ceiling(start);
			Location endRange = countrySet.higher(end);
			if(startRange!=null&&endRange!=null) {
				long elapsed = System.currentTimeMillis()-startTime;
				Log.i("SEARCH", "elapsed= "+elapsed);
				// subSet and tailSet return live views backed by countrySet, not copies.
				rv= countrySet.subSet(startRange, true, endRange, false);
			}else if(startRange!=null&&endRange==null) {
				long elapsed = System.currentTimeMillis()-startTime;
				Log.i("SEARCH", "elapsed= "+elapsed);
				rv = countrySet.tailSet(startRange, true);
			}else {
				long elapsed = System.currentTimeMillis()-startTime;
				Log.i("SEARCH", "elapsed= "+elapsed);
				// No entry lies at or after the probe, so an empty set is returned.
				rv = new TreeSet();
			}
		}
		return rv;
	}
	
	public LocationSearchResults searchCities(String country, String search, int page) {
		
		// Searches shorter than three characters are rejected before any cache lookup or network
		// call.
		if (search.length() < 3) {
			throw new IllegalArgumentException(
					"minimum of three characters required");
		}
		long startTime = System.currentTimeMillis();
		search = search.toLowerCase();
		LocationSearchResults rv = getClosestResultSetFromCache(country, search, page);

		if (rv == null) {
			Log.i("SEARCH","no cache hit");
			rv = searchApiAndRetry(country, search, page);
			// The result is cached even when both attempts failed and it is the empty fallback, so
			// the same query is not sent again later.
			putResultsInCache(country, search, rv, page);
			long elapsed = System.currentTimeMillis()-startTime;
			Log.i("SEARCH", "elapsed= "+elapsed);
		} else {
			Log.i("SEARCH","cache hit");
		}
		return rv;
	}
	
	public Set<Location> nearbyCities(String country)	{
		// The first result is kept whatever the country, so later calls with another country get
		// the first country's list.
		if(cacheNearBy!=null) {
			return cacheNearBy;
		}else {
			cacheNearBy=searchNearbyApi(country);
			return cacheNearBy;
		}
	}

	private synchronized LocationSearchResults getClosestResultSetFromCache(
			String country, String search, int page) {
	
		String key = country+":"+page+":";
		
		key += search.toLowerCase();
		return cacheByName.get(key);
	}

	

	private synchronized void putResultsInCache(String country,
			String search, LocationSearchResults rv, int page) {

		String key = country+":"+page+":";
				
		key += search.toLowerCase();

		Log.i("SEARCH","put key= "+key);

		cacheByName.put(key, rv);
	}

	private Set<Location> searchNearbyApi(String country) {
		// A null search makes searchApi request the plain country URL, with no page, limit or
		// query parameters.
		Set<Location> rv = searchApiAndRetry(country, null, 1).getResults();
		return rv;
	}

	private LocationSearchResults searchApiAndRetry(String country, String search, int page) {
		LocationSearchResults rv = null;
		int tries = 0;
		// At most two attempts; break leaves on the first success, and any exception, including a
		// 401 or a malformed response, moves on to the next attempt.
		while (tries < 2) {
			try {
				rv = searchApi(country, search, page);
				break;
			} catch (Exception e) {
				// nothing to do
			}
			tries++;
		}
		// In the fallback no counts are set, so totalResults, pages and perPage stay 0.
		if (rv == null) {
			rv = new LocationSearchResults();
			rv.setSearchText(search);
			rv.setResults(new TreeSet<Location>(new LocationNameComparator()));
		}
		return rv;

	}

	private LocationSearchResults searchApi(String country, String search, int page) throws Exception {
		LocationSearchResults results = new LocationSearchResults();
		results.setSearchText(search);

		String searchEncoded = search;

		String urlstring = "https://api.locations.example/api/4/term/location/"+country+"/";

		if (search != null) {
			try {
				searchEncoded = URLEncoder.encode(searchEncoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Returns a result carrying only the search text, with no result set.
				return results;
			}
			urlstring = urlstring +"?page="+page+"&limit=50&q="+searchEncoded;
		}

		URL url = new URL(urlstring);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();

		connection.setRequestProperty("Authorization", AuthenticationManager.get().getApiKey().getKey());

		// getResponseCode sends the request. On 401 the stored key is invalidated and the thrown
		// exception makes searchApiAndRetry ask AuthenticationManager for a key again on its next
		// attempt.
		if (connection.getResponseCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
			// need to invalidate the current key
			AuthenticationManager.get().invalidateKey();
			connection.disconnect();
			throw new Exception("auth failure");
		}

		StringBuilder input = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				input.append(line);
				line = reader.readLine();
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			connection.disconnect();
		}

		// getInt and getJSONArray throw JSONException when a field is missing, which
		// searchApiAndRetry counts as a failed attempt.
		JSONObject obj = new JSONObject(input.toString());
		results.setCurrentPage(page);
		results.setPerPage(obj.getInt("per_page"));
		results.setTotalResults(obj.getInt("total"));
		results.setPages(obj.getInt("pages"));
		JSONArray resultsjson = obj.getJSONArray("results");
		TreeSet<Location> rv = new TreeSet<Location>(
				new LocationNameComparator());
		for (int i = 0; i < resultsjson.length(); i++) {
			JSONObject location = resultsjson.getJSONObject(i);
			// As in ClosestLocation, index 0 is taken as latitude and index 1 as longitude.
			JSONArray lonlat = location.getJSONArray("location");
			Location loc = new Location();
			loc.setLatitude(lonlat.getDouble(0));
			loc.setLongitude(lonlat.getDouble(1));
			loc.setCountryCode((location.getString("country")));
			String name = location.getString("name");
			loc.setName(name);
			rv.add(loc);
		}
		results.setResults(rv);
		return results;
	}

}
