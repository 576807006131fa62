package com.obreren.android.rules;

import android.os.Parcel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.chat.ChatMessage;
import com.obreren.android.api.model.chat.ChatMessageChunk;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.screens.UnlinkedScreensTest;
import com.obreren.android.requests.GetTruthBombsList;
import com.obreren.android.requests.chat.GetGuyChatUsernameRequest;
import com.obreren.android.utils.ChatMessageUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * JSON round trips the app relies on: chat message chunks, truthbomb lists
 * and conversation usernames, through the app's requests and parsers.
 */
public class JsonRulesTest extends StandInTest {

	@Test
	public void chatChunksRejoinIntoTheSentTextInAnyOrder() throws Exception {
		// The room supplies the encryption key and key version that generateChunks uses. The same
		// key is later handed to generateChatMessage through getEncryptionKey, so both sides
		// agree.
		final ChatRoom room = JsonModel.parseFromString("{\"id\":\"room1\",\"encryption_key\":\"0123456789abcdef0123456789abcdef\","
				+ "\"encryption_key_version\":\"1\",\"subject_kind\":\"guy\",\"subject_id\":\"g1\","
				+ "\"me\":{\"username\":\"BlueFox\",\"gender\":\"female\"},"
				+ "\"recipients\":[{\"username\":\"RedOwl\",\"gender\":\"male\"}]}", ChatRoom.class);
		final StringBuilder text = new StringBuilder();
		// The loop runs until the text has at least 4000 characters. "é" and "✓" take two and
		// three bytes in UTF-8, so the byte array handed over is longer than the text and holds
		// multi-byte characters throughout.
		while (text.length() < 4000) {
			text.append("Hé said ✓ yes. ");
		}
		final List<ChatMessageChunk> sent = ChatMessageUtil.generateChunks(room,
				text.toString().getBytes("UTF-8"), ChatMessage.ContentType.TEXT, 2);
		// The test expects exactly two chunks for this text.
		assertEquals(2, sent.size());

		// as sent to and received from PubNub: Jackson, then org.json, then the app's parser
		final ObjectMapper mapper = new ObjectMapper();
		final List<ChatMessageChunk> received = new ArrayList<ChatMessageChunk>();
		final List<String> wire = new ArrayList<String>();
		for (ChatMessageChunk chunk : sent) {
			// Jackson writes the chunk and org.json reparses and rewrites it. Any naming or
			// escaping mismatch between the two libraries therefore reaches the app's parser.
			final String json = new JSONObject(mapper.writeValueAsString(chunk)).toString();
			wire.add(json);
			received.add(JsonModel.parseFromString(json, ChatMessageChunk.class));
		}
		// Only the second, last chunk carries the push payload together with the key version. Each
		// assertion message is the JSON itself, so a failure shows what was sent.
		assertFalse(wire.get(0), wire.get(0).contains("pn_gcm"));
		assertTrue(wire.get(1), wire.get(1).contains("pn_gcm") && wire.get(1).contains("\"keyVersion\":\"1\""));
		// Reversing the list shows that reassembly does not depend on arrival order.
		Collections.reverse(received);

		final ChatMessage message = ChatMessageUtil.generateChatMessage("room1",
				room.getEncryptionKey(), received, 1234L);
		assertEquals(text.toString(), message.getText());
		assertEquals("BlueFox", message.getUsername());
		// The rebuilt message takes its id from the first sent chunk.
		assertEquals(sent.get(0).getId(), message.getId());
	}

	@Test
	public void truthbombListSurvivesTheRequestJsonAndParcel() throws Exception {
		// The request is built for the female gender, so the session signed in is a girl's.
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final TruthbombList list = fetch(new Fetcher<TruthbombList>() {
			@Override
			public Request<?> request(Response.Listener<TruthbombList> l, Response.ErrorListener e) throws Exception {
				return new GetTruthBombsList(BaseUserProfile.Gender.FEMALE, null, TruthbombList.class, l, e);
			}
		});
		assertEquals(1, list.getPages());
		final List<String> texts = texts(list);
		assertTrue(texts.toString(), texts.contains("Girls love guys who cook.")
				&& texts.contains("Texting back fast is not needy."));

		// The list's toString must be JSON that JsonModel can parse back into the same texts.
		final TruthbombList reparsed = JsonModel.parseFromString(list.toString(), TruthbombList.class);
		assertEquals(texts, texts(reparsed));
		final Parcel parcel = Parcel.obtain();
		list.writeToParcel(parcel, 0);
		// Rewinds the parcel. Without this, createFromParcel would start reading at the end of the
		// written data.
		parcel.setDataPosition(0);
		final TruthbombList unparcelled = TruthbombList.CREATOR.createFromParcel(parcel);
		assertEquals(list.getPages(), unparcelled.getPages());
		assertEquals(texts, texts(unparcelled));
	}

	@Test
	public void conversationUsernamesKeepTheirSignatures() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final ConversationUsername[] names = fetch(new Fetcher<ConversationUsername[]>() {
			@Override
			public Request<?> request(Response.Listener<ConversationUsername[]> l, Response.ErrorListener e) throws Exception {
				return new GetGuyChatUsernameRequest("g2", ConversationUsername[].class, l, e);
			}
		});
		assertTrue(names.length > 0);
		for (ConversationUsername name : names) {
			// Empty strings are rejected first, so the round-trip equality checks below cannot
			// pass trivially on blanks.
			assertFalse(name.getUsername().isEmpty() || name.getSignature().isEmpty());
			final ConversationUsername reparsed = JsonModel.parseFromString(name.toString(), ConversationUsername.class);
			assertEquals(name.getUsername(), reparsed.getUsername());
			assertEquals(name.getSignature(), reparsed.getSignature());
		}
	}

	private static List<String> texts(TruthbombList list) {
		final List<String> texts = new ArrayList<String>();
		for (Truthbomb truthbomb : list.getResults()) {
			texts.add(truthbomb.getText());
		}
		return texts;
	}

	interface Fetcher<T> {
		Request<?> request(Response.Listener<T> listener, Response.ErrorListener errorListener) throws Exception;
	}

	/** Sends the app's request through its queue and waits for the parsed response. */
	@SuppressWarnings("unchecked")
	static <T> T fetch(Fetcher<T> fetcher) throws Exception {
		// Slot 0 holds the response and slot 1 the error. An array is used so the lambdas can
		// write into it.
		final Object[] result = new Object[2];
		LuluRequestQueue.getQueue().add(fetcher.request(response -> result[0] = response, error -> result[1] = error));
		// The wait ends on a non-null response or on an error. A successful null response fills
		// neither slot.
		waitFor("the response", () -> result[0] != null || result[1] != null);
		if (result[1] != null) {
			// An error becomes an AssertionError carrying the error's text, so the calling test
			// fails with it.
			throw new AssertionError("request failed: " + result[1]);
		}
		return (T) result[0];
	}
}
