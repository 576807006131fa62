package com.obreren.android.background;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.events.UpdateChatBadgeEvent;
import com.pubnub.api.Callback;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import static com.obreren.android.background.BackgroundSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Rules for chat message pushes that show nothing. Each suppressed push is followed by one that
 * shows, so the check waits for the app to have handled it.
 */
public class ChatPushRulesTest extends StandInTest {

	private Activity mDash;

	private int badge() {
		final UpdateChatBadgeEvent e = EventBus.getDefault().getStickyEvent(UpdateChatBadgeEvent.class);
		return e == null ? 0 : e.getBadgeNum();
	}

	private void assertDropped(String room, String messageId, String text, int badgeRaise) throws Exception {
		final int before = badge();
		PushManager.shared().deliverPush(push(messageId, "F302", "onlulu://chat/" + room + "/message/" + messageId, text));
		waitFor("the badge", () -> badge() == before + badgeRaise);
		final long end = System.currentTimeMillis() + 700;
		waitFor("the push to be handled", () -> System.currentTimeMillis() > end);
		assertFalse(visibleText(mDash).contains(text));
	}

	@Test
	public void ownMutedAndLiveChatMessagesShowNothing() throws Exception {
		mDash = BackgroundSupport.startAppForPushes(BaseUserProfile.Gender.FEMALE);
		LuluPreferences.get().edit().putStringSet("MOST_RECENT_CHAT_MESSAGE_IDS", Collections.singleton("m-mine")).commit();
		LuluPreferences.get().edit().putInt("CHAT_UNREAD_BADGE_COUNT", 0).commit();
		EventBus.getDefault().removeStickyEvent(UpdateChatBadgeEvent.class);

		// My own message: not even the badge moves.
		assertDropped("room-1", "m-mine", "My own words", 0);
		assertEquals(0, LuluPreferences.get().getInt("CHAT_UNREAD_BADGE_COUNT", 0));

		// A room I am subscribed to delivers live: badge only.
		LuluApplication.get().getPubnubInstance().subscribe("room-open", new Callback() {
		});
		assertDropped("room-open", "m-6", "Live words", 1);
		LuluApplication.get().getPubnubInstance().unsubscribe("room-open");

		// Chat notifications switched off by the girl: badge only.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("notifications_chat", false).commit();
		assertDropped("room-1", "m-5", "Muted words", 1);

		// Switched on again, the same kind of push shows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.remove("notifications_chat").commit();
		PushManager.shared().deliverPush(push("m-7", "F302", "onlulu://chat/room-1/message/m-7", "Shown words"));
		waitFor("the message notification", () -> visibleText(mDash).contains("Shown words"));
		assertEquals(3, badge());
	}
}
