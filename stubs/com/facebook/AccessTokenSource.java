/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.AccessTokenSource): where a token came from.
 * The app passes null only, so no source is listed.
 */
package com.facebook;

public enum AccessTokenSource {
}
