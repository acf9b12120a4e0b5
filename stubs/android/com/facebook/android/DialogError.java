package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's DialogError: the sign-in could not be shown or done; the
 * app reads its message.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
