package com.obreren.android.events;

/**
 * Event posted when the user asks to see the profile of the guy a chat is
 * about.
 * 
 */
public class ViewGuyProfileEvent {

	private String mGuyId;

	public ViewGuyProfileEvent(String guyId) {
		mGuyId = guyId;
	}

	public String getGuyId() {
		return mGuyId;
	}
}
