/*
 * Tests that FacebookSharingActivity warns with NO_FACEBOOK when the signed-in account has no
 * linked Facebook account. In the first test there is no user, so the activity asks LoginActivity
 * for a result first. The login screen is built from that request, filled in and submitted, and
 * its result is fed back by hand. The second test keeps the sign-in only in stored preferences and
 * clears the in-memory user. alert runs the main looper so that a dialog posted to it exists, then
 * reads the latest dialog's message.
 */
package net.renretra.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import net.renretra.AppTestCase;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.login.LoginActivity;
import net.renretra.social.facebook.FacebookSharingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class FacebookSharingTest extends AppTestCase {

	private static final String NO_FACEBOOK = "Renretra hesabınızla ilişkilendirilmiş bir Facebook hesabı bulunamadı!";

	/**
	 * String.valueOf turns a null message into the text "null", so a missing message fails the
	 * comparison instead of throwing.
	 */
	private static String alert() {
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void withoutUserItAsksForLoginAndWarnsWhenTheAccountHasNoFacebook() throws Exception {
		FacebookSharingActivity sharing = Robolectric.buildActivity(FacebookSharingActivity.class).setup().get();
		IntentForResult request = shadowOf(sharing).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.txt_email_address)).setText("mehmet@mail.example");
		((EditText) login.findViewById(R.id.txt_password)).setText("mehmet123");
		login.findViewById(R.id.btn_Login).performClick();
		waitUntil("the sign-in", login::isFinishing);
		// Robolectric does not deliver the login result on its own. The login screen's result code
		// and intent are passed back to the sharing activity under the original request intent.
		shadowOf(sharing).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(NO_FACEBOOK, alert());
	}

	@Test
	public void aStoredUserWithoutFacebookIsWarnedAfterARestart() throws Exception {
		signIn("mehmet@mail.example", "mehmet123");
		// Clearing the in-memory user after signIn leaves only what was stored, as after the app
		// restarts.
		UserManagement.CurrentUser = null;
		Robolectric.buildActivity(FacebookSharingActivity.class).setup();
		assertEquals(NO_FACEBOOK, alert());
	}
}
