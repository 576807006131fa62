/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.HttpMethod): the method of a Graph request.
 * The app only reads from the Graph API.
 */
package com.facebook;

public enum HttpMethod {
	GET
}
