/*
 * Builds FlatpageActivity with a page id and a gender extra, then reads the URL its WebView last
 * loaded, as recorded by the Robolectric shadow. One helper thus checks both genders. The female
 * gender maps to the api/4.2 path and the male gender to gpi/2.2, with the same id and trailing
 * slash.
 */
package com.obreren.android.settings;

import android.content.Intent;
import android.webkit.WebView;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A flatpage opened by id (as the settings links open it) shows the page of the girls' or the guys' API.
 */
public class FlatpageTest extends StandInTest {

	@Test
	public void flatpageUrlByGender() {
		assertEquals("https://api.app-backend.example/api/4.2/flatpage/terms-and-conditions/",
				flatpageUrl(BaseUserProfile.Gender.FEMALE, "terms-and-conditions"));
		assertEquals("https://api.app-backend.example/gpi/2.2/flatpage/terms-and-conditions/",
				flatpageUrl(BaseUserProfile.Gender.MALE, "terms-and-conditions"));
	}

	private static String flatpageUrl(BaseUserProfile.Gender gender, String id) {
		// The gender extra is given by its literal key, so the activity reads the value from
		// exactly that key.
		final FlatpageActivity page = Robolectric.buildActivity(FlatpageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FlatpageActivity.class).putExtra(FlatpageActivity.ID, id)
						.putExtra("com.obreren.android.client.ui.activities.extra_gender", gender)).setup().get();
		// The shadow records the last URL passed to the WebView, so this is the page the activity
		// chose to load.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
