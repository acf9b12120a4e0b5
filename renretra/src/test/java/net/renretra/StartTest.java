/*
 * Robolectric tests of the app's start path: the splash screen (MainActivity) with its location
 * lookup, the landing page shown when no user is stored, and the main tab screen built from the
 * tab file. The tests drive the app through AppTestCase helpers such as startApp, startedActivity,
 * signIn and waitUntil. They read server settings from StubServer and results from static fields
 * such as UserManagement.CurrentUser. Some tests make the device refuse network use on the main
 * thread, so the @After method turns that off again.
 */
package net.renretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;
import net.renretra.user.ProfileActivity;
import net.renretra.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowTabHost;

import host.Device;
import stubserver.StubServer;

public class StartTest extends AppTestCase {

	/**
	 * Runs after every test, pass or fail, so a refusal switched on by one test never carries into
	 * the next.
	 */
	@After
	public void allowNetworkOnMainThread() {
		Device.refuseNetworkOnMainThread(false);
	}

	@Test
	public void withoutStoredUserTheSplashLeadsToTheLandingPageWithTheServersContinueSetting() {
		// While the refusal is on, any network call the start path makes on the main thread shows
		// up as a failure.
		Device.refuseNetworkOnMainThread(true);
		StubServer.setConfig("android.intro.continue-enabled", "1");
		startApp();
		RegisterLoginViewActivity landing = startedActivity(RegisterLoginViewActivity.class);
		// With continue-enabled at "1" the layout holding the continue option is visible. The
		// second start, with "0", expects it to be GONE.
		assertEquals(View.VISIBLE, landing.findViewById(R.id.linearLayout2).getVisibility());

		StubServer.setConfig("android.intro.continue-enabled", "0");
		startApp();
		landing = startedActivity(RegisterLoginViewActivity.class);
		assertEquals(View.GONE, landing.findViewById(R.id.linearLayout2).getVisibility());
		// Puts the server setting back to "1" so later tests start from the same state.
		StubServer.setConfig("android.intro.continue-enabled", "1");
	}

	@Test
	public void withStoredUserTheMainTabsOpenFromTheTabFile() throws Exception {
		signIn(EMAIL, PASSWORD);
		// Clearing the current user makes the start path load the stored user again, which the
		// FirstName check then confirms.
		UserManagement.CurrentUser = null;
		startApp();
		MainViewTabActivity tabs = startedActivity(MainViewTabActivity.class);
		assertEquals("Ayşe", UserManagement.CurrentUser.FirstName);

		ShadowTabHost host = shadowOf(tabs.getTabHost());
		// Each row holds a tab tag, its indicator label and the class name its intent starts. The
		// loop checks all five against the TabHost.
		String[][] expected = {
			{ "nearby", "Yakınımdakiler", "net.renretra.nearby.NearByPlacesActivity" },
			{ "specials", "Sürprizler", WebViewActivity.class.getName() },
			{ "categories", "Kategoriler", "net.renretra.category.CategoryActivity" },
			{ "galleries", "Galeriler", "net.renretra.gallery.GalleryActivity" },
			{ "myprofile", "Profilim", ProfileActivity.class.getName() } };
		for (String[] tab : expected) {
			TabHost.TabSpec spec = host.getSpecByTag(tab[0]);
			assertEquals(tab[1], shadowOf(spec).getIndicatorLabel());
			assertEquals(tab[2], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		Intent specials = shadowOf(host.getSpecByTag("specials")).getContentAsIntent();
		// The specials tab opens the web screen with this app url as an extra.
		assertEquals("nearby-specials?", specials.getStringExtra(WebViewActivity.EXTRA_APP_URL));
	}

	@Test
	public void aTabWhoseIconUrlGivesAPageInsteadOfAnImageOpensWithoutIcon() {
		// decodes as a phone does: what is no image gives no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ServerConnection.setCurrentContext(app());
		// Replaces the first "[" of the tab file's JSON so that a "map" entry becomes element 0,
		// ahead of the existing tabs. Its IconUrl points at an HTML page rather than an image.
		MainViewTabActivity.TabsJson = Utilities.getTabFile().replaceFirst("\\[", "["
				+ "{\"Key\":\"map\",\"Title\":\"Harita\",\"Activity\":\"net.renretra.maps.GoogleMapActivity\",\"IconUrl\":\"http://www.images.example/tabs/map.html\"},");
		MainViewTabActivity tabs = Robolectric.buildActivity(MainViewTabActivity.class).setup().get();
		TabHost.TabSpec map = shadowOf(tabs.getTabHost()).getSpecByTag("map");
		assertEquals("Harita", shadowOf(map).getIndicatorLabel());
		// Because invalid image data is refused, the page decodes to no bitmap, so the tab keeps
		// its label but has no icon.
		assertNull(shadowOf(map).getIndicatorIcon());
	}

	@Test
	public void startFindsTheDeviceLocationAndTheNearestCityAndCountry() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.img_splash_logo));
		assertTrue(splash.findViewById(R.id.img_splash_big_cap).isShown());
		// The location and nearest-city lookup finish asynchronously, so the test waits for both
		// static fields before it reads any of them.
		waitUntil("the nearest city", () -> UserManagement.NearestCityId != 0 && MainActivity.CurrentProvinceName != null);
		assertEquals(40.9903, UserManagement.UserLocation.Latitude, 1e-6);
		assertEquals(29.0290, UserManagement.UserLocation.Longtitude, 1e-6);
		assertEquals(34, UserManagement.NearestCityId);
		assertEquals("İstanbul", UserManagement.NearestCityName);
		assertEquals(1, UserManagement.NearestCountryId);
		assertEquals("Kadıköy", MainActivity.CurrentProvinceName);
	}
}
