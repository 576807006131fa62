/*
 * Renders a chat room's messages in a RecyclerView, putting messages whose sender matches the
 * signed-in user in a right-side layout and all others on the left. Each bind sets a timestamp,
 * text or image content, the sender's ChatColors, an optional time divider and a profile avatar.
 * When ChatColors are not yet loaded, they are fetched asynchronously and applied on the UI
 * thread. The avatar appears only where a run of messages from one sender begins. The message list
 * is shared by reference, also through getChatMessagesList, so outside changes show at the next
 * bind.
 */
package com.obreren.android.ui.adapters.chat;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.chat.ChatMessage;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.chat.ChatroomUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.dialogs.DisplayImageDialog;
import com.obreren.android.events.ViewGuyProfileEvent;
import com.obreren.android.utils.ChatUIUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Implements a {@link RecyclerView.Adapter} for the chat windows. It binds
 * message data to the display of the chat window.
 *
 */
public class ChatMessageListAdapter extends RecyclerView.Adapter<ChatMessageListAdapter.ViewHolder>{

    public static final String TAG = ChatMessageListAdapter.class.getSimpleName();

    // Message types - shown on the left or right side of the screen
    private static final int MESSAGE_TYPE_MINE = 0;
    /**
     * MESSAGE_TYPE_MINE selects the right-side layout and MESSAGE_TYPE_OTHER the left-side one.
     */
    private static final int MESSAGE_TYPE_OTHER = 1;

    private Activity mActivityContext;
    private List<ChatMessage> mChatMessageList;
    private ChatroomUser mMyChatroomUser;
    /**
     * Every sender that is not the signed-in user is drawn with this one recipient's colors,
     * avatar and gender.
     */
    private ChatroomUser mOtherChatroomUser;
    private ChatRoom mChatRoom;

    /**
     * Off by default. When off, populateTimeDivider hides every separator.
     */
    private boolean showDividers = false;
    /**
     * Screen size in pixels, read once, then used as the target size when loading message images.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Creates a new {@code ChatMessageListAdapter} using the details of the 
     * provided {@link ChatRoom}.
     *
     * @param context the activity context
     * @param chatMessageList the list of chat messages
     * @param chatroom the ChatRoom object associated with this chat window
     */
    public ChatMessageListAdapter(Activity context, List<ChatMessage> chatMessageList, ChatRoom chatroom)
    {
        mActivityContext = context;
        mChatMessageList = chatMessageList;
        mChatRoom = chatroom;
        // getRecipients() must hold at least one entry, or get(0) throws.
        mMyChatroomUser = chatroom.getMe();
        // Only the first recipient is used
        mOtherChatroomUser = chatroom.getRecipients().get(0);

        DisplayMetrics dm = DroidUtils.getDefaultDisplayMetrics(context);
        mHeight = dm.heightPixels;
        mWidth = dm.widthPixels;
    }

    /**
     * The {@code ViewHolder} is a wrapper around a {@code View}. This allows
     * re-using the same view when scrolling through the messages list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mainLayoutView;
        /**
         * The separator's visibility, set in populateTimeDivider, is read again in
         * onBindViewHolder to decide whether the avatar shows.
         */
        View rootView, profileLayout, separatorRoot;
        TextView separatorText;
        TextView chatMsg;
        ImageView chatImg;
        CircleImageView profileImg;
        TextView timestamp;
        ImageView girlAvatarIcon;

        public ViewHolder(View mainLayoutView) {
            super(mainLayoutView);
            this.mainLayoutView = mainLayoutView;
            rootView = mainLayoutView.findViewById(R.id.chat_root);
            profileLayout = mainLayoutView.findViewById(R.id.chat_row_profile_layout);
            separatorRoot = mainLayoutView.findViewById(R.id.separator_root);
            separatorText = (TextView) mainLayoutView.findViewById(R.id.separator_text);
            chatMsg = (TextView) mainLayoutView.findViewById(R.id.chat_row_content_text);
            chatImg = (ImageView) mainLayoutView.findViewById(R.id.chat_row_content_img);
            profileImg = (CircleImageView) mainLayoutView.findViewById(R.id.chat_row_profile_img);
            timestamp = (TextView) mainLayoutView.findViewById(R.id.chat_row_timestamp);
            girlAvatarIcon = (ImageView) mainLayoutView.findViewById(R.id.chat_room_avatar_girl_icon_img);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Messages from the signed-in user use the right-hand row layout. Every other view type
        // uses the left-hand one.
        int layoutResource = (viewType == MESSAGE_TYPE_MINE) ? R.layout.chat_message_row_right 
                : R.layout.chat_message_row_left;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return isMyMessage(position) ? MESSAGE_TYPE_MINE : MESSAGE_TYPE_OTHER;
    }

    public List<ChatMessage> getChatMessagesList(){
        return mChatMessageList;
    }

    private boolean isMyMessage(int position){
        ChatMessage chatMessage = mChatMessageList.get(position);
        // The comparison ignores case, as ChatActivity.amISender does; the bind check below matches.
        return chatMessage.getUsername().equalsIgnoreCase(mMyChatroomUser.getUsername());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatMessage chatMessage = mChatMessageList.get(position);

        holder.timestamp.setText(LuluTimeUtils.getChatTimestamp(new Date(chatMessage.getTimestampInMillis())));

        // Picks which ChatroomUser draws this row, using the same case-insensitive test as
        // isMyMessage, so a row's side and its colors agree.
        final ChatroomUser user = mMyChatroomUser.getUsername().equalsIgnoreCase(chatMessage.getUsername()) ?
                mMyChatroomUser : mOtherChatroomUser;

        final boolean isMe = mMyChatroomUser.getUsername().equalsIgnoreCase(chatMessage.getUsername());

        ChatUIUtil.ChatColors colors = user.getChatColors();
        // The callback ignores the colors it is handed; populateRowFromColors reads
        // user.getChatColors() again and paints from whatever the user object holds then.
        if (colors == null) {
            ChatUIUtil.INSTANCE.loadChatColors(mChatRoom.getSubjectId(), user, 
                    new ChatUIUtil.ChatColorsListener() {
                        @Override
                        public void onColorsRetrieved(ChatUIUtil.ChatColors colors) {
                            // The listener's calling thread is not fixed, and views may only be
                            // touched on the UI thread, so the paint is posted there.
                            mActivityContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    populateRowFromColors(holder, user);
                                }
                            });
                        }
            });
        }
    	else {
            populateRowFromColors(holder, user);
        }
    
        // Content type is matched against the enum names after upper-casing. An unknown name
        // matches neither branch.
        if(ChatMessage.ContentType.TEXT.name().equals(chatMessage.getContentType().toUpperCase())){
            holder.chatMsg.setVisibility(View.VISIBLE);
            holder.chatImg.setVisibility(View.GONE);
            holder.chatMsg.setText(chatMessage.getText());
        } else if (ChatMessage.ContentType.IMAGE.name().equals(chatMessage.getContentType().toUpperCase())){
            holder.chatMsg.setVisibility(View.GONE);
            // The image is loaded from a local file path, sized to the screen dimensions captured
            // in the constructor.
            final File imgPath = new File(chatMessage.getImageFilePath());
            holder.chatImg.setVisibility(View.VISIBLE);
            LuluImageLoader.INSTANCE.load(imgPath, mWidth, mHeight, holder.chatImg);
            // Tapping the image opens it in a full-size dialog and records a page-displayed
            // tracking event.
            holder.chatImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayImageDialog.getInstance(imgPath.getAbsolutePath()).show(
                            mActivityContext.getFragmentManager(), ChatMessageListAdapter.class.getSimpleName());
                    //Track clicks on photos
                    LuluTrackingEvent.createEvent("Page Displayed")
                    .addProperty("Q: Page Type", LuluTrackingConstants.Chat.FULL_SCREEN_PHOTO.getName())
                    .prepare();
                }
            });
        }

        // This must run before the avatar test below, which reads the separator's visibility.
        populateTimeDivider(position, holder, chatMessage);

        // Set and initialize the profile layout
        if ((holder.separatorRoot.getVisibility() == View.VISIBLE) || position == 0 || 
                !mChatMessageList.get(position - 1).getUsername().equals(user.getUsername())) {
            holder.profileLayout.setVisibility(View.VISIBLE);
            holder.profileLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only male users react to a tap. The signed-in user in a GUY_PROFILE room
                    // sees their own full image when a URL exists. Any other male tap posts a
                    // ViewGuyProfileEvent for the room's subject.
                    if (BaseUserProfile.Gender.MALE.equals(user.getGender())) {
                        if (isMe && ChatRoom.Kind.GUY_PROFILE.equals(mChatRoom.getSubjectKind())) {
                            if(user.getImage() != null && user.getImage().getUrl() != null) {
                                // If the logged in user clicks on their own avatar, let them see their
                                // full picture only if they are chatting with a guy
                                DisplayImageDialog.getInstance(user.getImage().getUrl()).show(
                                        mActivityContext.getFragmentManager(), ChatMessageListAdapter.class.getSimpleName());
                            }
                        }
                        // For other chats, allow the user to see the full guy profile
                        else {
                            EventBus.getDefault().post(new ViewGuyProfileEvent(mChatRoom.getSubjectId()));
                        }
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space in the layout, so continuation
            // rows line up with the first row.
            holder.profileLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expects user.getChatColors() to be non-null; both call sites reach it only after colors
     * exist or have been loaded.
     */
    private void populateRowFromColors(ViewHolder holder, ChatroomUser user) {
        final ChatUIUtil.ChatColors colors = user.getChatColors();
        holder.chatMsg.setBackgroundColor(colors.chatRoomMessageBackground);
        if (user.getGender() == BaseUserProfile.Gender.MALE) {
            // Hide the girl icon
            holder.girlAvatarIcon.setVisibility(View.GONE);
            holder.profileImg.setBorderColor(colors.chatRoomGuyIconBorder);
            holder.profileImg.setBorderWidth(6);
        } else {
            holder.girlAvatarIcon.setVisibility(View.VISIBLE);
            holder.girlAvatarIcon.setImageResource(R.drawable.girlicon_chatprofile);
            holder.profileImg.setBorderWidth(0);
        }
        // With an image, its thumbnail is loaded into the circle. Without one, the circle is
        // filled with the room's background color and the overlay icon is tinted; for male users
        // that icon becomes the anonymous avatar.
        if (user.getImage() != null) {
            LuluImageLoader.INSTANCE.load(user.getImage().getThumbnail(), holder.profileImg);
        }
        else {
            if (user.getGender() == BaseUserProfile.Gender.MALE) {
                // Show the anonymous guy avatar
                holder.girlAvatarIcon.setVisibility(View.VISIBLE);
                holder.girlAvatarIcon.setImageResource(R.drawable.anon_guyavatar);
            }
            holder.profileImg.setImageDrawable(new ColorDrawable(colors.chatRoomGirlIconBackground));
            // The filter tints whichever icon is set on the overlay, whether the girl icon or the
            // anonymous guy avatar.
            holder.girlAvatarIcon.setColorFilter(colors.chatListGirlIconColor);
        }
    }

    // A helper method to set/hide the time divider for the chat message
    private void populateTimeDivider(final int position, final ViewHolder holder, final ChatMessage chatMessage) {
    
        if (!showDividers) {
            holder.separatorRoot.setVisibility(View.GONE);
        }
        else {
            // The first row has no previous message, so null is passed in its place.
            final ChatMessage previousChatMessage = position == 0 ? null : mChatMessageList.get(position - 1);
    
            // A null result means this message needs no divider.
            final String separatorText = LuluTimeUtils.getChatMessageTimeDividerString(position, chatMessage, previousChatMessage);
            if (separatorText != null) {
                holder.separatorText.setText(separatorText);
                holder.separatorRoot.setVisibility(View.VISIBLE);
            }
            else {
                holder.separatorRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mChatMessageList.size();
    }

    /**
     * Nothing is redrawn here, so rows already bound keep their dividers until they are rebound.
     */
    public void setShowDividers(boolean showDividers) {
        this.showDividers = showDividers;
    }
}
