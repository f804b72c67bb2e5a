/*
 * Stand-in for the sharing service (com.facebook), which is not rebuilt: its error.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
