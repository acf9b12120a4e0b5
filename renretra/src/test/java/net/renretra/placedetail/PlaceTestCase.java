package net.renretra.placedetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.AppTestCase;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.users.UserInfo;

import org.robolectric.Robolectric;

/** Helpers for the tests of the place page and the screens it opens. */
public abstract class PlaceTestCase extends AppTestCase {

	/** Signs a new account in, so its check-ins and reviews start from none. */
	protected static UserInfo newUser() throws Exception {
		UserInfo user = new UserManagement().register("Deniz", "Test", "deniz" + System.nanoTime() + "@mail.example", "deniz123", 1, 34, 1,
				null, null);
		UserManagement.setUserPreferences(app(), user);
		UserManagement.CurrentUser = user;
		return user;
	}

	/** A check-in of the user at the place, stored by the server. */
	protected static void checkIn(UserInfo user, int placeId) throws Exception {
		new PlaceDetails().checkIn(placeId, user.UserId, user.AccessToken);
	}

	/** The place page as a tap on a list row opens it. */
	protected static PlaceDetailActivity openPlace(int placeId) {
		MainActivity.SelectedPlaceId = placeId;
		return open(new Intent(app(), PlaceDetailActivity.class));
	}

	/** Starts the place page and waits until it shows the place or closes. */
	protected static PlaceDetailActivity open(Intent intent) {
		PlaceDetailActivity page = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
		waitUntil("the place page", () -> page.findViewById(R.id.mainLinear).getVisibility() == View.VISIBLE || page.isFinishing());
		return page;
	}

	/** Waits until the page shows who is here and gives the strip's users. */
	protected static Adapter whoIsHere(Activity page) {
		AdapterView<?> strip = page.findViewById(R.id.gallery_place_checked_in_users);
		waitUntil("who is here", () -> strip.getAdapter() != null);
		return strip.getAdapter();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Taps the shown view that reads the text. */
	protected static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		throw new AssertionError("no view reads " + text);
	}
}
