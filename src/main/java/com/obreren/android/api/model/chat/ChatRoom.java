/*
 * Models one chat room from the server list. Jackson fills the annotated fields from JSON, and the
 * app adds the preview text, sender name and unread count for the latest message through plain
 * setters. The room moves between Android components as a Parcelable, where writeToParcel and the
 * Parcel constructor share one fixed field order, including a presence byte for the recipients
 * list. Rooms sort newest first by parsing the updated_on string as GMT, and the current time is
 * used when that string does not parse.
 */
package com.obreren.android.api.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.api.model.user.AnonymousGuyProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * POJO that represents one item from the list of chatrooms. It contains also
 * some information about the latest message sent inside that chatroom.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoom extends JsonModel implements Parcelable,
		Comparable<ChatRoom> {

	// ---------------------------------------------------------------------------
	// Parcelable.Creator
	// ---------------------------------------------------------------------------

	public static final Parcelable.Creator<ChatRoom> CREATOR = new Parcelable.Creator<ChatRoom>() {
		@Override
		public ChatRoom createFromParcel(Parcel in) {
			return new ChatRoom(in);
		}

		@Override
		public ChatRoom[] newArray(int size) {
			return new ChatRoom[size];
		}
	};

	// ---------------------------------------------------------------------------
	// Model enums
	// ---------------------------------------------------------------------------

	public enum Status {
		/**
		 * The status field itself stays a raw String, so callers compare it against
		 * getStringValue() rather than against the enum.
		 */
		OPEN("open"), CLOSED("closed");

		private String stringValue;

		private Status(String stringValue) {
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}
	}

	public enum Kind {
		TRUTHBOMB("truthbomb"),
		GUY_PROFILE("guy");

		private String stringValue;

		private Kind(String stringValue) {
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}

		/**
		 * This overloads Object.equals rather than overriding it, and matches the raw subject_kind
		 * text exactly, so text that differs only in case does not match.
		 */
		public boolean equals(String subjectKind) {
			return getStringValue().equals(subjectKind);
		}

		/**
		 * Maps raw subject_kind text to a Kind; for example, "guy" gives GUY_PROFILE. Any other
		 * text, including null, gives null, because String.equals(null) is false.
		 */
		public static Kind fromValue(String value) {
			return (TRUTHBOMB.equals(value) ? TRUTHBOMB : (GUY_PROFILE
					.equals(value) ? GUY_PROFILE : null));
		}
	}

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	// Fields retrieved from the ChatRoom object
	@JsonProperty("id")
	String id;

	@JsonProperty("status")
	String status;

	@JsonProperty("encryption_key")
	String encryptionKey;

	@JsonProperty("encryption_key_version")
	String encryptionKeyVersion;

	@JsonProperty("updated_on")
	String updatedOn;

	@JsonProperty("me")
	ChatroomUser me;

	@JsonProperty("recipients")
	List<ChatroomUser> recipients;

	@JsonProperty("subject_id")
	String subjectId;

	@JsonProperty("subject_kind")
	String subjectKind;

	@JsonProperty("subject_answer")
	String subjectAnswer;

	@JsonProperty("profile")
	AnonymousGuyProfile anonymousGuyProfile;

	// Use this to add some information about the last message sent
	String previewMessage = null;
	/**
	 * Together with previewMessage and numberUnread, this is set by the app about the latest
	 * message rather than by the annotated JSON mapping, and it is still carried through the
	 * Parcel.
	 */
	String senderName = null;
	int numberUnread = 0;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. DO NOT IMMEDIATELY IMPLEMENT. Default constructor, needed
	 * by Jackson.
	 */
	public ChatRoom() {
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String getEncryptionKeyVersion() {
		return encryptionKeyVersion;
	}

	public void setEncryptionKeyVersion(String encryptionKeyVersion) {
		this.encryptionKeyVersion = encryptionKeyVersion;
	}

	/**
	 * @return the updatedOn. This is read as UTC/GMT timezone.
	 */
	public Date getUpdatedOn() {
		// A new formatter is built on each call, so no SimpleDateFormat state is shared between
		// calls.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The pattern has no zone part, so the text is read as GMT; reading it in the device zone
		// would shift every room by the local offset.
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date;
		try {
			date = f.parse(updatedOn);
		} catch (ParseException e) {
			e.printStackTrace();
			// When parsing fails, the current time is returned, so that room sorts as if it had
			// just been updated.
			date = new Date();
		}
		return date;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public ChatroomUser getMe() {
		return me;
	}

	public void setMe(ChatroomUser me) {
		this.me = me;
	}

	public List<ChatroomUser> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<ChatroomUser> recipients) {
		this.recipients = recipients;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectKind() {
		return subjectKind;
	}

	public void setSubjectKind(String subjectKind) {
		this.subjectKind = subjectKind;
	}

	public String getSubjectAnswer() {
		return subjectAnswer;
	}

	public void setSubjectAnswer(String subjectAnswer) {
		this.subjectAnswer = subjectAnswer;
	}

	public AnonymousGuyProfile getAnonymousGuyProfile() {
		return anonymousGuyProfile;
	}

	public void setAnonymousGuyProfile(AnonymousGuyProfile anonymousGuyProfile) {
		this.anonymousGuyProfile = anonymousGuyProfile;
	}

	/**
	 * Stores preview text for the latest message; it is set by the app and is not one of the
	 * annotated JSON properties.
	 */
	public void setChatPreview(String preview) {
		previewMessage = preview;
	}

	public void setSenderName(String name) {
		senderName = name;
	}

	public void setNumberUnread(int num) {
		numberUnread = num;
	}

	public String getChatPreview() {
		return previewMessage;
	}

	public String getSenderName() {
		return senderName;
	}

	public int getNumberUnread() {
		return numberUnread;
	}

	// ---------------------------------------------------------------------------
	// Parcelable methods
	// ---------------------------------------------------------------------------

	protected ChatRoom(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; moving or adding a field
		// on only one side misaligns every later read.
		id = in.readString();
		status = in.readString();
		encryptionKey = in.readString();
		encryptionKeyVersion = in.readString();
		updatedOn = in.readString();
		me = (ChatroomUser) in.readValue(ChatroomUser.class.getClassLoader());
		// A 0x01 marker means a list follows and a fresh ArrayList is filled; 0x00 restores null.
		if (in.readByte() == 0x01) {
			recipients = new ArrayList<ChatroomUser>();
			in.readList(recipients, ChatroomUser.class.getClassLoader());
		} else {
			recipients = null;
		}
		subjectId = in.readString();
		subjectKind = in.readString();
		subjectAnswer = in.readString();
		previewMessage = in.readString();
		senderName = in.readString();
		numberUnread = in.readInt();
		// The profile is read last because writeToParcel writes it last.
		anonymousGuyProfile = (AnonymousGuyProfile) in
				.readValue(AnonymousGuyProfile.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(status);
		dest.writeString(encryptionKey);
		dest.writeString(encryptionKeyVersion);
		dest.writeString(updatedOn);
		dest.writeValue(me);
		// The presence byte tells the constructor whether to create a list and call readList,
		// which keeps a null list distinct from an empty one.
		if (recipients == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(recipients);
		}
		dest.writeString(subjectId);
		dest.writeString(subjectKind);
		dest.writeString(subjectAnswer);
		dest.writeString(previewMessage);
		dest.writeString(senderName);
		dest.writeInt(numberUnread);
		dest.writeValue(anonymousGuyProfile);
	}

	/**
	 * The arguments are swapped so a later update sorts first: if this room parses to 10:00 and
	 * another to 09:00, Long.compare returns a negative value and this room comes first. Each
	 * comparison parses both strings again.
	 */
	@Override
	public int compareTo(ChatRoom another) {
		// The natural order of this class is by last update, from latest to
		// oldest
		return Long.compare(another.getUpdatedOn().getTime(), this
				.getUpdatedOn().getTime());
	}
}
