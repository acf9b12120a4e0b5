// The start command's host: starts the API stand-in, gives the device a location and launches
// MainActivity under Robolectric as Android would, following each screen it opens, printing it and
// saving its picture under target/screens/.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.renretra.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Kadıköy, İstanbul
		Device.setLocation(40.9903, 29.0290);
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(splash, 1);
		final Intent[] next = new Intent[1];
		Device.waitUntil("the splash to run out", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(screen, next[0]).setup().get(), 2);
	}

	private static void show(Activity activity, int screen) throws Exception {
		Device.waitUntil("the screen to settle", () -> true);
		System.out.println("Screen " + screen + ": " + activity.getClass().getName());
		for (String text : Device.visibleTexts(activity))
			System.out.println("  " + text);
		System.out.println("  picture: " + Device.savePicture(activity, screen + "-" + activity.getClass().getSimpleName()));
	}
}
