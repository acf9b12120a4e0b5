/*
 * Drives the sign-in screen under Robolectric in three cases: a known account reached from the
 * landing page, a wrong password, and an empty password. Each test fills both fields and presses
 * the button through typeAndLogin, then checks what the activity, the stored preferences, toasts
 * and dialogs show afterwards. Only the first case expects a stored profile, a current user, a
 * changed landing title and the main tabs started. The other two expect the form to stay open.
 */
package net.renretra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import net.renretra.AppTestCase;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.RegisterLoginViewActivity;
import net.renretra.UserManagement;
import net.renretra.animation.ShakeAnimation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The return url of a sign-in started by a web page is covered by WebViewTest. */
public class LoginTest extends AppTestCase {

	/**
	 * Both fields are set before the click, so the button's handler reads exactly the values given
	 * here; an empty string is passed on unchanged.
	 */
	private static void typeAndLogin(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.txt_email_address)).setText(email);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btn_Login).performClick();
	}

	@Test
	public void knownAccountSignsInFromTheLandingPageAndOpensTheMainTabs() {
		RegisterLoginViewActivity landing = Robolectric.buildActivity(RegisterLoginViewActivity.class).setup().get();
		assertEquals("Renretra", landing.getTitle().toString());
		landing.findViewById(R.id.btn_goto_login).performClick();
		LoginActivity login = startedActivity(LoginActivity.class);

		typeAndLogin(login, EMAIL, PASSWORD);
		// The activity finishing marks the end of the sign-in; without this wait the checks below
		// would read the stored state before it is written.
		waitUntil("the sign-in", login::isFinishing);

		SharedPreferences profile = app().getSharedPreferences(UserManagement.UserPreferences, Context.MODE_PRIVATE);
		// The known account is expected under user id 1; the default 0 would mean no profile was
		// saved.
		assertEquals(1, profile.getInt("UserId", 0));
		assertEquals(EMAIL, profile.getString("Email", null));
		assertTrue(profile.getString("AccessToken", "").length() > 0);
		assertEquals(1, UserManagement.CurrentUser.UserId);
		// the log-in broadcast reached the open landing page
		assertEquals("Renretra - Ayşe Yılmaz", landing.getTitle().toString());
		// getNextStartedActivity returns the latest started intent and removes it, so this reads
		// the start made after sign-in.
		assertEquals(MainViewTabActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersTextAndShakesTheForm() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndLogin(login, EMAIL, "yanlis");
		// task by task: idling runs the clock past the shake's end
		for (long end = System.currentTimeMillis() + 20000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).runOneTask();

		// The toast must match the server's wrong-password text exactly, and the loop above stops
		// as soon as any toast appears.
		assertEquals("E-posta adresiniz veya şifreniz hatalı!", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.lyt_login).getAnimation() instanceof ShakeAnimation);
		// The progress dialog is expected to be shut again once the request ends, and nobody is
		// left signed in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertFalse(UserManagement.isLoginUserLogged(app()));
	}

	@Test
	public void anEmptyFieldSendsNothing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndLogin(login, EMAIL, "");
		// Running the main looper's pending tasks gives any request started by the click the
		// chance to show a dialog or toast before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// A null latest dialog means no progress dialog was created at all, so no request was sent
		// for the half-filled form.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
