/*
 * Screen opened for a received push message; it records a page view under the push path and sets
 * no layout.
 */
package net.renretra;

import android.app.Activity;
import android.os.Bundle;

import net.renretra.google.analytics.Tracking;

public class MessageReceivedActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracking.trackPageView("/push-notification-message-received");
	}
}
