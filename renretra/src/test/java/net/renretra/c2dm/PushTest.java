/*
 * Robolectric tests of push messaging: device registration on first start, opening a URL from a
 * received message, and the friend-request notification setting. The registration id lives in the
 * default SharedPreferences under MainActivity.SHARED_PREFERENCE_KEY_REGISTRATION_ID.
 * StubServer.pushRegistration reports what the app sent to the server, and the tests match it as
 * "<id> frn=<true|false>". Idling the main looper runs queued main-thread work before the
 * assertions.
 */
package net.renretra.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import net.renretra.AppTestCase;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.RegisterLoginViewActivity;
import net.renretra.tools.SettingsActivity;
import net.renretra.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.Device;
import stubserver.StubServer;

public class PushTest extends AppTestCase {

	@After
	public void allowNetworkOnMainThread() {
		Device.refuseNetworkOnMainThread(false);
	}

	@Test
	public void theFirstStartRegistersTheDeviceAndTellsTheServer() throws Exception {
		signIn("zeynep@mail.example", "zeynep123");
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
		// Registration is asynchronous: the id appears in the preferences only once it completes,
		// and the report to the server follows after that.
		waitUntil("the registration", () -> preferences.contains(MainActivity.SHARED_PREFERENCE_KEY_REGISTRATION_ID));
		String id = preferences.getString(MainActivity.SHARED_PREFERENCE_KEY_REGISTRATION_ID, null);
		waitUntil("the server registration", () -> StubServer.pushRegistration(3).equals(id + " frn=true"));
	}

	@Test
	public void aMessageOpensItsUrl() {
		String url = "http://m.venueapp.example/user/notifications";
		app().sendBroadcast(new Intent(C2DMReceiver.ACTION_RECEIVE).putExtra("data", url));
		// Idling the main looper delivers the broadcast to C2DMReceiver and runs whatever it
		// posts, so the web screen has started by the next line.
		shadowOf(Looper.getMainLooper()).idle();

		WebViewActivity page = startedActivity(WebViewActivity.class);
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview_browser)).getLastLoadedUrl();
		// Only the url plus a trailing "?" is compared, because the loaded url carries further
		// query text after that point.
		assertEquals(url + "?", loaded.substring(0, url.length() + 1));
		// The static PushNotification is expected to be cleared once the page has loaded the
		// message.
		assertNull(WebViewActivity.PushNotification);
	}

	@Test
	public void settingsToggleFollowsAndTellsTheServer() throws Exception {
		signIn("mehmet@mail.example", "mehmet123");
		String id = "kayit-" + System.nanoTime();
		// Stores a unique registration id in advance, so the toggle has an id to send and the
		// server check can match it exactly.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(MainActivity.SHARED_PREFERENCE_KEY_REGISTRATION_ID, id).commit();
		SettingsActivity settings = openSettings(Robolectric.buildActivity(RegisterLoginViewActivity.class).setup().get());
		CheckBoxPreference toggle = (CheckBoxPreference) settings.findPreference("preferenceFriendRequestPushNotification");
		assertEquals("Bir Renretra kullanıcısı sizi eklediğinde bir uyarı alırsınız.", toggle.getSummary().toString());

		// Idles before the network refusal is switched on, so setup work finishes first. The click
		// that follows must not touch the network on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		Device.refuseNetworkOnMainThread(true);
		ListView list = settings.getListView();
		// Finds the toggle's row in the preference list adapter and clicks that row, which is how
		// a user flips a CheckBoxPreference.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == toggle)
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();

		// After the click the summary changes to its negated form, and the server must receive the
		// same id with frn=false.
		assertEquals("Bir Renretra kullanıcısı sizi eklediğinde bir uyarı almazsınız.", toggle.getSummary().toString());
		waitUntil("the server", () -> StubServer.pushRegistration(2).equals(id + " frn=false"));
	}
}
