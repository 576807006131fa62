package com.obreren.android.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.chat.ChatEvent;
import com.obreren.android.api.model.chat.ChatMessage;
import com.obreren.android.api.model.chat.ChatMessageChunk;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoggedInUserDataLoader;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;
import com.obreren.android.ui.adapters.chat.ChatMessageListAdapter;
import com.obreren.android.ui.fragments.chat.ChatRoomListFragment;
import com.obreren.android.utils.ChatMessageUtil;
import com.obreren.android.utils.CryptoUtil;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat: the girl's app against the stand-ins, the guy as a second PubNub client on the relay.
 */
public class ChatTest extends StandInTest {

	/**
	 * Opening the chat from g1's profile must create a room on the server whose id the chat screen
	 * was started with.
	 */
	@Test
	public void chatButtonOfActiveGuyOpensChatRoom() throws Exception {
		final ChatActivity chat = startChatFromProfile("g1");

		// The room is found on the server as the one still open with g1, since its id is not known
		// beforehand.
		final JsonNode room = openRoomWith("g1");
		assertEquals("guy", room.path("subject_kind").asText());
		assertEquals("u1", room.path("creator").asText());
		assertEquals(room.path("id").asText(), chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID));
		waitFor("the other side's name as title", () -> visibleText(chat).contains(room.path("recipient_username").asText()));
		// No blank controls may be reported on the chat screen once it has its title.
		assertEquals(Collections.emptyList(), blankControls(chat));
	}

	/**
	 * A guy created just now, with only a mobile number and a first name, gets a profile on which
	 * the chat button is absent.
	 */
	@Test
	public void chatButtonHiddenForInactiveGuy() throws Exception {
		signInAsGirl();
		final String guyId = JsonModel.parseFromString(http("POST", "/api/4.2/guy/", "girl-key-1",
				"{\"mobile\":\"+15555550999\",\"first_name\":\"Sam\"}"), GuyProfile.class).getId();
		final Activity profile = openProfile(guyId);
		waitFor("the profile", () -> visibleText(profile).contains("Sam"));
		// GONE, not merely invisible, so the button takes no space either.
		assertEquals(View.GONE, profile.findViewById(R.id.chat_from_profile).getVisibility());
	}

	/**
	 * A text of at least 5000 characters must go out as several encrypted chunks that the guy can
	 * put back together, only the first message triggers the room PUT, and a reply from the guy
	 * shows on her screen.
	 */
	@Test
	public void messagesRoundTripEncryptedInChunksAndFirstRenewsPermissions() throws Exception {
		final ChatActivity chat = startChatFromProfile("g1");
		final String roomId = chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID);
		waitFor("the room's title", () -> visibleText(chat).contains(openRoomWith("g1").path("recipient_username").asText()));
		final ChatRoom guyRoom = JsonModel.parseFromString(http("GET", "/gpi/2.2/chat/" + roomId + "/", "guy-key-1", null), ChatRoom.class);
		// Synchronized because the guy client's callback adds to it while waitFor reads it from
		// the test thread.
		final List<ChatMessageChunk> received = Collections.synchronizedList(new ArrayList<ChatMessageChunk>());
		final Pubnub guy = guyClient(roomId, received);
		try {
			final StringBuilder longText = new StringBuilder();
			while (longText.length() < 5000) longText.append("A long letter to you, line ").append(longText.length()).append(". ");
			send(chat, longText.toString());
			// Complete once the count equals the total that the first chunk declares; checking
			// empty first avoids get(0) on an empty list.
			waitFor("all chunks at the guy", () -> !received.isEmpty() && received.size() == received.get(0).getTotalChunks());
			assertTrue(received.size() > 1);
			// No plaintext in a chunk shows the text went out encrypted.
			assertFalse(received.get(0).getChunk().contains("A long letter"));
			// Reassembled with the guy's key from his own view of the room, not hers.
			final ChatMessage message = ChatMessageUtil.generateChatMessage(roomId, guyRoom.getEncryptionKey(), received, null);
			assertEquals(longText.toString(), message.getText());
			// Exactly one PUT to the room after the first message.
			assertEquals(1, count(sServer.requestLog(), "PUT /api/4.2/chat/" + roomId + "/"));

			final int chunks = received.size();
			send(chat, "second");
			waitFor("the second message at the guy", () -> received.size() > chunks);
			// Still one after the second message, so the PUT is not repeated per message.
			assertEquals(1, count(sServer.requestLog(), "PUT /api/4.2/chat/" + roomId + "/"));

			// The reply is built the way the app builds messages and published chunk by chunk from
			// his client.
			for (ChatMessageChunk chunk : ChatMessageUtil.generateChunks(guyRoom, "see you at eight".getBytes("UTF-8"), ChatMessage.ContentType.TEXT, 1)) {
				guy.publish(roomId, new JSONObject(new ObjectMapper().writeValueAsString(chunk)), new Callback() { });
			}
			waitFor("the guy's reply on the girl's screen", () -> visibleText(chat).contains("see you at eight"));
		} finally {
			// In finally so his client stops even when an assertion fails.
			guy.shutdown();
		}
	}

	/**
	 * Ending the chat from the menu, once confirmed, must publish a closed event under her
	 * username on the room's events channel, DELETE the room and close the screen.
	 */
	@Test
	public void endChatFromMenuPublishesClosedEventThenClosesRoom() throws Exception {
		final ChatActivity chat = startChatFromProfile("g1");
		final String roomId = chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID);
		// Read before the room closes, because openRoomWith only returns open rooms and would
		// throw afterwards.
		final String me = openRoomWith("g1").path("creator_username").asText();
		waitFor("the room's title", () -> visibleText(chat).contains(openRoomWith("g1").path("recipient_username").asText()));
		shadowOf(chat).clickMenuItem(R.id.menu_end_chat);
		clickPositive();

		// The server marks the room closed asynchronously, so the status is polled.
		waitFor("the room closed", () -> "closed".equals(room(roomId).path("status").asText()));
		// The events channel is the room id with "-events" appended, and the closed event is its
		// first message.
		final JsonNode event = sServer.pubnub().messages(roomId + "-events").get(0);
		assertEquals(me, event.path("username").asText());
		assertEquals(ChatEvent.EventType.CHATROOM_CLOSED.getStringValue(), event.path("eventType").asText());
		assertTrue(sServer.requestLog().contains("DELETE /api/4.2/chat/" + roomId + "/"));
		waitFor("the chat screen to close", chat::isFinishing);
	}

	/**
	 * A message she sent must appear decrypted in the dashboard's room list, prefixed "ME: " as
	 * her own, and ending the chat from the row's long-press list must close the room and remove
	 * the row.
	 */
	@Test
	public void roomListShowsDecryptedPreviewAndEndsChat() throws Exception {
		final ChatActivity chat = startChatFromProfile("g2");
		final String roomId = chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID);
		waitFor("the room's title", () -> visibleText(chat).size() > 0);
		send(chat, "dinner on friday?");
		// Waits until the message reaches the relay so the list has something to preview.
		waitFor("the message on the relay", () -> !sServer.pubnub().messages(roomId).isEmpty());
		// room looks the record up by id, so unlike openRoomWith it also works once the room is
		// closed.
		final String me = room(roomId).path("creator_username").asText();

		// The dashboard is opened straight on its chat rooms tab through the selected-tab extra.
		final FragmentActivity dashboard = Robolectric.buildActivity(WikidateDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WikidateDashboardActivity.class)
						.putExtra(WikidateDashboardActivity.EXTRA_SELECTED_TAB, NavigationManager.NavigationTabs.CHATROOMS))
				.setup().get();
		waitFor("the decrypted preview, as her own", () -> visibleText(dashboard).contains("ME: dinner on friday?"));
		assertEquals(Collections.emptyList(), blankControls(dashboard));

		final RecyclerView list = chatList(dashboard).getView().findViewById(R.id.chatrooms_list);
		list.getChildAt(0).performLongClick();
		// Item 0 of the long-press list leads, after confirmation, to the room being closed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickPositive();
		waitFor("the room closed", () -> "closed".equals(room(roomId).path("status").asText()));
		waitFor("the closed event", () -> !sServer.pubnub().messages(roomId + "-events").isEmpty());
		assertEquals(me, sServer.pubnub().messages(roomId + "-events").get(0).path("username").asText());
		// The row disappears only after the closing goes through, so this is polled as well.
		waitFor("the row removed", () -> !visibleText(dashboard).contains("ME: dinner on friday?"));
	}

	/**
	 * The chat menu's profile and review entries must each start their screen for g3.
	 */
	@Test
	public void chatMenuOpensHisProfileAndReviewOfHim() throws Exception {
		final ChatActivity chat = startChatFromProfile("g3");
		waitFor("the room's title", () -> visibleText(chat).contains(openRoomWith("g3").path("recipient_username").asText()));
		shadowOf(chat).clickMenuItem(R.id.menu_view_profile);
		// getNextStartedActivity takes the intent off Robolectric's record, so the later call sees
		// only the review screen's intent.
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(GuyProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g3", next.getStringExtra(GuyProfileActivity.GUY_ID));

		shadowOf(chat).clickMenuItem(R.id.menu_review_him);
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(GuyReviewActivity.class.getName(), next.getComponent().getClassName());
		// The review screen gets the guy id under a literal key rather than the GUY_ID constant.
		assertEquals("g3", next.getStringExtra("com.obreren.android.wikidate.guy_id"));
	}

	/**
	 * Reporting from the room list must block the room for u1, send the block DELETE, and open a
	 * chooser whose wrapped email text contains the room id.
	 */
	@Test
	public void reportFromRoomListBlocksRoomAndOpensReportEmail() throws Exception {
		final ChatActivity chat = startChatFromProfile("g4");
		final String roomId = chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID);
		final FragmentActivity dashboard = Robolectric.buildActivity(WikidateDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WikidateDashboardActivity.class)
						.putExtra(WikidateDashboardActivity.EXTRA_SELECTED_TAB, NavigationManager.NavigationTabs.CHATROOMS))
				.setup().get();
		final String other = room(roomId).path("recipient_username").asText();
		waitFor("the room in the list", () -> visibleText(dashboard).contains(other));

		final RecyclerView list = chatList(dashboard).getView().findViewById(R.id.chatrooms_list);
		final ArrayList<View> row = new ArrayList<View>();
		// Finds the views showing the other side's username; the match is a view inside the row,
		// not the row.
		list.findViewsWithText(row, other, View.FIND_VIEWS_WITH_TEXT);
		View item = row.get(0);
		while (item.getParent() != list) item = (View) item.getParent();
		item.performLongClick();
		// Item 1 of the long-press list is the report entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickPositive();

		waitFor("the room blocked", () -> "u1".equals(room(roomId).path("blocked_by").asText()));
		assertTrue(sServer.requestLog().contains("DELETE /api/4.2/chat/" + roomId + "/block/"));
		// Each poll takes one recorded start, so any earlier intents are passed over until the
		// chooser turns up.
		waitFor("the report email", () -> {
			final Intent i = shadowOf(dashboard).getNextStartedActivity();
			return i != null && Intent.ACTION_CHOOSER.equals(i.getAction())
					&& ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(roomId);
		});
	}

	/**
	 * The guy publishes 20 messages more than a page, and a freshly opened chat screen must show
	 * all of them in the order sent.
	 */
	@Test
	public void reopenedRoomPagesItsWholeHistoryOldestFirst() throws Exception {
		final String roomId = newRoomWithG1();
		final ChatRoom guyRoom = JsonModel.parseFromString(http("GET", "/gpi/2.2/chat/" + roomId + "/", "guy-key-1", null), ChatRoom.class);
		final String guyKey = new JSONObject(http("GET", "/gpi/2.2/chat/token/", "guy-key-1", null)).getString("auth_key");
		final List<String> sent = new ArrayList<String>();
		// More than one page: the relay gives at most 100 a request
		for (int i = 0; i < ChatActivity.PUBNUB_MESSAGES_PER_PAGE + 20; i++) {
			sent.add("message " + i);
			// Only the first chunk of each text is published, each through the relay URL with his
			// chat key.
			publishAs(guyKey, roomId, ChatMessageUtil.generateChunks(guyRoom, sent.get(i).getBytes("UTF-8"), ChatMessage.ContentType.TEXT, i + 1).get(0));
		}

		final ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_CHATROOM_ID, roomId)).setup();
		final ChatActivity chat = controller.get();
		// Equal size shows every page arrived; the list check then shows the order.
		waitFor("all pages of history", () -> shown(chat).size() == sent.size());
		final List<String> texts = new ArrayList<String>();
		for (ChatMessage m : shown(chat)) texts.add(m.getText());
		assertEquals(sent, texts);
		controller.pause().stop();
	}

	/**
	 * Her next message must carry numUnread one past her newest, and everything the guy sends
	 * while the screen is stopped, more than a page of it, must show when it comes back.
	 */
	@Test
	public void herNextMessageCountsOnFromTheNewestAndAllSentWhileAwayShow() throws Exception {
		final String roomId = newRoomWithG1();
		final ChatRoom herRoom = JsonModel.parseFromString(http("GET", "/api/4.2/chat/" + roomId + "/", "girl-key-1", null), ChatRoom.class);
		final String herKey = new JSONObject(http("GET", "/api/4.2/chat/token/", "girl-key-1", null)).getString("auth_key");
		// Her three messages go out with counters 1, 2 and 3.
		for (int i = 1; i <= 3; i++) {
			publishAs(herKey, roomId, ChatMessageUtil.generateChunks(herRoom, ("mine " + i).getBytes("UTF-8"), ChatMessage.ContentType.TEXT, i).get(0));
		}
		final ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_CHATROOM_ID, roomId)).setup();
		final ChatActivity chat = controller.get();
		waitFor("her three messages", () -> shown(chat).size() == 3);
		send(chat, "one more");
		waitFor("it on the relay", () -> sServer.pubnub().messages(roomId).size() == 4);
		// With three earlier messages at 1 to 3, the fourth on the relay carries 4.
		assertEquals(4, sServer.pubnub().messages(roomId).get(3).path("numUnread").asInt());

		// More than a page arrives while the screen is away
		controller.pause().stop();
		final ChatRoom guyRoom = JsonModel.parseFromString(http("GET", "/gpi/2.2/chat/" + roomId + "/", "guy-key-1", null), ChatRoom.class);
		final String guyKey = new JSONObject(http("GET", "/gpi/2.2/chat/token/", "guy-key-1", null)).getString("auth_key");
		for (int i = 0; i < ChatActivity.PUBNUB_MESSAGES_PER_PAGE + 20; i++) {
			publishAs(guyKey, roomId, ChatMessageUtil.generateChunks(guyRoom, ("his " + i).getBytes("UTF-8"), ChatMessage.ContentType.TEXT, i + 1).get(0));
		}
		// The stopped screen comes back to the front and must fetch what arrived meanwhile.
		controller.restart().resume();
		// Four of hers plus PUBNUB_MESSAGES_PER_PAGE + 20 of his.
		waitFor("all he sent", () -> shown(chat).size() == 4 + ChatActivity.PUBNUB_MESSAGES_PER_PAGE + 20);
		// The loop runs from 0 to PUBNUB_MESSAGES_PER_PAGE + 19, so that is the newest text and
		// must be last.
		assertEquals("his " + (ChatActivity.PUBNUB_MESSAGES_PER_PAGE + 19), shown(chat).get(shown(chat).size() - 1).getText());
		controller.pause().stop();
		// the other tests with g1 open a room of their own
		http("DELETE", "/api/4.2/chat/" + roomId + "/", "girl-key-1", null);
	}

	/**
	 * A gallery photo must reach the guy as encrypted IMAGE chunks that decrypt back to the same
	 * bytes and be stored for her, and an image he sends must show in its own row.
	 */
	@Test
	public void galleryImageGoesEncryptedInChunksAndImagesShowInRoom() throws Exception {
		final ActivityController<ChatActivity> controller = chatFromProfile("g1");
		final ChatActivity chat = controller.get();
		final String roomId = chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHATROOM_ID);
		waitFor("the room's title", () -> visibleText(chat).contains(openRoomWith("g1").path("recipient_username").asText()));
		final ChatRoom guyRoom = JsonModel.parseFromString(http("GET", "/gpi/2.2/chat/" + roomId + "/", "guy-key-1", null), ChatRoom.class);
		final List<ChatMessageChunk> received = Collections.synchronizedList(new ArrayList<ChatMessageChunk>());
		final Pubnub guy = guyClient(roomId, received);
		try {
			final byte[] photo = new byte[6000];
			// Fixed seed, so the photo's bytes are the same on every run.
			new Random(7).nextBytes(photo);
			final Uri picked = Uri.parse("content://media/external/images/media/7");
			// The picked URI resolves to the photo bytes through the shadow content resolver.
			shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));

			// Camera button, "pick a photo"; the gallery covers the chat and hands back the picked image
			chat.findViewById(R.id.chatroom_camera_btn).performClick();
			waitFor("the image dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			final ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			// Item 1 of the image dialog is the gallery choice, which must start a GET_CONTENT
			// request for a result.
			options.performItemClick(null, 1, 1);
			final Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
			// The result is delivered while the chat is stopped, as when the gallery covers it,
			// and the screen then comes back.
			controller.pause().stop();
			shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
			controller.restart().resume();

			waitFor("all chunks at the guy", () -> !received.isEmpty() && received.size() == received.get(0).getTotalChunks());
			assertTrue(received.size() > 1);
			assertEquals(ChatMessage.ContentType.IMAGE.getStringValue(), received.get(0).getContentType());
			// Chunks are sorted with the chunk comparator first, since joining them needs their
			// order.
			Collections.sort(received, new ChatMessageChunk.ChatMessageChunkComparator());
			final StringBuilder joined = new StringBuilder();
			for (ChatMessageChunk chunk : received) joined.append(chunk.getChunk());
			// The joined chunk text is Base64, decoded and then decrypted with the room key to
			// give the photo's bytes.
			assertArrayEquals(photo, CryptoUtil.decrypt(guyRoom.getEncryptionKey(), Base64.decodeBase64(joined.toString())));
			waitFor("her image in the room", () -> shown(chat).size() == 1);
			// Her copy of the image is a file whose bytes must equal the photo.
			assertArrayEquals(photo, Files.readAllBytes(new File(shown(chat).get(0).getImageFilePath()).toPath()));

			final byte[] his = new byte[9000];
			new Random(8).nextBytes(his);
			// His 9000-byte image is split and published by his client, the same way as his text
			// reply.
			for (ChatMessageChunk chunk : ChatMessageUtil.generateChunks(guyRoom, his, ChatMessage.ContentType.IMAGE, 1)) {
				guy.publish(roomId, new JSONObject(new ObjectMapper().writeValueAsString(chunk)), new Callback() { });
			}
			waitFor("his image in the room", () -> shown(chat).size() == 2);
			assertArrayEquals(his, Files.readAllBytes(new File(shown(chat).get(1).getImageFilePath()).toPath()));
			final RecyclerView list = chat.findViewById(R.id.chatroom_message_listview);
			// The row for position 1 has no view holder until the list lays it out, so this waits
			// for one.
			waitFor("his image's row", () -> list.findViewHolderForAdapterPosition(1) != null);
			assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_row_content_img).getVisibility());
		} finally {
			guy.shutdown();
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The application the girl is signed in on: Robolectric gives each test a new one, with empty preferences. */
	private static Application sSignedIn;

	/** The host plays the chat sound: the media framework here only plays sources it is told about. */
	@org.junit.Before
	public void knowChatSound() {
		// Registers the chat sound resource with a duration of 500 ms and no preparation delay, so
		// the shadow media player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.chat_notification)), new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Starts the app as the seed girl, signed in with her chat token as a finished sign-in leaves them (once per test application). */
	private static void signInAsGirl() throws Exception {
		// Skips everything when this test's application is already signed in; a new application
		// always takes the full path.
		if (sSignedIn == RuntimeEnvironment.getApplication()) return;
		// A first splash run before any sign-in, with its next screen taken and dropped.
		Robolectric.buildActivity(ObrerenSplashActivity.class).setup();
		nextActivity();
		signInAs(BaseUserProfile.Gender.FEMALE);
		// A second splash run after sign-in, whose next screen is the dashboard used to start the
		// data loader.
		Robolectric.buildActivity(ObrerenSplashActivity.class).setup();
		final Activity dashboard = nextActivity();
		new LoggedInUserDataLoader((LuluBaseActivity) dashboard, AuthenticationManager.get().getSavedApiKey(), null).start();
		// Sign-in counts as done only once the chat token is stored in preferences.
		waitFor("the chat token", () -> LuluPreferences.get().getString("PUBNUB_AUTH_TOKEN", null) != null);
		sSignedIn = RuntimeEnvironment.getApplication();
	}

	/** A new room of the girl's with g1, after the rooms open with him are ended. */
	private static String newRoomWithG1() throws Exception {
		signInAsGirl();
		// Every room with g1 that is still open is ended, so the POST below makes the only open
		// one.
		for (JsonNode r : sServer.api().chatRooms()) {
			if ("g1".equals(r.path("subject_id").asText()) && "open".equals(r.path("status").asText())) http("DELETE", "/api/4.2/chat/" + r.path("id").asText() + "/", "girl-key-1", null);
		}
		// Takes the first entry of g1's username list, whose username and signature go into the
		// room request.
		final JsonNode name = new ObjectMapper().readTree(http("GET", "/api/4.2/guy/g1/username/", "girl-key-1", null)).get(0);
		return new JSONObject(http("POST", "/api/4.2/chat/", "girl-key-1", "{\"subject_kind\":\"guy\",\"subject_id\":\"g1\",\"username\":\""
				+ name.path("username").asText() + "\",\"signature\":\"" + name.path("signature").asText() + "\"}")).getString("id");
	}

	/**
	 * Builds the profile screen for the guy id and takes it through setup.
	 */
	private static Activity openProfile(String guyId) {
		return Robolectric.buildActivity(GuyProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuyProfileActivity.class)
				.putExtra(GuyProfileActivity.GUY_ID, guyId)).setup().get();
	}

	private static ChatActivity startChatFromProfile(String guyId) throws Exception {
		return chatFromProfile(guyId).get();
	}

	/** Taps the chat button on the guy's profile; the chat screen's controller, to move it through its lifecycle. */
	private static ActivityController<ChatActivity> chatFromProfile(String guyId) throws Exception {
		signInAsGirl();
		final Activity profile = openProfile(guyId);
		// The button becomes visible only once the profile has loaded, so it is polled before the
		// click.
		waitFor("the chat button", () -> profile.findViewById(R.id.chat_from_profile).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.chat_from_profile).performClick();
		// Builds the chat screen from the intent the chat button started and returns its
		// controller.
		return Robolectric.buildActivity(ChatActivity.class, nextIntent()).setup();
	}

	/** The messages on the chat screen, oldest first. */
	private static List<ChatMessage> shown(ChatActivity chat) {
		final RecyclerView list = chat.findViewById(R.id.chatroom_message_listview);
		// Empty while the list has no adapter yet; otherwise a copy, so the adapter's later
		// changes do not alter the returned list.
		return list.getAdapter() == null ? new ArrayList<ChatMessage>()
				: new ArrayList<ChatMessage>(((ChatMessageListAdapter) list.getAdapter()).getChatMessagesList());
	}

	/**
	 * Types the text into the comment field and presses post, as she would.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chatroom_comment_et)).setText(text);
		chat.findViewById(R.id.chatroom_post_comment_btn).performClick();
	}

	private static void clickPositive() throws Exception {
		// Waits until the newest dialog exists and has a positive button, since dialogs can appear
		// after background work.
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The dashboard's chat room list fragment; throws AssertionError when it has none.
	 */
	private static ChatRoomListFragment chatList(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatRoomListFragment) return (ChatRoomListFragment) f;
		}
		throw new AssertionError("no chat list");
	}

	/**
	 * The first open room whose subject is this guy; throws AssertionError when there is none.
	 */
	private static JsonNode openRoomWith(String guyId) {
		for (JsonNode r : sServer.api().chatRooms()) {
			if (guyId.equals(r.path("subject_id").asText()) && "open".equals(r.path("status").asText())) return r;
		}
		throw new AssertionError("no open room with " + guyId);
	}

	private static JsonNode room(String id) {
		for (JsonNode r : sServer.api().chatRooms()) if (id.equals(r.path("id").asText())) return r;
		throw new AssertionError("no room " + id);
	}

	/**
	 * Counts exact matches only, so an entry with a longer path is not counted.
	 */
	private static int count(List<String> log, String entry) {
		int n = 0;
		for (String s : log) if (s.equals(entry)) n++;
		return n;
	}

	/** Publishes a message on the relay as a chat client with the auth key does. */
	private static void publishAs(String authKey, String channel, Object message) throws Exception {
		// URLEncoder encodes spaces as "+", which is turned into "%20" because the JSON goes into
		// a path segment.
		final String json = URLEncoder.encode(new ObjectMapper().writeValueAsString(message), "UTF-8").replace("+", "%20");
		// The message travels in the path and the auth key in the query, so no request body is
		// sent.
		http("GET", "/publish/pub-obreren/sub-obreren/0/" + channel + "/0/" + json + "?auth=" + authKey, null, null);
	}

	/** The guy's chat client: his own PubNub client with his chat token, subscribed to the room. */
	private static Pubnub guyClient(String roomId, final List<ChatMessageChunk> received) throws Exception {
		// His chat token comes from the guy-side API with his key.
		final String token = new JSONObject(http("GET", "/gpi/2.2/chat/token/", "guy-key-1", null)).getString("auth_key");
		final Pubnub guy = new Pubnub("pub-obreren", "sub-obreren");
		guy.setAuthKey(token);
		// A one-element array, because the anonymous callback can only set a flag through a final
		// reference.
		final boolean[] connected = new boolean[1];
		guy.subscribe(roomId, new Callback() {
			@Override
			public void connectCallback(String channel, Object message) {
				connected[0] = true;
			}

			@Override
			public void successCallback(String channel, Object message) {
				final ChatMessageChunk chunk = JsonModel.parseFromString(message.toString(), ChatMessageChunk.class);
				// Ack messages are skipped, so only message chunks count towards the totals the
				// tests wait for.
				if (!"ack".equalsIgnoreCase(chunk.getContentType())) received.add(chunk);
			}
		});
		// Waits for the connect callback so that nothing published after it is missed.
		waitFor("the guy's client to connect", () -> connected[0]);
		return guy;
	}

	/** A request to the stand-in API as a given user, for what the other side of a chat does. */
	private static String http(String method, String path, String apiKey, String body) throws Exception {
		final HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Token " + apiKey);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Uses the error stream for status 400 and above, so the body comes back without an
		// exception.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			// Reads until read returns no more bytes, appending each filled part of the buffer.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			// The collected bytes are decoded as UTF-8.
			return out.toString("UTF-8");
		}
	}
}
