package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's FacebookError: the error Facebook itself reports to a
 * DialogListener; the app reads its message.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
