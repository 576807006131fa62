/*
 * Holds the view count for a single date, parsed from JSON by name. The date is copied on the way
 * in and on the way out because java.util.Date is mutable and the class is marked immutable.
 * isToday compares that date with the current calendar day.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DudeViews extends LuluModel {

	private static final String DATE = "date";
	private static final String NUM_OF_VIEWS = "number_of_views";

	@Key(NUM_OF_VIEWS)
	private final int numberOfViews;

	@Key(DATE)
	private final Date date;

	/**
	 * Create new DudeViews
	 * 
	 * @param date
	 *            The date of the views.
	 * @param numberOfViews
	 *            The number of the views.
	 */
	public DudeViews(@JsonProperty(DATE) Date date, @JsonProperty(NUM_OF_VIEWS) int numberOfViews) {
		this.numberOfViews = numberOfViews;
		// Copying keeps a caller's later change to its Date from altering this object. A null date
		// stays null.
		this.date = date != null ? (Date) date.clone() : null;
	}

	/**
	 * @return The views date.
	 */
	@JsonProperty(DATE)
	@CheckForNull
	public Date getDate() {
		return date != null ? (Date) date.clone() : null;
	}

	/**
	 * @return The number of views.
	 */
	@JsonProperty(NUM_OF_VIEWS)
	@Nonnegative
	public int getNumOfViews() {
		return numberOfViews;
	}

	/**
	 * @return true if this {@link DudeViews} is today's one.
	 */
	@JsonIgnore
	public boolean isToday() {
		boolean result = true;
		// A null date never counts as today.
		if (this.date != null) {
			final Calendar cal = Calendar.getInstance();
			cal.setTime(this.date);
			final Calendar today = Calendar.getInstance();
			// Both calendars use the default time zone. A date late on 31 December, checked on 1
			// January, differs in year, so the result is false.
			if (cal.get(Calendar.ERA) != today.get(Calendar.ERA) ||
					cal.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
					cal.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
}
