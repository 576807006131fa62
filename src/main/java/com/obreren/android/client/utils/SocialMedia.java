/*
 * Holds constant strings for four social networks, one nested class each, pairing an app URI with
 * a web URL; nothing here opens them, so callers choose which one to use.
 */
package com.obreren.android.client.utils;

public final class SocialMedia {

	public static final class Facebook {
		public static final String APP_URI =
				"fb://page/100000000000000";
		public static final String WEB_URL =
				"http://www.facebook.com/exampleapp";
	}
	
	public static final class Instagram {
		public static final String PACKAGE = "com.instagram.android"; //for intent
		/**
		 * Unlike the other app URIs, this one uses the http scheme, not an app-specific scheme.
		 */
		public static final String APP_URI = "http://instagram.com/_u/examplepage";
		public static final String WEB_URL = "http://www.instagram.com/examplepage"; 
	}
	
	public static final class Twitter {
		public static final String APP_URI =
				"twitter://user?screen_name=example_page";
		public static final String WEB_URL =
				"https://twitter.com/example_page";
	}
	
	public static final class Pinterest {
		public static final String APP_URI =
				"pinit12://pinterest.com/examplepage";
		public static final String WEB_URL =
				"http://www.pinterest.com/examplepage";
	}
}
