package com.obreren.android.api.model.chat;

/**
 * POJO that represents a full chat message, put together from its
 * {@link ChatMessageChunk}s and decrypted.
 * 
 */
public class ChatMessage {

	// ---------------------------------------------------------------------------
	// Model enums
	// ---------------------------------------------------------------------------

	/**
	 * The constant names in upper case are the content type read back from a
	 * chunk (valueOf(contentType.toUpperCase())).
	 */
	public enum ContentType {
		TEXT("text"), IMAGE("image"), ACK("ack");

		private String stringValue;

		private ContentType(String stringValue) {
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}
	}

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	String id;
	String channelId;
	String username;
	String contentType;
	/** Pubnub timetoken, in units of 100 nanoseconds */
	Long timestamp;
	String text;
	String imageFilePath;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	public ChatMessage() {
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the Pubnub timetoken converted to milliseconds, 0 when not set.
	 */
	public long getTimestampInMillis() {
		return timestamp == null ? 0 : timestamp / 10000;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}
}
