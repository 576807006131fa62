/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Settings): process-wide SDK settings. The
 * stand-in publishes nothing and logs nothing, so the settings are only kept.
 */
package com.facebook;

public final class Settings {

	private static volatile boolean sShouldAutoPublishInstall;
	private static volatile boolean sLoggingBehaviorsCleared;

	private Settings() {
	}

	public static void setShouldAutoPublishInstall(boolean shouldAutoPublishInstall) {
		sShouldAutoPublishInstall = shouldAutoPublishInstall;
	}

	public static void clearLoggingBehaviors() {
		sLoggingBehaviorsCleared = true;
	}
}
