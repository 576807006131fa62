/*
 * Shows a tab holding two child lists, stories and tweets, each in its own container, with two
 * filter buttons that choose which container is visible. onCreateView only inflates the layout.
 * onViewCreated looks up the views, wires the buttons and adds both children once. A button click
 * never replaces a child: it only swaps the button backgrounds and the visibility of the two
 * containers, so each list stays attached while hidden.
 */
package com.obreren.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.ui.fragments.stories.StoriesListFragment;
import com.obreren.android.ui.fragments.tweets.TweetsListFragment;

public class SexEdTabFragment extends LuluFragment {

    /**
     * Set in onViewCreated and read by the click listeners, so they always refer to the current
     * view hierarchy.
     */
    private View mSexedContainer, mTweetsContainer;
    private Button mSexedFilter, mTweetsFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sexed_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSexedContainer = view.findViewById(R.id.sexed_fragment_container);
        mTweetsContainer = view.findViewById(R.id.tweets_fragment_container);

        mSexedFilter = (Button) view.findViewById(R.id.sexed_filter);
        mTweetsFilter = (Button) view.findViewById(R.id.tweets_filter);

        mSexedFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The chosen filter gets a solid black background and the other gets the filter
                // drawable back, so the pair shows which container is shown.
                mSexedFilter.setBackgroundColor(getResources().getColor(
                        R.color.black));
                mTweetsFilter
                        .setBackgroundResource(R.drawable.filter_background);

                mSexedContainer.setVisibility(View.VISIBLE);
                mTweetsContainer.setVisibility(View.GONE);
            }
        });

        mTweetsFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mTweetsFilter.setBackgroundColor(getResources().getColor(
                        R.color.black));
                mSexedFilter
                        .setBackgroundResource(R.drawable.filter_background);

                mSexedContainer.setVisibility(View.GONE);
                mTweetsContainer.setVisibility(View.VISIBLE);

                // Only the switch to tweets prepares a tracking event; the stories filter records
                // none.
                LuluTrackingEvent.createEvent("Page Displayed")
                    .addProperty("Q: Page Type", "Tweets")
                    .prepare();
            }
        });

        FragmentManager fragmentManager = getChildFragmentManager();
        // When the view is created again, children restored by the child fragment manager are
        // already present under these tags, so adding them again would stack duplicates in each
        // container.
        if (fragmentManager.findFragmentByTag("sexed") != null
                || fragmentManager.findFragmentByTag("tweets") != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(R.id.sexed_fragment_container,
                new StoriesListFragment(),
                "sexed");
        fragmentTransaction.add(R.id.tweets_fragment_container,
                new TweetsListFragment(),
                "tweets");
        fragmentTransaction.commit();
        // Runs the commit at once, so both children are attached before this method returns.
        fragmentManager.executePendingTransactions();
    }

}
