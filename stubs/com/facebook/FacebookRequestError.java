/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.FacebookRequestError): the error of a Graph
 * request, with the SDK's error category.
 */
package com.facebook;

public final class FacebookRequestError {

	/**
	 * The SDK's recommended handling of an error.
	 */
	public enum Category {
		AUTHENTICATION_RETRY,
		AUTHENTICATION_REOPEN_SESSION,
		PERMISSION,
		OTHER
	}

	private final int mErrorCode;
	private final Category mCategory;
	private final FacebookException mException;

	FacebookRequestError(int errorCode, Category category, String errorMessage) {
		mErrorCode = errorCode;
		mCategory = category;
		mException = new FacebookException(errorMessage);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public Category getCategory() {
		return mCategory;
	}

	public FacebookException getException() {
		return mException;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: code " + mErrorCode + ", " + mCategory + ", "
				+ mException.getMessage() + "}";
	}
}
