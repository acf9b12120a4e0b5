/*
 * Robolectric tests of the landing page's buttons and of the update screen shown when the server
 * reports a newer release. The update test raises StubServer's release version code for the start
 * and restores it afterwards. It also installs a SecurityManager that turns the button's process
 * exit into an exception, recording that the exit was requested. clickText finds the single view
 * with a given text in the activity's window and clicks it.
 */
package net.renretra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;

import net.renretra.AppTestCase;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.RegisterLoginViewActivity;
import net.renretra.UpdateActivity;
import net.renretra.social.facebook.FBConnect;
import net.renretra.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LandingAndUpdateTest extends AppTestCase {

	/** The login button is driven by LoginTest; Facebook has no account on this device. */
	@Test
	public void landingButtonsOpenRegistrationTheTabsAndFacebookSignIn() {
		// The static flag is set before the landing page is built, so the continue button is
		// enabled on it.
		RegisterLoginViewActivity.isContinueEnable = true;
		RegisterLoginViewActivity landing = Robolectric.buildActivity(RegisterLoginViewActivity.class).setup().get();

		landing.findViewById(R.id.btn_goto_register_page).performClick();
		Intent register = shadowOf(app()).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// The registration screen is told, as the class's toString string, which screen to open
		// after registering.
		assertEquals(MainViewTabActivity.class.toString(), register.getStringExtra(RegisterActivity.EXTRA_AFTER_REGISTER_TO_ACTIVITY));

		landing.findViewById(R.id.btn_goon).performClick();
		assertEquals(MainViewTabActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		clickText(landing, "Facebook ile Bağlan");
		waitUntil("the Facebook answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Hata: Bu cihazda bir Facebook hesabı bulunmuyor.", ShadowToast.getTextOfLatestToast());
		// Although sign-in fails, the redirect target is set to the tab screen, and no activity
		// starts.
		assertEquals(MainViewTabActivity.class, FBConnect.RedirectActivity);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(landing.isFinishing());
	}

	@Test
	public void aStartAgainstANewerReleaseShowsWhatsNewAndItsButtonOpensTheRelease() throws Exception {
		int installed = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
		// One version above the installed code makes the start path show UpdateActivity. The
		// finally restores the server value even if the start fails.
		StubServer.setReleaseVersionCode(installed + 1);
		UpdateActivity update;
		try {
			startApp();
			update = startedActivity(UpdateActivity.class);
		} finally {
			StubServer.setReleaseVersionCode(installed);
		}
		assertEquals("Mekan kartları, yeni galeriler ve daha hızlı arama.", ((TextView) update.findViewById(R.id.tv_whatsnew)).getText().toString());

		// The button ends the process after handing the url over; the test JVM must survive it.
		final boolean[] exited = { false };
		// checkPermission is overridden to allow everything else. Only checkExit records the exit
		// and throws, so the exit call unwinds instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			update.findViewById(R.id.btn_update).performClick();
		} finally {
			// Removes the manager whatever the click does, so later tests run without it.
			System.setSecurityManager(null);
		}
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=net.renretra", view.getDataString());
		// The market URL was started before the exit was attempted.
		assertTrue(exited[0]);
	}

	/** Clicks the button that reads the text. */
	private static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Fails, with the text as the message, unless exactly one view matches, so an ambiguous
		// label is caught.
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}
}
