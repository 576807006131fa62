package com.obreren.android.client.tracking;

/**
 * Static class that defines names of tracking events, properties and values.
 */
public abstract class LuluTrackingConstants {

    /** Unknown page type property (or any other unknown property) **/
    protected static final String UNKNOWN = "Unknown";
    /** Property "Notification Code" **/
    protected static final String NOTIFICATION_CODE = "Notification Code";
    /** Push Notification value **/
    protected static final String PUSH_NOTIFICATION = "Push Notification";
    /** Session properties **/
    protected static final String SESSION_OPENING_TIME_STAMP = "Opening Time Stamp";
    /**
     * Session properties are protected, so only this package and subclasses can use them.
     */
    protected static final String SESSION_CLOSING_TIME_STAMP = "Closing Time Stamp";
    protected static final String SESSION_DURATION = "Duration";

    /*
     * Page constants.
     */
    /** Page notification center **/
    public static final String PT_NOTIFICATION_CENTER = "Notification Center";

    /*
     * Event name constants.
     */
    public static final String EVENT_PAGE_ACTIONED = "Page Actioned";
    /**
     * Event names are sent as written. Changing a string splits one event into two names in the
     * reported data.
     */
    public static final String EVENT_REGISTRATION_COMPLETE = "Registration Complete";
    public static final String EVENT_GUYS_DEACTIVATION = "Guys: Deactivation";
    public static final String EVENT_POLL_SUBMITTED = "Poll Submitted";
    public static final String EVENT_SHARE_SENT = "Share sent";
    public static final String EVENT_PAGE_DISPLAYED = "Page Displayed";
    /** Performed actions */
    public static final String EVENT_PUSH_NOTIFICATION_ACTIONED = "Push notification actioned";
    /**
     * Protected, unlike the other event names, so code outside the package and subclasses cannot
     * send it.
     */
    protected static final String EVENT_USER_SESSION = "User Session";

    /*
     * Available shares.
     */
    public static enum ShareEntryPoint {
        /**
         * The reported string is the tracking name, not the enum constant name. Renaming a
         * constant leaves reports unchanged, but editing a string starts a new value in the
         * reported data.
         */
        MENU("Main menu"),
        ABOUT("About"),
        PUSH_NOTIFICATION("Push notification"),
        DASHBOARD_BUTTON("Dashboard button"),
        PROMOTIONAL_CARD("Promotional card"),
        DEAR_DUDE("Share: Dear Dude"),
        SEX_ED("Share: SexEd"),
        TOP_LIST("Share: Toplist"),
        DEAR_LULU("Share: Dear Lulu"),
        DEAR_LULU_POLL("Share: Dear Lulu Poll"),
        GUY_PROFILE("Share: Guy Profile"),
        REVIEW("Share: Review"),
        EXTERNAL("External"),
        FACEBOOK("Facebook"),
        STATS2("Dudes: Stats2"),
        STATS4("Dudes: Stats4"),
        ASK_FOR_THE_DIRT("Share: Ask for the dirt");

        private final String mTrackingName;

        private ShareEntryPoint(String trackingName) {
            mTrackingName = trackingName;
        }

        public String getTrackingName() {
            return mTrackingName;
        }

        /**
         * Reverse lookup from lowercase slugs, matched exactly and case-sensitively. Only five
         * entries have a slug: "dearlulu-poll" gives DEAR_LULU_POLL, while "DearDude" or "Dear
         * Dude" give null.
         */
        public static ShareEntryPoint forValue(String value) {
            ShareEntryPoint entryPoint = null;
            if (value != null) {
                if (value.equals("deardude")) {
                    entryPoint = DEAR_DUDE;
                } else if (value.equals("sexed")) {
                    entryPoint = SEX_ED;
                } else if (value.equals("toplist")) {
                    entryPoint = TOP_LIST;
                } else if (value.equals("dearlulu")) {
                    entryPoint = DEAR_LULU;
                } else if (value.equals("dearlulu-poll")) {
                    entryPoint = DEAR_LULU_POLL;
                }
            }

            // Null for a null value or any value without a match, so callers must handle null.
            return entryPoint;
        }
    };

    /*
     * Available chat actions.
     */
    public static enum Chat {
        /**
         * Reported action names for chat. Unlike ShareEntryPoint, there is no reverse lookup from
         * a string.
         */
        END_CHAT_ACTIONED("End Chat Button Actioned"),
        END_CHAT_CONFIRMED("End Chat Confirm Actioned"),
        REPORT_CHAT_CONFIRMED("Report Chat As Inappropriate Confirm Actioned"),
        REPORT_CHAT_ACTIONED("Report Chat Button Actioned"),
        CHAT_POSTED("Chat Posted"),
        UPLOAD_PHOTO("Upload Photo Actioned"),
        TAKE_PHOTO("Take Photo Actioned"),
        PICK_PHOTO("Choose from Library Actioned"),
        USE_PHOTO("Use Photo Actioned"),
        CHAT_DETAIL("Chat Detail View Actioned"),
        /**
         * The label holds a non-ASCII ellipsis, so the source file must keep its encoding or the
         * reported name changes.
         */
        CHAT_FIELD_ACTIONED("Type a message… Actioned"),
        CHAT_PRIVATELY_SCREEN("Chat Privately Start Page"),
        /**
         * The label holds non-ASCII curly quotes, so the same encoding rule applies as for
         * CHAT_FIELD_ACTIONED.
         */
        DELETE_BUTTON_ACTIONED("“X” Clear Chat"),
        CHAT_ENDED_DISPLAYED("Chat Ended"),
        START_CHAT("Chat Privately Button Actioned"),
        FULL_SCREEN_PHOTO("Full Screen Chat Photo"),
        CHAT_FROM_PROFILE("Chat From Profile"),
        CHAT_ROOM_LONG_TAP_ACTIONED("Swipe Left Chat");

        /**
         * Assigned only in the constructor, so each constant's name never changes after creation.
         */
        private String mActionName;

        private Chat(String actionName) {
            mActionName = actionName;
        }

        public String getName() {
            return mActionName;
        }
    }

    /*
     * Available TruthBomb actions.
     */
    public static enum TruthBombs {
        /**
         * Reported action names for Truth Bomb screens. Values are the exact strings sent, so keep
         * them stable.
         */
        CREATE_BUTTON_ACTIONED("TB + Button Actioned"),
        SEARCH_INITIATED("TB Search Initiated"),
        DETAIL_ACTIONED("TB Detail Actioned"),
        DETAIL_VIEW("TB Detail View"),
        SHARE_INITIATED("Share TB Initiated"),
        SHARE_COMPLETED("Share TB Completed"),
        HASHTAG_ACTIONED("TB Detail # Actioned"),
        CREATE_HINT_DISPLAYED("TB Intro Tip"),
        CREATE_HINT_DISMISSED("TB Hint Dismissed"),
        SELECT_FILTER_ACTIONED("Select a Truth Bomb Filter Actioned"),
        SHUFFLE_ACTIONED("TB Shuffle Button Actioned");

        private String mActionName;

        private TruthBombs(String actionName) {
            mActionName = actionName;
        }

        public String getName() {
            return mActionName;
        }
    }

    /**
     * Anonymous profile tracking events.
     */
    public static enum AnonymousProfile {
        /**
         * Reported action names for anonymous profile screens. The string, not the constant, is
         * what gets sent.
         */
        ANON_PROFILE_VIEW_GUY("View Guy Anonymous Profile"),
        ANON_PROFILE_ANON_CHAT_BTN_ACTIONED("Anonymous Chat Button Actioned"),
        ANON_PROFILE_PAGE_DISPLAYED("Anonymous Guy Profile");

        private String mActionName;

        private AnonymousProfile(String actionName) {
            mActionName = actionName;
        }

        public String getName() {
            return mActionName;
        }
    }

    /** Properties **/
    public static final String GUY_TYPE = "Guy Type";

    /*
     * Page Type.
     */
    /** page: Dear Dude **/
    public static final String PAGE_TYPE_DEARDUDE = "Dear Dude";
    /** page: Hashtags **/
    public static final String PAGE_TYPE_HASHTAGS = "Hashtags";
    /** page: Single Review **/
    public static final String PAGE_TYPE_SINGLE_REVIEW = "Single Review";
    /** page: Your Review **/
    public static final String PAGE_TYPE_YOUR_REVIEW = "Your Review";
    /** page: Edit Profile **/
    public static final String PAGE_TYPE_EDIT_PROFILE = "Edit Profile";
    /** page: Profile View **/
    public static final String PAGE_PROFILE_VIEW = "Profile View";
    /**
     * Single review page - same as in {@link #PAGE_TYPE_SINGLE_REVIEW}, but
     * used when reporting about an event item actioned.
     **/
    public static final String SINGLE_REVIEW = "Single Review";

    /*
     * Available entry points.
     */
    /** Entry point: Dear Dude Launch */
    public static final String EP_DEARDUDE_LAUNCH = "Dear Dude Launch";
    /** Entry point: Dear Dude */
    public static final String EP_DEARDUDE = "DearDude";
    /** Entry point: SexEd extranl link */
    public static final String EP_SEXED_EXTRENAL_LINK = "External Link";
    /** Entry point: SexEd notification center */
    public static final String EP_SEXED_NOTIFICATION_CENTER = "Notification Center";
    /**
     * Several values here repeat other constants: "Single Review" and "Profile View" each appear
     * under page, entry point and item names. Equal strings cannot be told apart once reported,
     * and equals() treats them as the same.
     */
    public static final String EP_PROFILE_STRENGTH = "Profile Strength";
    public static final String EP_PROFILE_PICTURES = "Profile pictures";
    public static final String EP_HASHTAGS = "Hashtag page";
    public static final String EP_SINGLE_REVIEW = "Single Review";
    public static final String EP_PROFILE_VIEW = "Profile View";
    /** External link **/
    public static final String EXTERNAL = "External Link";

    /*
     * A list of property names (used in various events from different types).
     */
    /** Property: CODE **/
    public static final String CODE = "Q: Code";
    /** Property: DearDude ID **/
    public static final String DEAR_DUDE_ID = "DearDude ID";
    /** Property: STATE **/
    public static final String STATE = "Q: State";
    /** Property: Relationship status **/
    public static final String RELATIONSHIP_STATUS = "Lulu Status";
    /** Property: Question category */
    public static final String CATEGORY = "Q: Category";
    /** Property: Entry point */
    public static final String ENTRY_POINT = "Q: Entry Point";
    /** Property: Type of share **/
    public static final String TYPE_OF_SHARE = "Type of share";
    /**
     * Category values for Sex Ed questions, stored under the CATEGORY property.
     */
    public static final String CATEGORY_SEXED_DL_POLL_PB = "DL Poll Playback";
    public static final String CATEGORY_SEXED_DD = "DD";
    /** Property: Profile View **/
    public static final String PROFILE_VIEW = "Profile View";
    /** Property: Badge Count **/
    public static final String BADGE_COUNT = "Q: Badge count";
    /** Property: # of Actioned **/
    public static final String ACTIONED_COUNT = "Q: Actioned count";
    /** Property: # of Views **/
    public static final String NUM_VIEWS = "Q: No. Views";
    /** Property: # of Reviews **/
    public static final String NUM_REVIEWS = "Q: No. Reviews";
    /** Property: # of Favorites **/
    public static final String NUM_FAVORITES = "Q: No. of Favourites";
    /** Property: # of Recommendations **/
    public static final String NUM_RECOMMENDATIONS = "Q: No. Recommendations";
    /** Property: URI **/
    public static final String URI = "Q: URI";
    /** Property: Profile Score **/
    public static final String PROFILE_SCORE = "Q: Profile Score";
    /** Property: Poll submitted [boolean] (DL) */
    public static final String POLL_SUBMITTED = "Q: Poll Submitted";
    /** Property: Number of items added */
    public static final String ITEM_COUNT = "Q: Item count";
    /** Property: ID of an item */
    public static final String ITEM_ID = "Q: Item ID";
    /** Property: Index of an item */
    public static final String INDEX = "Q: Index";
    /** Property: Timestamp (long) - usually the time of an action. */
    public static final String TIMESTAMP = "Q: Timestamp";
    /** Property: How do you know him? */
    public static final String REVIEW_RELATIONSHIP = "Q: How do you know him?";
    /**
     * Unlike most property names here, this one has no "Q: " prefix. The prefix is part of the key
     * and must match exactly.
     */
    public static final String REVIEW_RELATIONSHIP_CONFIRMATION = "Relationship Confirmation";
    /** Property: Hell yes! **/
    public static final String PROPERTY_HELL_YES = "Q: Hell yes!";
    /** Property: Hell no! **/
    public static final String PROPERTY_HELL_NO = "Q: Hell no!";
    /**
     * Notification settings property names. Each key sent must match these strings exactly,
     * including the "Q: " prefix.
     */
    public static final String NOTIFICATIONS_SETTINGS_STATS = "Q: Stats updates";
    public static final String NOTIFICATIONS_SETTINGS_SEXED = "Q: Sex Ed updates";
    public static final String NOTIFICATIONS_SETTINGS_REVIEWS = "Q: New reviews by girls";
    public static final String NOTIFICATIONS_SETTINGS_TRUTH_BOMB = "Q: Truth Bomb updates";
    public static final String NOTIFICATIONS_SETTINGS_NEW_DEAR_DUDES = "Q: New articles";
    public static final String NOTIFICATIONS_SETTINGS_FAVORITE_GUYS = "Q: Favorite guys";
    public static final String NOTIFICATIONS_SETTINGS_MY_GUY_FRIENDS = "Q: My guy friends";
    public static final String REVIEW_HASHTAGS_SELECTED = "Q: Hashtag Selected";
    public static final String REVIEW_SAVE_HASHTAGS = "Q: Save just the hashtags?";
    /**
     * This property name has no "Q: " prefix.
     */
    public static final String NUM_PEOPLE_SELECTED = "No. People selected";

    /**
     * READ_COUNT is a property name, while the three lowercase values after it are plain state
     * values.
     */
    public static final String READ_COUNT = "Q: Read count";
    public static final String ACTIONED = "actioned";
    public static final String READ = "read";
    public static final String NEW = "new";

    /*
     * Available Values for PageActioned events.
     */
    /** Page Actioned: Profile View **/
    public static final String PROFILE_VIEW_ACTIONED = "Profile View Actioned";
    /** Page Actioned: Dashboard **/
    public static final String DASHBOARD = "Dashboard";
    /** Page Actioned: Chat **/
    public static final String CHAT = "Chat";
    /** Page Actioned: About me **/
    public static final String ABOUT_ME = "About Me";
    /** Page Actioned: Best qualities **/
    public static final String BEST_QUALITIES = "Best Qualities";
    /** Page Actioned: Notification Center **/
    public static final String NOTIFICATION_CENTER = "Notification Center";
    /** Page Actioned: Search **/
    public static final String SEARCH = "Search";
    /** Page Actioned: Review **/
    public static final String REVIEW_ACTION_TYPE = "Review Actioned";

    /*
     * Event Actioned: Notification Center.
     */
    /** No item actioned **/
    public static final String NONE = "None";
    /** Actioned: See more reviews **/
    public static final String ITEM_ACTIONED_SEE_MORE_REVIEWS = "See more reviews";
    /** Actioned: profile pictures (Profile View) **/
    public static final String ITEM_ACTIONED_PROFILE_PICTURES = "Profile pictures";
    /**
     * ITEM_ACTIONED_SINGLE_REVIEW has the same value as SINGLE_REVIEW and PAGE_TYPE_SINGLE_REVIEW.
     */
    public static final String ITEM_ACTIONED_HASHTAGS = "Hashtags";
    public static final String ITEM_ACTIONED_FAVOURITED = "Favourite";
    public static final String ITEM_ACTIONED_SINGLE_REVIEW = "Single Review";
    public static final String ITEM_ACTIONED_REVIEW_HIM_ANONYMOUSLY = "Review him anonymously";

    /*
     * Property values
     */
    /** Property: Code **/
    public static final String PROPERTY_CODE = "Code";
    /** Property value: Delivery method / in App **/
    public static final String PROPERTY_IN_APP = "In App";
    /** Property value: Action Type **/
    public static final String PROPERTY_ACTION_TYPE = "Q: Action Type";
    /** Property value: Page Type **/
    public static final String PROPERTY_PAGE_TYPE = "Q: Page Type";

    /*
     * Notification Center / Item Added / Item Actioned
     */
    /** PageActioned: Notification Item Added **/
    public static final String PA_NOTIFICATION_ITEM_ADDED = "Notification Item Added";
    /** PageActioned: Notification Item Actioned **/
    public static final String PA_NOTIFICATION_ITEM_ACTIONED = "Notification Item Actioned";
    /** Action Type: Turn-offs? **/
    public static final String TURN_OFFS = "Turn-offs?";
    /** Action Type: Changed your mind? **/
    public static final String CHANGED_YOUR_MIND = "Changed your mind?";
    /** Action Type: Turn-ons? **/
    public static final String TURN_ONS = "Turn-ons?";
    /** Action Type: Disagree (review) **/
    public static final String DISAGREE = "Hell no!";
    /** Action Type: Add Picture **/
    public static final String ADD_PICTURE = "Add photo";
    /** Action Type: Change Profile Pic **/
    public static final String PROFILE_PICTURE = "Change Profile Pic";
    /** Property: Delivery method **/
    public static final String DELIVERY_METHOD = "Delivery method";

    /*
     * Action tracker
     */
    /** Event: Notifications settings Actioned **/
    public static final String ACTION_TYPE_NOTIFICATION_SETTINGS = "Notification Settings";
    /** Event: Favourite a Profile **/
    public static final String ACTION_TYPE_FAVORITE_A_PROFILE = "Favourite a Profile";
    /** Event: Search Result Actioned **/
    public static final String ACTION_TYPE_SEARCH_RESULT_ACTIONED = "Search Result Actioned";
    /** Event: Search for a guy **/
    public static final String ACTION_TYPE_SEARCH_FOR_A_GUY = "Search for a guy";

    /**
     * Static nested class that only groups the names used for picking guys and adding contacts.
     */
    public static class Guys {
        public static final String PICK_GUYS = "Pick Guys";
        public static final String ONBOARDING_PICK_GUYS = "Onboarding Pick Guys";
        public static final String ONBOARDING_SKIP_PICK_GUYS = "Skip Onboarding Pick Guys";
        public static final String ADD_CONTACT = "Add Contact";
    }
}
