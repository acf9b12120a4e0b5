package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook Android SDK's Facebook class: the sign-in calls and the Graph request
 * the app makes. There is no Facebook account on this device, so authorize answers its listener
 * with onError and request posts nothing; the access token the app gives it is kept until logout.
 */
public class Facebook {

	private String mAccessToken;

	/**
	 * appId names the Facebook application; with no account to sign in to, nothing reads it.
	 */
	public Facebook(String appId) {
	}

	/**
	 * With no Facebook account on the device there is no one to sign in: the listener gets onError
	 * at once and onComplete never comes.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Bu cihazda bir Facebook hesabı bulunmuyor."));
	}

	/**
	 * Nothing is sent; the answer is "false", what the Graph API gives for a refused request.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		return "false";
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	/**
	 * No account has signed in here, so there is no user id to give.
	 */
	public Long getUserId() {
		return null;
	}

	public void logout(Context context) {
		mAccessToken = null;
	}

	/**
	 * authorize opens no sign-in screen, so no activity result belongs to it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Answer of authorize.
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
