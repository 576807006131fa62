/*
 * Shows guy search results for the terms in the fragment's arguments, with a footer of suggested
 * guys below them. onViewCreated starts one task that fetches page 1 of network results, with
 * local contacts merged on top, and another task that fills the footer with suggestions. Each
 * finished result page is appended to the adapter, and a "show more" cell in the footer starts a
 * new task for the next page. Result rows and suggestion rows are both rendered through drawItem.
 * Running tasks are kept in fields so that onDetach and onDestroyView can cancel them, and each
 * task checks cancellation and the activity before it does any work.
 */
package com.obreren.android.ui.fragments.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.obreren.droid_utils.cache.keys.SimpleCacheUrlKey;
import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.FragmentUtils;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.search.Search;
import com.obreren.android.search.SearchGuyResults;
import com.obreren.android.search.SearchableRecord;
import com.obreren.android.widget.NameInitialsTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Search results fragment in Guy search page. Manages the following
 * logic:<br>
 * <li>{@link GuySearchAdapter} - Manages the list of results.</li> <li
 * >{@link GetSearchResultsTask} - Task that searches for guys matching
 * searchTerms, i.e. something the user typed into the auto complete search
 * field.</li> <li>{@link GetSuggestedSearchResultsTask} - Suggested guys shown
 * in the footer.</li>
 */
public class GuySearchListFragment extends Fragment {

	/**
	 * These fields are filled by the generated injector in onCreateView, and they are
	 * package-private so that the injector, in the same package, can assign them.
	 */
	@InjectView(android.R.id.list) ListView listView;
	@InjectView(R.id.search_list_empty) TextView emptyText;
	@InjectView(R.id.guys_search_progress) ProgressBar searchProgress;
	@InjectView(R.id.search_list_no_result) LinearLayout noResultContainer;
	@InjectView(R.id.search_list_no_result_no_stats) TextView noResultNoStats;

	/**
	 * Read from the arguments in onCreate and passed to the first page task.
	 */
	private String searchTerms;
	private GuySearchAdapter adapter;
	/**
	 * Replaced each time another result page is requested, so cancelling it only affects the
	 * latest page task.
	 */
	private GetSearchResultsTask     mGetSearchResultsTask;
	private GetSuggestedSearchResultsTask mGetSuggestedSearchResultsTask;
	private GetLocalSearchResultsTask mGetLocalSearchResultsTask;

	/**
	 * Saved in onCreateView so the suggestions task can inflate footer rows later; the task builds
	 * no rows while this is null.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds a row's view references and is stored as the row's tag, so a recycled result row skips
	 * the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView       image;
        NameInitialsTextView initialsView;
		TextView        name;
	}

	/**
	 * Inflated separately in onCreateView and added to the list as a footer; it holds the
	 * show-more cell and the suggested rows.
	 */
	private ScrollView footer;
	private LinearLayout footerShowMoreCell;
	private TextView     footerShowMore;
	private ProgressBar  footerShowMorePb;
	private LinearLayout footerRelatedSearches;

	public GuySearchListFragment() {
	}

	public LuluActivity getSearchActivity() {
		return (LuluActivity) getActivity();
	}

	private ListView getListView() {
		return listView;
	}

	/**
	 * The terms are passed through the arguments Bundle so they are available again when the
	 * system recreates the fragment.
	 */
	public static GuySearchListFragment newInstance(String searchTerms) {
		GuySearchListFragment f = new GuySearchListFragment();

		Bundle args = new Bundle();
		args.putString("searchTerms", searchTerms);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = FragmentUtils.ensureArgs(this, "searchTerms");
		searchTerms = args.getString("searchTerms");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling an AsyncTask stops its onPostExecute from running, so no late result touches
		// a detached fragment.
		if (mGetSearchResultsTask != null)
			mGetSearchResultsTask.cancel(true);

		if (mGetLocalSearchResultsTask != null)
			mGetLocalSearchResultsTask.cancel(true);

		if (mGetSuggestedSearchResultsTask != null)
			mGetSuggestedSearchResultsTask.cancel(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Also cancelled here because each task's onPostExecute writes to views that no longer
		// exist once the view is destroyed.
		if (mGetSearchResultsTask != null)
			mGetSearchResultsTask.cancel(true);

		if (mGetLocalSearchResultsTask != null)
			mGetLocalSearchResultsTask.cancel(true);

		if (mGetSuggestedSearchResultsTask != null)
			mGetSuggestedSearchResultsTask.cancel(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.guy_search_list, null);
		ButterKnife.inject(this, v); // views injections

		footer = (ScrollView) inflater.inflate(R.layout.guy_search_list_footer, null);
		footerShowMoreCell = (LinearLayout) footer.findViewById(R.id.search_more_results);
		footerShowMore = (TextView) footer.findViewById(R.id.search_list_footer_show_more);
		footerShowMorePb = (ProgressBar) footer.findViewById(R.id.search_list_footer_show_more_pb);
		footerRelatedSearches = (LinearLayout) footer.findViewById(R.id.search_list_footer_related_searches);

		mLayoutInflater = inflater;

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The footer is added before the adapter is set, and it stays hidden until results arrive.
		// It is no result row: its own cells take the taps.
		getListView().addFooterView(footer, null, false);
		// The adapter starts with no records; each finished page task appends to it.
		adapter = new GuySearchAdapter(this.getSearchActivity(), "");
		getListView().setAdapter(adapter);

		// Touching the list hides the keyboard; returning false leaves the event to the list for
		// scrolling and clicks.
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				getSearchActivity().forceSoftInputHide();
				return false;
			}
		});
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i maps straight into the adapter's record list. The footer never
				// reaches this point because it was added as not selectable.
				SearchableRecord searchRecord = adapter.getItem(i);
				getSearchActivity().startActivityForSearchableRecord(searchRecord);
				// Log the action
				LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", "Search Result Actioned")
						.addProperty("Q: On Lulu", searchRecord.isOnLulu())
						.prepare();
			}
		});

		// Until the first page arrives, the progress bar is shown while the empty text and the
		// footer stay hidden.
		emptyText.setText(getString(R.string.guy_search_auto_complete_empty));
		emptyText.setVisibility(View.GONE);
		searchProgress.setVisibility(View.VISIBLE);

		footer.setVisibility(View.GONE);

		footer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				getSearchActivity().forceSoftInputHide();
				return false;
			}
		});

		// Page numbers start at 1, and page 1 also triggers the local contact lookup inside the
		// task.
		mGetSearchResultsTask = new GetSearchResultsTask(searchTerms);
		mGetSearchResultsTask.execute(1);

		// Suggestions are fetched by a separate task and fill the footer independently of the
		// result pages.
		mGetSuggestedSearchResultsTask = new GetSuggestedSearchResultsTask();
		mGetSuggestedSearchResultsTask.execute();
	}

	/**
	 * Renders a record into a row. While flinging, only the name is updated and the image area
	 * keeps whatever the recycled row had. Otherwise, a photo URL shows the image and hides the
	 * initials, and a missing URL shows the initials instead. The cache key's hash is compared
	 * with the image's tag, so clearing and reloading are skipped when the two match.
	 */
	private void drawItem(SearchableRecord searchRecord, ViewHolder holder, boolean isFlinging) {
		String name = searchRecord.getDisplayText();

		if (!isFlinging) {
			String imageUrl = searchRecord.getPhotoUri();
            if(imageUrl != null) {
                SimpleCacheUrlKey pictureCacheKey = new SimpleCacheUrlKey(imageUrl);
                holder.initialsView.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                if (!pictureCacheKey.hash().equals(holder.image.getTag())) {
                    holder.image.setImageDrawable(null);
                    LuluImageLoader.INSTANCE.load(pictureCacheKey.getUrl(), holder.image);
                }
            }
            else {
                holder.initialsView.setName(
                        name);
                holder.initialsView.setVisibility(View.VISIBLE);
                holder.image.setImageDrawable(null);
                holder.image.setVisibility(View.GONE);
            }
		}

		// The display text is parsed as HTML, so any markup in it is rendered rather than shown
		// literally.
		holder.name.setText(Html.fromHtml(name));
	}

	/**
	 * Keeps its own record list instead of the one passed to the superclass, so getCount and
	 * getItem read searchRecords, and item ids are simply positions.
	 */
	private class GuySearchAdapter extends LuluArrayAdapter<SearchableRecord> {
		private LayoutInflater inflater;
		private String searchTerms;
		private List<SearchableRecord> searchRecords = new ArrayList<SearchableRecord>();

		public GuySearchAdapter(LuluBaseActivity activity, String searchTerms) {
			super(activity, new ArrayList<SearchableRecord>());
			this.searchTerms = searchTerms;
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return searchRecords.size();
		}

		@Override
		public SearchableRecord getItem(int i) {
			return searchRecords.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Appends records in the set's iteration order; with the LinkedHashSet built by the page
		 * task, this keeps local contacts first. No check is made against earlier pages, so a
		 * record that comes back again is listed again.
		 */
		public void addNewResultsPage(Set<SearchableRecord> newSearchRecords) {
			this.searchRecords.addAll(newSearchRecords);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolder holder;
			// A new row gets a fresh holder, while a recycled row reuses the holder stored in its
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.guy_search_list_adapter_row, null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.search_image);
                holder.initialsView = (NameInitialsTextView) convertView.findViewById(R.id.search_image_name_initials);
				holder.name = (TextView) convertView.findViewById(R.id.search_result_name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This is needed for new rows so that a later recycle of the row finds its holder.
			convertView.setTag(holder);

			SearchableRecord searchRecord = getItem(position);
			drawItem(searchRecord, holder, mIsFlinging);

			return convertView;
		}
	}

	private class GetLocalSearchResultsTask extends AsyncTask<Void, Void, Set<SearchableRecord>> {

		private String searchTerms;

		public GetLocalSearchResultsTask(String searchTerms) {
			this.searchTerms = searchTerms;
		}

		@Override
		protected Set<SearchableRecord> doInBackground(Void... p) {
			if (!isCancelled() && getActivity() != null) {
				return Search.getInstance().getLocalContactsForSearchText(searchTerms);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Set<SearchableRecord> results) {
			if (!isCancelled() && getActivity() != null) {
                footer.setVisibility(View.VISIBLE);
                adapter.addNewResultsPage(results);
			}
		}
	}

	/**
	 * Fetches one page of network results; the page number is the only execute argument. On page 1
	 * it also collects local contacts, unless the add-guys feature is off.
	 */
	private class GetSearchResultsTask extends AsyncTask<Integer, Void, SearchGuyResults> {

		private String searchTerms;
		/**
		 * Starts empty, so on later pages, or when the local lookup is skipped, no local contacts
		 * are merged.
		 */
		private Set<SearchableRecord> localResults = new HashSet<SearchableRecord>();

		public GetSearchResultsTask(String searchTerms) {
			this.searchTerms = searchTerms;
		}

		@Override
		protected SearchGuyResults doInBackground(Integer... p) {
			SearchGuyResults getSearchResultsTask = null;

			if (!isCancelled() && getActivity() != null) {
				Search search  = Search.getInstance();
				if(p[0] == 1) {
					//local search results
					if (!search.getConfig().isAddGuysFeatureOff()) {
						localResults = search.getLocalContactsForSearchText(searchTerms);
					}
				}
				getSearchResultsTask = Search.getInstance().getGuysForSearchText(searchTerms, p[0]);

			}
			return getSearchResultsTask;
		}

		@Override
		protected void onPostExecute(SearchGuyResults results) {
			if (!isCancelled() && getActivity() != null) {
				footer.setVisibility(View.VISIBLE);
				searchProgress.setVisibility(View.GONE);

				//Display local results on top
				Set<SearchableRecord> resultsSet = new LinkedHashSet<SearchableRecord>();
				// The LinkedHashSet keeps the network order, and contains detects duplicates
				// through the records' equals and hashCode.
				Set<SearchableRecord> networkResults = new LinkedHashSet<SearchableRecord>();
				networkResults.addAll(results.getResults());
				//Add local contacts that are not in the network results at the top of the list
				if(results.getCurrentPage() == 1) {
					//Display local results only on first page and avoid duplicates
					for(SearchableRecord contact: localResults) {
						// For example, local contacts A and B with network results B and C give A,
						// B, C: only A is added here, then B and C follow in network order.
						if(!networkResults.contains(contact)) {
							resultsSet.add(contact);
						}
					}
				}
				resultsSet.addAll(networkResults);

				adapter.addNewResultsPage(resultsSet);
				int totalResultCount = results.getTotalResults();
				if (results.getCurrentPage() == 1) {
					// Scrolls to the top only for a fresh first page; later pages leave the
					// position where the user tapped show more.
					listView.setSelection(0);

					// Log the action
					LuluTrackingEvent.createEvent("Page Displayed")
							.addProperty("Q: Page Type", "Search result")
							.addProperty("Q: No. Results", new Integer(totalResultCount))
							.prepare();

					// Both counts must be zero, because the server total can be 0 while local
					// contacts still filled the list.
					if (totalResultCount == 0 && adapter.getCount() == 0) {
						getListView().setVisibility(View.GONE);
						// Terms shorter than 3 characters show neither the list nor the no-result
						// message.
						if (searchTerms.length() < 3){
							noResultContainer.setVisibility(View.GONE);
						}
						else {
							noResultContainer.setVisibility(View.VISIBLE);
                            // The raw terms go into the format string, and the result is then
                            // rendered as HTML.
                            String noStatsText = String.format(getString(R.string.guy_search_list_no_results), searchTerms);
							noResultNoStats.setText(Html.fromHtml(noStatsText));
						}
					}
					else {
						noResultContainer.setVisibility(View.GONE);
						footer.setVisibility(View.VISIBLE);
					}
				}
				else
					footerShowMorePb.setVisibility(View.INVISIBLE);

				// The remaining count is the server total minus the rows already listed, local
				// contacts included. For example, 45 total with 20 listed shows 25.
				if (results.getCurrentPage() < results.getNumPages()) {
					footerShowMoreCell.setVisibility(View.VISIBLE);
					footerShowMore.setText(String.format(getString(R.string.guy_search_list_more_results), totalResultCount - adapter.getCount()));
					footerShowMoreCell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							footerShowMorePb.setVisibility(View.VISIBLE);
							// The listener is removed on the first tap so repeated taps cannot
							// start several tasks for the same page. The next page's task sets a
							// new listener if more pages remain.
							footerShowMoreCell.setOnClickListener(null);
							// The field is replaced so that cancellation reaches the new request;
							// the task running this code has already finished its fetch.
							mGetSearchResultsTask = new GetSearchResultsTask(searchTerms);
							mGetSearchResultsTask.execute(results.getCurrentPage() + 1);

							// Log the action
							LuluTrackingEvent.createEvent("Page Actioned")
									.addProperty("Q: Action Type", "Show More Results")
									.prepare();
						}
					});
				}
				else
					footerShowMoreCell.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches suggested guys and appends up to seven rows to the footer, each row carrying its
	 * record as its tag.
	 */
	private class GetSuggestedSearchResultsTask extends AsyncTask<Void, Void, Collection<SearchableRecord>> {
		@Override
		protected Collection<SearchableRecord> doInBackground(Void... p) {
			if (!isCancelled() && getActivity() != null) {
				return Search.getInstance().getSuggestedGuys();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Collection<SearchableRecord> results) {
			if (!isCancelled() && getActivity() != null) {
				// One listener serves every suggestion row, reading the record from the tapped
				// row's tag.
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchableRecord sr = (SearchableRecord)v.getTag();
						getSearchActivity().startActivityForSearchableRecord(sr);

						// Log the action
						LuluTrackingEvent.createEvent("Page Actioned")
								.addProperty("Q: Action Type", "Suggested searches")
								.prepare();
					}
				};

				if (results != null && results.size() > 0 && mLayoutInflater != null) {
					ArrayList<SearchableRecord> records = new ArrayList<SearchableRecord>();
					records.addAll(results);
					View v = null;
					// Stops at seven rows or at the end of the records, whichever comes first.
					for (int i = 0; i < records.size() && i < 7; i++) {
						v = mLayoutInflater.inflate(R.layout.guy_search_list_adapter_row, null);
						v.setClickable(true);

						ViewHolder holder = new ViewHolder();
						holder.image = (ImageView) v.findViewById(R.id.search_image);
                        holder.initialsView = (NameInitialsTextView) v.findViewById(R.id.search_image_name_initials);
						holder.name = (TextView) v.findViewById(R.id.search_result_name);

						// Passed as not flinging, so each suggestion row always gets its image or
						// initials set.
						drawItem(records.get(i), holder,false);

						// The view with id search_result_line is made visible for footer rows,
						// while adapter rows leave it as the layout defines it.
						View vv = v.findViewById(R.id.search_result_line);
						vv.setVisibility(View.VISIBLE);

						footerRelatedSearches.addView(v);
						// The click listener casts this tag to a SearchableRecord, so it must hold
						// the record and not a ViewHolder.
						v.setTag(records.get(i));
						v.setOnClickListener(listener);
					}
				}
			}
		}
	}
}
