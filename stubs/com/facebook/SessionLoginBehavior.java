/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.SessionLoginBehavior). The stand-in never
 * shows a login UI, whatever the behaviour.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
