/*
 * Tests the truthbombs feed and a truthbomb's details screen from the dashboard. They cover
 * opening a truthbomb, the gender filter and search, commenting under an offered alias, flagging,
 * liking (including a like the server refuses), SMS and email sharing, starting an anonymous chat,
 * and creating one with a hashtag. Checks read sServer's request log and its api() data: flags,
 * chat rooms and stories. refuseNext makes a chosen request fail. The package-visible static
 * helpers truthbombsTab, openTruthbomb and texts switch to the tab, open a truthbomb by its text,
 * and list the feed's texts.
 */
package com.obreren.android.content;

import com.obreren.android.StandInTest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombComment;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.truthbombs.TruthbombDetailsActivity;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.activities.profiles.AnonymousProfileActivity;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.fragments.truthbombs.TruthBombsListFragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The truthbombs feed and a truthbomb, from the app's start as the seed girl or guy.
 */
public class TruthbombsTest extends StandInTest {

	@Test
	public void feedOpensTheTappedTruthbomb() throws Exception {
		final TruthBombsListFragment feed = truthbombsTab(startAs(BaseUserProfile.Gender.FEMALE));
		waitFor("the feed", () -> texts(feed).containsAll(Arrays.asList("Girls love guys who cook.", "Texting back fast is not needy.")));

		final int position = texts(feed).indexOf("Texting back fast is not needy.");
		// The truthbombs sit in a grid, and getChildAt(position) matches the adapter position only
		// while the grid still shows from its first cell.
		feed.getGridView().performItemClick(feed.getGridView().getChildAt(position), position, position);
		final Activity details = nextActivity();
		assertEquals(TruthbombDetailsActivity.class, details.getClass());
		waitFor("the truthbomb", () -> visibleText(details).contains("Texting back fast is not needy."));
	}

	@Test
	public void genderFilterAndSearchBroadcastNarrowTheFeed() throws Exception {
		final Activity dashboard = startAs(BaseUserProfile.Gender.FEMALE);
		final TruthBombsListFragment feed = truthbombsTab(dashboard);
		waitFor("the feed", () -> texts(feed).contains("Texting back fast is not needy."));

		((Spinner) dashboard.findViewById(R.id.truthbomb_gender_filter)).setSelection(1);
		// Spinner entry 1 must keep the girls' truthbomb and drop the other one.
		waitFor("girls' truthbombs only", () -> texts(feed).contains("Girls love guys who cook.")
				&& !texts(feed).contains("Texting back fast is not needy."));

		// The search arrives as a local broadcast, so its action and extra strings must match what
		// the feed listens for; the gender filter from above is still set when the search runs,
		// and the result must be exactly one item.
		LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent("com.obreren.android.action.ACTION_TB_SEARCH")
				.putExtra("com.obreren.android.action.TB_SEARCH_TERM", "texting"));
		waitFor("the search results", () -> texts(feed).equals(Arrays.asList("Texting back fast is not needy.")));
	}

	@Test
	public void commentIsPostedUnderTheChosenAlias() throws Exception {
		final View tb = openTruthbomb(startAs(BaseUserProfile.Gender.FEMALE), "Texting back fast is not needy.");
		final TextView alias = (TextView) tb.findViewById(R.id.tb_comment_post_as_username);
		final EditText comment = (EditText) tb.findViewById(R.id.tb_comment_et);

		// A girl who did not write the truthbomb gets the offered aliases first, and a tap on the alias shows the next one
		comment.setText("x");
		// With a one-letter comment, this first tap brings up the alias offer, so the alias view
		// gets text.
		tb.findViewById(R.id.tb_post_comment_btn).performClick();
		waitFor("an alias", () -> alias.getText().length() > 0);
		final String first = alias.getText().toString();
		alias.performClick();
		final String chosen = alias.getText().toString();
		// A tap on the alias must show a different one, and that one is used for the post.
		assertNotEquals(first, chosen);

		tb.findViewById(R.id.tb_post_comment_btn).performClick();
		// The one-letter comment is then refused with a toast; ShadowToast gives only the latest
		// toast's text.
		assertEquals("Your comment is too short", ShadowToast.getTextOfLatestToast());
		comment.setText("He was just busy");
		tb.findViewById(R.id.tb_post_comment_btn).performClick();
		waitFor("the comment", () -> "Comment added".equals(ShadowToast.getTextOfLatestToast()));
		final ListView comments = (ListView) tb.findViewById(R.id.tb_comments_listview);
		// The new comment is expected as the adapter's last item, and its username must be the
		// alias chosen above.
		final TruthbombComment posted = (TruthbombComment) comments.getAdapter().getItem(comments.getAdapter().getCount() - 1);
		assertEquals("He was just busy", posted.getText());
		assertEquals(chosen, posted.getUsername());
	}

	@Test
	public void flaggedTruthbombIsReportedAndHiddenFromTheFeed() throws Exception {
		final Activity dashboard = startAs(BaseUserProfile.Gender.FEMALE);
		final View tb = openTruthbomb(dashboard, "Girls love guys who cook.");
		tb.findViewById(R.id.tb_flag_btn).performClick();
		// The flag tap opens a confirmation dialog, and its positive button confirms the report.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the report", () -> tb.findViewById(R.id.tb_moderated_layout).getVisibility() == View.VISIBLE);
		// The last flag the server recorded must point at tb1, the truthbomb opened here.
		assertEquals("tb1", sServer.api().flags().get(sServer.api().flags().size() - 1).path("object_id").asText());

		final TruthBombsListFragment feed = truthbombsTab(dashboard);
		// onRefresh reloads the feed from the server, which must leave the flagged truthbomb out.
		feed.onRefresh();
		waitFor("the feed without it", () -> texts(feed).contains("Texting back fast is not needy.")
				&& !texts(feed).contains("Girls love guys who cook."));
	}

	@Test
	public void likeIsCountedOnceAndShareBySmsAndEmailCarriesTheServersText() throws Exception {
		final View tb = openTruthbomb(startAs(BaseUserProfile.Gender.FEMALE), "Girls love guys who cook.");
		final TextView likes = (TextView) tb.findViewById(R.id.tb_num_likes);
		// The like count is read as a plain integer, so any other text in that view throws
		// NumberFormatException.
		final int before = Integer.parseInt(likes.getText().toString());
		tb.findViewById(R.id.tb_like_btn_white).performClick();
		// The like goes to a gpi/2.2 path, not the api/4.2 prefix used elsewhere, and the log must
		// hold it exactly.
		waitFor("the like", () -> sServer.requestLog().contains("POST /gpi/2.2/truthbomb/tb1/like/"));
		waitFor("the like taken", () -> Integer.parseInt(likes.getText().toString()) == before + 1);
		tb.findViewById(R.id.tb_like_btn_white).performClick();
		assertEquals("You already liked this", ShadowToast.getTextOfLatestToast());

		// a phone: the share choices offer SMS
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		tb.findViewById(R.id.tb_share_btn).performClick();
		// The share choices dialog may not be there at once, so the wait polls until the latest
		// dialog holds the SMS option.
		waitFor("the share choices", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_sms) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sms).performClick();
		final Intent sms = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Girls love guys who cook. "));

		// by email: the truthbomb's text, then with its link
		final Dialog smsChoices = ShadowDialog.getLatestDialog();
		tb.findViewById(R.id.tb_share_btn).performClick();
		waitFor("the share choices again", () -> ShadowDialog.getLatestDialog() != smsChoices);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_email).performClick();
		final Intent email = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Girls love guys who cook.", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// EXTRA_TEXT is read as a CharSequence, so a text that is not a String is still found; it
		// must start with the truthbomb's text and the server's url.
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Girls love guys who cook. " + sServer.url()));
	}

	@Test
	public void likeTheServerRefusesIsTakenBackAndCanBeSentAgain() throws Exception {
		final View tb = openTruthbomb(startAs(BaseUserProfile.Gender.FEMALE), "Texting back fast is not needy.");
		final TextView likes = (TextView) tb.findViewById(R.id.tb_num_likes);
		final View heart = tb.findViewById(R.id.tb_like_btn_white);
		final int before = Integer.parseInt(likes.getText().toString());
		// refuseNext makes the next POST whose path matches this pattern get a 500 reply.
		sServer.refuseNext("POST", ".*/truthbomb/tb2/like/", 500);
		heart.performClick();
		// After the refusal, the heart must show again and the count must be back at its old
		// value.
		waitFor("the like taken back", () -> heart.getVisibility() == View.VISIBLE
				&& Integer.parseInt(likes.getText().toString()) == before);

		// not marked liked: a second tap sends the like again
		heart.performClick();
		// Both the refused POST and the new one are logged, so the count of that exact string must
		// reach 2.
		waitFor("the second like", () -> Collections.frequency(sServer.requestLog(), "POST /gpi/2.2/truthbomb/tb2/like/") == 2);
		waitFor("the like taken", () -> Integer.parseInt(likes.getText().toString()) == before + 1);
	}

	@Test
	public void guysProfileFromATruthbombStartsAnAnonymousChat() throws Exception {
		final View tb = openTruthbomb(startAs(BaseUserProfile.Gender.FEMALE), "Texting back fast is not needy.");
		tb.findViewById(R.id.tb_the_guy_btn).performClick();
		final Activity profile = nextActivity();
		assertEquals(AnonymousProfileActivity.class, profile.getClass());
		assertTrue(visibleText(profile).toString(), visibleText(profile).toString().contains("26 yrs"));

		profile.findViewById(R.id.anon_profile_start_chat_btn).performClick();
		final Intent chat = nextIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat room the server made last must be the one whose id the chat intent carries, and
		// its subject must be tb2, the truthbomb opened here.
		final ObjectNode room = sServer.api().chatRooms().get(sServer.api().chatRooms().size() - 1);
		assertEquals(room.path("id").asText(), chat.getStringExtra("chatroom_id"));
		assertEquals("tb2", room.path("subject_id").asText());
	}

	@Test
	public void truthbombIsCreatedWithAHashtagAndABackground() throws Exception {
		final Activity dashboard = startAs(BaseUserProfile.Gender.FEMALE);
		truthbombsTab(dashboard);
		// The create button is awaited until it shows after the tab switch.
		waitFor("the create button", () -> dashboard.findViewById(R.id.floating_action_button).getVisibility() == View.VISIBLE);
		dashboard.findViewById(R.id.floating_action_button).performClick();
		final Activity create = nextActivity();
		// The create screen must fetch the backgrounds first; the posted truthbomb's background
		// url is checked for /tbi at the end.
		waitFor("the backgrounds", () -> sServer.requestLog().contains("GET /api/4.2/truthbomb/image/"));
		final EditText text = (EditText) create.findViewById(R.id.tb_text);
		// at the start of the text, the hashtag keeps a space before the first word
		text.setText("Boys who read are cute");
		text.setSelection(0);
		create.findViewById(R.id.tb_hashtag_btn).performClick();
		// The peek keeps the start-for-result request in place, so nextActivity can still build
		// the picker after it, while receiveResult gets the request intent it has to match.
		final Intent pickAtStart = shadowOf(create).peekNextStartedActivityForResult().intent;
		final Activity hashtagsAtStart = nextActivity();
		((ListView) hashtagsAtStart.findViewById(R.id.tb_hashtags_listview)).getChildAt(0).findViewById(R.id.tb_hashtags_row_textview).performClick();
		// Robolectric doesn't hand a result from one activity to another by itself, so the
		// picker's result code and intent are fed back to the create screen here.
		shadowOf(create).receiveResult(pickAtStart, shadowOf(hashtagsAtStart).getResultCode(), shadowOf(hashtagsAtStart).getResultIntent());
		// With the cursor at 0, the hashtag goes in front: "#girltalk " plus the text.
		assertEquals("#girltalk Boys who read are cute", text.getText().toString());

		text.setText("Boys who read are cute");
		text.setSelection(text.length());

		create.findViewById(R.id.tb_hashtag_btn).performClick();
		final Intent pick = shadowOf(create).peekNextStartedActivityForResult().intent;
		final Activity hashtags = nextActivity();
		final ListView list = (ListView) hashtags.findViewById(R.id.tb_hashtags_listview);
		final TextView row = (TextView) list.getChildAt(0).findViewById(R.id.tb_hashtags_row_textview);
		// The first row's hashtag text is kept to find the new truthbomb in the feed later, while
		// the text check below names #girltalk literally.
		final String hashtag = row.getText().toString();
		row.performClick();
		shadowOf(create).receiveResult(pick, shadowOf(hashtags).getResultCode(), shadowOf(hashtags).getResultIntent());
		assertEquals("Boys who read are cute #girltalk", text.getText().toString());

		create.findViewById(R.id.tb_post_btn).performClick();
		// isFinishing turns true only once the create screen has closed after the post.
		waitFor("the post", create::isFinishing);

		final TruthBombsListFragment feed = truthbombsTab(dashboard);
		feed.onRefresh();
		waitFor("the new truthbomb", () -> texts(feed).contains("Boys who read are cute " + hashtag));
		// texts adds one entry per adapter item, so its index is also the adapter position.
		final Truthbomb posted = (Truthbomb) feed.getGridView().getAdapter().getItem(texts(feed).indexOf("Boys who read are cute " + hashtag));
		assertTrue(posted.getTruthbombTheme().getBackground().getUrl().contains("/tbi"));
	}

	/**
	 * Taps the truthbomb of that text in the dashboard's feed, and gives its details view once loaded.
	 */
	static View openTruthbomb(Activity dashboard, String text) throws Exception {
		final TruthBombsListFragment feed = truthbombsTab(dashboard);
		waitFor("the feed", () -> texts(feed).contains(text));
		final int position = texts(feed).indexOf(text);
		feed.getGridView().performItemClick(feed.getGridView().getChildAt(position), position, position);
		final FragmentActivity details = (FragmentActivity) nextActivity();
		// A lambda can only capture effectively final locals, so a one-element array carries the
		// found view out of the wait.
		final View[] view = new View[1];
		waitFor("the truthbomb", () -> {
			for (Fragment f : details.getSupportFragmentManager().getFragments()) {
				// The details screen can hold several fragments, so only one with the visible
				// hint, a view and tb_text equal to the text counts; every fragment view checked
				// must have a tb_text TextView.
				if (f.getUserVisibleHint() && f.getView() != null
						&& ((TextView) f.getView().findViewById(R.id.tb_text)).getText().toString().equals(text)) {
					view[0] = f.getView();
				}
			}
			return view[0] != null;
		});
		return view[0];
	}

	/**
	 * setCurrentItem runs on every call, so calling this again mid-test also moves the pager back
	 * to the truthbombs tab.
	 */
	static TruthBombsListFragment truthbombsTab(Activity dashboard) throws Exception {
		((ViewPager) dashboard.findViewById(R.id.dashboard_viewpager)).setCurrentItem(
				NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.TRUTHBOMB));
		for (Fragment f : ((FragmentActivity) dashboard).getSupportFragmentManager().getFragments()) {
			if (f instanceof TruthBombsListFragment) {
				return (TruthBombsListFragment) f;
			}
		}
		throw new AssertionError("no truthbombs tab");
	}

	static List<String> texts(TruthBombsListFragment feed) {
		final List<String> texts = new ArrayList<String>();
		// While the grid or its adapter is not there yet, this gives an empty list, so waitFor
		// predicates can run before the feed loads; every adapter item is cast to Truthbomb.
		final ListAdapter adapter = feed.getGridView() == null ? null : feed.getGridView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.add(((Truthbomb) adapter.getItem(i)).getText());
		}
		return texts;
	}
}
