/*
 * Shows one poll under a translucent header whose height follows the poll's image. newInstance
 * stores the poll id. The parent class loads the poll and then calls onPollLoadedSuccessfully or
 * hidePollLayout. Those two methods rely on the views found in onCreateView, so they must only run
 * after the view exists. On success the header title and subtitle are filled in, the answers are
 * drawn as percentages in green, and the whole box is made visible.
 */
package com.obreren.android.dudes.ui.fragments.sexed;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.deardude.Poll;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.questions.AbstractPollPercentagesFragment;

import javax.annotation.Nonnull;

public class DudesPollFragment extends
        AbstractPollPercentagesFragment {

    private View mPollBox;
    private RelativeLayout mPollHeader;
    private TextView mPollTitle;
    private TextView mPollSubtitle;
    private LinearLayout mPollAnswersLayout;

    /**
     * Stores the poll id under a package-qualified key, not a key defined in this class.
     */
    public static DudesPollFragment newInstance(String pollId) {
        DudesPollFragment fragment = new DudesPollFragment();
        Bundle args = new Bundle();
        args.putString("com.obreren.android.client.ui.fragments.questions.poll_id", pollId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the root come from the layout file
        // alone.
        View mRootView = inflater.inflate(R.layout.poll_translucent_header_fragment,
                null, false);
        mPollBox = mRootView.findViewById(R.id.poll_box);
        mPollHeader = (RelativeLayout) mRootView.findViewById(R.id.transparent_offset);
        mPollTitle = (TextView) mRootView.findViewById(R.id.TranslucentHeaderTitle);
        mPollSubtitle = (TextView) mRootView.findViewById(R.id.TranslucentHeaderSubtitle);
        mPollAnswersLayout = (LinearLayout) mRootView.findViewById(R.id.pollAnswersContainer);
        return mRootView;
    }

    @Override
    protected void onPollLoadedSuccessfully(@Nonnull Poll item) {
        // Header text is set before the answers are drawn.
        showHeaderUI(item);
        setPercentagesLayout(item.getAnswers(), mPollAnswersLayout, true);
        // The box becomes visible only after the header and answers are filled; hidePollLayout
        // removes it from layout entirely.
        mPollBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hidePollLayout() {
        mPollBox.setVisibility(View.GONE);
    }

    private void showHeaderUI(@Nonnull Poll item) {
        // The subtitle is a fixed string and color, whatever the poll says.
        mPollSubtitle.setText(getString(R.string.sexEd_girls_you_know));
        mPollSubtitle.setTextColor(getResources().getColor(R.color.pink));
        mPollTitle.setText(item.getText());
        setHeaderHeight(item);
    }

    /**
     * Gives the header a minimum height from the poll image's original size scaled to the screen
     * width. A poll with no image leaves the header's height as it is.
     */
    private void setHeaderHeight(@Nonnull Poll poll) {
        Image image = poll.getImage();
        if (image != null) {
            int originalHeight = image.getOriginalHeight();
            int originalWidth = image.getOriginalWidth();
            DisplayMetrics d = DroidUtils.getDefaultDisplayMetrics(getActivity());
            int newWidth = d.widthPixels;
            int height = ImageSizesUtils.getImageHeightConstantAspectRatio(
                    originalHeight, originalWidth, newWidth);
            mPollHeader.setMinimumHeight(height);
        }
    }

    @Override
    public int getPercentagesColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.green;
    }

}
