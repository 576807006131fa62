package com.obreren.android.client.users;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.R;
import com.obreren.android.api.model.user.AbstractGuyProfile;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.authentication.AuthenticationManager;

import java.text.Normalizer;
import java.util.regex.Pattern;

public final class UsersUtils {

	private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	private UsersUtils() {
	}

	/**
	 * @return true if the saved API key is a girl's
	 */
	public static boolean isCurrentUserFemale() {
		return AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.FEMALE;
	}

	/**
	 * @return The first name in bold, followed by the last name
	 */
	public static Spanned getBoldName(String firstName, String lastName) {
		final SpannableStringBuilder name = new SpannableStringBuilder();
		if (firstName != null) {
			name.append(firstName);
			name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (lastName != null) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(lastName);
		}
		return name;
	}

	/**
	 * @return The localized text of one of the
	 *         {@link AbstractGuyProfile#RELATIONSHIP_STATUS_DEF} values, or null for any other
	 *         status
	 */
	public static String getLocalizedRelationshipStatus(Resources resources, String status) {
		final int index = AbstractGuyProfile.RELATIONSHIP_STATUS_DEF.indexOf(status);
		if (index < 0) {
			return null;
		}
		return resources.getStringArray(R.array.profile_dude_status)[index];
	}

	/**
	 * Lower case, trimmed and without accents
	 */
	static String normalize(String text) {
		final String nfd = Normalizer.normalize(text, Normalizer.Form.NFD);
		return DIACRITICS.matcher(nfd).replaceAll("").trim().toLowerCase();
	}

	/**
	 * Matches the users whose full name, or one of its words, starts with the constraint,
	 * ignoring case and accents.
	 */
	public static class UsersModelNormalizedFilter<T extends UserModel> implements
			JsonModel.JsonModelFilter<T> {

		public UsersModelNormalizedFilter() {
		}

		@Override
		public boolean filterModel(CharSequence constraint, T model) {
			if (constraint == null) {
				return true;
			}
			final String query = normalize(constraint.toString());
			if (query.length() == 0) {
				return true;
			}
			final String fullName = model.getFullName();
			if (fullName == null) {
				return false;
			}
			final String name = normalize(fullName);
			return name.startsWith(query) || name.contains(" " + query);
		}
	}
}
