package com.obreren.android.ui.adapters.chat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.chat.ChatroomUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.utils.ChatMessageUtil;
import com.obreren.android.utils.ChatUIUtil;
import com.pubnub.api.Pubnub;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides a binding from local dataset to row views for chatrooms.
 * 
 */
public  class ChatroomsListAdapter extends RecyclerView.Adapter<ChatroomsListAdapter.ViewHolder> {
	
	private ChatroomListItemClickListener mChatroomListItemClickListener;
	private List<ChatRoom> mDataset;
	private Activity mActivityContext;
	private int mReadMessageColor;
	private Pubnub mPubnub = LuluApplication.get().getPubnubInstance();
	private SharedPreferences mPreferences;
	private final static String EMPTY_STRING = "";

	public ChatroomsListAdapter(Activity context, List<ChatRoom> dataset, ChatroomListItemClickListener listener) {
		mActivityContext = context;
		// The list is kept by reference. addChatRooms, removeChatRoomWithId, clearData and sort
		// all mutate the caller's list.
		mDataset = dataset;
		mChatroomListItemClickListener = listener;
		
		mReadMessageColor = mActivityContext.getResources().getColor(R.color.white_semi_transparent);
		mPreferences = LuluPreferences.get();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder{

		private View mainLayoutView;
		private ImageButton deleteBtn;
		private TextView chatroomTimestamp;
		private TextView chatroomUsername;
		private TextView chatroomPreviewMsg;
		private ImageView avatarImg;
		private ImageView girlAvatarIcon;
		
		public ViewHolder(View mainLayoutView) {
			super(mainLayoutView);
			
			this.mainLayoutView = mainLayoutView;
			deleteBtn = (ImageButton) mainLayoutView.findViewById(R.id.chat_room_delete_btn);
			chatroomTimestamp = (TextView) mainLayoutView.findViewById(R.id.chat_room_timestamp);
			chatroomPreviewMsg = (TextView) mainLayoutView.findViewById(R.id.chat_room_preview_msg);
			avatarImg = (ImageView) mainLayoutView.findViewById(R.id.chat_room_avatar_img);
			chatroomUsername = (TextView) mainLayoutView.findViewById(R.id.chat_room_username);
			girlAvatarIcon = (ImageView) mainLayoutView.findViewById(R.id.chat_room_avatar_girl_icon_img);
			// Icon visibility defaults to the logged-in user's saved gender.
			if (AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE) {
				girlAvatarIcon.setVisibility(View.VISIBLE);
				girlAvatarIcon.setImageResource(R.drawable.girlicon_chatprofile);
			} else {
				girlAvatarIcon.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public ChatroomsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_room_row, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final ChatRoom chatroom = mDataset.get(position);
		// This requires at least one recipient; an empty recipient list throws on get(0).
		final ChatroomUser otherUser = chatroom.getRecipients().get(0);

		holder.chatroomUsername.setText(otherUser.getUsername());

		// Status strings are upper-cased to match the enum names. A status that matches no
		// constant makes valueOf throw IllegalArgumentException.
		if(mChatroomListItemClickListener != null && ChatRoom.Status.valueOf(chatroom.getStatus().toUpperCase()) == ChatRoom.Status.OPEN) {
			holder.mainLayoutView.setEnabled(true);
			holder.mainLayoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status is checked again at tap time, because the same ChatRoom object
					// can be closed after the row was bound.
					if (ChatRoom.Status.valueOf(chatroom.getStatus().toUpperCase()) == ChatRoom.Status.OPEN) {
						mChatroomListItemClickListener.onChatroomItemClicked(chatroom);
					}
				}
			});

		} else {
			holder.mainLayoutView.setEnabled(false);
		}

		holder.mainLayoutView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mChatroomListItemClickListener != null) {
					mChatroomListItemClickListener.onChatroomItemLongPressed(chatroom);
				}
				// Returning true consumes the long press, so no click is delivered afterwards.
				return true;
			}
		});

		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChatroomListItemClickListener != null) {
					mChatroomListItemClickListener.onChatroomDeleteButtonPressed(chatroom);
				}
				// Track Chat Room delete button press
				LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type",
								LuluTrackingConstants.Chat.DELETE_BUTTON_ACTIONED
										.getName()).prepare();
			}
		});
		// Reset the state of the row
		holder.chatroomPreviewMsg.setTextColor(mReadMessageColor);
		// Holders are recycled, and population may happen only after the colors arrive
		// asynchronously. Clearing the text, background and delete button here stops the previous
		// room's content from showing in the meantime.
		holder.chatroomPreviewMsg.setText(EMPTY_STRING);
		holder.deleteBtn.setVisibility(View.GONE);
		holder.mainLayoutView.setBackgroundDrawable(null);
		holder.chatroomTimestamp.setText(EMPTY_STRING);
		holder.girlAvatarIcon.setVisibility(AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE ? View.VISIBLE : View.GONE);
		holder.girlAvatarIcon.setImageResource(R.drawable.girlicon_chatprofile);
		holder.girlAvatarIcon.clearColorFilter();
		// The avatar tag records which chat room this holder was last bound to. The asynchronous
		// colors callback compares it with its own room id and skips the update if the holder has
		// since been rebound, so the tag must be set before loadChatColors is called.
		holder.avatarImg.setTag(chatroom.getId());
		// Get/Generate and set the chat colors for the item
		if (otherUser.getChatColors() == null){
			ChatUIUtil.INSTANCE.loadChatColors(chatroom.getSubjectId(), otherUser, new ChatUIUtil.ChatColorsListener() {
				@Override
				public void onColorsRetrieved(ChatUIUtil.ChatColors colors) {
					// check if the view is already holding something else (view reused while we wait for the colors)
					if (holder.avatarImg.getTag().equals(chatroom.getId())) {
						populateRowFromColors(holder, chatroom);
					}
				}
			});
		} else {
			populateRowFromColors(holder,chatroom);
		}
	}

	private void populateRowFromColors(ViewHolder holder, ChatRoom chatroom) {
		// update the chatroom object with local chat message info
		final String[] preview = ChatMessageUtil.getPreviewText(chatroom.getId());
		if (preview != null){ // also update the text
			// This writes into the shared ChatRoom object, so later binds and other holders of the
			// same list see the updated preview.
			chatroom.setChatPreview(preview[0]);
			chatroom.setSenderName(preview[1]);
			// The preview array is read as [0] message text, [1] sender name, [2] unread count as
			// a decimal string. A non-numeric count makes parseInt throw NumberFormatException.
			chatroom.setNumberUnread(Integer.parseInt(preview[2]));
		}
		ChatroomUser otherUser = chatroom.getRecipients().get(0);
		ChatUIUtil.ChatColors availableColors = otherUser.getChatColors();
		holder.chatroomTimestamp.setText(getFormattedDateTimeString(chatroom));
		// if the other user has an avatar image, load it
		String thumbnail = null;
		if (otherUser.getImage() != null) {
			thumbnail = otherUser.getImage().getThumbnail();
		}
		// Load the user thumb image or Empty avatar image
		if (thumbnail != null) {
			LuluImageLoader.INSTANCE.load(thumbnail, holder.avatarImg);
		} else {
			// Set custom colors to the girl avatar image
			if (availableColors != null){
				// Without a thumbnail, a plain color drawable stands in as the avatar background,
				// and the icon is tinted to match.
				holder.avatarImg.setImageDrawable(new ColorDrawable(availableColors.chatListGirlIconBackground));
				holder.girlAvatarIcon.setColorFilter(availableColors.chatListGirlIconColor);	
			}
			
			if (BaseUserProfile.Gender.MALE.equals(otherUser.getGender())){
				holder.girlAvatarIcon.setVisibility(View.VISIBLE);
				holder.girlAvatarIcon.setImageResource(R.drawable.anon_guyavatar);
			}
		}
		// Set the colors ONLY IF they are set
		if (availableColors != null){
			// Set the custom default background color of the holder view
			holder.mainLayoutView.setBackgroundDrawable(ChatUIUtil.INSTANCE.getBackgroundSelector(availableColors));
			// Set the custom user name text color based on the colors associated
			// with user
			holder.chatroomUsername.setTextColor(availableColors.chatListUserName);
		}
		
		// Set preview of the last message
		
		// If the chat is still active
		if (ChatRoom.Status.valueOf(chatroom.getStatus().toUpperCase()) == ChatRoom.Status.OPEN) {
			int numUnread = 0;
			String preface = EMPTY_STRING;
			// Check if my name is in/out-going
			if(chatroom.getMe().getUsername().equals(chatroom.getSenderName())) {
				preface = "ME: ";
			} else {
				numUnread = chatroom.getNumberUnread();
			}
			if (StringUtils.isBlank(chatroom.getChatPreview())) {
				holder.chatroomPreviewMsg.setText(mActivityContext.getString(R.string.new_chat));
			} else {
				holder.chatroomPreviewMsg.setText(preface + chatroom.getChatPreview());
			}
			
			// Unread messages or a room never entered are shown in white,
			// read ones use a lighter color
			if(numUnread > 0 || !mPreferences.getBoolean("CHAT_ROOM_ENTERED_" + chatroom.getId(), false)) {
				// 0xFFFFFFFF is fully opaque white.
				holder.chatroomPreviewMsg.setTextColor(0xFFFFFFFF);
			} else {
				holder.chatroomPreviewMsg.setTextColor(mReadMessageColor);
			}
			holder.deleteBtn.setVisibility(View.GONE);
			holder.chatroomTimestamp.setVisibility(View.VISIBLE);
		// Else the chat is closed for some reason
		} else {
			holder.chatroomPreviewMsg.setTextColor(0xFFFFFFFF);
			holder.chatroomPreviewMsg.setText(mActivityContext.getResources().getString(R.string.chat_ended));
			// A closed room can only be deleted, so it shows the delete button and hides the
			// timestamp.
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.chatroomTimestamp.setVisibility(View.GONE);
		}
	}

	
	private String getFormattedDateTimeString(final ChatRoom chatRoom) { 
		CharSequence dateTimeStr = LuluTimeUtils.getTimespanStringNotificationCenter(
				mActivityContext, 
				chatRoom.getUpdatedOn(), 
				new SimpleDateFormat("MMM d", Locale.US));
		
		return dateTimeStr != null ? dateTimeStr.toString() : null;
	}
	
	@Override
	public int getItemCount() {
		return mDataset.size();
	}
	
	/**
	 * Returns the ChatRooms data set to use with this adapter
	 */
	public List<ChatRoom> getChatRoomsList() {
		return mDataset;
	}
	
	/**
	 * Clears the entire chat rooms list. To be used with caution.
	 */
	public void clearData() {
		mDataset.clear();
	}
	
	/**
	 * Appends the given chat rooms to the list
	 */
	public void addChatRooms(List<ChatRoom> items) {
		mDataset.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the chat room with the given id from the adapter
	 * @param id 		id of the chat room to remove
	 */
	public void removeChatRoomWithId(String id) {
		for (int i = 0; i < mDataset.size(); i++) {
			// Only the first room with a matching id is removed. A null id throws
			// NullPointerException.
			if (id.equals(mDataset.get(i).getId())) {
				mDataset.remove(i);
				// This uses the same index that was just removed, so RecyclerView can animate that
				// single row.
				notifyItemRemoved(i);
				break;
			}
		}
	}
	
	/**
	 * @return the chat room item or <code>null</code> if it cannot be found
	 */
	public ChatRoom getChatRoomWithId(String id) {
		for (int i = 0; i < mDataset.size(); i++) {
			if (id.equals(mDataset.get(i).getId())) {
				return mDataset.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Sort the ChatRooms in the dataset
	 */
	public void sort() {
		// This sorts by ChatRoom's natural ordering. The whole list is refreshed because any
		// position may have moved.
		Collections.sort(mDataset);
		notifyDataSetChanged();
	}


	public interface ChatroomListItemClickListener {
		
		/**
		 * Called when the user performs a short tap on a chatroom item 
		 */
		public void onChatroomItemClicked(ChatRoom room);
		
		/**
		 * Called when the user performs a long tap on a chatroom item
		 */
		public void onChatroomItemLongPressed(ChatRoom room);
		
		/**
		 * Called when the user taps on the delete button of the chatroom
		 */
		public void onChatroomDeleteButtonPressed(ChatRoom room);
		
	}
}
