package net.renretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.renretra.entities.users.UserInfo;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.SettingsActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import host.Device;
import stubserver.StubServer;

/** Runs each test on a fresh device against the API stand-in, with the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** An account of stubs/data/users.json. */
	protected static final String EMAIL = "user@mail.example";
	protected static final String PASSWORD = "sifre123";

	@Before
	public void resetApp() {
		StubServer.start();
		UserManagement.CurrentUser = null;
		UserManagement.UserLocation = null;
		UserManagement.NearestCityId = 0;
		UserManagement.NearestCountryId = 0;
		UserManagement.NearestCityName = null;
		UserManagement.SelectedCity = null;
		UserManagement.SelectedCountry = null;
		MainActivity.SelectedPlaceId = 0;
		MainActivity.CurrentProvinceName = null;
		ServerConnection.releaseContext();
		// Kadıköy, İstanbul
		Device.setLocation(40.9903, 29.0290);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs the account in through the server and stores it as the app does after a login. */
	protected static UserInfo signIn(String email, String password) throws Exception {
		UserInfo user = new UserManagement().GetUserDetail(email, password);
		assertNotNull(user);
		UserManagement.setUserPreferences(app(), user);
		UserManagement.CurrentUser = user;
		return user;
	}

	/** Launches the app as the host does and waits until the splash screen opens the next screen. */
	protected static void startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("the splash to run out", () -> shadowOf(app()).peekNextStartedActivity() != null);
	}

	/** Opens the settings through the screen's options menu, as the user does. */
	protected static SettingsActivity openSettings(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		menu.findMenuItem("Ayarlar").click();
		return startedActivity(SettingsActivity.class);
	}

	/** The activity the app started last, as Android would start it. */
	protected static <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void waitUntil(String what, java.util.function.BooleanSupplier condition) {
		Device.waitUntil(what, condition);
	}
}
