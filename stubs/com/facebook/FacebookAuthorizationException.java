/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.FacebookAuthorizationException): an
 * authorization failure, which asks for a new login.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
