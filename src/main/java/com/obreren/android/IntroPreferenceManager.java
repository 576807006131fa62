/*
 * Stores one-off UI flags in a private preferences file. Every flag is a boolean read through
 * getFlag(), which gives false for a key never written, and saved through setFlag() with apply().
 * The public accessors only pick the key, so on a fresh install every flag reads false until
 * something sets it. The girl and dude truthbomb hints each have three separate flags, for shown,
 * condition triggered and reported, and nothing here ties them together.
 */
package com.obreren.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags about the intro, walkthrough and hints already shown. They have their own
 * file, so they last across logout.
 */
public class IntroPreferenceManager {

	private static final String PREFS_NAME = "IntroPreferences";

	/**
	 * Each string is the stored key itself. Changing one orphans the saved value and its getter
	 * reads false again, so an intro already seen would count as unseen.
	 */
	private static final String INTRO_SHOWN = "INTRO_SHOWN";
	private static final String FIRST_TIME_APP = "FIRST_TIME_APP";
	private static final String FB_AUTH_RESULT_TRACKED = "FB_AUTH_RESULT_TRACKED";
	private static final String INTRO_1_SHOWN = "INTRO_1_SHOWN";
	private static final String INTRO_2_SHOWN = "INTRO_2_SHOWN";
	private static final String LOGIN_BUTTON_PRESSED = "LOGIN_BUTTON_PRESSED";
	private static final String SHOW_FIRST_TIME_DASHBOARD = "SHOW_FIRST_TIME_DASHBOARD";
	private static final String TB_GIRL_HINT_SHOWN = "TB_GIRL_HINT_SHOWN";
	private static final String TB_GIRL_HINT_CONDITION_TRIGGERED = "TB_GIRL_HINT_CONDITION_TRIGGERED";
	private static final String TB_GIRL_HINT_REPORTED = "TB_GIRL_HINT_REPORTED";
	private static final String TB_DUDE_HINT_SHOWN = "TB_DUDE_HINT_SHOWN";
	private static final String TB_DUDE_HINT_CONDITION_TRIGGERED = "TB_DUDE_HINT_CONDITION_TRIGGERED";
	private static final String TB_DUDE_HINT_REPORTED = "TB_DUDE_HINT_REPORTED";

	private final SharedPreferences mPreferences;

	public IntroPreferenceManager(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as false, so callers can't tell a flag never set from one set to false.
	 */
	private boolean getFlag(String key) {
		return mPreferences.getBoolean(key, false);
	}

	private void setFlag(String key, boolean value) {
		// apply() returns at once, and the new value is already visible to the next getFlag() call
		// before the disk write finishes.
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public boolean isIntroShown() {
		return getFlag(INTRO_SHOWN);
	}

	public void setIntroShown(boolean shown) {
		setFlag(INTRO_SHOWN, shown);
	}

	public void setFirstTimeApp(boolean firstTime) {
		setFlag(FIRST_TIME_APP, firstTime);
	}

	public boolean isFBAuthResultTracked() {
		return getFlag(FB_AUTH_RESULT_TRACKED);
	}

	public void setFBAuthResultTracked(boolean tracked) {
		setFlag(FB_AUTH_RESULT_TRACKED, tracked);
	}

	public boolean isIntro1Shown() {
		return getFlag(INTRO_1_SHOWN);
	}

	public void setIntro1Shown(boolean shown) {
		setFlag(INTRO_1_SHOWN, shown);
	}

	public boolean isIntro2Shown() {
		return getFlag(INTRO_2_SHOWN);
	}

	public void setIntro2Shown(boolean shown) {
		setFlag(INTRO_2_SHOWN, shown);
	}

	public boolean isLoginButtonPressed() {
		return getFlag(LOGIN_BUTTON_PRESSED);
	}

	public void setLoginButtonPressed(boolean pressed) {
		setFlag(LOGIN_BUTTON_PRESSED, pressed);
	}

	public void setShowFirstTimeDashboard(boolean show) {
		setFlag(SHOW_FIRST_TIME_DASHBOARD, show);
	}

	public boolean wasTbGirlHintShown() {
		return getFlag(TB_GIRL_HINT_SHOWN);
	}

	public void setTbGirlHintShown(boolean shown) {
		setFlag(TB_GIRL_HINT_SHOWN, shown);
	}

	/**
	 * This flag is separate from the shown flag: setting one never changes the other, so callers
	 * must set each one themselves.
	 */
	public boolean wasTbGirlHintConditionTriggered() {
		return getFlag(TB_GIRL_HINT_CONDITION_TRIGGERED);
	}

	public void setTbGirlHintConditionTriggered(boolean triggered) {
		setFlag(TB_GIRL_HINT_CONDITION_TRIGGERED, triggered);
	}

	/**
	 * Reported is a third separate flag for the same hint, and like the others it starts out
	 * false.
	 */
	public boolean wasTbGirlHintReported() {
		return getFlag(TB_GIRL_HINT_REPORTED);
	}

	public void setTbGirlHintReported(boolean reported) {
		setFlag(TB_GIRL_HINT_REPORTED, reported);
	}

	public boolean wasTbDudeHintShown() {
		return getFlag(TB_DUDE_HINT_SHOWN);
	}

	public void setTbDudeHintShown(boolean shown) {
		setFlag(TB_DUDE_HINT_SHOWN, shown);
	}

	public boolean wasTbDudeHintConditionTriggered() {
		return getFlag(TB_DUDE_HINT_CONDITION_TRIGGERED);
	}

	public void setTbDudeHintConditionTriggered(boolean triggered) {
		setFlag(TB_DUDE_HINT_CONDITION_TRIGGERED, triggered);
	}

	public boolean wasTbDudeHintReported() {
		return getFlag(TB_DUDE_HINT_REPORTED);
	}

	public void setTbDudeHintReported(boolean reported) {
		setFlag(TB_DUDE_HINT_REPORTED, reported);
	}
}
