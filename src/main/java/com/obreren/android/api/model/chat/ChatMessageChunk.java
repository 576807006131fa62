package com.obreren.android.api.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.Comparator;

/**
 * POJO that represent the ChatMessage after decryption.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChatMessageChunk extends JsonModel {

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	@JsonProperty("id")
	String id;

	@JsonProperty("username")
	String username;

	@JsonProperty("chunk")
	String chunk;

	/**
	 * totalChunks, chunkNum and numUnread are primitives, so they read as 0 when the key is absent
	 * from the JSON.
	 */
	@JsonProperty("totalChunks")
	int totalChunks;
	
	@JsonProperty("chunkNum")
	int chunkNum;
	
	@JsonProperty("contentType")
	String contentType;

	@JsonProperty("numUnread")
	int numUnread;

	@JsonProperty("previewMsg")
	String previewMsg;

	/**
	 * The JSON key is "keyVersion", not the field name. Renaming the field does not change what is
	 * read or written.
	 */
	@JsonProperty("keyVersion")
	String encryptionKeyVersion;

	/**
	 * Because of NON_NULL inclusion, a null payload here or in apnsPayload is left out of the
	 * serialized JSON.
	 */
	@JsonProperty("pn_gcm")
	PubnubNotificationWrapperGCM gcmPayload;

	@JsonProperty("pn_apns")
	PubnubNotificationWrapperAPNS apnsPayload;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. DO NOT IMMEDIATELY IMPLEMENT. Default constructor, needed
	 * by Jackson.
	 */
	public ChatMessageChunk() {
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the chunk
	 */
	public String getChunk() {
		return chunk;
	}

	/**
	 * @param chunk
	 *            the chunk to set
	 */
	public void setChunk(String chunk) {
		this.chunk = chunk;
	}

	/**
	 * @return the totalChunks
	 */
	public int getTotalChunks() {
		return totalChunks;
	}

	/**
	 * @param totalChunks
	 *            the totalChunks to set
	 */
	public void setTotalChunks(int totalChunks) {
		this.totalChunks = totalChunks;
	}

	/**
	 * @return the chunkNum
	 */
	public int getChunkNum() {
		return chunkNum;
	}

	/**
	 * @param chunkNum
	 *            the chunkNum to set
	 */
	public void setChunkNum(int chunkNum) {
		this.chunkNum = chunkNum;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}

	public String getPreviewMsg() {
		return previewMsg;
	}

	public void setPreviewMsg(String previewMsg) {
		this.previewMsg = previewMsg;
	}

	public String getEncryptionKeyVersion() {
		return encryptionKeyVersion;
	}

	public void setEncryptionKeyVersion(String encryptionKeyVersion) {
		this.encryptionKeyVersion = encryptionKeyVersion;
	}

	public PubnubNotificationWrapperGCM getGcmPayload() {
		return gcmPayload;
	}

	public void setGcmPayload(PubnubNotificationWrapperGCM gcmPayload) {
		this.gcmPayload = gcmPayload;
	}

	public PubnubNotificationWrapperAPNS getApnsPayload() {
		return apnsPayload;
	}

	public void setApnsPayload(PubnubNotificationWrapperAPNS apnsPayload) {
		this.apnsPayload = apnsPayload;
	}

	public static class ChatMessageChunkComparator implements
			Comparator<ChatMessageChunk> {

		@Override
		public int compare(ChatMessageChunk lhs, ChatMessageChunk rhs) {
			// Orders chunks by ascending chunkNum, e.g. chunks 2, 0, 1 sort to 0, 1, 2. It
			// compares with < and > rather than subtracting, so large values cannot overflow.
			// Equal numbers compare as 0, so duplicate chunks are not told apart.
			return lhs.getChunkNum() < rhs.getChunkNum() ? -1 : lhs
					.getChunkNum() > rhs.getChunkNum() ? 1 : 0;
		}

	}

}
