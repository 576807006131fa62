/*
 * Drives the phone-number path through its screens. requestCode starts from a first start, uses
 * getStarted to reach the phone input, types the number and taps verify. typeCode feeds a code
 * digit by digit, and newNumber chains these for a number with no account, ending on gender
 * selection. registerGuy continues through the registration form and its date picker.
 * assertRegistered reads the server's record for the saved key and checks its mobile number and
 * gender. Each verification code is read from the server, so no test fixes one itself.
 */
package com.obreren.android.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.android.PhoneContacts;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.ui.activities.access.GenderSelectionActivity;
import com.obreren.android.client.ui.activities.access.GirlsIntroActivity;
import com.obreren.android.client.ui.activities.access.PhoneInputActivity;
import com.obreren.android.client.ui.activities.access.PhoneVerificationActivity;
import com.obreren.android.client.ui.activities.access.RegistrationFormActivity;
import com.obreren.android.client.ui.activities.access.RegistrationPictureActivity;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.obreren.android.access.AppStart.firstStart;
import static com.obreren.android.access.AppStart.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro, the SMS code, signing in with it, and registering as a girl or a guy.
 */
public class PhoneSignInTest extends StandInTest {

	@Test
	public void introGetStartedOpensPhoneInput() throws Exception {
		final Activity intro = firstStart();
		// Tapping the last page's button opens the phone input and finishes the intro.
		assertEquals(PhoneInputActivity.class, getStarted(intro).getClass());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void codeSignsInExistingUserToHerDashboard() throws Exception {
		final Activity verify = requestCode("+15555550101");
		assertEquals(PhoneVerificationActivity.class, verify.getClass());
		assertEquals("+15555550101", verify.getIntent().getStringExtra(PhoneInputActivity.KEY_PHONE_NUMBER));

		// The log size is taken before the code is typed, so the preload check only looks at
		// requests made after it.
		final int before = sServer.requestLog().size();
		// The code is read from the server for the number just requested.
		typeCode(verify, sServer.verificationCode("+15555550101"));
		assertEquals(WikidateDashboardActivity.class.getName(), target(nextIntent()));
		final ApiKey key = AuthenticationManager.get().getSavedApiKey();
		// This number belongs to an existing girl, so her existing key is saved rather than a new
		// account made.
		assertEquals("girl-key-1", key.getKey());
		assertEquals(BaseUserProfile.Gender.FEMALE, key.getGender());
		// the girls' preload: the guys list and the stats for tracking
		waitFor("the girls' preload", () -> sServer.requestLog().subList(before, sServer.requestLog().size())
				.containsAll(Arrays.asList("GET /api/4.2/guy/", "GET /api/4/me/stats/")));
	}

	@Test
	public void twelveDigitsAfterThePrefixReachVerificationWhole() throws Exception {
		// the formatter's separators and the prefix do not use up the 12 digits the button accepts
		final Activity verify = requestCode("+1 5555 5501 0123");
		// Spaces are dropped, so "+1 5555 5501 0123" reaches verification as "+1555555010123",
		// which is 12 digits after "+1".
		assertEquals("+1555555010123", verify.getIntent().getStringExtra(PhoneInputActivity.KEY_PHONE_NUMBER));
		// A code exists on the server for that same number, so the request carried the whole
		// number.
		assertNotNull(sServer.verificationCode("+1555555010123"));
	}

	@Test
	public void wrongCodeThreeTimesClosesVerification() throws Exception {
		final Activity verify = requestCode("+15555550300");
		// Picks a code that is sure to differ from the real one in its first digit: "2222" if the
		// real code starts with 1, else "1111".
		final String wrong = sServer.verificationCode("+15555550300").startsWith("1") ? "2222" : "1111";
		// Three tries: before each one the screen is still open, and each refusal shows one more
		// toast.
		for (int attempt = 1; attempt <= 3; attempt++) {
			assertFalse(verify.isFinishing());
			// The toast count is read before typing so the wait notices the new refusal toast.
			final int toasts = ShadowToast.shownToastCount();
			typeCode(verify, wrong);
			waitFor("the code to be refused", () -> ShadowToast.shownToastCount() > toasts);
		}
		// After the third refusal the screen closes and no key was saved.
		assertTrue(verify.isFinishing());
		assertEquals(null, AuthenticationManager.get().getSavedApiKey());
	}

	@Test
	public void newGirlGoesToContactsOnboardingWhenAddingGuysIsOn() throws Exception {
		final Activity gender = newNumber("+15555550401");
		// Choosing girl registers the number as female; with the default config the girls' intro
		// opens next.
		gender.findViewById(R.id.btn_gender_girl).performClick();

		final Intent next = nextIntent();
		assertEquals(GirlsIntroActivity.class.getName(), target(next));
		assertRegistered("+15555550401", "female");
	}

	@Test
	public void newGirlGoesToDashboardWhenAddingGuysIsOff() throws Exception {
		// Changes a client config value for this test only; finally turns it back off so other
		// tests see the default.
		sServer.api().setClientConfig("ks", true);
		try {
			final Activity gender = newNumber("+15555550402");
			gender.findViewById(R.id.btn_gender_girl).performClick();

			assertEquals(WikidateDashboardActivity.class.getName(), target(nextIntent()));
			assertRegistered("+15555550402", "female");
			// The dashboard route also requests the user's own profile.
			assertTrue(sServer.requestLog().contains("GET /api/4.2/me/"));
		} finally {
			sServer.api().setClientConfig("ks", false);
		}
	}

	@Test
	public void newGuyRegistersWithoutPhotoToDudeDashboard() throws Exception {
		final Activity picture = registerGuy("+15555550501", "Carl", "Weber");
		// Skipping the photo asks for confirmation, which the positive button accepts.
		shadowOf(picture).clickMenuItem(R.id.menu_skip);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(DudesDashboardActivity.class.getName(), target(nextIntent()));
		final ObjectNode guy = assertRegistered("+15555550501", "male");
		assertEquals("Carl", guy.path("first_name").asText());
		assertEquals("Weber", guy.path("last_name").asText());
		// The picked date reaches the server as year-month-day text.
		assertEquals("1990-01-15", guy.path("dob").asText());
		// No picture was uploaded, so the server counts zero images.
		assertEquals(0, sServer.api().guy(guy.path("id").asText(), "").path("number_of_images").asInt());
	}

	@Test
	public void newGuyRegistersWithPickedPhotoThatIsUploaded() throws Exception {
		final Activity picture = registerGuy("+15555550502", "Dan", "Ortiz");
		// The Base64 bytes are written to a temp file that is returned below as the picked
		// content.
		final File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));

		picture.findViewById(R.id.select_photo).performClick();
		ShadowLooper.idleMainLooper();
		// The option list is the first ListView found in the dialog's view tree.
		final ListView options = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Position 1 of the options starts the content picker, as the next assertions check.
		options.performItemClick(options.getChildAt(1), 1, 1);
		final ShadowActivity.IntentForResult pick = shadowOf(picture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The same pick is also taken from the started intents, so the later next-intent check
		// sees the dashboard.
		assertEquals(Intent.ACTION_GET_CONTENT, nextIntent().getAction());
		// Hands back the temp file's URI as the pick's result, as the system would.
		shadowOf(picture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowLooper.idleMainLooper();
		picture.findViewById(R.id.save_photo).performClick();

		assertEquals(DudesDashboardActivity.class.getName(), target(nextIntent()));
		final String id = assertRegistered("+15555550502", "male").path("id").asText();
		// The upload can finish after the dashboard opens, so the image count is polled until it
		// reaches 1.
		waitFor("the photo upload", () -> sServer.api().guy(id, "").path("number_of_images").asInt() == 1);
	}

	/** Registers a new number as a guy with the name and a birthday; returns the picture step. */
	private static Activity registerGuy(String number, String firstName, String lastName) throws Exception {
		// An empty contacts table, so registration finds no phone contacts.
		PhoneContacts.install(new String[0][]);
		final Activity gender = newNumber(number);
		gender.findViewById(R.id.btn_gender_guy).performClick();
		final Activity form = nextActivity();
		assertEquals(RegistrationFormActivity.class, form.getClass());

		((EditText) form.findViewById(R.id.first_name_edit_text)).setText(firstName);
		((EditText) form.findViewById(R.id.last_name_edit_text)).setText(lastName);
		form.findViewById(R.id.birthday_edit_text).performClick();
		// The picker is awaited rather than read at once after the tap.
		waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero here, so 0 is January and the date is 15 January 1990.
		picker.updateDate(1990, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Sending the form opens the picture step.
		form.findViewById(R.id.registration_button).performClick();

		final Activity picture = nextActivity();
		assertEquals(RegistrationPictureActivity.class, picture.getClass());
		return picture;
	}

	/**
	 * Depth-first search returning the first view of the type, the view itself before its
	 * children; null if none matches.
	 */
	private static View find(View view, Class<? extends View> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Swipes the intro to its last page and taps its button; returns the screen it opens. */
	private static Activity getStarted(Activity intro) throws Exception {
		((ViewPager) intro.findViewById(R.id.intro_viewpager)).setCurrentItem(2);
		for (Fragment page : ((FragmentActivity) intro).getSupportFragmentManager().getFragments()) {
			// Pages are told apart by their page_number argument; page 2 is the last, the one
			// selected above.
			if (page.getArguments().getInt("page_number") == 2) {
				page.getView().findViewById(R.id.button).performClick();
			}
		}
		return nextActivity();
	}

	/** From the app's first start, asks for a code for the number; returns the screen it opens. */
	private static Activity requestCode(String number) throws Exception {
		final Activity input = getStarted(firstStart());
		((EditText) input.findViewById(R.id.phone_number)).setText(number);
		input.findViewById(R.id.verify_button).performClick();
		return nextActivity();
	}

	/** Types the code digit by digit into the verification screen. */
	private static void typeCode(Activity verify, String code) {
		// Each digit is appended separately, so any change handler on the field sees the code grow
		// one digit at a time.
		final EditText mask = (EditText) verify.findViewById(R.id.edit_text_mask);
		for (char digit : code.toCharArray()) {
			mask.append(String.valueOf(digit));
		}
	}

	/** Verifies a number with no account; returns the gender selection it leads to. */
	private static Activity newNumber(String number) throws Exception {
		final Activity verify = requestCode(number);
		// A number with no account verifies into gender selection rather than a dashboard.
		typeCode(verify, sServer.verificationCode(number));
		final Activity gender = nextActivity();
		assertEquals(GenderSelectionActivity.class, gender.getClass());
		return gender;
	}

	private static ObjectNode assertRegistered(String number, String gender) {
		final ApiKey key = AuthenticationManager.get().getSavedApiKey();
		// Maps the device's saved key to its server user, so the check covers the key actually
		// saved.
		final ObjectNode user = sServer.api().user(sServer.api().userIdForKey(key.getKey()));
		assertEquals(number, user.path("mobile").asText());
		assertEquals(gender, user.path("gender").asText());
		return user;
	}

}
