/*
 * Abstract base fragment that restores a Story from its arguments, hands it to subclasses for
 * display, and wires up share buttons. onCreate parses the string stored under STORY into mStory,
 * and onActivityCreated then calls showStoryContent only when parsing produced a story. Subclasses
 * must assign the four ImageButton fields before calling initializeShareManagers, which builds one
 * post manager per channel from the story's id and type and attaches click listeners.
 * onDestroyView releases the managers, drawables, listeners and buttons, while mStory lives on
 * until onDestroy.
 */
package com.obreren.android.client.ui.fragments.stories;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.share.EmailPostManager;
import com.obreren.android.client.share.GenericSharePostManager;
import com.obreren.android.client.share.SmsPostManager;
import com.obreren.android.client.share.TwitterPostManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.fragments.LuluFragment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Base Fragment for showing detail of sex-ed stories.
 *
 */
public abstract class StoryDetailFragment extends LuluFragment {

    /**
     * Argument key under which the caller stores the serialized Story that onCreate parses with
     * LuluModel.parseFromString.
     */
    public static final String STORY = "com.obreren.android.client.ui.fragments.story";

    public static final String IS_NEW = "com.obreren.android.client.ui.fragments.story.is_new";

    private static final String TAG = StoryDetailFragment.class.getSimpleName();

    /**
     * Stays null when there are no arguments, no STORY entry, or parsing returns null;
     * onActivityCreated and initializeShareManagers both check it before use.
     */
    @CheckForNull
    protected Story mStory;

    /**
     * Created in initializeShareManagers and dropped in onDestroyView; the click listeners read
     * these fields at click time rather than capturing the instances.
     */
    protected TwitterPostManager mTwitterPostManager;

    protected EmailPostManager mEmailPostManager;

    protected SmsPostManager mSmsPostManager;

    protected GenericSharePostManager mGenericPostManager;

    /**
     * The subclass must assign the four buttons before initializeShareManagers runs with a story
     * and before onDestroyView, since both call methods on them directly.
     */
    protected ImageButton mEmailIcon;

    protected ImageButton mSMSIcon;

    protected ImageButton mTwitterIcon;

    protected ImageButton mShareIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Missing arguments or a missing STORY entry leave mStory null, so onActivityCreated shows
        // no content.
        if (bundle != null) {
            String storyString = bundle.getString(STORY);
            if (storyString != null) {
                mStory = LuluModel.parseFromString(
                        storyString, Story.class);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is filled in only after the hosting activity exists, and is skipped entirely
        // when no story was parsed.
        if (mStory != null) {
            showStoryContent(mStory);
        }
    }

    /**
     * Calculates the space for the image header
     */
    protected void setHeaderHeight(@Nonnull View view, @Nonnull Story story) {
        Image image = story.getImage();

        // Without an image or an image URL, the view keeps its current minimum height.
        if (image != null && image.getUrl() != null) {

            final int originalHeight = image.getOriginalHeight();
            final int originalWidth = image.getOriginalWidth();

            // Get screen params
            final DisplayMetrics dm = DroidUtils
                    .getDefaultDisplayMetrics(getActivity());

            // The target width is the full screen width in pixels, so the header height follows
            // the device width rather than the image's own width.
            final int newWidth = dm.widthPixels;

            final int height = ImageSizesUtils
                    .getImageHeightConstantAspectRatio(originalHeight,
                            originalWidth, newWidth);

            // Only a minimum is set, so content taller than this still makes the view grow.
            view.setMinimumHeight(height);
        }
    }

    /**
     * Sets the header minimum height from the default image's aspect ratio
     * scaled to the screen width
     */
    protected void setDefaultHeaderHeight(@Nonnull View view,
            Drawable image) {

        // A null drawable leaves the height unchanged; getIntrinsicWidth and getIntrinsicHeight
        // return -1 for drawables with no intrinsic size.
        if (image != null) {
            int originalHeight = image.getIntrinsicHeight();
            int originalWidth = image.getIntrinsicWidth();

            // Get screen params
            final DisplayMetrics dm = DroidUtils
                    .getDefaultDisplayMetrics(getActivity());

            final int newWidth = dm.widthPixels;

            final int height = ImageSizesUtils
                    .getImageHeightConstantAspectRatio(originalHeight,
                            originalWidth, newWidth);

            view.setMinimumHeight(height);
        }
    }

    /**
     * Initialize the Twitter, Email, SMS and generic share buttons
     */
    protected void initializeShareManagers() {
        // Without a story no managers are created and no listeners are attached, so the share
        // buttons stay inert.
        if (mStory != null) {
            // Get story info
            String id = mStory.getId();
            // The same type string is looked up in both ShareItem.ShareKind and ShareEntryPoint,
            // so one story type drives both sharing and tracking.
            String type = mStory.getStoryType().getValue();

            ShareItem.ShareKind kind = ShareItem.ShareKind.forValue(type);
            LuluTrackingConstants.ShareEntryPoint entryPoint = LuluTrackingConstants.ShareEntryPoint.forValue(type);

            // All four managers get the same activity, id, kind and entry point and differ only in
            // their channel.
            mTwitterPostManager = new TwitterPostManager(getLuluActivity(), id,
                    kind, entryPoint);

            mEmailPostManager = new EmailPostManager(getLuluActivity(), id,
                    kind, entryPoint);
            mSmsPostManager = new SmsPostManager(getLuluActivity(), id, kind,
                    entryPoint);
            mGenericPostManager = new GenericSharePostManager(getLuluActivity(),
                    id, kind, entryPoint);

            // Add listeners to start sharing items
            mEmailIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEmailPostManager.startSharing();
                }
            });

            mTwitterIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTwitterPostManager.startSharing();
                }
            });

            // Check if the device has the SMS capability
            if (DroidUtils.hasTelephony(getActivity())) {
                // Only devices that report telephony get an SMS listener; on other devices the SMS
                // button is set to GONE, so it takes no layout space.
                mSMSIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSmsPostManager.startSharing();
                    }
                });
            }
            else {
                // If the device has no SMS stuff just hide the button
                mSMSIcon.setVisibility(View.GONE);
            }

            mShareIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGenericPostManager.startSharing();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The story is released only here, so it outlives onDestroyView and is still available if
        // the view is created again.
        mStory = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Each manager was built with the activity, so dropping them here releases that reference
        // together with the view; initializeShareManagers creates new ones.
        mTwitterPostManager = null;
        mEmailPostManager = null;
        mSmsPostManager = null;
        mGenericPostManager = null;

        discardImage(mEmailIcon);
        discardImage(mTwitterIcon);
        discardImage(mSMSIcon);
        discardImage(mShareIcon);

        // Removing the listeners makes the buttons stop holding the anonymous listeners, which
        // reference this fragment.
        mEmailIcon.setOnClickListener(null);
        mTwitterIcon.setOnClickListener(null);
        mSMSIcon.setOnClickListener(null);
        mShareIcon.setOnClickListener(null);

        mShareIcon = null;
        mSMSIcon = null;
        mTwitterIcon = null;
        mEmailIcon = null;

        super.onDestroyView();
    }

    protected void discardImage(ImageView view) {
        // Any exception, including one from a null view, is printed and swallowed, so the cleanup
        // of the remaining buttons in onDestroyView still runs.
        try {
            view.setImageDrawable(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeChildFragment(Fragment fragment) {

        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();

        transaction.remove(fragment);
        transaction.commit();

        // Runs the committed removal immediately, so the child fragment is already gone when this
        // method returns.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Populate the fragment content
     *
     * @param story the Story instance
     */
    protected abstract void showStoryContent(@Nonnull Story story);

    /**
     * Set up the ask footer
     *
     * @param header the footer text view
     */
    protected abstract void setupAskFooter(@Nonnull TextView header);

}
