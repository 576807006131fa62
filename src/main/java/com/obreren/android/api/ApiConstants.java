package com.obreren.android.api;

/**
 * Constants for the Lulu API
 */
public class ApiConstants {
	
	/**
	 * This is a compile-time constant, so the compiler may omit code inside if (DEBUG) blocks
	 * while it is false.
	 */
	public static final boolean DEBUG = false;
	
	// App-specific headers
	public static final String OBREREN_HEADER_VERSION = "X-Obreren-Version";
	public static final String OBREREN_HEADER_CLIENT = "X-Obreren-Client";
	
	// The maximum filesize allowed for uploads
	public static final int MAX_UPLOAD_SIZE = 2000 * 1024; // 2 MB
	
}
