/*
 * Tests both ways of signing out and the settings items seen without a user. click finds the list
 * row whose adapter item is the very same Preference object as findPreference(key) returns, then
 * clicks it. If no row matches, nothing happens. assertSignedOut waits for the in-memory user to
 * clear and checks the stored login. It then briefly puts the old user back so that
 * getUnreadCounts sends the old token, which must yield null from the server. The menu test builds
 * fake menus by calling onCreateOptionsMenu directly, before and after the sign-out.
 */
package net.renretra.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import net.renretra.AppTestCase;
import net.renretra.RegisterLoginViewActivity;
import net.renretra.UserManagement;
import net.renretra.entities.users.UserInfo;
import net.renretra.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class SignOutAndSettingsTest extends AppTestCase {

	/** Clicks the preference's row in the settings list. */
	private static void click(SettingsActivity settings, String key) {
		// Idling the main looper before the search lets pending work fill the list. Idling after
		// the click lets its effects run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == settings.findPreference(key))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The session is over on the server, in the preferences and in memory. */
	private static void assertSignedOut(UserInfo user) throws Exception {
		waitUntil("the sign-out", () -> UserManagement.CurrentUser == null);
		assertFalse(UserManagement.isLoginUserLogged(app()));
		// The old user is restored only to reuse its token. The finally block clears it again, so
		// signed-in state never outlasts this check.
		UserManagement.CurrentUser = user;
		try {
			assertNull("the old token still works", new UserManagement().getUnreadCounts());
		} finally {
			UserManagement.CurrentUser = null;
		}
	}

	@Test
	public void menuItemEndsTheSession() throws Exception {
		UserInfo user = signIn("zeynep@mail.example", "zeynep123");
		RegisterLoginViewActivity screen = Robolectric.buildActivity(RegisterLoginViewActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);

		menu.findMenuItem("Oturumu Kapat").click();
		// The activity has to take the item off the same menu object right after the click, and a
		// menu created afterwards must not offer it either.
		assertNull(menu.findMenuItem("Oturumu Kapat"));
		assertSignedOut(user);

		RoboMenu signedOut = new RoboMenu(screen);
		screen.onCreateOptionsMenu(signedOut);
		assertNull(signedOut.findMenuItem("Oturumu Kapat"));
	}

	@Test
	public void settingsItemEndsTheSessionAndThenReadsSignIn() throws Exception {
		UserInfo user = signIn("emre@mail.example", "emre1234");
		SettingsActivity settings = openSettings(Robolectric.buildActivity(RegisterLoginViewActivity.class).setup().get());
		Preference item = settings.findPreference("preferenceLogOut");
		assertEquals("Oturumu Kapat", item.getTitle().toString());

		click(settings, "preferenceLogOut");
		// The title changes to Giriş Yap only once the sign-out completes, so the test waits for
		// it before checking the session.
		waitUntil("the title", () -> "Giriş Yap".equals(item.getTitle().toString()));
		assertSignedOut(user);
	}

	@Test
	public void withoutUserTheItemsOpenTheLoginScreenAndTheUninstaller() {
		SettingsActivity settings = openSettings(Robolectric.buildActivity(RegisterLoginViewActivity.class).setup().get());
		assertEquals("Giriş Yap", settings.findPreference("preferenceLogOut").getTitle().toString());

		click(settings, "preferenceLogOut");
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// The key is used with its spelling as it stands. The item must start a delete intent for
		// the app's own package URI, "package:net.renretra".
		click(settings, "preferenceUninstalL");
		Intent uninstall = shadowOf(app()).getNextStartedActivity();
		assertNotNull(uninstall);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:net.renretra", uninstall.getDataString());
	}
}
