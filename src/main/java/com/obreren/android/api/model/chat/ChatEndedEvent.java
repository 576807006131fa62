package com.obreren.android.api.model.chat;

/**
 * POJO that represents the event that some of the participants to one of the
 * user's chatroom has ended the chat.
 * 
 */
public class ChatEndedEvent {

	private String mChatRoomId;

	public ChatEndedEvent(String chatRoomId) {
		// The id is stored as given; null is not rejected.
		mChatRoomId = chatRoomId;
	}
	
	public String getChatRoomId() {
		return mChatRoomId;
	}
}
