/*
 * Tests that ProfileActivity shows four tabs of web pages and that three of their labels carry the
 * server's unread counts. tabsOf waits until the last tab, "notifications", exists before any spec
 * is read. The first test expects the counts 3, 2 and 1 for the base class's user, whose profile
 * URL ends in 1. It also loads the notifications page and checks the server's text. The second
 * test starts with no user: the activity asks for login first, and after a result comes back the
 * tabs belong to the user who signed in meanwhile.
 */
package net.renretra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import net.renretra.AppTestCase;
import net.renretra.R;
import net.renretra.login.LoginActivity;
import net.renretra.tools.ServerConnection;
import net.renretra.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class ProfileTest extends AppTestCase {

	private static ShadowTabHost tabsOf(ProfileActivity profile) {
		ShadowTabHost tabs = shadowOf(profile.getTabHost());
		waitUntil("the tabs", () -> tabs.getSpecByTag("notifications") != null);
		return tabs;
	}

	@Test
	public void fourWebTabsWithTheServersUnreadCounts() throws Exception {
		signIn(EMAIL, PASSWORD);
		ShadowTabHost tabs = tabsOf(Robolectric.buildActivity(ProfileActivity.class).setup().get());

		// Each row holds a tab tag, its indicator label and the URL its WebViewActivity intent
		// must carry. A number in parentheses is that tab's unread count.
		String[][] expected = {
			{ "profile", "Profilim", "http://m.venueapp.example/users/1" },
			{ "messages", "Mesajlar (3)", "http://m.venueapp.example/user/inbox" },
			{ "friendship_requests", "İstekler (2)", "http://m.venueapp.example/user/friendshiprequests" },
			{ "notifications", "Bildirimler (1)", "http://m.venueapp.example/user/notifications" } };
		for (String[] tab : expected) {
			assertEquals(tab[1], shadowOf(tabs.getSpecByTag(tab[0])).getIndicatorLabel());
			assertEquals(tab[2], shadowOf(tabs.getSpecByTag(tab[0])).getContentAsIntent().getStringExtra(WebViewActivity.EXTRA_WEB_URL));
		}

		// The notifications tab's intent is built into a real WebViewActivity. Its last loaded URL
		// is fetched over ServerConnection, and the page must report the same count, 1.
		Intent notifications = shadowOf(tabs.getSpecByTag("notifications")).getContentAsIntent();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, notifications).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webview_browser)).getLastLoadedUrl();
		assertTrue(ServerConnection.GetUrlContent(url).contains("Yeni bildiriminiz: 1"));
	}

	@Test
	public void withoutUserTheLoginScreenComesFirstAndTheTabsAfterIt() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		Intent login = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		signIn("mehmet@mail.example", "mehmet123");
		// signIn has already set a user. The tabs are expected even though the login screen
		// reports RESULT_CANCELED, with that user's count of 4 and profile id 2.
		shadowOf(profile).receiveResult(login, Activity.RESULT_CANCELED, null);
		ShadowTabHost tabs = tabsOf(profile);
		assertEquals("Bildirimler (4)", shadowOf(tabs.getSpecByTag("notifications")).getIndicatorLabel());
		assertEquals("http://m.venueapp.example/users/2",
				shadowOf(tabs.getSpecByTag("profile")).getContentAsIntent().getStringExtra(WebViewActivity.EXTRA_WEB_URL));
	}
}
