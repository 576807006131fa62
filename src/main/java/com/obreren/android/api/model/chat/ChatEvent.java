/*
 * Holds one event from a chatroom's events channel, filled by Jackson from the username and
 * eventType keys. The event type stays a raw string, so an unknown type still parses. Callers
 * compare it with an EventType's string value.
 */
package com.obreren.android.api.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

/**
 * POJO that represents an event published on the events channel of a
 * chatroom ("&lt;roomId&gt;-events").
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatEvent extends JsonModel {

	// ---------------------------------------------------------------------------
	// Model enums
	// ---------------------------------------------------------------------------

	public enum EventType {
		CHATROOM_CLOSED("chatroom_closed");

		/**
		 * The value sent over the wire. For example, CHATROOM_CLOSED carries "chatroom_closed",
		 * which is what eventType holds for that event.
		 */
		private String stringValue;

		private EventType(String stringValue) {
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}
	}

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	@JsonProperty("username")
	String username;

	@JsonProperty("eventType")
	String eventType;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. Default constructor, needed by Jackson.
	 */
	public ChatEvent() {
	}

	/**
	 * Builds an event directly, for example new ChatEvent(name,
	 * EventType.CHATROOM_CLOSED.getStringValue()). The type string is not checked against the
	 * enum.
	 */
	public ChatEvent(String username, String eventType) {
		this.username = username;
		this.eventType = eventType;
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	public String getUsername() {
		return username;
	}

	public String getEventType() {
		return eventType;
	}
}
