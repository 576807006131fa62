package com.obreren.android.api.model.chat;

/**
 * POJO representing a change of the chat connectivity state.
 * 
 */
public class ConnectivityStatusChangedEvent {

	/**
	 * The initial true is always replaced by the constructor argument.
	 */
	private boolean isConnected = true;

	public ConnectivityStatusChangedEvent(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean isConnected() {
		return isConnected;
	}
}
