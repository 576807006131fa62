/*
 * Shows a few of a guy's hashtags as one line of colored text and opens the full hashtag screen
 * when that text is tapped. The profile is passed as a string in the arguments and parsed in
 * onCreateView. onActivityCreated asks HashtagUtils for a map of NUM_RANDOM_HASHTAGS tag texts to
 * color resources, joins the keys with two spaces and colors each key's range. A tap records a
 * tracking event and launches HashtagsActivity through the parent fragment with the profile string
 * as an extra.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.base.Joiner;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.ui.activities.wikidate.HashtagsActivity;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

public class GuyProfileHashtagsFragment extends LuluFragment {

    private static final String TAG = GuyProfileHashtagsFragment.class
            .getSimpleName();
    private static final String STATE_GUY_PROFILE = "guy_profile";

    private TextView mHashTagsTextView;
    private LinearLayout mHashTagsBlock;

    private GuyProfile mGuyProfile;

    /**
     * This count is passed to HashtagUtils.getRandomValuesColors when the text is built.
     */
    private static final int NUM_RANDOM_HASHTAGS = 2;

    public static GuyProfileHashtagsFragment newInstance(
            @Nonnull GuyProfile guyProfile) {
        GuyProfileHashtagsFragment frag = new GuyProfileHashtagsFragment();
        Bundle args = new Bundle();
        args.putString(STATE_GUY_PROFILE, guyProfile.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.wikidate_guyprofile_fragment_hashtags, container,
                false);

        mHashTagsTextView = (TextView) view
                .findViewById(R.id.guy_profile_hashtags);
        mHashTagsBlock = (LinearLayout) view
                .findViewById(R.id.guy_profile_hashtags_block);

        // The arguments come from newInstance. The profile is parsed here so it exists before
        // onActivityCreated reads it.
        String guyString = getArguments().getString(STATE_GUY_PROFILE);
        mGuyProfile = LuluModel.parseFromString(guyString,
                GuyProfile.class);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map's values must be color resource ids, because setHashtagsText resolves each one
        // with getColor.
        setHashtagsText(HashtagUtils.getRandomValuesColors(mGuyProfile,
                NUM_RANDOM_HASHTAGS));
        mHashTagsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callHashtagActivity();
            }
        });

    }

    /**
     * Set the string of the hashtags.
     * 
     * @param hashtagsColors
     *            the hashtags mapped to their color resources
     */
    private void setHashtagsText(Map<String, Integer> hashtagsColors) {
        mHashTagsBlock.setVisibility(View.VISIBLE);
        final SpannableStringBuilder hashtagfListStringBuilder = new SpannableStringBuilder();
        // The separator is two spaces, and null keys are left out of the joined text.
        final Joiner spaceJoiner = Joiner.on("  ").skipNulls();

        try {
            // SpannableStringBuilder is an Appendable, so appendTo can write into it directly. The
            // IOException caught below comes from that Appendable contract.
            spaceJoiner.appendTo(hashtagfListStringBuilder,
                    hashtagsColors.keySet().iterator());
            final String hashtags = hashtagfListStringBuilder.toString();
            int searchFrom = 0;

            for (final Map.Entry<String, Integer> entry : hashtagsColors
                    .entrySet()) {
                final Integer value = entry.getValue();
                final ForegroundColorSpan finalForegroundSpan = new ForegroundColorSpan(
                        getResources().getColor(value));

                final String key = entry.getKey();
                // The entries come in the same order as they were joined, so each search starts
                // after the previous tag. Example: keys "#a" and "#bc" give "#a  #bc", and "#bc" is
                // colored over indices 4 to 7.
                final int startIndex = hashtags.indexOf(key, searchFrom);

                hashtagfListStringBuilder.setSpan(finalForegroundSpan,
                        startIndex, startIndex + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Moving searchFrom past each match keeps a key that occurs inside an earlier tag
                // from matching there. For example, keys "#ab" then "#a" give "#ab  #a"; searching
                // from 3 finds "#a" at index 5 instead of at index 0.
                searchFrom = startIndex + key.length();
            }

            // BufferType.SPANNABLE keeps the color spans in the text set on the view.
            mHashTagsTextView.setText(hashtagfListStringBuilder,
                    TextView.BufferType.SPANNABLE);

        } catch (IOException e) {
            // An error occurred appending the hashtags to the stringBuilder.
            // Hide the view.
            mHashTagsBlock.setVisibility(View.GONE);
            LogUtils.logException(TAG,
                    "There was an error populating Hashtags SpannableStringBuilder",
                    e);
        }

    }

    private void callHashtagActivity() {

        // The tap is tracked before the activity is launched.
        LuluTrackingEvent
                .createEvent("Page Actioned")
                .addProperty("Q: Action Type", "Profile View Actioned")
                .addProperty("Q: Item ID", "Hashtags").prepare();

        final Intent hashtagsIntent = new Intent(this.getActivity(),
                HashtagsActivity.class);
        // The profile is passed on as the same string form that this fragment received.
        hashtagsIntent.putExtra("com.obreren.android.wikidate.guy_profile",
                mGuyProfile.toString());
        // The request goes through the parent fragment so its onActivityResult receives
        // the result. Without a parent nothing is launched.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            parentFragment.startActivityForResult(hashtagsIntent,
                    HashtagsActivity.REQUEST_GUY_HASHTAGS);
        }
    }

}
