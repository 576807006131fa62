package com.obreren.android.events;

/**
 * Event posted (sticky) when a chatroom has new messages, so that its row in
 * the chatrooms list gets downloaded again.
 * 
 */
public class UpdateChatMessagesEvent {

	private String mRoomId;

	public UpdateChatMessagesEvent(String roomId) {
		mRoomId = roomId;
	}

	public String getRoomId() {
		return mRoomId;
	}
}
