/*
 * Shows a three-row horizontal picker of best and worst quality hashtags for one guy profile and
 * sends the user's picks to a background service. When the activity is created it requests the
 * full hashtag list. That response stores mAllTags and then requests the hashtags this user
 * already chose for the guy, which fill mSelectedHashtagsSet. Both paths post an
 * UpdateAdaptersEvent on the default EventBus, and the handler builds the row adapters only once
 * mAllTags is set and the second request has finished. Taps arrive as HashtagButtonClickedEvent
 * and edit the shared selection set, and onStop posts the selection if any tap happened.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.Hashtag;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsQualities;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.review.GetAllHashtagsListRequest;
import com.obreren.android.requests.review.GetMyHashtagReviewForGuyRequest;
import com.obreren.android.services.PostHashtagsToGuyProfileService;
import com.obreren.android.ui.fragments.HashtagsAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class GuyHashtagPickerFragment extends LuluFragment {

    private static final String TAG = GuyHashtagPickerFragment.class
            .getSimpleName();

    /**
     * Parsed from the arguments in onCreate; its id is sent with the review request and with the
     * intent built in postHashtagReviews.
     */
    private GuyProfile mGuyProfile;
    /**
     * Holds every hashtag from the list request, best ones before worst ones, until it is shuffled
     * in place. It stays null until that response arrives, and while it is null no adapters are
     * built.
     */
    private List<Hashtag> mAllTags;
    /**
     * Created empty in onCreateView, filled from the user's earlier review and edited by tap
     * events. The same instance is passed to all three row adapters, so every row reads one
     * selection. Membership depends on Hashtag's equals and hashCode.
     */
    private Set<Hashtag> mSelectedHashtagsSet;
    private static final String STATE_GUY_PROFILE = "guy_profile";
    /**
     * Set by any tap, even one that is later undone, so toggling a tag twice still triggers a post
     * in onStop. Reset to false whenever the view is recreated.
     */
    private boolean mHashtagsNeedToBeSaved = false;
    /**
     * Becomes true when the review request succeeds or fails. Together with a non-null mAllTags it
     * opens the gate in the UpdateAdaptersEvent handler.
     */
    private boolean mGetMyHashtagsRequestDone = false;
    private TextView mTitleTextView;

    private RecyclerView mHashtagsRow1;
    private RecyclerView mHashtagsRow2;
    private RecyclerView mHashtagsRow3;
    private ProgressBar mProgressSpinner;

    /**
     * The profile travels as its string form under STATE_GUY_PROFILE and is parsed back in
     * onCreate.
     */
    public static GuyHashtagPickerFragment newInstance(
            @Nonnull GuyProfile guyProfile) {
        GuyHashtagPickerFragment frag = new GuyHashtagPickerFragment();
        Bundle args = new Bundle();
        args.putString(STATE_GUY_PROFILE, guyProfile.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register this fragment to receive events.
        EventBus.getDefault().register(this);

        // Rebuilds the profile from the string that newInstance stored. Without arguments
        // mGuyProfile keeps its previous value.
        if (getArguments() != null) {
            String guyString = getArguments().getString(STATE_GUY_PROFILE);
            mGuyProfile = LuluModel.parseFromString(guyString,
                    GuyProfile.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.wikidate_guyprofile_fragment_hashtag_picker, null);
        mTitleTextView = (TextView) view.findViewById(
                R.id.hashtag_picker_title);

        this.mHashtagsRow1 = (RecyclerView) view.findViewById(
                R.id.hashtags_row_1);
        this.mHashtagsRow2 = (RecyclerView) view.findViewById(
                R.id.hashtags_row_2);
        this.mHashtagsRow3 = (RecyclerView) view.findViewById(
                R.id.hashtags_row_3);
        this.mProgressSpinner = (ProgressBar) view.findViewById(
                R.id.progress_spinner);

        // Each row gets its own LinearLayoutManager because RecyclerView does not allow one layout
        // manager to be attached to two views. All three scroll horizontally from the first item.
        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(
                getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager1.scrollToPosition(0);

        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(
                getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager2.scrollToPosition(0);

        final LinearLayoutManager layoutManager3 = new LinearLayoutManager(
                getActivity());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager3.scrollToPosition(0);

        this.mHashtagsRow1.setLayoutManager(layoutManager1);
        this.mHashtagsRow2.setLayoutManager(layoutManager2);
        this.mHashtagsRow3.setLayoutManager(layoutManager3);

        // The selection and the save flag start fresh for each new view. The review response fills
        // the set later.
        mSelectedHashtagsSet = new HashSet<Hashtag>();
        mHashtagsNeedToBeSaved = false;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Show the data spinner while loading.
        this.showProgressSpinner(true);

        // Starts the request chain. The review request is sent only from this request's success
        // listener, so the two requests never run in parallel.
        sendGetHashtagsRequest();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister from Bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries one tapped hashtag and its new state. Because this fragment is registered on the
     * default bus, it is delivered to onEventMainThread below on the main thread.
     */
    public static class HashtagButtonClickedEvent {
        Hashtag hashtag;
        boolean selected;

        public HashtagButtonClickedEvent(Hashtag hashtag, boolean selected) {
            this.hashtag = hashtag;
            this.selected = selected;
        }
    }

    /**
     * Marks the selection as changed, records a tracking event, adds or removes the tag, then
     * refreshes the title. For example, selecting two tags and deselecting one leaves a set of
     * size 1, and the flag stays true.
     */
    public void onEventMainThread(HashtagButtonClickedEvent event) {
        // TODO Remove or reduce log verbosity
        mHashtagsNeedToBeSaved = true;

        if (event.selected) {
            LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type", "Hashtag selected")
                    .prepare();
            mSelectedHashtagsSet.add(event.hashtag);
        } else {
            LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type", "Hashtag de-selected")
                    .prepare();
            mSelectedHashtagsSet.remove(event.hashtag);
        }

        this.updateTitle();

        LogUtils.log(Log.DEBUG, TAG, "mSelectedHashtagsSet = "
                + mSelectedHashtagsSet);
    }

    /**
     * Updates the title.
     */
    private void updateTitle() {
        // The set size is used both to choose the plural form and as the format argument. For
        // example, 3 selected tags choose the resource's form for 3 and insert 3 into the text.
        this.mTitleTextView.setText(this.getResources().getQuantityString(
                R.plurals.selected_hashtags_plural,
                this.mSelectedHashtagsSet.size(),
                this.mSelectedHashtagsSet.size()));
    }

    /**
     * Show loading progress spinner.
     */
    private void showProgressSpinner(boolean show) {

        // The spinner and the three rows are always shown in exclusion: when one is visible the
        // others are hidden.
        this.mProgressSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mHashtagsRow1.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mHashtagsRow2.setVisibility(show ? View.GONE : View.VISIBLE);
        this.mHashtagsRow3.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Splits the selection by type, and any type other than BEST goes to the worst list. An empty
     * selection still sends two empty lists, so clearing every tag is also posted.
     */
    private void postHashtagReviews() {

        // Convert hashtags from Hashtags set to lists of Strings
        ArrayList<String> bestQualitiesArrayList = new ArrayList<String>();
        ArrayList<String> worstQualitiesArrayList = new ArrayList<String>();

        if (mSelectedHashtagsSet != null && mSelectedHashtagsSet.size() > 0) {
            for (Hashtag hashtag : mSelectedHashtagsSet) {
                if (hashtag.hashtagType == Hashtag.HashtagType.BEST) {
                    bestQualitiesArrayList.add(hashtag.getHashtagName());
                } else {
                    worstQualitiesArrayList.add(hashtag.getHashtagName());
                }
            }
        }

        // Post hashtags through the service.
        Intent inten = new Intent(getActivity(),
                PostHashtagsToGuyProfileService.class);
        inten.putExtra("EXTRA_GUY_ID",
                mGuyProfile.getId());
        inten.putStringArrayListExtra(
                "EXTRA_BEST_QUALITIES",
                bestQualitiesArrayList);
        inten.putStringArrayListExtra(
                "EXTRA_WORST_QUALITIES",
                worstQualitiesArrayList);
        getActivity().startService(inten);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posts only after at least one tap, so merely opening and closing the picker sends
        // nothing.
        if (mHashtagsNeedToBeSaved) {
            postHashtagReviews();
        }
    }

    /**
     * A private marker event. Posting it on the default bus reaches the handler below, which
     * decides whether both loads are done.
     */
    private class UpdateAdaptersEvent {
    }

    /**
     * Called after the hastags list is retrieved and after the hashtags
     * reviewed by this user have returned.
     */
    public void onEventMainThread(UpdateAdaptersEvent event) {
        // Returns early until both conditions hold. This lets either response arrive first:
        // whichever one completes the pair builds the rows.
        if (mAllTags == null || mGetMyHashtagsRequestDone == false) {
            return;
        }

        final int NUM_ROWS = 3;

        // An empty list leaves every row without an adapter. Otherwise the tags are reshuffled
        // each time this runs, so the row contents change between runs.
        if (mAllTags.size() > 0) {

            // Randomize list
            Collections.shuffle(mAllTags);

            // Calculate sublists, one for each row.
            final int listSize = mAllTags.size();
            // Rounds up so three rows cover every tag. For example, 10 tags give a row size of 4,
            // and the rows become [0,4), [4,8) and [8,10).
            final int subListSize = (int) Math.ceil((double) listSize / NUM_ROWS);
            int fromIndex = 0;
            int toIndex = 0;
            List<List<Hashtag>> subListsArray = new ArrayList<List<Hashtag>>();
            for (int i = 0; i < NUM_ROWS; i++) {
                // Clamps the end index to the list size so the last row can be shorter than the
                // others.
                toIndex = (fromIndex + subListSize < listSize ? fromIndex
                        + subListSize : listSize);
                // Math.min keeps fromIndex from passing toIndex once the tags run out. With 1 tag
                // the row size is 1: rows are [0,1) and [1,1), and the third row has fromIndex 2
                // clamped to [1,1), so two rows are empty. Each subList is a view backed by
                // mAllTags.
                List<Hashtag> subList = mAllTags.subList(
                        Math.min(fromIndex, toIndex), toIndex);
                subListsArray.add(subList);
                fromIndex += subListSize;
            }

            // Each adapter receives one sublist plus the shared selection set, so a pick shown in
            // any row reflects the same set the fragment posts.
            HashtagsAdapter hashtagsRow1Adapter = new HashtagsAdapter(
                    getActivity(), subListsArray.get(0), mSelectedHashtagsSet);
            HashtagsAdapter hashtagsRow2Adapter = new HashtagsAdapter(
                    getActivity(), subListsArray.get(1), mSelectedHashtagsSet);
            HashtagsAdapter hashtagsRow3Adapter = new HashtagsAdapter(
                    getActivity(), subListsArray.get(2), mSelectedHashtagsSet);

            this.mHashtagsRow1.setAdapter(hashtagsRow1Adapter);
            this.mHashtagsRow2.setAdapter(hashtagsRow2Adapter);
            this.mHashtagsRow3.setAdapter(hashtagsRow3Adapter);
        }
    }

    private void sendGetHashtagsRequest() {
        try {

            // Send get all_hashtags request
            GetAllHashtagsListRequest req = new GetAllHashtagsListRequest(
                    new Response.Listener<HashtagsQualities>() {

                        @Override
                        public void onResponse(HashtagsQualities hashtags) {
                            // Builds BEST entries first, then WORST ones. A null or empty list
                            // from the response simply adds nothing.
                            List<Hashtag> allTags = new ArrayList<Hashtag>();
                            // Do for both BEST and WORST
                            if (hashtags.getBestQualities() != null
                                    && hashtags.getBestQualities().size() > 0) {
                                for (String tag : hashtags.getBestQualities()) {
                                    allTags.add(new Hashtag(Hashtag.HashtagType.BEST,
                                            tag));
                                }
                            }
                            if (hashtags.getWorstQualities() != null
                                    && hashtags.getWorstQualities().size() > 0) {
                                for (String tag : hashtags.getWorstQualities()) {
                                    allTags.add(new Hashtag(Hashtag.HashtagType.WORST,
                                            tag));
                                }
                            }

                            // Assigned before the review request and before the event, so the gate
                            // check can see the list.
                            mAllTags = allTags;

                            // Send second request to know which hashtags were
                            // selected previously by this user;
                            sendGetMyHashtagReviewForGuyRequest();

                            // If the review request has not finished yet, the handler returns and
                            // the rows are built from the event that request posts later.
                            EventBus.getDefault().post(
                                    new GuyHashtagPickerFragment.UpdateAdaptersEvent());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the spinner hides, but no review request is sent, so
                            // mAllTags stays null and the rows get no adapters.
                            showProgressSpinner(false);
                            // TODO handle errors
                        }
                    });
            // Tagging the request with this fragment lets the Volley queue cancel it by tag.
            LuluRequestQueue.getQueue().add(req).setTag(this);
        } catch (JSONException e) {
            // If building the request throws, nothing is queued and the spinner stays visible.
            e.printStackTrace();
            // TODO handle errors
        }
    }

    /**
     * Send GetMyHashtagReviewForGuyRequest and post an UpdateAdaptersEvent
     * once it has completed.
     */
    private void sendGetMyHashtagReviewForGuyRequest() {
        try {

            // Asks for this user's earlier review of the guy, identified by the profile id.
            GetMyHashtagReviewForGuyRequest getMyHashtagReviewForGuyRequest = new GetMyHashtagReviewForGuyRequest(
                    mGuyProfile.getId(), new Response.Listener<HashtagsQualities>() {
                        @Override
                        public void onResponse(HashtagsQualities hashtagsQualities) {
                            // Earlier picks are added to the set that the adapters share, so they
                            // appear preselected. They do not set the save flag.
                            if (hashtagsQualities != null) {
                                if (hashtagsQualities.getBestQualities() != null) {
                                    for (String best : hashtagsQualities
                                            .getBestQualities()) {
                                        mSelectedHashtagsSet
                                                .add(new Hashtag(Hashtag.HashtagType.BEST,
                                                        best));
                                    }
                                }
                                if (hashtagsQualities.getWorstQualities() != null) {
                                    for (String worst : hashtagsQualities
                                            .getWorstQualities()) {
                                        mSelectedHashtagsSet
                                                .add(new Hashtag(Hashtag.HashtagType.WORST,
                                                        worst));
                                    }
                                }

                                // The title is updated only while the activity is attached and not
                                // finishing.
                                if (getActivity() != null
                                        && !getActivity().isFinishing()) {
                                    updateTitle();
                                }
                            }
                            // The flag is set before posting so that the handler's gate is open
                            // when the event arrives.
                            mGetMyHashtagsRequestDone = true;

                            EventBus.getDefault().post(new UpdateAdaptersEvent());
                            // The spinner is hidden after the event, so the rows become visible
                            // with their adapters already set when the list loaded.
                            showProgressSpinner(false);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // TODO Handle errors
                            mGetMyHashtagsRequestDone = true;
                            EventBus.getDefault().post(new UpdateAdaptersEvent());
                            showProgressSpinner(false);
                        }
                    });

            LuluRequestQueue.getQueue().add(getMyHashtagReviewForGuyRequest)
                    .setTag(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
