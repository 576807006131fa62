package com.obreren.android.events;

/**
 * Event posted (sticky) when the contacts of the phone have been loaded and
 * matched with the guys.
 * 
 */
public class LoadGuyContactsCompletedEvent {
}
