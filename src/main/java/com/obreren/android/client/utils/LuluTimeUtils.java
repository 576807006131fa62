package com.obreren.android.client.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.obreren.android.api.model.chat.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

public final class LuluTimeUtils {

	/** Past this age, the notification center shows a date instead of a time span */
	private static final long NOTIFICATION_CENTER_SPAN_LIMIT = DateUtils.WEEK_IN_MILLIS;

	private LuluTimeUtils() {
	}

	/**
	 * @return How long ago the date is, like "3 days ago"
	 */
	public static CharSequence getTimespanString(Context context, Date date) {
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);
	}

	/**
	 * @return How long ago the date is, or the date formatted with the given format if it is
	 *         older than a week. Empty for a null date.
	 */
	public static CharSequence getTimespanStringNotificationCenter(Context context, Date date,
			SimpleDateFormat fallbackFormat) {
		if (date == null) {
			return "";
		}
		if (System.currentTimeMillis() - date.getTime() > NOTIFICATION_CENTER_SPAN_LIMIT) {
			return fallbackFormat.format(date);
		}
		return getTimespanString(context, date);
	}

	/**
	 * @return The Twitter style age of the date: "30s", "5m", "3h", "2d", then "MMM d". Empty
	 *         for a null date.
	 */
	public static CharSequence getTwitterDisplayTime(Date createdAt) {
		if (createdAt == null) {
			return "";
		}
		final long age = Math.max(0, System.currentTimeMillis() - createdAt.getTime());
		if (age < DateUtils.MINUTE_IN_MILLIS) {
			return (age / DateUtils.SECOND_IN_MILLIS) + "s";
		} else if (age < DateUtils.HOUR_IN_MILLIS) {
			return (age / DateUtils.MINUTE_IN_MILLIS) + "m";
		} else if (age < DateUtils.DAY_IN_MILLIS) {
			return (age / DateUtils.HOUR_IN_MILLIS) + "h";
		} else if (age < DateUtils.WEEK_IN_MILLIS) {
			return (age / DateUtils.DAY_IN_MILLIS) + "d";
		}
		return new SimpleDateFormat("MMM d", Locale.getDefault()).format(createdAt);
	}

	/**
	 * @return The time of day of a chat message, like "3:05 PM"
	 */
	public static String getChatTimestamp(Date date) {
		return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
	}

	/**
	 * @return The day divider to show above the message ("Today", "Yesterday" or the date), or
	 *         null if the previous message is of the same day
	 */
	public static String getChatMessageTimeDividerString(int position, ChatMessage current,
			@Nullable ChatMessage previous) {
		final Calendar day = Calendar.getInstance();
		day.setTimeInMillis(current.getTimestampInMillis());
		if (position > 0 && previous != null) {
			final Calendar previousDay = Calendar.getInstance();
			previousDay.setTimeInMillis(previous.getTimestampInMillis());
			if (isSameDay(day, previousDay)) {
				return null;
			}
		}
		final Calendar today = Calendar.getInstance();
		if (isSameDay(day, today)) {
			return "Today";
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(day, today)) {
			return "Yesterday";
		}
		return new SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(day.getTime());
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
