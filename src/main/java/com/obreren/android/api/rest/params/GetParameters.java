/*
 * Contract for objects that render themselves as a GET query string.
 */
package com.obreren.android.api.rest.params;

public interface GetParameters {
	
	String toString();
	
	 String toQueryString();

}
