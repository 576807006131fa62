/*
 * Groups the action labels used by chat, Truth Bomb and anonymous-profile tracking into three
 * enums. Each constant is built with a display string that is stored once and returned by getName.
 * Callers therefore send the label, which can differ from the constant's name:
 * CHAT_ROOM_LONG_TAP_ACTIONED reports "Swipe Left Chat", not its enum name.
 */
package com.obreren.android.client.tracking;

import javax.annotation.Nonnull;

/**
 * This class contains all tracking enums (of page events) that will be used in 
 * the generic action type property
 *
 */
public class ActionTypes {
    
	/**
	 * Changing a label here changes the value reported for every use of that constant, while
	 * renaming a constant leaves the reported value unchanged.
	 */
	public enum Chat {
		END_CHAT_ACTIONED ("End Chat Button Actioned"),
		END_CHAT_CONFIRMED ("End Chat Confirm Actioned"),
		REPORT_CHAT_CONFIRMED ("Report Chat As Inappropriate Confirm Actioned"),
		REPORT_CHAT_ACTIONED ("Report Chat Button Actioned"),
		CHAT_POSTED ("Chat Posted"),
		UPLOAD_PHOTO ("Upload Photo Actioned"),
		TAKE_PHOTO ("Take Photo Actioned"),
		PICK_PHOTO ("Choose from Library Actioned"),
		USE_PHOTO ("Use Photo Actioned"),
		CHAT_DETAIL ("Chat Detail View Actioned"),
		/**
		 * This label and the one below contain non-ASCII characters (an ellipsis and curly
		 * quotes), so the source must be compiled with a matching file encoding to keep the exact
		 * string.
		 */
		CHAT_FIELD_ACTIONED ("Type a message… Actioned"),
		CHAT_PRIVATELY_SCREEN ("Chat Privately Start Page"),
		DELETE_BUTTON_ACTIONED ("“X” Clear Chat"),
		CHAT_ENDED_DISPLAYED ("Chat Ended"),
		START_CHAT ("Chat Privately Button Actioned"),
		FULL_SCREEN_PHOTO ("Full Screen Chat Photo"),
		CHAT_FROM_PROFILE ("Chat From Profile"),
		CHAT_ROOM_LONG_TAP_ACTIONED ("Swipe Left Chat");
		
		/**
		 * Set only by the constructor; nothing in this enum reassigns it.
		 */
		private String mActionName;
		
		Chat(@Nonnull final String actionName) {
			mActionName = actionName;
		}
		
		/**
		 * Returns the label given at construction, not name(), which would give the Java
		 * identifier.
		 */
		public String getName() {
			return this.mActionName;
		}
	}

	public enum TruthBombs {
		CREATE_BUTTON_ACTIONED ("TB + Button Actioned"),
		SEARCH_INITIATED ("TB Search Initiated"),
		DETAIL_ACTIONED ("TB Detail Actioned"),
		DETAIL_VIEW ("TB Detail View"), 
		SHARE_INITIATED ("Share TB Initiated"),
		SHARE_COMPLETED ("Share TB Completed"),
		HASHTAG_ACTIONED ("TB Detail # Actioned"),
		CREATE_HINT_DISPLAYED ("TB Intro Tip"),
		CREATE_HINT_DISMISSED ("TB Hint Dismissed"),
		SELECT_FILTER_ACTIONED ("Select a Truth Bomb Filter Actioned"),
		SHUFFLE_ACTIONED ("TB Shuffle Button Actioned");
		
		private String mActionName;
		
		TruthBombs(@Nonnull final String actionName) {
			mActionName = actionName;
		}
		
		public String getName() {
			return this.mActionName;
		}
	}
	
	/**
	 * Follows the same label pattern as the other two enums, with three constants.
	 */
	public enum AnonymousProfile {
		
		ANON_PROFILE_VIEW_GUY ("View Guy Anonymous Profile"),
		ANON_PROFILE_ANON_CHAT_BTN_ACTIONED ("Anonymous Chat Button Actioned"),
		ANON_PROFILE_PAGE_DISPLAYED ("Anonymous Guy Profile");
		
		private String mActionName;
		
		AnonymousProfile(@Nonnull final String actionName) {
			mActionName = actionName;
		}
		
		public String getName() {
			return this.mActionName;
		}
	}
}
