// Stand-in for the device's push service (C2DM), which the host would run: Robolectric has none and
// refuses the app's implicit REGISTER service intent. It answers the request as the service does,
// with a REGISTRATION broadcast to the asking package carrying a registration id made from the
// request; any other service intent goes on to Robolectric. Registered in robolectric.properties.
package host;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PushService extends ShadowContextImpl {

	private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	@Implementation
	protected ComponentName startService(Intent service) {
		if (!ACTION_REGISTER.equals(service.getAction()))
			return super.startService(service);
		String app = ((PendingIntent) service.getParcelableExtra("app")).getCreatorPackage();
		String sender = service.getStringExtra("sender");
		String registrationId = "c2dm-" + Integer.toHexString((app + "/" + sender).hashCode());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION_REGISTRATION).addCategory(app).putExtra("registration_id", registrationId));
		return new ComponentName("com.google.android.gsf", "com.google.android.gsf.c2dm.C2DMService");
	}
}
