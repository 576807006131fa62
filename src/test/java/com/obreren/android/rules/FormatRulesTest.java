package com.obreren.android.rules;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.chat.ChatMessage;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.client.utils.NumberUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the mobile hash, the short number format and the time-span strings (project issues
 * 4 and 5), through the app's callers where there are any.
 */
public class FormatRulesTest extends StandInTest {

	@Test
	public void contactHashIsTheApisMobileHashOfTheE164Number() throws Exception {
		// The local number has no country code, so the SIM country must be "us" for it to resolve
		// to +1 and hash the same as the international form.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		final String local = new ContactModel("c1", "Ben", "Jones", "(555) 555-0201", null, null, null, 0, 0)
				.getHashedPhoneNumber();
		final String international = new ContactModel("c2", "Ben", "Jones", "+1 555-555-0201", null, null, null, 0, 0)
				.getHashedPhoneNumber();

		final StringBuilder expected = new StringBuilder();
		// A negative byte still prints as exactly two hex digits, because Formatter adds 256 to a
		// negative Byte under %x, so the expected string is always 64 lowercase characters.
		for (byte b : MessageDigest.getInstance("SHA-256").digest("mobile:+15555550201".getBytes("UTF-8"))) {
			expected.append(String.format("%02x", b));
		}
		assertEquals(expected.toString(), local);
		// Both spellings of the number must normalize to one E.164 form before hashing.
		assertEquals(local, international);
		// the API knows the seed guy with that number by the same hash
		assertEquals(local, sServer.api().guy("g1", "u1").path("mh").asText());
	}

	@Test
	public void shortNumbersKeepOneTruncatedDecimal() {
		// The fraction is truncated, not rounded: 1299 gives "1.2K" and 999999 gives "999.9K"
		// rather than "1M". A zero decimal is dropped ("1K"), and the sign is kept.
		assertEquals("999", NumberUtils.toShortNumFormat(999));
		assertEquals("1K", NumberUtils.toShortNumFormat(1000));
		assertEquals("1.2K", NumberUtils.toShortNumFormat(1299));
		assertEquals("999.9K", NumberUtils.toShortNumFormat(999999));
		assertEquals("3.4M", NumberUtils.toShortNumFormat(3400000));
		assertEquals("-1.5K", NumberUtils.toShortNumFormat(-1500));
	}

	@Test
	public void twitterAgesStepFromSecondsToDays() {
		// Each offset is one second past a whole unit, for example 5 min 1 s. The truncated value
		// ("5m") then stays the same even if the helper reads the clock a few milliseconds later.
		final long now = System.currentTimeMillis();
		assertEquals("30s", LuluTimeUtils.getTwitterDisplayTime(new Date(now - 30000)).toString());
		assertEquals("5m", LuluTimeUtils.getTwitterDisplayTime(new Date(now - 5 * 60000 - 1000)).toString());
		assertEquals("3h", LuluTimeUtils.getTwitterDisplayTime(new Date(now - 3 * 3600000L - 1000)).toString());
		assertEquals("2d", LuluTimeUtils.getTwitterDisplayTime(new Date(now - 2 * 86400000L - 1000)).toString());
		// Ten days is past the day range, so the expected text is a date built with the same
		// default locale as the helper.
		final Date old = new Date(now - 10 * 86400000L);
		assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(old),
				LuluTimeUtils.getTwitterDisplayTime(old).toString());
		// A null date yields empty text, not an exception.
		assertEquals("", LuluTimeUtils.getTwitterDisplayTime(null).toString());
	}

	@Test
	public void notificationCenterFallsBackToTheDateAfterAWeek() {
		final Context context = RuntimeEnvironment.getApplication();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Eight days is past a week, so the expected text is the caller's own format applied to
		// the date.
		final Date old = new Date(System.currentTimeMillis() - 8 * 86400000L);
		assertEquals(format.format(old), LuluTimeUtils.getTimespanStringNotificationCenter(context, old, format).toString());
		// Three days and one minute still counts as "3 days ago". The extra minute keeps it from
		// landing exactly on the boundary.
		assertEquals("3 days ago", LuluTimeUtils.getTimespanStringNotificationCenter(context,
				new Date(System.currentTimeMillis() - 3 * 86400000L - 60000), format).toString());
		assertEquals("", LuluTimeUtils.getTimespanStringNotificationCenter(context, null, format).toString());
	}

	@Test
	public void chatDividersMarkOnlyANewDay() {
		final Calendar today = Calendar.getInstance();
		// Noon keeps every derived day's time far from midnight, so moving back one or five days
		// lands on the intended calendar day.
		today.set(Calendar.HOUR_OF_DAY, 12);
		final Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		final Calendar older = (Calendar) today.clone();
		older.add(Calendar.DAY_OF_YEAR, -5);

		// The first message, with no previous message, always gets a divider.
		assertEquals("Today", LuluTimeUtils.getChatMessageTimeDividerString(0, message(today), null));
		// Two messages on the same day get no divider, so the helper returns null.
		assertNull(LuluTimeUtils.getChatMessageTimeDividerString(1, message(today), message(today)));
		assertEquals("Yesterday", LuluTimeUtils.getChatMessageTimeDividerString(1, message(yesterday), message(older)));
		// Days older than yesterday show the weekday and date in the default locale.
		assertEquals(new SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(older.getTime()),
				LuluTimeUtils.getChatMessageTimeDividerString(0, message(older), null));
	}

	/** A chat message at the given time, its timestamp in PubNub's 1/10000 ms units. */
	private static ChatMessage message(Calendar at) {
		final ChatMessage message = new ChatMessage();
		// Milliseconds times 10000 give the message's units. For example, 1000 ms becomes
		// 10,000,000.
		message.setTimestamp(at.getTimeInMillis() * 10000);
		return message;
	}
}
