package com.obreren.android.dudes;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.ui.activities.iab.UnlockScoreActivity;
import com.android.vending.billing.InAppBillingServiceStandIn;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dude's own score, stats and hashtag cloud on the ME tab, and unlocking the
 * score by subscription.
 */
public class DudeMeTest extends StandInTest {

	/** The one account the code lets into the unlock screen. */
	private static final String UNLOCK_DUDE = "55a48b5203be48cea65bb0f1aebf2391";

	private static final List<String> CATEGORY_NAMES = Arrays.asList("LOOK & STYLE", "HUMOR", "FIRST KISS", "MANNERS",
			"AMBITION", "SEX", "COMMITMENT");

	@Test
	public void meTabShowsScoreStatsAndHashtagCloudFromReviews() throws Exception {
		sServer.api().addReview("g1", "girl-a", 8, "funny", "flaky");
		final Activity dashboard = startAsDude("guy-key-1");
		assertEquals(DudesDashboardActivity.class, dashboard.getClass());

		waitFor("the score", () -> "8.0".equals(text(dashboard, R.id.score_value)));
		waitFor("the hashtag cloud", () -> visibleText(dashboard).contains(" #funny ")
				&& visibleText(dashboard).contains(" #flaky "));
		// every category has 8: the best and worst shown are categories of the config with that score
		assertTrue(text(dashboard, R.id.best_categ_text), CATEGORY_NAMES.contains(text(dashboard, R.id.best_categ_text)));
		assertTrue(CATEGORY_NAMES.contains(text(dashboard, R.id.worst_categ_text)));
		assertEquals("8.0", text(dashboard, R.id.best_categ_value));

		dashboard.findViewById(R.id.icon_generic_share).performClick();
		final Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("8.0"));
	}

	@Test
	public void shareTextOfADudeWithoutBestQualitiesHasNoNull() throws Exception {
		// a new account: no reviews, so no best quality to name
		sServer.api().addGuyAccount("new-dude", "new-dude-key");
		final Activity dashboard = startAsDude("new-dude-key");
		waitFor("the share button", () -> dashboard.findViewById(R.id.icon_generic_share).hasOnClickListeners());

		dashboard.findViewById(R.id.icon_generic_share).performClick();
		final Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		final String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("0.0"));
		assertFalse(text, text.contains("null"));
	}

	@Test
	public void scoreArrowFollowsTheLastScoreKeptBetweenVisits() throws Exception {
		sServer.api().addReview("g1", "girl-b", 9, "smart", "lazy");
		final Activity first = startAsDude("guy-key-1");
		final ImageView arrow = (ImageView) first.findViewById(R.id.score_evolution_icon);
		waitFor("a first score", () -> !text(first, R.id.score_value).equals("0.0") && arrow.isShown());
		assertEquals(R.drawable.arrow_up_green, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		final float firstScore = Float.parseFloat(text(first, R.id.score_value));

		// a lower review comes in before the next visit
		sServer.api().addReview("g1", "girl-c", 1, "sweet", "cheap");
		launch();
		final Activity second = nextActivity();
		waitFor("the lower score", () -> Float.parseFloat(text(second, R.id.score_value)) < firstScore);
		final ImageView secondArrow = (ImageView) second.findViewById(R.id.score_evolution_icon);
		assertEquals(R.drawable.arrow_down_red, shadowOf(secondArrow.getDrawable()).getCreatedFromResId());
		final DudeDashboardPreferencesManager prefs = new DudeDashboardPreferencesManager(second);
		assertEquals(Float.parseFloat(text(second, R.id.score_value)), prefs.getLastScore(), 0.01f);

		// the score explained overlay shows the kept direction
		second.findViewById(R.id.score_value).performClick();
		final ImageView overlayArrow = (ImageView) second.findViewById(R.id.dude_score_arrow);
		assertEquals(R.drawable.arrow_down_red_big, shadowOf(overlayArrow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unlockScoreStaysClosedToOtherAccountsAndUnpaidUsers() throws Exception {
		// the seed guy: the hashtag cloud title opens nothing, and the screen itself closes
		final Activity dashboard = startAsDude("guy-key-1");
		waitFor("the cloud title", () -> !text(dashboard, R.id.hashtags_title).isEmpty());
		dashboard.findViewById(R.id.hashtags_title).performClick();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		final Activity other = Robolectric.buildActivity(UnlockScoreActivity.class).setup().get();
		waitFor("the screen to close", other::isFinishing);

		// the account the code lets in, unpaid: the price shows, the purchase ends without a receipt
		final Activity unlock = openUnlockAsTheAccount();
		final int receipts = receipts();
		unlock.findViewById(R.id.purchase_btn).performClick();
		final long end = System.currentTimeMillis() + 300;
		waitFor("a moment", () -> System.currentTimeMillis() > end);
		assertNull(shadowOf(unlock).getLastIntentSenderRequest());
		assertFalse(unlock.isFinishing());
		assertEquals(receipts, receipts());
	}

	@Test
	public void paidPurchaseSendsItsReceiptAndUnlocksTheScore() throws Exception {
		final Activity unlock = openUnlockAsTheAccount();
		InAppBillingServiceStandIn.setPaid(true);
		try {
			unlock.findViewById(R.id.purchase_btn).performClick();
		} finally {
			InAppBillingServiceStandIn.setPaid(false);
		}
		final ShadowActivity.IntentSenderRequest flow = shadowOf(unlock).getLastIntentSenderRequest();
		assertNotNull(flow);
		// the store's purchase flow hands its result back to the screen
		flow.send();
		final Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(unlock).callOnActivityResult(flow.requestCode, Activity.RESULT_OK, result);

		waitFor("the receipt", () -> sServer.api().purchase(UNLOCK_DUDE) != null);
		assertEquals("premium_monthly", sServer.api().purchase(UNLOCK_DUDE).path("product_id").asText());
	}

	private static int receipts() {
		int n = 0;
		for (String request : sServer.requestLog()) if (request.matches("POST /gpi/.*/purchase/android/")) n++;
		return n;
	}

	/** Opens the unlock screen from the hashtag cloud title as the one account the code lets in. */
	private static Activity openUnlockAsTheAccount() throws Exception {
		sServer.api().addGuyAccount(UNLOCK_DUDE, "unlock-key");
		final Activity dashboard = startAsDude("unlock-key");
		waitFor("the cloud title", () -> !text(dashboard, R.id.hashtags_title).isEmpty());
		dashboard.findViewById(R.id.hashtags_title).performClick();
		final Activity unlock = nextActivity();
		assertEquals(UnlockScoreActivity.class, unlock.getClass());
		assertEquals("Premium", text(unlock, R.id.unlock_title));
		waitFor("the price", () -> unlock.findViewById(R.id.purchase_btn).isEnabled()
				&& "Subscribe for $0.99".equals(text(unlock, R.id.purchase_btn)));
		// the account check of the reloaded profile
		final long end = System.currentTimeMillis() + 500;
		waitFor("the account check", () -> System.currentTimeMillis() > end);
		assertFalse(unlock.isFinishing());
		return unlock;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the app from its launcher signed in as the guy with the api key: the first start
	 * loads the client config, the second opens his dashboard.
	 */
	static Activity startAsDude(String apiKey) throws Exception {
		launch();
		nextActivity();
		AuthenticationManager.get().setApiKey(new ApiKey(apiKey, BaseUserProfile.Gender.MALE, false));
		launch();
		return nextActivity();
	}

}
