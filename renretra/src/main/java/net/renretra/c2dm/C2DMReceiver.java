package net.renretra.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import net.renretra.MainActivity;
import net.renretra.entities.c2dm.PushNotification;
import net.renretra.tools.ServerConnection;
import net.renretra.web.WebViewActivity;

/**
 * Push messages (C2DM). REGISTRATION: the registration id MainActivity asked for is kept in the
 * default preferences and registered on the server, with the friend request setting of
 * SettingsActivity. RECEIVE: the message's url (extra "data") is opened in WebViewActivity.
 */
public class C2DMReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "C2DM";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	// SettingsActivity's key for the friend request notifications, on unless turned off there
	private static final String PREFERENCE_KEY_FRIEND_REQUEST = "preferenceFriendRequestPushNotification";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			handleMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		final String registrationId = intent.getStringExtra("registration_id");
		// a failed registration carries "error" instead
		if (registrationId == null) {
			Log.e(LOG_TAG, "Registration failed: " + intent.getStringExtra("error"));
			return;
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(MainActivity.SHARED_PREFERENCE_KEY_REGISTRATION_ID, registrationId).commit();
		final boolean isFriendRequestNotificationEnabled = sp.getBoolean(PREFERENCE_KEY_FRIEND_REQUEST, true);

		new Thread(new Runnable() {
			public void run() {
				try {
					new ServerConnection().GetJSONData("notification/register?dtkn=" + registrationId + "&frn=" + isFriendRequestNotificationEnabled, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "C2DM Register").start();
	}

	private void handleMessage(Context context, Intent intent) {
		String url = intent.getStringExtra("data");
		if (url == null)
			return;
		PushNotification pushNotification = new PushNotification();
		pushNotification.setData(url);
		WebViewActivity.PushNotification = pushNotification;

		Intent webViewIntent = new Intent(context, WebViewActivity.class);
		webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(webViewIntent);
	}
}
