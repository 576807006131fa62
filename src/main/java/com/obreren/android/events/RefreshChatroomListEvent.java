package com.obreren.android.events;

/**
 * Event posted (sticky) when the list of chatrooms must be downloaded again,
 * e.g. after a new chat has been created.
 * 
 */
public class RefreshChatroomListEvent {
}
