package com.obreren.android.ui.fragments.search;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.ui.fragments.dashboard.girls.GuysListFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Autocomplete fragment of the guy search. As the search terms change
 * ({@link #onSearchTermsUpdated(String)}), it queues a delayed search on the
 * parent {@link GuysListFragment}.
 */
public class GuySearchAutoCompleteListFragment extends ListFragment {

	@InjectView(R.id.search_auto_complete_empty) TextView emptyText;
	@InjectView(android.R.id.empty) View emptyContainer;
	@InjectView(R.id.search_auto_complete_footer) LinearLayout layoutSearchTermsFooter;
	@InjectView(R.id.search_suggested_header_two) TextView headerViewTwo;

	public GuysListFragment fragment;

	private String currentSearchTerms = "";
	/**
	 * The timer is created here for the first start. onStop cancels it and sets it to null, and
	 * onStart builds a new one, because a cancelled Timer can never schedule tasks again.
	 */
	private Timer searchTimer = new Timer();
	private TimerTask searchQueueTask;
	private boolean charactersEntered = false;
	/**
	 * These flags make each tracking event below fire at most once per fragment instance.
	 */
	private boolean atleastThreeCharactersEntered = false;

    private LinearLayout listViewSearchTermsFooter;
    private LinearLayout searchTermsFooter;


    public void setEmptyText(String txt) {
        emptyText.setText(txt);
    }

	public static GuySearchAutoCompleteListFragment newInstance(GuysListFragment searchFragment) {
		GuySearchAutoCompleteListFragment f = new GuySearchAutoCompleteListFragment();

		Bundle args = new Bundle();
		f.setArguments(args);
		// The parent is kept in a plain field, not in the arguments Bundle, so it is set only when
		// the fragment is built through newInstance.
		f.fragment = searchFragment;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.guy_search_auto_complete_list, null);
		ButterKnife.inject(this, v); // views injections

		// This footer is added to the list in onViewCreated, while the footer inside the layout
		// starts hidden.
		listViewSearchTermsFooter = (LinearLayout) inflater.inflate(R.layout.guy_search_auto_complete_list_footer, null);
		searchTermsFooter = layoutSearchTermsFooter;
		searchTermsFooter.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int index, long resId) {
				// log the action
				LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", "Autocomplete Results Search")
						.prepare();
			}
		});

		getListView().addFooterView(listViewSearchTermsFooter);

		setEmptyText(getString(R.string.guy_search_auto_complete_empty));
		emptyContainer.setVisibility(View.GONE);
        headerViewTwo.setText("(" + getString(R.string.guy_wanted_anonymous) + ")");
	}

	@Override
	public void onStart() {
		super.onStart();

		LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Search Start")
				.prepare();

		if (searchTimer == null) {
			searchTimer = new Timer();
		}
	}

	/***
	 * Queues a search for the given terms on the parent fragment, run after
	 * half a second. Each call replaces any search still pending. Terms shorter
	 * than 3 characters only cancel the pending search.
	 * 
	 * @param newSearchTerms
	 */
	public void onSearchTermsUpdated(String newSearchTerms) {
		// Avoid crashes if this method is called when the fragment is not
		// attached to its parent activity.
		if (this.getActivity() == null || this.getView() == null) {
			// The method can be called before the view exists or after detach, and everything
			// below touches injected views.
			return;
		}

		// Too few characters: hide the empty view and drop any pending search
		if (newSearchTerms.length() < 3) {
			emptyContainer.setVisibility(View.GONE);
			if (searchQueueTask != null)
				searchQueueTask.cancel();
			return;
		}

		if (!charactersEntered) {
			LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", "Search Characters Entered")
					.prepare();
			charactersEntered = true;
		}

		// Terms shorter than 3 characters returned above, so the length test always holds here and
		// only the flag gates the event.
		if (!atleastThreeCharactersEntered && newSearchTerms.length() >= 3) {
			LuluTrackingEvent.createEvent("Page Displayed")
					.addProperty("Q: Page Type", "Autocomplete")
					.prepare();
			atleastThreeCharactersEntered = true;
		}

		// The terms are non-empty at this point, so the empty view is always made visible.
		if (!newSearchTerms.isEmpty()) {
			emptyContainer.setVisibility(View.VISIBLE);
        }else{
            emptyContainer.setVisibility(View.GONE);
        }

		searchTermsFooter.setVisibility(View.GONE);
		// The task reads this field when it runs, not when it is queued.
		currentSearchTerms = newSearchTerms;

		if (searchQueueTask != null)
			searchQueueTask.cancel();

		// Based on newly entered search terms, queue up only the most recent
		// search for 1/2 second.
		if (searchQueueTask != null)
			searchQueueTask.cancel();
		searchQueueTask = new TimerTask() {
			public void run() {
				// This runs on the Timer's own thread, not the UI thread.
				fragment.onAutoCompleteTermSelected(currentSearchTerms);
			}
		};
		// Drops cancelled tasks from the timer's queue so repeated typing does not pile them up.
		searchTimer.purge();
		long delay = 500;
		searchTimer.schedule(searchQueueTask, delay);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (searchQueueTask != null)
			searchQueueTask.cancel();

		if (searchTimer != null) {
			// Once cancelled the timer cannot be reused, so it is set to null for onStart to
			// replace.
			searchTimer.cancel();
			searchTimer.purge();
			searchTimer = null;
		}
	}
}
