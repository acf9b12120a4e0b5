package net.renretra.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import net.renretra.AppTestCase;
import net.renretra.login.LoginActivity;
import net.renretra.social.facebook.FacebookSharingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class FacebookSharingTest extends AppTestCase {

	@Test
	public void withoutUserItAsksForLoginAndWarnsWhenTheAccountHasNoFacebook() throws Exception {
		FacebookSharingActivity sharing = Robolectric.buildActivity(FacebookSharingActivity.class).setup().get();
		IntentForResult login = shadowOf(sharing).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		signIn("mehmet@mail.example", "mehmet123");
		shadowOf(sharing).receiveResult(login.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Renretra hesabınızla ilişkilendirilmiş bir Facebook hesabı bulunamadı!",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
