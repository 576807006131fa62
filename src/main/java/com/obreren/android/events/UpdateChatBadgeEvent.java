package com.obreren.android.events;

/**
 * Event posted (sticky) when the number shown on the chat tab badge changes.
 * 
 */
public class UpdateChatBadgeEvent {

	private int mBadgeNum;

	public UpdateChatBadgeEvent(int badgeNum) {
		mBadgeNum = badgeNum;
	}

	public int getBadgeNum() {
		return mBadgeNum;
	}
}
