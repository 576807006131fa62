/*
 * Builds analytics events for the app's screens and user actions and hands them to a
 * LuluTrackingTool. Each track method fills a JSONObject with properties, keyed mostly by the
 * string constants declared here. It wraps that object in a LuluTrackingEvent named "Page
 * Displayed", "Page Actioned" or a specific event name, and passes it to
 * tool.prepareTrackingEvent. Most methods first check that the tool reports both tracking and
 * MixPanel as enabled, and do nothing otherwise. Each method that fills properties catches a
 * JSONException and logs it instead of throwing. The two create methods only build an event and
 * leave sending it to the caller.
 */
package com.obreren.android.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.user.GirlNotifications;
import com.obreren.android.api.model.user.GirlUserStats;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.client.tracking.LuluTracking;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.tracking.LuluTrackingTool;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is intended to make Tracking Events Creation and Validation
 * Implicit, Typed and simple.<br>
 * <ul>
 * <li>A developer declaring the need for a "Page Displayed" event could simply
 * call its function</li>
 * <li>A developer wouldn't have to guess which field is mandatory or which is
 * not</li>
 * <li>A developer should not to be aware of one event properties and their
 * names</li>
 * </ul>
 */
public class WikidateTracking extends LuluTracking {

	/**
	 * Log tag passed to LogUtils.logException whenever filling an event's properties fails.
	 */
	private static final String TAG = WikidateTracking.class.getSimpleName();

	/**
	 * Property keys; the "Q: " prefix marks a key, while most other constants below are values
	 * stored under those keys.
	 */
	public static final String ENTRY_POINT = "Q: Entry Point";
	public static final String ITEM_ID = "Q: Item ID";

	/*
	 * Page Displayed Value
	 */
	static final String PAGE_PROFILE_VIEW = "Profile View";
	/**
	 * Some values repeat under different names: DASHBOARD equals EP_DASHBOARD, and SINGLE_REVIEW
	 * equals PAGE_TYPE_SINGLE_REVIEW, EP_SINGLE_REVIEW and ITEM_ACTIONED_SINGLE_REVIEW, so a
	 * recorded value alone does not show which constant produced it.
	 */
	public static final String DASHBOARD = "Dashboard";
	public static final String DASHBOARD_GIRL_REQUEST = "Dashboard Girl Request";
	public static final String DASHBOARD_GUY_REQUEST = "Dashboard Guy Request";
	public static final String FULL_PICTURE_GALLERY = "Full picture gallery";
	public static final String SEARCH = "Search";
	public static final String NOTIFICATION_GGCN11 = "Notification GGCN11";
	public static final String NOTIFICATION_GRRN12 = "Notification GRRN12";
	public static final String SINGLE_REVIEW = "Single Review";
	/**
	 * CARDVIEW ("Card view"), CARD_VIEW ("Card View") and EP_CARDVIEW ("CardView") differ only in
	 * case and spacing, so they are three distinct values.
	 */
	public static final String CARDVIEW = "Card view";
	public static final String REVIEW_RELATIONSHIP_CONFIRMATION = "Relationship Confirmation";
	public static final String BEST_QUALITIES = "Best Qualities";
	public static final String CHAT = "Chat";
	public static final String NOTIFICATION_CENTER = "Notification Center";
	public static final String EXTERNAL = "External Link";

	/**
	 * Values stored under the "Q: Page Type" key of "Page Displayed" events.
	 */
	public static final String PAGE_TYPE_DEARDUDE_LAUNCH = "Dear Dude Launch";
	public static final String PAGE_TYPE_DEARDUDE = "Dear Dude";
	public static final String PAGE_TYPE_HASHTAGS = "Hashtags";
	public static final String PAGE_TYPE_FITER = "Filter";
	/**
	 * trackReadSingleReview picks between this value and PAGE_TYPE_YOUR_REVIEW depending on
	 * whether the current user created the review.
	 */
	public static final String PAGE_TYPE_SINGLE_REVIEW = "Single Review";
	public static final String PAGE_TYPE_YOUR_REVIEW = "Your Review";

	/*
	 * Page Actioned Value
	 */
	public static final String CARD_VIEW = "Card View";
	public static final String REVIEW_BUTTON_ON_DASHBOARD = "Review Button on Dashboard";
	public static final String REVIEW_LIST = "Review list";

	static final String INDEX = "Index";

	/*
	 * Empty Page Displayed
	 */
	static final String EMPTY_CARD_VIEW = "Empty Card View";

	/*
	 * Enter Point Value
	 */
	public static final String EP_CARDVIEW = "CardView";
	/**
	 * Values intended for the ENTRY_POINT key.
	 */
	public static final String EP_DASHBOARD = "Dashboard";
	public static final String EP_PROFILE_VIEW = "Profile View";
	public static final String EP_DEARDUDE_LAUNCH = "Dear Dude Launch";
	public static final String EP_DEARDUDE = "DearDude";
	public static final String EP_EXTERNAL_LINK = "External Link";
	public static final String EP_SINGLE_REVIEW = "Single Review";
	public static final String EP_NOTIFICATION_CENTER = "Notification Center";
	public static final String EP_HASHTAGS = "Hashtag page";
	public static final String EP_NOTIFICATION_PUSH = "Notification Push";
	public static final String EP_PROFILE_PICTURES = "Profile pictures";

	public static final String FACEBOOK = "Facebook";
	public static final String CHANGED_YOUR_MIND = "Changed your mind?";

	/*
	 * Profile View Parameter
	 */
	public static final String PROFILE_VIEW = "Profile View";

	/**
	 * Key filled by trackDearDude with a value derived from the story type.
	 */
	public static final String CATEGORY = "Q: Category";

	/*
	 * Category Value
	 */
	public static final String CATEGORY_SEXED_DD = "DD";
	public static final String CATEGORY_SEXED_DL_POLL_PB = "DL Poll Playback";

	/*
	 * Action Type Value
	 */
	public static final String ACTION_TYPE_NOTIFICATION_SETTINGS = "Notification Settings";
	public static final String REVIEW_ACTION_TYPE = "Review Actioned";
	public static final String ACTION_TYPE_SEARCH_RESULT_ACTIONED = "Search result actioned";
	public static final String ACTION_TYPE_SEARCH_FOR_A_GUY = "Search for a guy";
	public static final String ACTION_TYPE_FAVORITE_A_PROFILE = "Favourite a Profile";

	/*
	 * Item Actioned Value
	 */
	public static final String ITEM_ACTIONED_HASHTAGS = "Hashtags";
	public static final String ITEM_ACTIONED_ADD_HIM = "Add him";
	public static final String ITEM_ACTIONED_REVIEW_HIM_ANONYMOUSLY = "Review him anonymously";
	public static final String ITEM_ACTIONED_SEE_MORE_REVIEWS = "See more reviews";
	public static final String ITEM_ACTIONED_SINGLE_REVIEW = "Single Review";
	public static final String ITEM_ACTIONED_FAVOURITED = "Favourite";
	public static final String ITEM_ACTIONED_PROFILE_PICTURES = "Profile pictures";

	/*
	 * Profile View Actioned
	 */
	public static final String PROFILE_VIEW_ACTIONED = "Profile View Actioned";

	/*
	 * Field Labels
	 */
	static final String PROFILE_SCORE = "Q: Profile Score";
	static final String SAME_SCHOOL = "Q: Same School";
	static final String NUM_VIEWS = "Q: No. Views";
	static final String NUM_REVIEWS = "Q: No. Reviews";
	static final String NUM_FAVORITES = "Q: No. of Favourites";
	static final String NUM_RECOMMENDATIONS = "Q: No. Recommendations";

	static final String DK = "DK"; // Don't know

	/*
	 * First_Time_Dashboard
	 */
	static final String EVENT_FIRST_TIME_DASHBOARD = "First Time Dashboard";

	/*
	 * Stack_Finished
	 */
	static final String FINISHED_STACK = "Finished Stack";

	static final String NUM_CARDS_IN_STACK = "No. of Cards in Stack";
	static final String NUM_CARDS_VIEWED = "No. Cards Viewed";

	/*
	 * Event Filter Button Clicked
	 */
	static final String EVENT_FILTER_BUTTON_CLICKED = "Filter Button Clicked";

	/*
	 * Filter Initiated + Filter Selected
	 */
	public static final String FILTER = "Filter";
	/**
	 * trackFilter stores the selected filter under FILTER_TYPE and substitutes FILTER_NONE when no
	 * filter is given.
	 */
	public static final String FILTER_TYPE = "Q: Filter Type";
	public static final String FILTER_NONE = "None";
	public static final String NONE = "None";

	/*
	 * Poll Submitted
	 */
	static final String EVENT_POLL_SUBMITTED = "Poll Submitted";
	public static final String POLL_SUBMITTED = "Q: Poll Submitted";

	static final String DURATION = "Duration";

	/*
	 * Review Fields
	 */
	public static final String REVIEW_SAVE_HASHTAGS = "Q: Save just the hashtags?";
	public static final String REVIEW_HASHTAGS_SELECTED = "Q: Hashtag Selected";
	public static final String REVIEW_RELATIONSHIP = "Q: How do you know him?";
	public static final String REVIEW_BEST_QUALITIES = "Q: Best Qualities";
	public static final String REVIEW_WORST_QUALITIES = "Q: Worst Qualities";
	public static final String REVIEW_SEX = "Q: Sex";
	public static final String REVIEW_FIRST_KISS = "Q: First Kiss";
	public static final String REVIEW_COMMITMENT = "Q: Commitment";
	public static final String REVIEW_AMBITION = "Q: Ambition";
	public static final String REVIEW_MANNERS = "Q: Manners";
	public static final String REVIEW_HUMOR = "Q: Humor";
	public static final String REVIEW_LOOK_AND_STYLE = "Q: Look & Style";

	/*
	 * Event Search Performed
	 */
	static final String SEARCH_TERM = "Search term";
	static final String NUM_RESULTS = "Number of results";
	static final String SORT_ORDER = "Sort Order";

	/*
	 * Single Review
	 */
	public static final String PROPERTY_HELL_NO = "Q: Hell no!";
	public static final String PROPERTY_HELL_YES = "Q: Hell yes!";
	public static final String DISAGREE = "Hell no!";

	/*
	 * Notification Settings
	 */
	public static final String NOTIFICATIONS_SETTINGS_NEW_DEAR_DUDES = "Q: New articles";
	public static final String NOTIFICATIONS_SETTINGS_MY_GUY_FRIENDS = "Q: My guy friends";
	public static final String NOTIFICATIONS_SETTINGS_TRUTH_BOMB = "Q: Truth Bomb updates";
	public static final String NOTIFICATIONS_SETTINGS_FAVORITE_GUYS = "Q: Favorite guys";

	/**
	 * Key filled by trackSearchResultClicked with the clicked result's user ID.
	 */
	static final String GUY_ID = "Guy ID";

	static final String NUM_REVIEWS_GUY_ALREADY_HAS = "No. reviews guy already has";

	/**
	 * Key under which trackPollSubmitted stores the id it is given.
	 */
	static final String DEAR_DUDE_ID = "DearDude ID";

	/*
	 * Page Displayed "Profile View"
	 * 
	 * @param entryPoint Entry Point parameter
	 */
	public static void trackProfileView(@Nonnull String entryPoint, @Nonnull LuluTrackingTool tool,
			@Nonnull GuyProfile guyProfile, @CheckForNull GirlUserStats girlProfile) {
		// When either flag is false, no JSON is built and no event is prepared.
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageDisplayedData = new JSONObject();
			try {
				// "Q: Page Type" is written as a literal in every page-displayed method, not
				// through a constant.
				pageDisplayedData.put("Q: Page Type", PAGE_PROFILE_VIEW);
				pageDisplayedData.put(ENTRY_POINT, entryPoint);
				pageDisplayedData.put(NUM_REVIEWS, guyProfile.getReviewsNumber());
				pageDisplayedData.put(NUM_FAVORITES, guyProfile.getFavorites());
				pageDisplayedData.put(NUM_RECOMMENDATIONS, guyProfile.getRecommendationsNumber());
				// Adds one so the count includes the current view, for example a profile with 4
				// views reports 5.
				pageDisplayedData.put(NUM_VIEWS, guyProfile.getViews() + 1);
				String overallScore = guyProfile.getOverallScore();
				// A missing score is reported as the string "0", so the property is always present
				// and always a string.
				overallScore = overallScore == null ? "0" : overallScore;
				pageDisplayedData.put(PROFILE_SCORE, overallScore);
				// Stays DK unless both schools are known and can be compared.
				String sameSchoolValue = DK;
				if (girlProfile != null) {
					String userSchool = girlProfile.getSchool();
					String viewSchool = guyProfile.getSchool();
					// Comparison needs a user school other than "Unknown" and a non-null profile
					// school. For example, "Oak High" against "Oak High" gives "true", but a null
					// profile school leaves DK.
					if (userSchool != null && !userSchool.equals("Unknown") && viewSchool != null) {
						sameSchoolValue = userSchool.equals(viewSchool) ? "true" : "false";
					}
				}
				pageDisplayedData.put(SAME_SCHOOL, sameSchoolValue);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException event Page Displayed", e);
			}

			LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed",
					pageDisplayedData);
			tool.prepareTrackingEvent(pageDisplayedEvent);
		}
	}

	/**
	 * Page Actioned "Favorite A Profile"
	 * 
	 * @param tool
	 * @param entryPoint
	 */
	public static void trackFavoriteAProfile(@Nonnull LuluTrackingTool tool, String entryPoint) {
		// When either flag is false, the method does nothing.
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageActionedData = new JSONObject();
			try {
				pageActionedData.put("Q: Action Type", ACTION_TYPE_FAVORITE_A_PROFILE);
				// entryPoint has no null annotation. A null value makes org.json's put remove the
				// key, so the event is sent without ENTRY_POINT.
				pageActionedData.put(ENTRY_POINT, entryPoint);

				// The event is built inside the try block, so a JSONException means no event is
				// prepared, unlike trackProfileView.
				LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Actioned",
						pageActionedData);
				tool.prepareTrackingEvent(pageDisplayedEvent);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException for Page Actioned", e);
			}
		}
	}

	/**
	 * Page Actioned "Review Step"
	 */
	public static void trackReviewStep(@Nonnull LuluTrackingTool tool, @Nonnull JSONObject pageActionedData) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			try {
				// Writes into the caller's object, adding or overwriting its action type. The
				// caller's JSONObject still holds that key after the call.
				pageActionedData.put("Q: Action Type", REVIEW_ACTION_TYPE);

				LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Actioned",
						pageActionedData);
				// As in trackFavoriteAProfile, a JSONException skips sending entirely.
				tool.prepareTrackingEvent(pageDisplayedEvent);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException for Page Actioned", e);
			}
		}
	}

	/**
	 * Page Display "Read Single Review"
	 * 
	 * @param tool
	 * @param guyReview
	 * @param entryPoint
	 */
	public static void trackReadSingleReview(@Nonnull LuluTrackingTool tool, @Nullable GuyReview guyReview,
			String entryPoint) {
		// Unlike trackProfileView, no enabled check is made, and the event goes to
		// prepareTrackingEvent whatever the tool's flags report.
		JSONObject pageDisplayedData = new JSONObject();
		try {
			pageDisplayedData.put(ENTRY_POINT, entryPoint);
			// With a null review, only the entry point is recorded and no page type is set.
			if (guyReview != null) {
				// A review by the current user is recorded as "Your Review" without agree/disagree
				// flags. Any other review gets "Single Review" plus both booleans.
				if (guyReview.isCreator()) {
					pageDisplayedData.put("Q: Page Type", PAGE_TYPE_YOUR_REVIEW);
				}
				else {
					pageDisplayedData.put("Q: Page Type", PAGE_TYPE_SINGLE_REVIEW);
					pageDisplayedData.put(PROPERTY_HELL_YES, guyReview.hasAgreed());
					pageDisplayedData.put(PROPERTY_HELL_NO, guyReview.hasDisagreed());
				}
			}
		} catch (JSONException e) {
			LogUtils.logException(TAG, "JSONException event Page Displayed", e);
		}

		// Sent even if a JSONException interrupted filling the properties.
		LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed", pageDisplayedData);
		tool.prepareTrackingEvent(pageDisplayedEvent);
	}

	/**
	 * Page Display "Hashtag"
	 * 
	 * @param tool
	 */
	public static void trackHashtags(@Nonnull LuluTrackingTool tool) {
		// No enabled check is made here either, so the event is always prepared.
		JSONObject pageDisplayedData = new JSONObject();
		try {
			pageDisplayedData.put("Q: Page Type", PAGE_TYPE_HASHTAGS);
		} catch (JSONException e) {
			LogUtils.logException(TAG, "JSONException event Page Displayed", e);
		}

		LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed", pageDisplayedData);
		tool.prepareTrackingEvent(pageDisplayedEvent);
	}

	/**
	 * Empty Event "First Time Dashboard"
	 * 
	 * @param tool
	 */
	public static void trackFirstTimeDashboard(@Nonnull LuluTrackingTool tool) {
		// Delegates with the event name and false, so no properties are built in this method.
		trackEmptyEvent(tool, EVENT_FIRST_TIME_DASHBOARD, false);
	}

	/**
	 * Empty Event
	 * 
	 * @param tool
	 */
	public static void trackFilterButtonClicked(@Nonnull LuluTrackingTool tool) {
		// Same delegation as trackFirstTimeDashboard, with the filter-button event name.
		trackEmptyEvent(tool, EVENT_FILTER_BUTTON_CLICKED, false);
	}

	/**
	 * Page Display Event "Filter"
	 * 
	 * @param tool
	 */
	public static void trackFilter(@Nonnull LuluTrackingTool tool, @CheckForNull String filterSelected) {
		// A null selection is recorded as "None", so FILTER_TYPE is always present.
		filterSelected = (filterSelected != null) ? filterSelected : FILTER_NONE;
		JSONObject pageDisplayedData = new JSONObject();
		try {
			pageDisplayedData.put("Q: Page Type", PAGE_TYPE_FITER);
			pageDisplayedData.put(FILTER_TYPE, filterSelected);
		} catch (JSONException e) {
			LogUtils.logException(TAG, "JSONException event Page Displayed", e);
		}

		// Sent without any enabled check.
		LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed", pageDisplayedData);
		tool.prepareTrackingEvent(pageDisplayedEvent);
	}

	/**
	 * Display View "Dashboard"
	 */
	public static void trackDashboardTab(@Nonnull LuluTrackingTool tool, String tab) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageDisplayedData = new JSONObject();
			try {
				// The caller's tab string becomes the page type as is. A null tab removes the key
				// and leaves the event without properties.
				pageDisplayedData.put("Q: Page Type", tab);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException event Page Displayed", e);
			}

			LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed",
					pageDisplayedData);
			tool.prepareTrackingEvent(pageDisplayedEvent);
		}
	}

	/**
	 * Display View Event "Dear Dude"
	 * 
	 * @param tool
	 * @param story
	 * @param entryPoint
	 */
	public static void trackDearDude(@Nonnull LuluTrackingTool tool, @Nonnull Story story, @Nullable String entryPoint,
			Boolean hasPollBeenSubmited) {
		// The story type is read and the category is chosen before the enabled check, so this part
		// runs even when tracking is off.
		Story.StoryType storyType = story.getStoryType();

		String catgeoryValue = null;
		switch (storyType) {
			case DEAR_DUDE:
				catgeoryValue = CATEGORY_SEXED_DD;
				break;
			case DEAR_LULU_POLL:
				catgeoryValue = CATEGORY_SEXED_DL_POLL_PB;
				break;
			// Story types other than the two handled leave the category null.
			default:
				break;
		}

		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageDisplayedData = new JSONObject();
			try {
				pageDisplayedData.put("Q: Page Type", PAGE_TYPE_DEARDUDE);
				// Null values for the category, entryPoint or hasPollBeenSubmited make org.json
				// drop those keys rather than store null.
				pageDisplayedData.put(CATEGORY, catgeoryValue);
				pageDisplayedData.put(ENTRY_POINT, entryPoint);
				pageDisplayedData.put(POLL_SUBMITTED, hasPollBeenSubmited);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException event Page Displayed", e);
			}

			LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed",
					pageDisplayedData);
			tool.prepareTrackingEvent(pageDisplayedEvent);
		}
	}

	/**
	 * Event "Poll Submitted"
	 */
	public static void trackPollSubmitted(@Nonnull LuluTrackingTool tool, @Nonnull String id) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageDisplayedData = new JSONObject();
			try {
				// Unlike the other action methods, this uses its own event name and carries only
				// the id.
				pageDisplayedData.put(DEAR_DUDE_ID, id);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException event Poll Submitted", e);
			}
			LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent(EVENT_POLL_SUBMITTED, pageDisplayedData);
			tool.prepareTrackingEvent(pageDisplayedEvent);
		}
	}

	/**
	 * Page Actioned "Search Performed"
	 * 
	 * @param tool
	 * @param searchTerm
	 * @param numOfResults
	 */
	public static void trackSearchPerformed(@Nonnull LuluTrackingTool tool, @Nonnull String searchTerm, int numOfResults) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageActionedData = new JSONObject();
			try {
				pageActionedData.put("Q: Action Type", ACTION_TYPE_SEARCH_FOR_A_GUY);
				pageActionedData.put(SEARCH_TERM, searchTerm);
				// numOfResults is stored as a number, so a search with zero results still records
				// 0.
				pageActionedData.put(NUM_RESULTS, numOfResults);

				LuluTrackingEvent pageActionedEvent = new LuluTrackingEvent("Page Actioned",
															pageActionedData);
				tool.prepareTrackingEvent(pageActionedEvent);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException for Page Actioned", e);
			}

		}
	}

	/**
	 * Page Actioned "Search Result Clicked"
	 * 
	 * @param tool
	 * @param guyUserID
	 * @param index
	 */
	public static void trackSearchResultClicked(@Nonnull LuluTrackingTool tool, @Nonnull String guyUserID, int index) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageActionedData = new JSONObject();
			try {
				pageActionedData.put("Q: Action Type", ACTION_TYPE_SEARCH_RESULT_ACTIONED);
				pageActionedData.put(GUY_ID, guyUserID);
				// The result's position is stored under "Index" exactly as passed.
				pageActionedData.put(INDEX, index);

				LuluTrackingEvent pageActionedEvent = new LuluTrackingEvent("Page Actioned",
														pageActionedData);
				tool.prepareTrackingEvent(pageActionedEvent);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException for Page Actioned", e);
			}
		}
	}

	/**
	 * Page Action Event "Notification Settings"
	 */
	public static void trackNotificationSettings(@Nonnull LuluTrackingTool tool,
			@Nonnull GirlNotifications girlNotifications) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageActionedData = new JSONObject();
			try {
				pageActionedData.put("Q: Action Type", ACTION_TYPE_NOTIFICATION_SETTINGS);

				// Each getter's value is stored under its matching settings key.
				pageActionedData.put(NOTIFICATIONS_SETTINGS_NEW_DEAR_DUDES, girlNotifications.getNotificationNewDearDude());
				pageActionedData.put(NOTIFICATIONS_SETTINGS_FAVORITE_GUYS, girlNotifications.getNotificationOnFavorites());
				pageActionedData.put(NOTIFICATIONS_SETTINGS_MY_GUY_FRIENDS, girlNotifications.getNotificationOnFriends());
				pageActionedData.put(NOTIFICATIONS_SETTINGS_TRUTH_BOMB, girlNotifications.getNotificationOnTruthbomb());

				LuluTrackingEvent pageActionedEvent = new LuluTrackingEvent("Page Actioned",
														pageActionedData);
				// Built inside the try block, so a JSONException prevents sending.
				tool.prepareTrackingEvent(pageActionedEvent);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException for Page Actioned", e);
			}
		}
	}

	/**
	 * Records a "Page Displayed" event with page type BEST_QUALITIES and the given entry point,
	 * gated by the same enabled check. A null entrypoint drops the ENTRY_POINT key.
	 */
	public static void trackEntryPointToReviewCreation(@Nonnull LuluTrackingTool tool, String entrypoint) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageDisplayedData = new JSONObject();
			try {
				pageDisplayedData.put("Q: Page Type", BEST_QUALITIES);
				pageDisplayedData.put(ENTRY_POINT, entrypoint);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException event Page Displayed", e);
			}

			LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed",
					pageDisplayedData);
			tool.prepareTrackingEvent(pageDisplayedEvent);
		}
	}

	/**
	 * Event "Profile View Actioned"
	 * 
	 * @param itemActioned
	 */
	public static void trackProfileViewActioned(@Nonnull LuluTrackingTool tool, @Nonnull String itemActioned) {
		if (tool.isTrackingEnabled() && tool.isMixPanelEnabled()) {
			JSONObject pageActionedData = new JSONObject();
			try {
				// The item value is stored under ITEM_ID, not under a dedicated item key.
				pageActionedData.put("Q: Action Type", PROFILE_VIEW_ACTIONED);
				pageActionedData.put(ITEM_ID, itemActioned);
			} catch (JSONException e) {
				LogUtils.logException(TAG, "JSONException event Page Actioned", e);
			}

			LuluTrackingEvent pageActionedEvent = new LuluTrackingEvent("Page Actioned",
					pageActionedData);
			tool.prepareTrackingEvent(pageActionedEvent);
		}
	}

	/**
	 * Builds a "Page Displayed" event carrying only the page type. No enabled check is made and
	 * nothing is sent, so the caller must hand the result to prepareTrackingEvent.
	 */
	public static LuluTrackingEvent createDisplayEvent(@Nonnull String displayValue) {
		JSONObject pageDisplayedData = new JSONObject();
		try {
			pageDisplayedData.put("Q: Page Type", displayValue);
		} catch (JSONException e) {
			LogUtils.logException(TAG, "JSONException event Page Displayed", e);
		}
		LuluTrackingEvent pageDisplayedEvent = new LuluTrackingEvent("Page Displayed",
				pageDisplayedData);
		return pageDisplayedEvent;
	}

	/**
	 * Counterpart of createDisplayEvent for "Page Actioned": only the action type is set, and the
	 * caller decides whether and when to send it.
	 */
	public static LuluTrackingEvent createActionEvent(@Nonnull String actionValue) {
		JSONObject pageActionedData = new JSONObject();
		try {
			pageActionedData.put("Q: Action Type", actionValue);
		} catch (JSONException e) {
			LogUtils.logException(TAG, "JSONException event Page Actioned", e);
		}
		LuluTrackingEvent pageActionedEvent = new LuluTrackingEvent("Page Actioned", pageActionedData);
		return pageActionedEvent;
	}

}
