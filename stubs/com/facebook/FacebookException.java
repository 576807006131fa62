/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.FacebookException): the base of the SDK's
 * unchecked exceptions. No network, no SDK code.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
