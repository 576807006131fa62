package com.obreren.android.ui.activities.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.api.model.user.AnonymousGuyProfile;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.events.RefreshChatroomListEvent;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.GetTruthbombUsernames;
import com.obreren.android.requests.chat.CreateChat;
import com.obreren.android.ui.activities.chat.ChatActivity;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * The Activity to display the Objectified Profile
 *
 */
public class AnonymousProfileActivity extends LuluActivity {

    /**
     * Tag used when the create-chat error is logged.
     */
    public static String TAG = AnonymousProfileActivity.class.getSimpleName();

    /**
     * Parcelable extra: we need to pass an AnonymousGuyProfile to the
     * Intent starting this Activity
     */
    public static final String EXTRA_ANONYMOUS_PROFILE = "EXTRA_ANONYMOUS_PROFILE";

    /**
     * String extra: the location shown in the profile summary
     */
    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    /**
     * String extra: the url of the avatar for the contact
     */
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";

    /**
     * String extra: we need to pass the subject that originated this
     * Activity to the intent, in order to send it with the chatroom request
     */
    public static final String EXTRA_SUBJECT = "EXTRA_SUBJECT";

    /**
     * String extra: we need to pass the subjectId that originated this
     * Activity to the intent, in order to send it with the chatroom request
     */
    public static final String EXTRA_SUBJECT_ID = "EXTRA_SUBJECT_ID";

    /**
     * String extra: we need to pass the activity that originated this Activity
     * to the intent, in order to decide if we have to show the Chat button
     * one more time
     */
    public static final String EXTRA_FROM_ACTIVITY_NAME = "EXTRA_FROM_ACTIVITY_NAME";

    /**
     * Read from the launching Intent. startChat compares mSubject against ChatRoom.Kind string
     * values; any other value, or null, makes the Chat button do nothing.
     */
    private String mSubject, mSubjectId;
    /**
     * Compared against ChatActivity's simple class name, so the caller must pass exactly that name
     * to hide the Chat button.
     */
    private String mFromActivity;

    @InjectView(R.id.anon_profile_img)
    CircleImageView mImgView;

    @InjectView(R.id.anon_profile_guy_avatar)
    ImageView mAvatarView;

    @InjectView(R.id.anon_profile_summary)
    TextView mProfileSummary;

    @InjectView(R.id.anon_profile_score)
    TextView mScore;

    @InjectView(R.id.anon_profile_hashtags_title)
    TextView mHashtagsTitle;

    @InjectView(R.id.anon_profile_hashtags)
    TextView mHashtags;

    @InjectView(R.id.anon_profile_start_chat_btn)
    Button mStartChatBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anonymous_profile_activity);
        // Must run after setContentView, because the injected views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.the_guy));
        final AnonymousGuyProfile profile =
                getIntent().getParcelableExtra(EXTRA_ANONYMOUS_PROFILE);
        final String location =
                getIntent().getStringExtra(EXTRA_LOCATION);
        final String imgUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        mSubject = getIntent().getStringExtra(EXTRA_SUBJECT);
        mSubjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
        mFromActivity = getIntent().getStringExtra(EXTRA_FROM_ACTIVITY_NAME);

        // Without a profile only the toast is shown; the Activity stays open with the layout's
        // default content and no listeners set.
        if (profile == null) {
            // Show error toast
            Toast.makeText(this, "Can't show The Guy right now",
                    Toast.LENGTH_LONG).show();
        } else {
            // Set the title for the section of hashtags and the hashtags themselves
            // Prepare title first
            final HashtagsData hashtagsData = getHashTagsData(profile);
            // Both title and list must be present. If only worst qualities or worst things exist,
            // getHashTagsData returns a title with a null list, and both views are hidden.
            // INVISIBLE still reserves their space in the layout.
            if (hashtagsData.title == null || hashtagsData.hashtags == null) {
                // Hide the stuff we don't need
                mHashtagsTitle.setVisibility(View.INVISIBLE);
                mHashtags.setVisibility(View.INVISIBLE);
            } else {
                mHashtagsTitle.setText(hashtagsData.title);
                // Join the hashtag list with a newline character
                mHashtags.setText(StringUtils.join(hashtagsData.hashtags, "\n"));
            }

            // Location and age
            if (StringUtils.isNotBlank(location)) {
                // With a blank location the summary keeps whatever text the layout gives it, so
                // age is not shown on its own.
                mProfileSummary.setText(location + ", " +  profile.getAge()
                        + " " + getResources().getString(R.string.anon_profile_yrs_abbreviation));
            }
            // Make the silhouette semi-transparent (0.4)
            mAvatarView.setAlpha(102);

            // Loads the avatar from EXTRA_IMAGE_URL into the circular view.
            LuluImageLoader.INSTANCE.load(imgUrl, mImgView);

            // Also format the overall score on screen
            String overalScoreStr;
            // A blank score becomes "0", which the check below then hides.
            if (StringUtils.isBlank(profile.getOverall())) {
                overalScoreStr = "0";
            } else {
                overalScoreStr = profile.getOverall();
            }
            // Examples: "0.05" hides the score, "7.3" shows it formatted by toReadableScore. The
            // 0.1 threshold is compared against the parsed float, not the raw string.
            Float floatObj = new Float(overalScoreStr);
            if (floatObj == null || floatObj < 0.1) {
                mScore.setVisibility(View.GONE);
            } else {
                mScore.setText(GuyScores.toReadableScore(overalScoreStr, false));
            }

            mStartChatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChat();
                }
            });
            // Hide entirely the Chat button and remove it from layout flow
            // only in two cases:
            // - the user is a guy
            // - this Activity has been started by a ChatActivity
            final BaseUserProfile.Gender loggedUserGender = AuthenticationManager.get().getSavedApiKeyGender();
            if (loggedUserGender == BaseUserProfile.Gender.MALE
                    || StringUtils.equals(mFromActivity, ChatActivity.class.getSimpleName())) {
                // GONE removes the button from the layout flow, unlike the INVISIBLE hashtag
                // views.
                mStartChatBtn.setVisibility(View.GONE);
            }

            // Track Objectified Profile
            LuluTrackingEvent.createEvent("Page Displayed")
            .addProperty("Q: Page Type", LuluTrackingConstants.AnonymousProfile.ANON_PROFILE_PAGE_DISPLAYED.getName())
            .prepare();
        }
    }

    @Override
    public void onSuccessfulLogin() {
        // Do nothing for now
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This inner class handles the hashtag information to show on the (ex)Anonymous
     * Profile Activity.
     *
     */
    private class HashtagsData {
        /**
         * Both fields may be null, and title can be set while hashtags is null.
         */
        String title;
        List<String> hashtags;
        private HashtagsData(String title, List<String> hashtags) {
            this.title = title;
            this.hashtags = hashtags;
        }
    }

    /**
     * Gets the Data needed to show on the Hashtags section of the Activity
     *
     * @param profile the profile to read the hashtags from
     * @return the title and the hashtags to show, either may be null
     */
    private HashtagsData getHashTagsData(AnonymousGuyProfile profile) {
        // here we decide what to display and what not when there are no hashtags
        String title = null;
        // Sources are tried in a fixed priority: qualities, then things, then turn-ons, then
        // turn-offs. The first non-empty source wins.
        List<String> hashtagsList = null;

        // First of all we make a list with the union  of best things/qualities and the one with the union of
        // worst things/qualities. In this way this tab is shown only when there is something to show
        List<String> bestQualWorstQualHashtagsList = new ArrayList<String>();
        if (profile.getBestQualities() != null) {
            bestQualWorstQualHashtagsList.addAll(profile.getBestQualities());
        }
        if (profile.getWorstQualities() != null) {
            bestQualWorstQualHashtagsList.addAll(profile.getWorstQualities());
        }
        List<String> bestThingsWorstThingsHashtagsList = new ArrayList<String>();
        if (profile.getBestThings() != null) {
            bestThingsWorstThingsHashtagsList.addAll(profile.getBestThings());
        }
        if (profile.getWorstThings() != null) {
            bestThingsWorstThingsHashtagsList.addAll(profile.getWorstThings());
        }

        // The check uses the union of best and worst, but only the best list is shown. Example: no
        // best qualities and ["x"] as worst qualities gives this title with a null list.
        if (bestQualWorstQualHashtagsList.size() > 0) {
            //get all from best&worst qualities
            title = getResources().getString(R.string.wikidate_hashtags_girls_who_know_him);
            // No copy is made here, so the prefix loop below writes into whatever list the getter
            // returned.
            hashtagsList = profile.getBestQualities();
        } else if (bestThingsWorstThingsHashtagsList.size() > 0) {
            //get all from best&worst things
            title = getResources().getString(R.string.wikidate_hashtags_he_says);
            hashtagsList = profile.getBestThings();
        } else if (profile.getTurnOns() != null && profile.getTurnOns().size() > 0) {
            // get all turn ons
            title = getResources().getString(R.string.anon_profile_he_says_turn_ons);
            hashtagsList = profile.getTurnOns();
        } else if (profile.getTurnOffs() != null && profile.getTurnOffs().size() > 0) {
            // get all turn offs
            title = getResources().getString(R.string.anon_profile_he_says_turn_offs);
            hashtagsList = profile.getTurnOffs();
        }

        // Prepend the hashtag symbol to every hashtag
        if (hashtagsList != null && hashtagsList.size() > 0) {
            for (int i = 0; i < hashtagsList.size(); i++) {
                // Example: "funny" becomes "#funny". Each call adds another "#" to the same list.
                hashtagsList.set(i, "#" + hashtagsList.get(i));
            }
        }
        return ((new HashtagsData(title, hashtagsList)));
    }

    /**
     * Start the correct chat request depending on the view "opener"
     */
    private void startChat() {
        // The GUY_PROFILE branch currently has an empty body, so only truthbomb chats send any
        // request.
        if (StringUtils.equals(mSubject, ChatRoom.Kind.TRUTHBOMB.getStringValue())) {
            startTruthbombChat(mSubjectId);
        } else if (StringUtils.equals(mSubject, ChatRoom.Kind.GUY_PROFILE.getStringValue())) {
            startGuyProfileChat(mSubjectId);
        }
    }

    private void startGuyProfileChat(String guyUserId) {
        // TODO not implemented yet
    }

    /**
     * Sends a request to get the other user chat details
     *
     * @param gtbId the id of the truthbomb the chat is about
     */
    private void startTruthbombChat(final String gtbId) {
        // Disabled so repeated taps cannot queue duplicate requests. Every failure path and the
        // create-chat success path turn it back on. A successful username lookup leaves it
        // disabled until the second request finishes.
        mStartChatBtn.setEnabled(false);
        try {
            // Create and perform the request
            GetTruthbombUsernames getGuyChatUsernameRequest = new GetTruthbombUsernames(
                    AuthenticationManager.get().getSavedApiKeyGender(),
                    gtbId,
                    ConversationUsername[].class,
                    // Success case
                    new Response.Listener<ConversationUsername[]>() {
                        @Override
                        public void onResponse(ConversationUsername[] response) {
                            // Only the first username in the response is used. The subject is
                            // passed as the literal "truthbomb".
                            if (response == null || response.length == 0) {
                                Toast.makeText(LuluApplication.get(),
                                        LuluApplication.get().getResources().getString(R.string.error_cant_start_chat_from_tb),
                                        Toast.LENGTH_SHORT).show();
                                mStartChatBtn.setEnabled(true);
                                return;
                            }
                            sendCreateChatRequest(response[0], "truthbomb", gtbId);
                        }
                    },
                    // Error case
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Uses the application context so the toast does not depend on this
                            // Activity still being shown.
                            Toast.makeText(LuluApplication.get(),
                                    LuluApplication.get().getResources().getString(R.string.error_cant_start_chat_from_tb),
                                    Toast.LENGTH_SHORT).show();
                            mStartChatBtn.setEnabled(true);
                        }
                    });

            // Tagged with this Activity so the Volley queue can cancel the request by tag.
            LuluRequestQueue.getQueue().add(getGuyChatUsernameRequest).setTag(this);

        } catch (JSONException e) {
            Toast.makeText(LuluApplication.get(), getString(R.string.error_cant_start_chat_from_tb),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            mStartChatBtn.setEnabled(true);
        }
    }

    /**
     * Send a create chat request to the API
     *
     * @param username the other user's chat username
     * @param subject the kind of subject the chat is about
     * @param subjectId the id of the subject
     */
    private void sendCreateChatRequest(final ConversationUsername username,
            final String subject, String subjectId) {

        final CreateChat request = new CreateChat(ChatRoom.class, subject, subjectId, username,
                // Success case
                new Response.Listener<ChatRoom>() {
                    @Override
                    public void onResponse(ChatRoom chatroom) {
                        // Built with the application context but launched through this Activity's
                        // startActivity.
                        final Intent intent = new Intent(LuluApplication.get()
                                .getApplicationContext(), ChatActivity.class);
                        // The room is handed over only by id under this key; the receiving screen
                        // must read the same key.
                        intent.putExtra("chatroom_id", chatroom.getId());
                        startActivity(intent);
                        mStartChatBtn.setEnabled(true);

                        // Track successful chat event
                        LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type", LuluTrackingConstants.AnonymousProfile.ANON_PROFILE_ANON_CHAT_BTN_ACTIONED.getName())
                        .prepare();

                        // Now refresh the chatroom list to show the new one
                        EventBus.getDefault().postSticky(new RefreshChatroomListEvent());
                    }
                },
                // Error case
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The detailed network message goes only to the log; the user sees a
                        // generic toast.
                        final String errorMessage = NetworkUtils.getVolleyErrorMessage(error);
                        Toast.makeText(LuluApplication.get(),
                                getString(R.string.error_cant_start_chat_from_tb), Toast.LENGTH_LONG)
                                .show();
                        LogUtils.log(Log.ERROR, TAG, errorMessage);
                        // Re-enable chat button so user can try again
                        mStartChatBtn.setEnabled(true);
                    }
                });

        LuluRequestQueue.getQueue().add(request).setTag(this);
    }

}
