package com.obreren.android.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.api.model.chat.APNSData;
import com.obreren.android.api.model.chat.ChatMessage;
import com.obreren.android.api.model.chat.ChatMessage.ContentType;
import com.obreren.android.api.model.chat.ChatMessageChunk;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.chat.ChatRoom.Kind;
import com.obreren.android.api.model.chat.ChatRoom.Status;
import com.obreren.android.api.model.chat.PubnubNotificationWrapperAPNS;
import com.obreren.android.api.model.chat.PubnubNotificationWrapperGCM;
import com.obreren.android.api.model.user.BaseUserProfile.Gender;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.notifications.GCMNotificationModel;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ChatMessageUtil {

	public static final String TAG = ChatMessageUtil.class.getSimpleName();

	public static final int MAX_CHUNK_STRING_LENGTH = 3750;
	public static final int MAX_PREVIEW_MSG_LENGTH = 40;

	public static final String CHAR_SET_UTF_8 = "UTF-8";

	public static final int MAX_BITMAP_SIZE_KB = 256;

	private static MediaPlayer mMediaPlayer;
	private static CountDownTimer mReleaseTimer;

	public static ChatMessage generateChatMessage(
		String channelId,
		String encryptionKey,
		ChatMessageChunk chunk,
		Long timestamp
	)
	{
		List<ChatMessageChunk> chunks = new ArrayList<ChatMessageChunk>();
		chunks.add(chunk);

		return generateChatMessage(channelId, encryptionKey, chunks, timestamp);
	}

	/**
	 * Given a valid list of chat message chunks it
	 * (1) combines them into a full message
	 * (2) determines whether the full message is a simple text, attached image, etc.
	 * (3) potentially writes the full message out to a file (ex image) and stores the path it
	 * (4) decrypts the message if necessary
	 * (5) saves information in a ChatMessage object and returns an object
	 */
	public static ChatMessage generateChatMessage(
		String channelId,
		String encryptionKey,
		List<ChatMessageChunk> chunks,
		Long timestamp)
	{
		ChatMessage chatMessage = null;

		if (chunks != null && chunks.size() != 0)
		{
			// Chunks are sorted before joining because the Base64 text only decodes correctly in
			// chunk order. The metadata below is then read from the lowest-numbered chunk.
			Collections.sort(chunks, new ChatMessageChunk.ChatMessageChunkComparator());
			StringBuilder combinedEncodedString = new StringBuilder();
			for (ChatMessageChunk chunk : chunks)
			{
				combinedEncodedString.append(chunk.getChunk());
			}

			final ChatMessageChunk firstChunk = chunks.get(0);
			chatMessage = new ChatMessage();
			chatMessage.setChannelId(channelId);
			chatMessage.setUsername(firstChunk.getUsername());
			chatMessage.setId(firstChunk.getId());
			chatMessage.setContentType(firstChunk.getContentType());
			chatMessage.setTimestamp(timestamp);

			String contentType = firstChunk.getContentType();
			byte[] decryptedData = null;
			// Types other than TEXT and IMAGE, such as ACK or an unknown type, return a message with
			// neither text nor image set.
			if (ContentType.TEXT.name().equals(contentType.toUpperCase()))
			{

				byte[] encryptedData = Base64.decodeBase64(combinedEncodedString.toString());
				decryptedData = CryptoUtil.decrypt(encryptionKey, encryptedData);

				chatMessage.setText(new String(decryptedData));
			}
			else if (ContentType.IMAGE.name().equals(contentType.toUpperCase()))
			{
				String filePathName = ImageUtil.getBitmapFilePath(chatMessage.getId());
				File file = new File(filePathName);

				// An image already saved for this message id is reused, so decryption and the
				// write run only when the file is missing or empty.
				if (file == null || !file.exists() || file.length() <= 0)
				{
					byte[] encryptedData = Base64.decodeBase64(combinedEncodedString.toString());
					decryptedData = CryptoUtil.decrypt(encryptionKey, encryptedData);

					file = ImageUtil.saveBitmapToDrive(decryptedData, chatMessage.getId());
				}
				chatMessage.setImageFilePath(file.getAbsolutePath());
			}
		}
		return chatMessage;
	}

	private static String getBase64EncodedAndEncryptedPreviewMsg(String encryptionKey, byte[] data, ContentType contentType)
	{
		String previewString = null;
		if (contentType == ContentType.TEXT || contentType == ContentType.ACK)
		{
			try
			{
				String str = new String(data, CHAR_SET_UTF_8);
				// Keeps at most MAX_PREVIEW_MSG_LENGTH characters and marks a cut with "...". For
				// example, 45 characters become 40 plus "...".
				int length = str != null && str.length() >  ChatMessageUtil.MAX_PREVIEW_MSG_LENGTH ? ChatMessageUtil.MAX_PREVIEW_MSG_LENGTH : str.length();

				previewString = str.substring(0, length) + (str.length() > ChatMessageUtil.MAX_PREVIEW_MSG_LENGTH? "..." : "");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if (contentType == ContentType.IMAGE)
		{
			previewString = LuluApplication.get().getString(R.string.chat_notification_image_attachment_preview_msg);
		}

		// An empty string, not an encrypted value, is returned for other content types or when
		// decoding fails.
		String base64EncodedPreviewMsg = "";
		if (previewString != null)
		{
			try
			{
				byte[] encryptedPreviewMsgData = CryptoUtil.encrypt(encryptionKey, previewString.getBytes(ChatMessageUtil.CHAR_SET_UTF_8));

				base64EncodedPreviewMsg = Base64.encodeBase64String(encryptedPreviewMsgData);
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return base64EncodedPreviewMsg;
	}

	/**
	 * An ack is always a single chunk with its own random id and no chunk body. It carries only
	 * the encrypted preview of the acknowledged message.
	 */
	public static ChatMessageChunk generateAckChunk(ChatRoom chatroom, byte[] data, ContentType originalMessageType)
	{
		ChatMessageChunk ackChunk = new ChatMessageChunk();
		ackChunk.setContentType(ContentType.ACK.toString());
		ackChunk.setId(UUID.randomUUID().toString());
		ackChunk.setChunkNum(1);
		ackChunk.setTotalChunks(1);
		ackChunk.setNumUnread(0);
		ackChunk.setUsername(chatroom.getMe().getUsername());
		ackChunk.setEncryptionKeyVersion(chatroom.getEncryptionKeyVersion());
		ackChunk.setPreviewMsg(getBase64EncodedAndEncryptedPreviewMsg(chatroom.getEncryptionKey(), data, originalMessageType));

		return ackChunk;
	}

	public static List<ChatMessageChunk> generateChunks(ChatRoom chatRoom, byte[] data, ContentType contentType, int numUnread)
	{
		List<ChatMessageChunk> chunkList = new ArrayList<ChatMessageChunk>();

		final String encodedAndEncryptedPreviewMsg = getBase64EncodedAndEncryptedPreviewMsg(chatRoom.getEncryptionKey(), data, contentType);

		byte[] encryptedData = CryptoUtil.encrypt(chatRoom.getEncryptionKey(), data);
		String base64EncodedString = Base64.encodeBase64String(encryptedData);

		// Ceiling division over the Base64 text length, so a partial tail still gets its own
		// chunk. For example, 8000 characters give ceil(8000 / 3750) = 3 chunks covering 0-3750,
		// 3750-7500 and 7500-8000.
		final int numChunksNeeded = (int) Math.ceil((double)base64EncodedString.length() / (double)MAX_CHUNK_STRING_LENGTH);

		int chunkCounter = 0;
		int chunkStartIndex;
		int chunkEndIndex;
		// One UUID is shared by every chunk of a message so the receiver can group them. Chunk
		// numbers run from 1 to numChunksNeeded.
		UUID randomUUID = UUID.randomUUID();
		while (chunkCounter < numChunksNeeded)
		{
			ChatMessageChunk chunk = new ChatMessageChunk();
			chunk.setId(randomUUID.toString());
			chunk.setUsername(chatRoom.getMe().getUsername());
			chunk.setTotalChunks(numChunksNeeded);
			chunk.setChunkNum(chunkCounter + 1);
			chunk.setContentType(contentType.getStringValue());
			chunk.setNumUnread(numUnread);
			chunk.setEncryptionKeyVersion(chatRoom.getEncryptionKeyVersion());

			chunkStartIndex = chunkCounter * MAX_CHUNK_STRING_LENGTH;
			chunkEndIndex = chunkStartIndex + MAX_CHUNK_STRING_LENGTH;
			chunkEndIndex = chunkEndIndex > base64EncodedString.length() ? base64EncodedString.length() : chunkEndIndex;

			chunk.setChunk( base64EncodedString.substring(chunkStartIndex, chunkEndIndex) );
			chunk.setPreviewMsg(encodedAndEncryptedPreviewMsg);

			chunkList.add(chunk);

			chunkCounter ++;
		}

		// Set the GCM and APNS payloads on the LAST chunk of the message
		if (!chunkList.isEmpty())
		{
			ChatMessageChunk finalChunk = chunkList.get(chunkList.size() - 1);

			Gender recipientGender;
			try {
				recipientGender = chatRoom.getRecipients().get(0).getGender();
			}
			catch (Exception e) {
				recipientGender = Gender.FEMALE;
			}

			final String myUsername = chatRoom.getMe().getUsername();
			final String previewMessage = getNotificationPreviewString(
				ChatRoom.Kind.fromValue(chatRoom.getSubjectKind()),
				data,
				contentType,
				myUsername,
				recipientGender
			);
			appendNotificationPayloads(chatRoom, finalChunk, previewMessage);
		}

		return chunkList;
	}

	public static String getNotificationPreviewString(
		final Kind chatKind,
		final byte[] data,
		final ContentType contentType,
		final String myUsername,
		final Gender recipientGender
	) {

		String notificationContent;

		if (contentType == ContentType.TEXT)
		{
			try {
				notificationContent = new String(data, ChatMessageUtil.CHAR_SET_UTF_8);
			} catch (UnsupportedEncodingException e) {
				notificationContent = new String(data);
				e.printStackTrace();
			}
		}
		else if (contentType == ContentType.IMAGE)
		{
			notificationContent = LuluApplication.get().getResources().getString(R.string.chat_notification_image_attachment_preview_msg);
		}
		else
		{
			// Content types other than TEXT and IMAGE produce no notification text.
			return "";
		}

		String message;
		// Any gender other than MALE, including null, takes the guy branches.
		if (Gender.MALE.equals(recipientGender))
		{
			message = LuluApplication.get().getResources().getString(
					R.string.chat_notification_msg_from_girl, myUsername, notificationContent);
		}
		else
		{
			if (chatKind.equals(Kind.GUY_PROFILE))
			{
				message = LuluApplication.get().getResources().getString(
					R.string.chat_notification_msg_from_guy_profile, myUsername, notificationContent);
			}
			else
			{
				message = LuluApplication.get().getResources().getString(
					R.string.chat_notification_msg_from_guy, notificationContent);
			}
		}
			// The limit applies to the whole formatted notification text, not only to the message
			// body.
			message = StringUtils.substring(message, 0, MAX_PREVIEW_MSG_LENGTH)
				+ (message.length() > MAX_PREVIEW_MSG_LENGTH ? "..." : "");

		return message;
	}

	/**
	 * Builds the GCM and APNS notification payloads for the given preview message
	 * and attaches them to the given chat message chunk
	 */
	private static void appendNotificationPayloads(ChatRoom chatRoom, ChatMessageChunk lastChunk, final String previewMessage)
	{
		final String TITLE = LuluApplication.get().getResources().getString(R.string.chat_notification_title);
		// Its segments must stay in the order parseNotificationUri expects: chat, room id,
		// message, message id.
		final String NOTIFICATION_URI = String.format("onlulu://chat/%s/message/%s", chatRoom.getId(), lastChunk.getId());

		// Stays empty when the room has no recipient list.
		String notificationCode = "";
		String largeIconImageUrl = "https://cdn.example/notification_icon.jpg";

		if (chatRoom.getRecipients() != null && chatRoom.getRecipients().get(0) != null)
		{
			// Recipient is Male and we are female
			if (chatRoom.getRecipients().get(0).getGender() == Gender.MALE)
			{
				notificationCode = "M302";
			}
			else // Recipient is Female and we are male
			{
				notificationCode = "F302";
			}
		}

		final GCMNotificationModel gcmDataModel = new GCMNotificationModel(null, notificationCode, NOTIFICATION_URI, TITLE, previewMessage, largeIconImageUrl, null, null);
		PubnubNotificationWrapperGCM gcmData = new PubnubNotificationWrapperGCM();
		gcmData.setData(gcmDataModel);

		PubnubNotificationWrapperAPNS pubnubNotificationWrapperAPNS = new PubnubNotificationWrapperAPNS();
		pubnubNotificationWrapperAPNS.setU(NOTIFICATION_URI);
		pubnubNotificationWrapperAPNS.setAps(new APNSData(previewMessage, "LL-Chat-Notification.aif"));
		pubnubNotificationWrapperAPNS.setCode(notificationCode);

		lastChunk.setGcmPayload(gcmData);
		lastChunk.setApnsPayload(pubnubNotificationWrapperAPNS);

		LogUtils.log(Log.DEBUG, TAG, "appendNotificationPayloads() THE LAST CHUNK IS : " + lastChunk);
	}

	public static void enablePushNotificationsForChat(String channelId)
	{
		// Only the id is read further on, so a bare room with that id is enough.
		final ChatRoom chatRoom = new ChatRoom();
		chatRoom.setId(channelId);

		final List<ChatRoom> chatsList = new ArrayList<>();
		chatsList.add(chatRoom);

		enablePushNotificationsForChat(chatsList);
	}

	/**
	 * Enables GCM functionality for all chatrooms in the chatrooms list
	 */
	public static void enablePushNotificationsForChat(List<ChatRoom> chatrooms)
	{
		final Pubnub pubnub = LuluApplication.get().getPubnubInstance();
		// Returns without registering when there are no rooms or no Pubnub instance.
		if ( !(chatrooms != null && chatrooms.size() > 0 && pubnub != null) )
			return;

		final int numChannels = chatrooms.size();
		String[] channels = new String[numChannels];
		for (int i = 0; i < numChannels; i++)
		{
			channels[i] = chatrooms.get(i).getId();
		}

		LogUtils.log(Log.DEBUG, TAG, "enablePushNotificationsForChat() 1.0");

		pubnub.enablePushNotificationsOnChannels(channels, LuluPreferences.get().getString("GCM_REGISTRATION_ID", null)
				, new Callback(){

			@Override
			public void successCallback(String channel, Object response) {

				LogUtils.log(Log.DEBUG, TAG, "enablePushNotificationsForChat()" + " 2.0"+ " registerForPushNotifications() : mMainChannelListener: Success : " + response.toString());

			}

			public void errorCallback(String channel, PubnubError error) {

				LogUtils.log(Log.DEBUG, TAG, "enablePushNotificationsForChat()" + " 3.0"+ " registerForPushNotifications() : mMainChannelListener: Error :( " + error.toString() + " ---- errorCode=" + error.errorCode);
			}
		});
	};

	public static String getChannelIdFromNotificationUri(String notificationUri)
	{
		// [0] - "chat", [1] - channel ID, [2] - "message", [3] - message ID
		return parseNotificationUri(notificationUri, 1);
	}

	public static String getMessageIdFromNotificationUri(String notificationUri)
	{
		// [0] - "chat", [1] - channel ID, [2] - "message", [3] - message ID
		return parseNotificationUri(notificationUri, 3);
	}

	public static String parseNotificationUri(String notificationUri, int index)
	{
		LogUtils.log(Log.DEBUG, TAG, "parseNotificationUri() 1.0 : notificationUri  = " + notificationUri);
		notificationUri = StringUtils.removeStart(notificationUri, "onlulu://");
		LogUtils.log(Log.DEBUG, TAG, "parseNotificationUri() 2.0 : uriWithoutPrefix = " + notificationUri);
		// StringUtils.split drops empty tokens, so repeated slashes do not shift the indexes.
		String[] chunks = StringUtils.split(notificationUri, "/");

		// Returns null when the URI has too few segments for the requested index.
		if (chunks.length < index + 1)
			return null;

		// [0] - "chat", [1] - channel ID, [2] - "message", [3] - message ID
		return chunks[index];
	}

	public static String[] getPreviewText(String roomId)
	{
		String[] arr = null;
		final String string = LuluPreferences.get().getString("CHAT_PREVIEW_TEXT_2_" + roomId, null);
		if (string != null)
		{
			// String.split treats roomId as a regular expression and drops trailing empty strings,
			// so empty elements at the end of the saved array are not returned.
			arr = string.split(roomId);
		}

		return arr;
	}

	public static void setPreviewText(String roomId, String[] chatPreview)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chatPreview.length; i++)
		{
			// The room id is appended after every element and serves as the separator. For
			// example, room "r1" with ["a", "b"] is stored as "ar1br1".
			sb.append(chatPreview[i]).append(roomId);
		}
		LuluPreferences.get().edit().putString("CHAT_PREVIEW_TEXT_2_" + roomId, sb.toString()).apply();
	}

	public static void playNotificationSound(final Activity activityContext)
	{
		if (activityContext != null)
		{
			boolean enableSound = true;
			// Without a saved gender, sound stays enabled. Otherwise the setting is read from a
			// gender-specific key that defaults to true.
			final Gender currentGender = AuthenticationManager.get().getSavedApiKeyGender();
			if (currentGender != null)
			{
				String key;

				// Dudes only
				if (Gender.MALE.equals(currentGender))
				{
					key = "notifications_chat_dudes_sounds";
				}
				else
				{
					key = "notifications_chat_sounds";
				}
				enableSound = PreferenceManager.getDefaultSharedPreferences(LuluApplication.get()).getBoolean(key, true);
			}

			if (enableSound)
			{
				// One player is shared across calls. It is created lazily and prepared
				// asynchronously, and it starts in onPrepared. A call made while it is still
				// playing is ignored.
				if (mMediaPlayer == null)
				{
					try
					{
						Uri soundUri = Uri.parse("android.resource://" + LuluApplication.get().getPackageName() + "/" + R.raw.chat_notification);
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(LuluApplication.get(), soundUri);

						mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mMediaPlayer.start();
								startMediaPlayerReleaseTimer(activityContext);
							}
						});

						mMediaPlayer.prepareAsync();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if (!mMediaPlayer.isPlaying())
					{
						mMediaPlayer.start();
						startMediaPlayerReleaseTimer(activityContext);
					}
				}
			}
		}
	}

	private static void startMediaPlayerReleaseTimer(Activity activityContext)
	{
		// CountDownTimer needs a thread with a Looper, so it is created on the UI thread.
		activityContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Cancelling the previous timer means release happens 30 seconds after the latest
				// start, not the first.
				if (mReleaseTimer != null)
					mReleaseTimer.cancel();
				mReleaseTimer = new CountDownTimer(30 * 1000, 30 * 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						//doesnt matter
					}

					@Override
					public void onFinish() {
						if (mMediaPlayer != null)
						{
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
					}
				};
				mReleaseTimer.start();
			}
		});
	}

	/**
	 * Sums the unread counts of the open chatrooms whose last sender isn't the
	 * current user, stores the sum as the chat badge count and returns it
	 */
	public static int setAndGetChatBadge(List<ChatRoom> chatrooms)
	{
		int numUnread = 0;
		for (ChatRoom cr : chatrooms)
		{
			// valueOf throws for an unknown status. Rooms whose last sender is the current user
			// are not counted.
			if (Status.OPEN == Status.valueOf(cr.getStatus()
					.toUpperCase()) && ! StringUtils.equals(cr.getSenderName(), cr.getMe().getUsername()))
			{
				numUnread += cr.getNumberUnread();
			}
		}
		LuluPreferences.get().edit().putInt("CHAT_UNREAD_BADGE_COUNT", numUnread).apply();
		return numUnread;
	}

	public static int incrementAndGetChatBadge()
	{
		// Starts from 0 when no count has been stored yet.
		int numUnread = LuluPreferences.get().getInt("CHAT_UNREAD_BADGE_COUNT", 0);
		numUnread++;
		LuluPreferences.get().edit().putInt("CHAT_UNREAD_BADGE_COUNT", numUnread).apply();
		return numUnread;
	}

}
