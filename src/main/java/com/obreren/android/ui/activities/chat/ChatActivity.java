/*
 * Runs a one-to-one chat room over PubNub: it fetches the room details, replays the channel
 * history into a RecyclerView, subscribes to the room channel and its "-events" companion, and
 * publishes text, images and read acknowledgements as JSON chunks. Every incoming chunk, whether
 * from backward history paging, forward recent-history paging after a restart, or a live callback,
 * passes through handleIncomingChunk, which regroups multi-chunk messages by id and hands each
 * finished message to addMessageToAdapter on the UI thread. The timestamps recorded there steer
 * both kinds of paging, and mLoadedChatIds keeps repeats out of the list. Ending or reporting a
 * chat publishes a close event, and the echo of that event is what sends the server close request.
 * Most methods dereference mChatRoom, so they depend on the room having loaded first.
 */
package com.obreren.android.ui.activities.chat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.io.Files;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.api.model.chat.ChatEndedEvent;
import com.obreren.android.api.model.chat.ChatEvent;
import com.obreren.android.api.model.chat.ChatMessage;
import com.obreren.android.api.model.chat.ChatMessageChunk;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.utils.LuluUIUtils;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.dialogs.GetImageDialog;
import com.obreren.android.events.UpdateChatMessagesEvent;
import com.obreren.android.events.ViewGuyProfileEvent;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.GetTruthBomb;
import com.obreren.android.requests.chat.CloseChat;
import com.obreren.android.requests.chat.GetChatDetails;
import com.obreren.android.requests.chat.RenewChatPermissions;
import com.obreren.android.ui.activities.profiles.AnonymousProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.adapters.chat.ChatMessageListAdapter;
import com.obreren.android.utils.ChatMessageUtil;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.urbanairship.push.PushManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All features implemented to the chatroom.
 */
public class ChatActivity extends LuluActivity {

    /**
     * ID of the chat channel this activity is currently subscribed to, empty
     * if none.
     */
    public static String SUBCRIBED_TO_CHANNEL_ID = "";

    /** Extra required that defines the chat. */
    public static final String EXTRA_CHATROOM_ID = "chatroom_id";

    public static final String EXTRA_MESSAGE_ID = "message_id";

    /** Number of messages requested per history page. */
    public static final int PUBNUB_MESSAGES_PER_PAGE = 100;

    /**
     * The five injected views are package-private because ChatActivity$$ViewInjector, in the same
     * package, assigns them directly when ButterKnife.inject runs in onCreate; they are null
     * before that call.
     */
    @InjectView(R.id.chatroom_post_comment_btn)
    Button mSendBtn;

    @InjectView(R.id.chatroom_comment_et)
    EditText mCommentEditText;

    @InjectView(R.id.chatroom_message_listview)
    RecyclerView mMessageListView;

    @InjectView(R.id.chat_header_info)
    TextView mChatEmptyView;

    @InjectView(R.id.progressContainer)
    View mProgressContainer;

    /**
     * Kept so that appended messages can animate again after addMessageToAdapter has set the
     * animator to null for history rows inserted at the top.
     */
    private RecyclerView.ItemAnimator mItemAnimator = new DefaultItemAnimator();

    /** Messages adapter for the {@link RecyclerView} of messages. */
    private ChatMessageListAdapter mChatAdapter;

    /**
     * Created in onChatRoomLoaded and passed to the adapter; addMessageToAdapter mutates it and
     * then issues the matching notify call, so each change belongs on the UI thread with a notify
     * right after it.
     */
    private List<ChatMessage> mChatMessageList;

    /**
     * Count of this user's messages not yet acknowledged: each non-ACK send adds one and embeds
     * the new total in its chunks, any incoming ACK chunk resets it to 0, and history loading
     * overwrites it with the value carried by a chunk.
     */
    private int mNumUnreadMessages = 0;

    /**
     * Null until onCreateOptionsMenu runs; kept so onChatRoomLoaded can call updateMenu again when
     * the room arrives, whichever of the two happens first.
     */
    private Menu mMenu;

    /**
     * Taken from the application object, so its subscription list can include channels joined
     * elsewhere; subscribeToChannels checks that list before subscribing again.
     */
    private Pubnub mPubnub;

    /**
     * Stores chunk messages until all chunks are received. Once the chunk size
     * is equals to the size declared on the chunks files, we construct the
     * message by building an array of bytes.
     */
    private Map<String, List<ChatMessageChunk>> mMessageChunkListTable;

    /**
     * Start timetoken for the next backward history page: NOT_SPECIFIED asks for the newest page,
     * and handleIncomingChunk overwrites it with each completed message's timestamp, so after a
     * page walked newest to oldest it holds the oldest completed message of that page.
     */
    private long mHistoryStartDate;

    /**
     * End timetoken passed to both history calls; onChatRoomLoaded sets it to NOT_SPECIFIED and
     * nothing in this class reassigns it, so paging is bounded only by the start value.
     */
    private long mHistoryEndDate;

    /**
     * True while the list rests on its last item; addMessageToAdapter then follows new messages
     * down, otherwise only this user's own messages move the list.
     */
    private boolean mScrollIsAtTheBottom;

    private String mChatId;

    /**
     * Null until onChatRoomLoaded receives an open room; for a room that loads as closed it stays
     * null while the ended overlay is shown.
     */
    private ChatRoom mChatRoom;

    /**
     * Id of the newest chunk in the most recently processed history page; addMessageToAdapter
     * acknowledges a HISTORY message only when its id matches this value.
     */
    private String mLastHistoryMessageId;

    /** Standard implementation listener for main PubNub channel. */
    private com.pubnub.api.Callback mMainChannelListener = new com.pubnub.api.Callback() {

        @Override
        public void successCallback(final String channel, final Object response) {
            final JSONObject jsonObject = (JSONObject) response;
            if (jsonObject != null) {
                final String jsonStr = jsonObject.toString();
                // handleIncomingChunk skips a null chunk, so a payload that does not parse is
                // logged here and then dropped.
                final ChatMessageChunk chunk = JsonModel.parseFromString(jsonStr,
                        ChatMessageChunk.class);
                logMsg("RECEIVED", jsonStr);

                // Live chunks arrive without a timetoken, so the local clock in milliseconds times
                // 10000 is used, matching PubNub's 100-nanosecond timetoken scale; e.g. 1,500 ms
                // becomes 15,000,000, which can be compared with history timestamps in
                // mMostRecentChatTimestamp.
                handleIncomingChunk(chunk, IncomingChunkSource.REAL_TIME,
                        System.currentTimeMillis() * 10000);
            }
        }

        @Override
        public void errorCallback(final String channel, final PubnubError error) {
            // Any failure on the main channel ends the screen: it is logged with its error code, a
            // toast is posted to the UI thread, and the activity finishes.
            LogUtils.log(3, TAG, "mMainChannelListener: Error :( " + error.toString()
                    + " ---- errorCode=" + error.errorCode);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_failure),
                            Toast.LENGTH_LONG).show();
                }
            });

            // finish is called straight from this callback without waiting for the posted toast;
            // the toast uses the application context, so it is not tied to this activity.
            ChatActivity.this.finish();
        }

    };

    /**
     * Watches the room's "-events" channel, where only CHATROOM_CLOSED is acted on; other event
     * types and null parses are logged and otherwise ignored.
     */
    private com.pubnub.api.Callback mEventsChannelListener = new com.pubnub.api.Callback() {

        @Override
        public void successCallback(String channel, Object response) {
            final JSONObject jsonObject = (JSONObject) response;
            if (jsonObject != null) {
                final String jsonStr = jsonObject.toString();
                final ChatEvent event = JsonModel.parseFromString(jsonStr, ChatEvent.class);
                logMsg("RECEIVED [mEventsChannelListener] ", jsonStr);

                if (event != null) {
                    // A close published by this user comes back here too, and that echo is what
                    // sends the server close request; a close from the other user shows the ended
                    // overlay instead. In both cases a sticky ChatEndedEvent with the room id is
                    // posted for other screens.
                    if (StringUtils.equals(event.getEventType(),
                            ChatEvent.EventType.CHATROOM_CLOSED.getStringValue())) {
                        // check if the event was sent by the current user
                        if (StringUtils.equals(event.getUsername(), mChatRoom.getMe().getUsername())) {
                            sendRequestCloseChat();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // updated UI if user is in the current
                                    // user screen
                                    onChatEndedEventReceivedFromOtherUser();
                                }
                            });
                        }
                        // we post a an event to be able to listen and to
                        // update the list accordingly
                        EventBus.getDefault().postSticky(new ChatEndedEvent(mChatRoom.getId()));
                    }
                }
            }
        }

        @Override
        public void errorCallback(final String channel, final PubnubError error) {
            LogUtils.log(3, TAG, "mEventsChannelListener: Error :( " + error.toString()
                    + " ---- errorCode=" + error.errorCode);
        }
    };

    /**
     * Shared by every publish on both channels: success does nothing and failures are only logged
     * together with the room id.
     */
    private com.pubnub.api.Callback mPublishCallback = new com.pubnub.api.Callback() {

        @Override
        public void successCallback(final String channel, final Object response) {
        }

        @Override
        public void errorCallback(final String channel, final PubnubError error) {
            LogUtils.log(3, TAG, "mPublishCallback: Error placed message on channel["
                    + mChatRoom.getId() + "] : " + error.toString());
        }
    };

    /**
     * Ids of messages already placed in the list; addMessageToAdapter skips any id found here,
     * which keeps overlapping history pages and live messages from showing twice. Entries are only
     * ever added.
     */
    private Set<String> mLoadedChatIds = new HashSet<String>();

    /**
     * Largest timestamp handleIncomingChunk has seen from any source; loadRecentHistory pages
     * forward from it and advances it as each chunk arrives.
     */
    private long mMostRecentChatTimestamp = NOT_SPECIFIED;

    /**
     * Set by the end and report dialogs before the close event is published, and read later in
     * sendRequestCloseChat, when the event's echo arrives, to flag the report and compose the
     * report email.
     */
    private boolean mUserHasBeenReported = false;

    private boolean mFirstMessageSent = false;

    /** Represents the path where an image is stored. May be be null. */
    private String mSelectedPicturePath = null;

    /** Used to serialize objects to JSON. */
    private ObjectMapper mObjectMapper = new ObjectMapper();

    private static final String LOG_DIVIDER = "-----------------------------------------------------------------------";

    /** Used to display a not specified value for history methods. */
    public static final long NOT_SPECIFIED = -1;
    public static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * Positions passed to menu.getItem in updateMenu, not resource ids, so they depend on the item
     * order inside R.menu.chatroom_activity.
     */
    public static final int MENU_ITEM_VIEW_PROFILE = 0;
    public static final int MENU_ITEM_REVIEW = 1;

    /**
     * Where a chunk came from: HISTORY messages are prepended without animation, RECENT_HISTORY
     * and REAL_TIME ones are appended with it; only REAL_TIME plays a sound, and ACKs go out for
     * REAL_TIME messages and for the newest HISTORY one.
     */
    private static enum IncomingChunkSource {
        HISTORY, RECENT_HISTORY, REAL_TIME
    }

    /**
     * Injection has to come first because everything below touches the injected views; without a
     * chat id the screen finishes before any listener, the chunk map or the room load is set up,
     * which is why later code guards on mChatRoom.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.inject(this);

        forceOverflowMenu();

        // get pubnub object
        mPubnub = LuluApplication.get().getPubnubInstance();

        mChatId = getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID);
        if (mChatId == null) {
            finish();
        } else {
            // Only created here, after the id check; both history loaders clear it at the start of
            // each page, so chunks still waiting for their siblings are discarded when a new page
            // begins.
            mMessageChunkListTable = new HashMap<String, List<ChatMessageChunk>>();

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Stacking from the end keeps a short conversation against the bottom edge, the way a
            // chat reads.
            layoutManager.setStackFromEnd(true);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.scrollToPosition(0);
            mMessageListView.setLayoutManager(layoutManager);
            mMessageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                    // Auto-scroll is enabled only when scrolling stops with the last item visible;
                    // e.g. with 20 messages and position 19 visible at rest it becomes true, while
                    // any drag or settle sets it false until the next stop.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if ((mChatAdapter != null)
                                && (layoutManager.findLastVisibleItemPosition() == mChatAdapter
                                        .getItemCount() - 1)) {
                            mScrollIsAtTheBottom = true;
                        } else {
                            mScrollIsAtTheBottom = false;
                        }
                        break;

                    default:
                        mScrollIsAtTheBottom = false;
                        break;
                    }
                }

            });

            // Sends the field's text as UTF-8 bytes with content type TEXT and then clears the
            // field; if the room has not loaded yet, sendMessage ignores the null room and the
            // text is still cleared.
            mSendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mCommentEditText.getText().toString().length() == 0) {
                        return;
                    } else {
                        try {
                            sendMessage(mChatRoom, mCommentEditText.getText().toString().getBytes("UTF-8"),
                                    ChatMessage.ContentType.TEXT);

                            LuluTrackingEvent.createEvent("Page Actioned")
                                    .addProperty("Q: Action Type",
                                            LuluTrackingConstants.Chat.CHAT_POSTED.getName()).prepare();
                            mCommentEditText.setText("");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The keyboard's Send action goes through the button's click path, so both routes
            // share the empty check, the send and the tracking event.
            mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        mSendBtn.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

            mCommentEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The trimmed length decides, so a field holding only spaces keeps the button
                    // disabled; e.g. "  " gives 0 and " hi " gives 2.
                    final int numChars = mCommentEditText.getText().toString().trim().length();
                    if (numChars > 0) {
                        mSendBtn.setEnabled(true);
                        mSendBtn.setClickable(true);
                    } else {
                        mSendBtn.setEnabled(false);
                        mSendBtn.setClickable(false);
                    }
                }
            });

            // if not restoring from saved state send analytics
            if (savedInstanceState == null) {
                LuluTrackingEvent.createEvent("Page Displayed")
                        .addProperty("Q: Page Type",
                                LuluTrackingConstants.Chat.CHAT_PRIVATELY_SCREEN.getName()).prepare();
            }

            // Left blank until setupEmptyView chooses the text for the loaded room.
            mChatEmptyView.setText("");

            // ensure that the keyboard is hidden when user tap outside
            LuluUIUtils.setupTouchOutSideKeyboardHiding(ChatActivity.this,
                    findViewById(R.id.chat_activity_main_layout));

            // remove any touch listener from the send button
            mSendBtn.setOnTouchListener(null);

            // set the scrolling to the end as default behavior
            mScrollIsAtTheBottom = true;

            // load ChatRoom
            loadChatRoom(mChatId);
        }
    }

    /**
     * Works through reflection on ViewConfiguration's private static sHasPermanentMenuKey; because
     * the field is static, the instance given to setBoolean is ignored, and any reflection failure
     * is printed and leaves the platform's default menu behaviour.
     */
    private void forceOverflowMenu() {
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            // Force overflow menu in Devices with permanent menu key
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads mChatRoom, so it runs only after onChatRoomLoaded has assigned the room.
     */
    private void setupTitle() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        updateTitle(mChatRoom);
    }

    /**
     * Female viewers use their own name as the colour key and, for guy-profile rooms, the first
     * recipient's name as the title, otherwise a fixed string; other viewers use the first
     * recipient for both. The same colour call is used for the name in the empty-chat message, so
     * title and message agree. At least one recipient is required.
     */
    private void updateTitle(ChatRoom chatRoom) {
        final BaseUserProfile.Gender currentGender = AuthenticationManager.get().getSavedApiKeyGender();
        final String conversationSubject = chatRoom.getSubjectId();

        String username;
        String title;

        if (BaseUserProfile.Gender.FEMALE.equals(currentGender)) {
            // gets the current username for female
            username = chatRoom.getMe().getUsername();

            if (ChatRoom.Kind.GUY_PROFILE.getStringValue().equals(chatRoom.getSubjectKind())) {
                // and title gets the profile owner name
                title = chatRoom.getRecipients().get(0).getUsername();
            } else {
                title = getResources().getString(R.string.the_guy);
            }

        } else {
            // gets the recipient username for guy
            username = chatRoom.getRecipients().get(0).getUsername();
            title = username;
        }

        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }

        // colorize the ActionBar title according to the username
        final int resourceId = getResources().getIdentifier("action_bar_title", "id", "android");

        TextView titleView = (TextView) findViewById(resourceId);
        // Some platforms' action bars have no view with that id: the title keeps its colour.
        if (titleView != null) {
            titleView.setTextColor(WikidateUtils
                    .getConversationUsernameColor(conversationSubject, username));
        }
    }

    /**
     * Only with a loaded room: leaves both channels, stores the ids of this user's last sent
     * messages and posts a sticky UpdateChatMessagesEvent for the room. The null check matters
     * because a closed room or a failed load leaves mChatRoom null.
     */
    @Override
    protected void onStop() {
        if (mChatRoom != null) {
            unsubscribeFromChannels();
            saveMessageIdsForLastFewSentMessages();
            EventBus.getDefault().postSticky(new UpdateChatMessagesEvent(mChatRoom.getId()));
        }
        super.onStop();
    }

    /**
     * Pairs with onStop: rejoins the channels and pages forward from mMostRecentChatTimestamp to
     * pick up what was published while stopped; both calls do nothing without a loaded room.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        subscribeToChannels();
        loadRecentHistory(); // get most recents messages from history and
                             // update the list
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state variables between configuration changes
        outState.putParcelable("mChatRoom", mChatRoom);
    }

    /**
     * Keeps the menu so updateMenu can run again once the room loads; before that point updateMenu
     * changes nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.chatroom_activity, menu);
        mMenu = menu;
        updateMenu(menu);
        return true;
    }

    /**
     * Only shows and retitles items, never hides any: female viewers get the view-his-profile item
     * and, for guy-profile rooms, the review item; other viewers get view-my-profile only in
     * truthbomb rooms. Does nothing while the room or the menu is null.
     */
    public void updateMenu(Menu menu) {
        if (mChatRoom != null && menu != null) {
            final BaseUserProfile.Gender currentGender = AuthenticationManager.get().getSavedApiKeyGender();

            MenuItem item = null;

            if (BaseUserProfile.Gender.FEMALE.equals(currentGender)) {
                item = menu.getItem(MENU_ITEM_VIEW_PROFILE);
                if (item != null) {
                    item.setVisible(true);
                    item.setTitle(getResources().getString(R.string.chat_menu_view_his_profile));
                }

                // only IF guy side is from a profile then we can display the
                // review MenuItem
                if (ChatRoom.Kind.GUY_PROFILE.getStringValue().equals(mChatRoom.getSubjectKind())) {
                    // review Guy
                    item = menu.getItem(MENU_ITEM_REVIEW);
                    if (item != null) {
                        item.setVisible(true);
                    }
                }
            } else {
                // check chat KIND
                item = menu.getItem(MENU_ITEM_VIEW_PROFILE);
                if (item != null) {
                    if (ChatRoom.Kind.TRUTHBOMB.getStringValue()
                            .equals(mChatRoom.getSubjectKind())) {
                        item.setVisible(true);
                        item.setTitle(getResources().getString(R.string.chat_menu_view_my_profile));
                    }
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true; // sure we handled it

        switch (item.getItemId()) {
        // The up button hides the keyboard before going back so it does not remain open over the
        // previous screen.
        case android.R.id.home:
            forceSoftInputHide(mCommentEditText);
            onBackPressed();
            break;
        case R.id.menu_view_profile:
            gotoProfile();
            break;
        case R.id.menu_review_him:
            // Review is offered only for guy-profile rooms, where the subject id is the guy's id;
            // it opens GuyReviewActivity with request code 250.
            if (ChatRoom.Kind.GUY_PROFILE.getStringValue().equals(mChatRoom.getSubjectKind())) {
                final String guyId = mChatRoom.getSubjectId();
                LuluTrackingEvent.createEvent("Page Displayed")
                        .addProperty("Q: Page Type", "Best Qualities")
                        .addProperty("Q: Entry Point", "Profile View").prepare();

                final Intent reviewIntent = new Intent(this, GuyReviewActivity.class);
                reviewIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
                startActivityForResult(reviewIntent, 250);
            }
            break;
        // Ending and reporting both open a confirmation dialog and both end the chat; they differ
        // only in the mUserHasBeenReported flag set on confirm.
        case R.id.menu_end_chat:
            LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type",
                            LuluTrackingConstants.Chat.END_CHAT_ACTIONED.getName()).prepare();
            showEndChatDialog();
            break;
        case R.id.menu_flag_user:
            LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type",
                            LuluTrackingConstants.Chat.REPORT_CHAT_ACTIONED.getName()).prepare();
            showReportDialog();
            break;

        // Any other item goes to the superclass, and its result is returned instead of the default
        // true.
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Subscribe to the main channel of the screen only if not already subscribed yet.
     * 
     * @see #unsubscribeFromChannels()
     */
    private void subscribeToChannels() {
        if (mChatRoom != null) {
            // verify if the channel is already open
            final String[] channelIds = mPubnub.getSubscribedChannelsArray();
            // Only the main room id is checked; the events channel is joined in the same block, so
            // the main channel's presence is taken to mean both are open.
            if (channelIds != null) {
                final String roomId = mChatRoom.getId();
                for (String channelId : channelIds) {
                    if (roomId.equals(channelId)) {
                        // channel already open!
                        return;
                    }
                }
            }

            // If the first subscribe throws, the events subscription and the
            // SUBCRIBED_TO_CHANNEL_ID update are skipped and the exception is only printed.
            try {
                mPubnub.subscribe(mChatRoom.getId(), mMainChannelListener, -1);
                mPubnub.subscribe(mChatRoom.getId() + "-events", mEventsChannelListener);
                // Records the open room in the static field; unsubscribeFromChannels resets it to
                // empty.
                ChatActivity.SUBCRIBED_TO_CHANNEL_ID = mChatRoom.getId();
            } catch (PubnubException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel all channel subcriptions.
     * 
     * @see #subscribeToChannels()
     */
    private void unsubscribeFromChannels() {
        // Dereferences mChatRoom, so callers need a loaded room; onStop checks this before
        // calling.
        mPubnub.unsubscribe(mChatRoom.getId());
        mPubnub.unsubscribe(mChatRoom.getId() + "-events");
        ChatActivity.SUBCRIBED_TO_CHANNEL_ID = "";
    }

    /**
     * Handle on the incoming {@link ChatMessageChunk}s.
     * 
     * @param chunk
     */
    private void handleIncomingChunk(final ChatMessageChunk chunk,
            final IncomingChunkSource incomingChunkSource, final Long timestamp) {
        // A null chunk is ignored entirely, including its timestamp.
        if (chunk != null) {
            // Tracks the newest timestamp across all sources, ACK chunks included, so
            // loadRecentHistory resumes after the latest activity seen.
            if (mMostRecentChatTimestamp < timestamp) {
                mMostRecentChatTimestamp = timestamp;
            }

            // ACK detection is case-insensitive against the enum's string form; ACK chunks are
            // never shown and reset the unread counter whichever user sent them, including this
            // user's own ACKs echoed back.
            if (chunk.getContentType().toLowerCase()
                    .equals(ChatMessage.ContentType.ACK.toString().toLowerCase())) {
                // the recipient has read the messages
                mNumUnreadMessages = 0;
            } else if (chunk.getTotalChunks() == 1) { // just one chunk message

                // A one-chunk message is decoded with the room key here, and only the list insert
                // is posted with runOnUiThread, which runs it at once when already on the UI
                // thread.
                final ChatMessage chatMessage = ChatMessageUtil.generateChatMessage(mChatRoom.getId(),
                        mChatRoom.getEncryptionKey(), chunk, timestamp);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addMessageToAdapter(chatMessage, incomingChunkSource);
                    }
                });
                // play message if message is a new incoming one from other
                // user
                if (incomingChunkSource == IncomingChunkSource.REAL_TIME) {
                    // The sound plays only for live messages whose sender name differs from this
                    // user's, compared case-sensitively.
                    if (!chunk.getUsername().equals(mChatRoom.getMe().getUsername())) {
                        ChatMessageUtil.playNotificationSound(this);
                    }
                }

                // Moves the backward-paging start to this message; in a newest-first history walk
                // it ends at the oldest completed message.
                mHistoryStartDate = timestamp;
            } else {
                // more than one chunks, so we group the chunks to be the
                // message
                showProgressView();

                // From a multi-chunk message's first chunk the progress view is shown; each chunk
                // is stored under its message id, and the message is built once the stored count
                // equals the declared total, e.g. a 3-chunk message completes on its third
                // arrival.
                addToChunkMap(chunk);

                // rebuild the message
                if ((mMessageChunkListTable != null)
                        && (mMessageChunkListTable.containsKey(chunk.getId()))
                        && (mMessageChunkListTable.get(chunk.getId()).size() == chunk.getTotalChunks())) {
                    // change UI state
                    hideProgressView();

                    // play message if message is a new incoming one from other
                    // user
                    if (incomingChunkSource == IncomingChunkSource.REAL_TIME) {
                        if (!chunk.getUsername().equals(mChatRoom.getMe().getUsername())) {
                            ChatMessageUtil.playNotificationSound(this);
                        }
                    }

                    final List<ChatMessageChunk> chunks = mMessageChunkListTable.get(chunk.getId());

                    final ChatMessage chatMessage = ChatMessageUtil.generateChatMessage(
                            mChatRoom.getId(), mChatRoom.getEncryptionKey(), chunks, timestamp);

                    // Removing the finished entry leaves the map holding only unfinished messages.
                    mMessageChunkListTable.remove(chunk.getId());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addMessageToAdapter(chatMessage, incomingChunkSource);
                        }
                    });

                    mHistoryStartDate = timestamp;
                }
            }
        }
    }

    /**
     * Simple method that adds the chunk to a {@link Map} of {@link List}s of
     * {@link ChatMessageChunk}s. This mechanism allow use to collect the chunks
     * that belong to the same message and create a {@link ChatMessage} object.
     * 
     * @param chunk
     *            {@link ChatMessageChunk} received on Pubnub Callback.
     */
    private void addToChunkMap(final ChatMessageChunk chunk) {
        // Chunks are appended in arrival order, which during backward history paging means newest
        // first.
        List<ChatMessageChunk> list;
        if (!mMessageChunkListTable.containsKey(chunk.getId())) {
            // new list
            list = new ArrayList<ChatMessageChunk>();
            mMessageChunkListTable.put(chunk.getId(), list);
        } else {
            // list already exist, got it form the table
            list = mMessageChunkListTable.get(chunk.getId());
        }

        list.add(chunk);
    }

    /**
     * Gets a list of chat messages from the history api
     */
    private void getHistory() {
        // Pages backwards through the room history, 100 entries per request, calling itself until
        // a short page or a key-version change ends the walk; the chunk map is cleared for each
        // page and the progress view stays up until the walk ends.
        showProgressView();
        LogUtils.log(3, TAG, "history() start = " + mHistoryStartDate + ", end = "
                + mHistoryEndDate);

        // clear the table that holds chunks to process history
        mMessageChunkListTable.clear();
        LogUtils.log(3, TAG, "history() clear chunks table... ");
        // Only the first page holds the room's newest entry.
        final boolean newestPage = mHistoryStartDate == NOT_SPECIFIED;

        // Arguments are start, end, count, reverse false and include-timetoken true; the last
        // makes each entry an object holding "timetoken" and "message", which the loop below
        // reads.
        mPubnub.history(mChatRoom.getId(), mHistoryStartDate, mHistoryEndDate, PUBNUB_MESSAGES_PER_PAGE,
                false, true, new com.pubnub.api.Callback() {

                    @Override
                    public void successCallback(String s, Object message) {
                        // Once the activity is finishing, the reply is ignored, so late pages do
                        // not touch views that are going away.
                        if (!isFinishing()) { // protect against App to call if
                                              // we're exiting
                            super.successCallback(s, message);
                            final JSONArray historyArray = (JSONArray) message;
                            if (historyArray != null && historyArray.length() > 0) {
                                final int historyArrayLength = historyArray.length();
                                for (int i = 0; i < historyArrayLength; i++) {
                                    try {
                                        final Object obj = historyArray.get(i);
                                        // The history reply mixes one nested array of entries with
                                        // other values; only the nested array is processed, the
                                        // rest are just logged.
                                        if (obj instanceof JSONArray) {
                                            // got the real chunks array
                                            final JSONArray realArray = historyArray.getJSONArray(i);

                                            // iterate the Chunks on the real
                                            // array
                                            final int length = realArray.length();
                                            // Walks the page from its last entry to its first,
                                            // i.e. newest to oldest; since HISTORY messages are
                                            // inserted at index 0, a page A, B, C is handled C, B,
                                            // A and ends up shown as A, B, C.
                                            for (int x = length - 1; x >= 0; x--) {
                                                final JSONObject jsonObject = realArray
                                                        .getJSONObject(x);
                                                if (jsonObject != null) {
                                                    // get the timestamp inside
                                                    // the JSONObject
                                                    final Long timestamp = jsonObject
                                                            .getLong("timetoken");
                                                    // get the chunk message
                                                    final String jsonMessage = jsonObject
                                                            .getString("message");
                                                    final ChatMessageChunk chunk = JsonModel
                                                            .parseFromString(jsonMessage,
                                                                    ChatMessageChunk.class);
                                                    if (chunk != null) {
                                                        // ensure that the
                                                        // encryption key
                                                        // versions match
                                                        if (!TextUtils.equals(chunk.getEncryptionKeyVersion(), mChatRoom.getEncryptionKeyVersion())) {
                                                            // A chunk with a different key version ends this
                                                            // page and all older paging, so messages from before
                                                            // a key change are not loaded; the list is refreshed
                                                            // and the empty view updated before returning.
                                                            LogUtils.log(3, TAG, "history() : Reached chunks with different encryption key");
                                                            updateAdapter();
                                                            setupEmptyView();
                                                            return;
                                                        }

                                                        LogUtils.log(3, TAG, "history() chunk : " + chunk.toString());

                                                        handleIncomingChunk(chunk, IncomingChunkSource.HISTORY, timestamp);

                                                        // The newest entry of the room sets the counter. In
                                                        // this loop that is the first one processed.
                                                        if (newestPage && x == length - 1) {
                                                            mNumUnreadMessages = chunk.getNumUnread();
                                                        }

                                                        // keep the id of the
                                                        // first chunk processed
                                                        // in this batch
                                                        if (x == length - 1) {
                                                            mLastHistoryMessageId = chunk.getId();

                                                            LogUtils.log(3, TAG, "history() : mLastHistoryMessageId = " + mLastHistoryMessageId);
                                                        }
                                                    }
                                                }
                                            }

                                            // A full page means older entries may remain, so the
                                            // walk repeats from the updated start, e.g. 100
                                            // entries trigger another request while 37 finish; a
                                            // last page of exactly 100 costs one more request
                                            // before the walk ends.
                                            if (length == ChatActivity.PUBNUB_MESSAGES_PER_PAGE) {
                                                LogUtils.log(3, TAG, "history() : getting next batch ");
                                                // keep fetching chunks
                                                getHistory();
                                                // Returning here also skips the reply's remaining
                                                // elements, which the loop would only have logged.
                                                return;
                                            } else {
                                                LogUtils.log(3, TAG, "history() : LAST batch received");
                                                updateAdapter();
                                                setupEmptyView();
                                                return;
                                            }
                                        } else {
                                            LogUtils.log(3, TAG, "HISTORY.successCallback() : " + historyArray.get(i).toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // An empty reply only updates the empty view.
                                setupEmptyView();
                            }
                        }
                    }

                    // On failure the progress view is hidden and the list keeps whatever earlier
                    // pages loaded.
                    @Override
                    public void errorCallback(String s, PubnubError pubnubError) {
                        super.errorCallback(s, pubnubError);
                        hideProgressView();
                        LogUtils.log(3, TAG, "HISTORY.toString() : " + pubnubError.toString());
                    }
                });
    }

    /**
     * Reads the adapter count on the calling thread, so it needs the adapter created in
     * onChatRoomLoaded, and posts the view change; with no messages the text depends on the
     * viewer's gender and the room's subject kind, otherwise the view is hidden.
     */
    private void setupEmptyView() {
        if (mChatAdapter.getItemCount() == 0) { // chat has no messages yet
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SpannableString spannable;
                    String usernameFemale;
                    // customize message for girls
                    if (AuthenticationManager.get().getSavedApiKeyGender()
                            .equals(BaseUserProfile.Gender.FEMALE)) {
                        // get female username
                        usernameFemale = mChatRoom.getMe().getUsername();
                        // get the empty message displayed to female
                        String emptyStr = String.format(
                                getString(R.string.chat_empty_girl_with_chat_from_profile),
                                usernameFemale);
                        spannable = colorizeChatEmptyView(emptyStr, usernameFemale);
                    } else {
                        String emptyStr;
                        // now the guy side. Get the female username from
                        // RECEIPIENTS
                        usernameFemale = mChatRoom.getRecipients().get(0).getUsername();

                        // customize message for guys
                        if (mChatRoom.getSubjectKind().equals(ChatRoom.Kind.GUY_PROFILE.getStringValue())) {

                            emptyStr = String.format(
                                    getString(R.string.chat_empty_guys_perspective_profile),
                                    usernameFemale);
                            spannable = colorizeChatEmptyView(emptyStr, usernameFemale);

                        } else if (mChatRoom.getSubjectKind().equals(ChatRoom.Kind.TRUTHBOMB.getStringValue())) {
                            emptyStr = String.format(getString(R.string.chat_empty_guys_perspective_tb),
                                    usernameFemale);
                            spannable = colorizeChatEmptyView(emptyStr, usernameFemale);
                        } else {
                            // for unknow Subjects, we display a generic
                            // message
                            spannable = new SpannableString(getString(R.string.chat_empty_info));
                        }
                    }

                    mChatEmptyView.setText(spannable);
                    mChatEmptyView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChatEmptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Colours the first occurrence of the username, e.g. "Say hi to anna!" with "anna" spans 10 to
     * 14, end exclusive; the format strings place the name in the message for this. Returns null
     * when either string is blank, which leaves the empty view without text.
     */
    private SpannableString colorizeChatEmptyView(final String emptyString, final String username) {
        SpannableString spannable = null;
        // is there must be content on both Strings to colorize
        if (!StringUtils.isBlank(emptyString) && !StringUtils.isBlank(username)) {
            // color the username inside the message displayed when chat is
            // empty
            final int startIndexOfUsername = StringUtils.indexOf(emptyString, username);
            final int endIndexOfUsername = startIndexOfUsername + username.length();
            spannable = new SpannableString(emptyString);
            spannable.setSpan(new ForegroundColorSpan(WikidateUtils.getConversationUsernameColor(
                    mChatRoom.getSubjectId(), username)), startIndexOfUsername, endIndexOfUsername,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        return spannable;
    }

    /** Load last few chunks and update the adapter */
    private void loadRecentHistory() {
        // Pages forward from mMostRecentChatTimestamp with reverse set, oldest first, so each
        // chunk is appended in order; handleIncomingChunk raises that timestamp as it goes, which
        // makes the next page start after this one.
        if (mChatRoom != null) {
            showProgressView();
            LogUtils.log(3, TAG, "recent history() start = " + mMostRecentChatTimestamp
                    + ", end = " + mHistoryEndDate);

            // clear the table that holds chunks to process history
            mMessageChunkListTable.clear();
            LogUtils.log(3, TAG, "recent history() clear chunks table... ");

            mPubnub.history(mChatRoom.getId(), mMostRecentChatTimestamp, mHistoryEndDate,
                    ChatActivity.PUBNUB_MESSAGES_PER_PAGE, true, true, new com.pubnub.api.Callback() {

                        @Override
                        public void successCallback(String s, Object message) {
                            if (!isFinishing()) { // protect against App to call
                                                  // if we're exiting
                                super.successCallback(s, message);
                                final JSONArray historyArray = (JSONArray) message;
                                if (historyArray != null && historyArray.length() > 0) {
                                    final int historyArrayLength = historyArray.length();
                                    for (int i = 0; i < historyArrayLength; i++) {
                                        try {
                                            final Object obj = historyArray.get(i);
                                            if (obj instanceof JSONArray) {
                                                // got the real chunks array
                                                final JSONArray realArray = historyArray
                                                        .getJSONArray(i);

                                                // iterate the Chunks on the
                                                // real array
                                                final int length = realArray.length();
                                                // Forward order here, unlike getHistory, because
                                                // these messages are appended at the bottom.
                                                for (int x = 0; x < length; x++) {
                                                    final JSONObject jsonObject = realArray
                                                            .getJSONObject(x);
                                                    if (jsonObject != null) {
                                                        // get the timestamp
                                                        // inside the JSONObject
                                                        final Long timestamp = jsonObject
                                                                .getLong("timetoken");
                                                        // get the chunk
                                                        // message
                                                        final String jsonMessage = jsonObject
                                                                .getString("message");
                                                        final ChatMessageChunk chunk = JsonModel
                                                                .parseFromString(jsonMessage,
                                                                        ChatMessageChunk.class);
                                                        if (chunk != null) {

                                                            // ensure that the
                                                            // encryption key
                                                            // versions match
                                                            if (!TextUtils.equals(chunk.getEncryptionKeyVersion(), mChatRoom.getEncryptionKeyVersion())) {
                                                                // A key-version change ends the catch-up, but a
                                                                // waiting picture is still sent.
                                                                LogUtils.log(3, TAG, "recent history() : Reached chunks with different encryption key");
                                                                updateAdapter();
                                                                sendPendingPictureIfNeeded();
                                                                return;
                                                            }
                                                            LogUtils.log(3, TAG, "recent history() chunk : " + chunk.toString());
                                                            // process chunk
                                                            handleIncomingChunk(chunk, IncomingChunkSource.RECENT_HISTORY, timestamp);

                                                            // Overwritten by every chunk processed, so the last
                                                            // one in the batch sets the counter.
                                                            mNumUnreadMessages = chunk.getNumUnread();

                                                            // keep the id of the
                                                            // last chunk of
                                                            // this batch
                                                            if (x == length - 1) {
                                                                mLastHistoryMessageId = chunk.getId();
                                                                LogUtils.log(3, TAG, "recent history() : mLastHistoryMessageId = " + mLastHistoryMessageId);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Same full-page rule as getHistory: 100 entries ask
                                                // for the next page, starting from the newest
                                                // timestamp now recorded.
                                                if (length == ChatActivity.PUBNUB_MESSAGES_PER_PAGE) {
                                                    LogUtils.log(3, TAG, "recent history() : getting next batch ");
                                                    // keep fetching chunks, forwards from the newest one seen
                                                    loadRecentHistory();
                                                    return;
                                                } else {
                                                    // finished to get messages
                                                    // from chat history
                                                    LogUtils.log(3, TAG, "recent history() : LAST batch received");

                                                    // update UIs in case no
                                                    // messages were fetched
                                                    if (mChatAdapter.getItemCount() == 0) {
                                                        // Shows the empty view with whatever text it already
                                                        // holds; setupEmptyView is not called on this path.
                                                        mChatEmptyView
                                                                .setVisibility(View.VISIBLE);
                                                    }

                                                    // forward pending picture
                                                    // message to be
                                                    // sent
                                                    sendPendingPictureIfNeeded();

                                                    // notify the adapter that
                                                    // data set may have changed
                                                    updateAdapter();
                                                    return;
                                                }
                                            } else {
                                                LogUtils.log(3, TAG, "recent HISTORY.successCallback() : " + historyArray.get(i).toString());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // An empty reply still releases a waiting picture.
                                    sendPendingPictureIfNeeded();
                                }
                            }
                        }

                        // On failure the progress view is hidden, and a waiting picture stays
                        // stored for the next catch-up that finishes.
                        @Override
                        public void errorCallback(String s, PubnubError pubnubError) {
                            super.errorCallback(s, pubnubError);
                            hideProgressView();
                            LogUtils.log(3, TAG, "recent HISTORY.toString() : "
                                    + pubnubError.toString());
                        }
                    });
        }
    }

    /**
     * Called when a history walk ends: hides the progress view and turns on dividers before a full
     * refresh, so the dividers apply to every row loaded so far.
     */
    private void updateAdapter() {
        hideProgressView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // after fetching messages we want to display the dividers
                mChatAdapter.setShowDividers(true);
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks if there is a selected picture path (from gallery or camera
     * app).The path variable is always set to "null" after checking to avoid
     * using the same image again.
     * 
     */
    private void sendPendingPictureIfNeeded() {
        // The path is cleared before sending so a later call, e.g. from another history callback,
        // cannot send the same image again.
        if (mSelectedPicturePath != null) {
            final String imagePath = mSelectedPicturePath;
            mSelectedPicturePath = null;

            sendImage(imagePath);
        }
    }

    /**
     * Splits the message (converted on a byte[]) into chunks and publishes
     * them on the chat room channel.
     * 
     * @param chatRoom
     *            chat room to send the message to
     * @param message
     *            message content
     * @param contentType
     *            type of the message content
     */
    private void sendMessage(ChatRoom chatRoom, byte[] message, ChatMessage.ContentType contentType) {
        // A null room, as before the room loads, makes the call do nothing. ACKs go out as a
        // single chunk; any other content first raises mNumUnreadMessages, e.g. from 1 to 2 for a
        // second unacknowledged message, and that number goes into the generated chunks.
        if (chatRoom != null) {
            try {
                List<ChatMessageChunk> chunks = new ArrayList<ChatMessageChunk>();

                if (contentType == ChatMessage.ContentType.ACK) {

                    final ChatMessageChunk ackChunk = ChatMessageUtil.generateAckChunk(chatRoom,
                            message, contentType);
                    chunks.add(ackChunk);

                } else {
                    mNumUnreadMessages++;
                    chunks = ChatMessageUtil.generateChunks(chatRoom, message, contentType,
                            mNumUnreadMessages);
                }

                // When generateChunks gives back null, nothing is published and permissions are
                // not renewed.
                if (chunks != null) {
                    // parse the JSON message to send to pubs
                    for (ChatMessageChunk chunk : chunks) {
                        // Jackson serialises the chunk and the text is parsed again into
                        // org.json's JSONObject, the type handed to publish; chunks are published
                        // one by one in list order.
                        final String jsonStr = mObjectMapper.writeValueAsString(chunk);
                        JSONObject obj = null;

                        logMsg("SENDING", jsonStr);

                        obj = new JSONObject(jsonStr);

                        mPubnub.publish(chatRoom.getId(), obj, mPublishCallback);

                    }

                    // Permissions are renewed on a non-ACK send to a room other than the one
                    // stored in preferences, e.g. starting from another stored room, sends to A,
                    // A, B, A cause requests for the first A, for B and for the last A.
                    if ((contentType != ChatMessage.ContentType.ACK) && !mFirstMessageSent) {
                        // renew the chat permissions when a message is sent on
                        // a channel other than the last one used
                        if (!LuluPreferences
                                .get()
                                .getString(
                                        "LAST_PUBNUB_CHANNEL_WITH_SENT_MESSAGE",
                                        "")
                                .equals(chatRoom.getId())) {

                            // Queued with null listeners, so its outcome is not observed here; the
                            // preference is committed right after queuing rather than after a
                            // response.
                            RenewChatPermissions renewChatPermissionsRequest = new RenewChatPermissions(
                                    AuthenticationManager.get().getSavedApiKeyGender(),
                                    chatRoom.getId(), Void.class, null, null);
                            LuluRequestQueue.getQueue().add(renewChatPermissionsRequest)
                                    .setTag(this);

                            LuluPreferences
                                    .get()
                                    .edit()
                                    .putString(
                                            "LAST_PUBNUB_CHANNEL_WITH_SENT_MESSAGE",
                                            chatRoom.getId()).commit();
                        }

                    }

                }

            } catch (JsonProcessingException e) {
                // Serialisation failures hide the progress view that sendImage showed; chunks
                // published before the failure stay sent.
                e.printStackTrace();
                // hide UI to provide feedback to user
                hideProgressView();
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgressView();
            }
        }
    }

    /** Logs the messages to debug the application */
    private void logMsg(String sendOrReceive, String jsonMessage) {
        LogUtils.log(3, TAG, "logMsg() [" + sendOrReceive + "] :");
        LogUtils.log(3, TAG, "logMsg() " + LOG_DIVIDER);
        LogUtils.log(3, TAG, "logMsg() " + jsonMessage);
        LogUtils.log(3, TAG, "logMsg() " + LOG_DIVIDER + "\n\n");
    }

    /**
     * Place the message on the adapter
     * 
     * @param chatMessage
     * @param incomingChunkSource
     */
    private void addMessageToAdapter(final ChatMessage chatMessage,
            final IncomingChunkSource incomingChunkSource) {
        // add to the list only if we haven't added this message yet.
        if (!mLoadedChatIds.contains(chatMessage.getId())) {
            // Runs on the UI thread, since every caller posts it there, because it mutates the
            // adapter's list and several views.
            if (incomingChunkSource.equals(IncomingChunkSource.HISTORY)) {
                // messages from pubnub history are inserted at the top
                // without animation
                mMessageListView.setItemAnimator(null);

                // Index 0 puts each older history message above the ones already shown.
                mChatMessageList.add(0, chatMessage);
                mChatAdapter.notifyItemInserted(0);

                // refresh the previous first item so that its divider is
                // redrawn
                if (mChatAdapter.getItemCount() > 1) {
                    mChatAdapter.notifyItemChanged(1);
                }
            } else {
                // new messages are appended at the bottom with animation
                mMessageListView.setItemAnimator(mItemAnimator);
                mChatMessageList.add(chatMessage);
                mChatAdapter.notifyItemInserted(mChatAdapter.getItemCount() - 1);
            }

            mLoadedChatIds.add(chatMessage.getId());

            // check if should scroll
            if (mScrollIsAtTheBottom || amISender(chatMessage)) {
                // Follows the conversation only when the user was already at the bottom or sent
                // the message, so reading older messages is not interrupted by the other user's
                // messages.
                mMessageListView.smoothScrollToPosition(mChatAdapter.getItemCount());
            }

            if (mChatAdapter.getItemCount() == 0) {
                mChatEmptyView.setVisibility(View.VISIBLE);
            } else {
                mChatEmptyView.setVisibility(View.GONE);
            }

            // setOnClickListener replaces any earlier listener, so setting it for each message
            // still leaves a single tracking listener on the field.
            mCommentEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LuluTrackingEvent.createEvent("Page Actioned")
                            .addProperty("Q: Action Type",
                                    LuluTrackingConstants.Chat.CHAT_FIELD_ACTIONED.getName())
                            .prepare();
                }
            });

            // ACKs go out for live messages and for the newest message of a history page, never
            // for RECENT_HISTORY ones, and only when both usernames are known and differ ignoring
            // case.
            if ((incomingChunkSource == IncomingChunkSource.REAL_TIME || ((incomingChunkSource == IncomingChunkSource.HISTORY) && StringUtils
                    .equals(chatMessage.getId(), mLastHistoryMessageId)))
                    && chatMessage.getUsername() != null && mChatRoom.getMe() != null
                    && mChatRoom.getMe().getUsername() != null) {
                // we only send an ack when the message comes from the other
                // user
                if (!chatMessage.getUsername().toLowerCase()
                        .equals(mChatRoom.getMe().getUsername().toLowerCase())) {
                    try {
                        // The ACK carries a preview: the message text, a fixed string for images,
                        // or an empty string otherwise. When it comes back over the channel,
                        // handleIncomingChunk resets the unread counter.
                        String txt = "";
                        if (StringUtils.isNotEmpty(chatMessage.getText())) {
                            txt = chatMessage.getText();
                        } else if (chatMessage.getContentType().equals(
                                ChatMessage.ContentType.IMAGE.getStringValue())) {
                            txt = getString(R.string.chat_notification_image_attachment_preview_msg);
                        }
                        sendMessage(mChatRoom, txt.getBytes("UTF-8"), ChatMessage.ContentType.ACK);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSuccessfulLogin() {
    }

    /**
     * Show the alert dialog to end/close the chat
     */
    private void showEndChatDialog() {
        // Only the positive button acts; the other callbacks are empty, so cancelling or
        // dismissing leaves the chat open.
        LuluAlertDialogFragment dialog = LuluAlertDialogFragment.newInstance(
                getResources().getString(R.string.end_chat_dialog_title),
                getResources().getString(R.string.end_chat_dialog_msg),
                getResources().getString(R.string.end_chat_dialog_positive_btn),
                getResources().getString(R.string.end_chat_dialog_negative_btn),
                0);
        dialog.setAlertFragmentActionsListener(new LuluAlertDialogFragment.AlertFragmentActionsListener() {

            @Override
            public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
                // Cleared so a report flag left over from an earlier report confirmation does not
                // turn this plain end into a report.
                mUserHasBeenReported = false;

                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type",
                                LuluTrackingConstants.Chat.END_CHAT_CONFIRMED.getName()).prepare();
                sendChatEndedEvent();
            }

            @Override
            public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
            }

            @Override
            public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
            }

            @Override
            public void onDialogDismiss(String tag) {
            }

            @Override
            public void onDialogCancel(String tag) {
            }
        });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Show the alert dialog to end and report the chat
     */
    private void showReportDialog() {
        // The message text depends on gender: MALE viewers get the guys' version and any other
        // value, null included, gets the girls' one.
        LuluAlertDialogFragment dialog = LuluAlertDialogFragment.newInstance(
                getResources().getString(R.string.chat_report_dialog_title),
                AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE ? getResources()
                        .getString(R.string.chat_report_dialog_msg_guys) : getResources().getString(
                        R.string.chat_report_dialog_msg_girls),
                getResources().getString(R.string.report),
                getResources().getString(R.string.cancel),
                0);
        dialog.setAlertFragmentActionsListener(new LuluAlertDialogFragment.AlertFragmentActionsListener() {

            @Override
            public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
                // Set before publishing because sendRequestCloseChat reads it only when the close
                // event echoes back.
                mUserHasBeenReported = true;

                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type",
                                LuluTrackingConstants.Chat.REPORT_CHAT_CONFIRMED.getName())
                        .prepare();
                sendChatEndedEvent();
            }

            @Override
            public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
                // nothing to do
            }

            @Override
            public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
                // nothing to do
            }

            @Override
            public void onDialogDismiss(String tag) {
            }

            @Override
            public void onDialogCancel(String tag) {
            }
        });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Close the chat on the server, reporting the other user if requested.
     */
    private void sendRequestCloseChat() {
        try {
            // Closes the room through the API with the report flag; on success the screen finishes
            // and, for a report, an email is composed with app version, device model, OS release,
            // subject id, room id and push id. Failures are only logged and the screen stays open.
            CloseChat closeChatRequest = new CloseChat(
                    AuthenticationManager.get().getSavedApiKeyGender(), mChatRoom.getId(),
                    mUserHasBeenReported, Void.class, new Response.Listener<Void>() {

                        @Override
                        public void onResponse(Void response) {
                            if (!isFinishing()) {
                                LogUtils.log(3, TAG, "CLOSE CHAT SUCCESS !!!!!!!");

                                // finish only starts the teardown, so the code below still runs
                                // with this activity as its context.
                                finish();

                                if (mUserHasBeenReported) {
                                    DroidUtils
                                            .sendEmail(
                                                    ChatActivity.this,
                                                    getString(R.string.send_email_in),
                                                    getString(R.string.chat_report_email_address),
                                                    getString(R.string.chat_report_email_subject),
                                                    getString(
                                                            R.string.chat_report_email_body,
                                                            LuluApplication.get().getAppVersion(),
                                                            Build.MODEL,
                                                            Build.VERSION.RELEASE,
                                                            mChatRoom.getSubjectId(),
                                                            mChatRoom.getId(),
                                                            PushManager.shared().getGcmId()));
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.log(3, TAG, "CLOSE CHAT ERROR : "
                                    + NetworkUtils.getVolleyErrorMessage(error));
                        }

                    });
            LuluRequestQueue.getQueue().add(closeChatRequest).setTag(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Publishes the chat closed event on the events channel */
    private void sendChatEndedEvent() {
        try {
            // The event names this user, which is how the events listener recognises its echo and
            // sends the close request.
            final ChatEvent chatEndedEvent = new ChatEvent(mChatRoom.getMe().getUsername(),
                    ChatEvent.EventType.CHATROOM_CLOSED.getStringValue());

            final String jsonStr = mObjectMapper.writeValueAsString(chatEndedEvent);

            logMsg("SENDING", jsonStr);

            final JSONObject obj = new JSONObject(jsonStr);

            // Published on the events channel rather than the message channel, so it never passes
            // through handleIncomingChunk.
            mPubnub.publish(mChatRoom.getId() + "-events", obj, mPublishCallback);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as a null room, ends in a failure toast, while the two JSON
            // exceptions above are only printed.
            showToast(R.string.message_error_failure);
        }
    }

    /**
     * Called when clicking on the camera button to get an image
     */
    @OnClick(R.id.chatroom_camera_btn)
    public void onCameraButtonClicked() {
        // Bound to the camera button by the injector. Opens the image dialog; a chosen image is
        // only stored here and is sent by sendPendingPictureIfNeeded when a recent-history load
        // finishes. Both outcomes rejoin the channels, which onStop leaves when another app comes
        // to the front.
        GetImageDialog.TrackingListener trackingListener = new GetImageDialog.TrackingListener() {

            @Override
            public void onTakePhotoSelected() {
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type",
                                LuluTrackingConstants.Chat.TAKE_PHOTO.getName()).prepare();
            }

            @Override
            public void onPickPhotoSelected() {
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type",
                                LuluTrackingConstants.Chat.PICK_PHOTO.getName()).prepare();
            }
        };

        GetImageDialog.getInstance(new GetImageDialog.GetImageListener() {

            @Override
            public void onImageRetrieved(final String imagePath) {
                subscribeToChannels(); // listen to incoming messages that might
                                       // have arrived while in background
                mSelectedPicturePath = imagePath;
                LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type",
                                LuluTrackingConstants.Chat.USE_PHOTO.getName()).prepare();
            }

            @Override
            public void onImageSelectionFailed() {
                subscribeToChannels(); // listen to incoming messages that might
                                       // have arrived while in background
            }
        }, trackingListener).show(getFragmentManager(), ChatActivity.class.getSimpleName());

        // Counted when the dialog opens, separately from the take, pick and use events sent from
        // the dialog callbacks.
        LuluTrackingEvent.createEvent("Page Actioned")
                .addProperty("Q: Action Type",
                        LuluTrackingConstants.Chat.UPLOAD_PHOTO.getName()).prepare();
    }

    /**
     * Send a message with an image of the filesystem (gallery image or camera
     * photo).
     * 
     * @param imagePath
     *            Path of the image on the filesystem
     */
    private void sendImage(final String imagePath) {
        // A null path only shows a failure toast.
        if (imagePath == null) {
            showToast(R.string.message_error_failure);
        } else {
            // The progress view stays up until this user's own image message is appended to the
            // list, where the add override set in onChatRoomLoaded hides it.
            showProgressView();
            try {
                // reads the bytes from the image file in order to be posted
                // over the wire
                final File file = new File(imagePath);
                // Reads the whole file into memory; any Throwable from reading or sending,
                // out-of-memory included, hides the progress view and shows a send error.
                byte[] bytes = Files.toByteArray(file);

                sendMessage(mChatRoom, bytes, ChatMessage.ContentType.IMAGE);
            } catch (final Throwable e) {
                hideProgressView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.chat_send_error);
                    }
                });
            }
        }
    }

    /**
     * Runs when the room details arrive: clears the room's notifications, records in preferences
     * that the room was entered, then either shows the ended overlay or sets up title, menu, list,
     * history and subscriptions.
     */
    private void onChatRoomLoaded(ChatRoom chatRoom) {
        // remove notification if it exists given we are currently in the chat
        // room
        LuluNotificationsManager.get().cancelNotificationsForChat(chatRoom.getId());

        // keep in mind that the chat room has been entered
        LuluPreferences.get().edit()
                .putBoolean("CHAT_ROOM_ENTERED_" + chatRoom.getId(), true).apply();

        // The status string is upper-cased and mapped to the enum; a closed room shows the ended
        // overlay and leaves mChatRoom null, so nothing is subscribed or loaded.
        if (ChatRoom.Status.valueOf(chatRoom.getStatus().toUpperCase()) == ChatRoom.Status.CLOSED) {
            onChatEndedEventReceivedFromOtherUser();
        } else {
            // Assigned before setupTitle, updateMenu and the list setup, which all read it.
            mChatRoom = chatRoom;

            // update title of there has been any change
            setupTitle();

            // also update the menu according to the loaded chat room
            updateMenu(mMenu);

            // The list and adapter are built once; a later call keeps them and only refreshes the
            // title, menu and subscription.
            if (mChatAdapter == null) {
                // populate the view with content - this should be an empty
                // list at this point
                mChatMessageList = new ArrayList<ChatMessage>() {
                    // Only the one-argument add is overridden, so appended messages pass this
                    // check while history prepends through add(0, ...) do not; an appended image
                    // from this user hides the progress view left by sendImage.
                    @Override
                    public boolean add(ChatMessage message) {
                        // check if message has just been sent in order to close
                        // progress view
                        if (message.getUsername().equals(mChatRoom.getMe().getUsername())
                                && ChatMessage.ContentType.IMAGE.name().equals(message.getContentType().toUpperCase())) {
                            hideProgressView();
                        }
                        return super.add(message);
                    }
                };

                mChatAdapter = new ChatMessageListAdapter(this, mChatMessageList, mChatRoom);
                mMessageListView.setAdapter(mChatAdapter);

                // read history of the messages. Since this is the first time
                // the adapter gets populated, then we will start at the very
                // beginning
                mHistoryEndDate = NOT_SPECIFIED;
                mHistoryStartDate = NOT_SPECIFIED;

                // Starts the backward walk from the newest page; the channels are joined right
                // after without waiting for history, and addMessageToAdapter's id check drops any
                // message delivered both ways.
                getHistory();
            }

            // listen to incoming messages
            subscribeToChannels();
        }
    }

    /**
     * Responses are ignored once finishing, and
     * errors show a toast and close the screen.
     */
    private void loadChatRoom(String chatId) {
        try {
            GetChatDetails getChatDetailsRequest = new GetChatDetails(
                    AuthenticationManager.get().getSavedApiKeyGender(), chatId,
                    new Response.Listener<ChatRoom>() {

                        @Override
                        public void onResponse(ChatRoom chatRoom) {
                            if (!isFinishing()) {
                                onChatRoomLoaded(chatRoom);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.log(3, TAG, "GET CHAT DETAILS ERROR : "
                                    + NetworkUtils.getVolleyErrorMessage(error));
                            showToast(R.string.chat_load_error);
                            finish();
                        }

                    });
            LuluRequestQueue.getQueue().add(getChatDetailsRequest).setTag(this);
        } catch (JSONException e) {
            // A JSONException while building the request is only printed, leaving the screen
            // without a room.
            e.printStackTrace();
        }
    }

    /**
     * Shows the chat-ended overlay from its ViewStub with a gender-specific message and an OK
     * button that finishes the screen; it serves both a close by the other user and a room that
     * loads already closed. The tracking event is sent even when the stub is not found.
     */
    private void onChatEndedEventReceivedFromOtherUser() {
        final ViewStub stub = (ViewStub) findViewById(R.id.chat_ended_stub);
        if (stub != null) {
            // hide the keyboard if any and set the stub to visible
            forceSoftInputHide();

            // listener for the "OK" button - we finish the Activity and go
            // back to the list
            final Button okButton = (Button) stub.inflate().findViewById(R.id.ok_button);
            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            final TextView messageView = (TextView) findViewById(R.id.chat_ended_message);
            if (messageView != null) {
                BaseUserProfile.Gender currentGender = AuthenticationManager.get().getSavedApiKeyGender();
                messageView.setText(getString(BaseUserProfile.Gender.FEMALE.equals(currentGender) ? R.string.chat_ended_girls
                        : R.string.chat_ended_dudes));
            }
        }

        LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type",
                        LuluTrackingConstants.Chat.CHAT_ENDED_DISPLAYED.getName()).prepare();
    }

    // shows a progress view while user will be able to continue inside the
    // conversation
    private void showProgressView() {
        // Posted to the UI thread so network and PubNub callbacks can call it; runOnUiThread runs
        // it at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same threading as showProgressView, with no counter, so a single hide clears the view
     * however many shows came before.
     */
    private void hideProgressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Walks the adapter's list from the newest message back and keeps up to 10 ids of messages
     * this user sent, e.g. in 30 messages alternating between the two users it stops once 10 are
     * found, roughly 20 messages in. The set replaces the stored one under
     * MOST_RECENT_CHAT_MESSAGE_IDS and is empty when none were found; without an adapter nothing
     * is written.
     */
    private void saveMessageIdsForLastFewSentMessages() {
        if (mChatAdapter != null) {
            final int maxMsgsToStore = 10;
            final Set<String> msgIds = new HashSet<String>();
            List<ChatMessage> chatMsgList = mChatAdapter.getChatMessagesList();
            if (chatMsgList != null && chatMsgList.size() > 0) {
                int counter = 0;
                for (int x = chatMsgList.size() - 1; x >= 0; x--) {
                    if (counter < maxMsgsToStore) {
                        if (amISender(chatMsgList.get(x))) {
                            msgIds.add(chatMsgList.get(x).getId());
                            counter++;
                        }
                    } else {
                        break;
                    }
                }
            }
            LuluPreferences.get().edit()
                    .putStringSet("MOST_RECENT_CHAT_MESSAGE_IDS", msgIds)
                    .apply();
        }
    }

    /**
     * Case-insensitive name match against this user, false when either name is missing; it needs a
     * loaded mChatRoom.
     */
    private boolean amISender(ChatMessage chatMessage) {
        if (chatMessage.getUsername() != null && mChatRoom.getMe() != null
                && mChatRoom.getMe().getUsername() != null) {
            return (chatMessage.getUsername().toLowerCase()
                    .equals(mChatRoom.getMe().getUsername().toLowerCase()));
        }
        return false;
    }

    /**
     * EventBus handler, delivered on the main thread because of its method name, that opens the
     * same profile as the menu item.
     */
    public void onEventMainThread(ViewGuyProfileEvent viewGuyEvent) {
        gotoProfile();
    }

    /** called when user wants to view profile */
    private void gotoProfile() {
        // Female viewers open the guy's profile for guy-profile rooms and the anonymous profile
        // for truthbomb rooms; other viewers only have the truthbomb case, and any other
        // combination does nothing. The subject id is the guy id or the truthbomb id accordingly.
        if (AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.FEMALE) { // girls
            if (mChatRoom.getSubjectKind().equals(ChatRoom.Kind.GUY_PROFILE.getStringValue())) { // guy
                                                                                                 // profile
                startGuyProfileActivity(mChatRoom.getSubjectId());
            } else if (mChatRoom.getSubjectKind().equals(ChatRoom.Kind.TRUTHBOMB.getStringValue())) {
                startAnonymousProfileActivity(mChatRoom.getSubjectId());
            }
        } else { // guys

            if (mChatRoom.getSubjectKind().equals(ChatRoom.Kind.TRUTHBOMB.getStringValue())) {

                startAnonymousProfileActivity(mChatRoom.getSubjectId());

            }
        }
    }

    /**
     * Fetches the truthbomb first because the anonymous profile, location and background image
     * travel in the intent; the progress view is shown while the request runs. A 410 response is
     * logged without a toast, and errors are ignored once the activity is finishing.
     */
    private void startAnonymousProfileActivity(String truthbombId) {
        try {
            GetTruthBomb tbrequest = new GetTruthBomb(AuthenticationManager.get()
                    .getSavedApiKeyGender(), truthbombId, Truthbomb.class,
                    new Response.Listener<Truthbomb>() {

                        @Override
                        public void onResponse(Truthbomb tb) {
                            LuluTrackingEvent.createEvent("Page Actioned")
                                    .addProperty("Q: Action Type",
                                            LuluTrackingConstants.AnonymousProfile.ANON_PROFILE_VIEW_GUY.getName())
                                    .prepare();
                            Intent intent = new Intent(LuluApplication.get().getApplicationContext(),
                                    AnonymousProfileActivity.class);
                            intent.putExtra("EXTRA_ANONYMOUS_PROFILE",
                                    tb.getAnonymousGuyProfile());
                            intent.putExtra("EXTRA_LOCATION",
                                    tb.getLocationName());
                            intent.putExtra("EXTRA_SUBJECT",
                                    mChatRoom.getSubjectKind());
                            intent.putExtra("EXTRA_SUBJECT_ID",
                                    mChatRoom.getSubjectId());
                            intent.putExtra("EXTRA_FROM_ACTIVITY_NAME",
                                    ChatActivity.class.getSimpleName());
                            // The background URL is added only when both the theme and its
                            // background are present.
                            if (tb.getTruthbombTheme() != null
                                    && tb.getTruthbombTheme().getBackground() != null) {
                                intent.putExtra("EXTRA_IMAGE_URL", tb
                                        .getTruthbombTheme().getBackground().getUrl());
                            }
                            startActivity(intent);
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // only handle network response is activity is not
                            // finishing
                            if (!isFinishing()) {
                                LogUtils.log(6, TAG, "sendRequestGetTruthbomb() error : "
                                        + NetworkUtils.getVolleyErrorMessage(error));

                                // force toast only if not 410
                                if (error.networkResponse == null
                                        || error.networkResponse.statusCode != 410) {
                                    Toast.makeText(LuluApplication.get(),
                                            "Error while trying to get Truthbomb",
                                            Toast.LENGTH_LONG).show();
                                }
                                hideProgressView();
                            }
                        }

                    }

            );

            showProgressView();

            LuluRequestQueue.getQueue().add(tbrequest)
                    .setTag(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the guy profile with "Chat" as the entry point, using the profile screen's own request
     * code.
     */
    private void startGuyProfileActivity(String guyId) {
        Intent intent = new Intent(this, GuyProfileActivity.class);
        intent.putExtra("com.obreren.android.wikidate.entry_point", "Chat");
        intent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        startActivityForResult(intent, GuyProfileActivity.REQUEST_SHOW);
    }
}
