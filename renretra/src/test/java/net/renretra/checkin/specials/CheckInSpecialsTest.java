/*
 * Robolectric tests of the check-in specials list, which depends on the device's location. With a
 * location, rows are ordered by distance and a tap opens the place; without one, the list stays
 * empty. text reads a TextView inside a laid-out row.
 */
package net.renretra.checkin.specials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renretra.AppTestCase;
import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.CityCountryManager;
import net.renretra.tools.ServerConnection;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckInSpecialsTest extends AppTestCase {

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void theNearestSpecialsComeFirstWithTheirDistanceAndATapOpensThePlace() {
		ServerConnection.setCurrentContext(app());
		// Sets the user's location info before the activity is built, so the activity can compute
		// distances.
		new CityCountryManager().setUserCurrentLocationInfo();
		CheckInSpecialActivity specials = Robolectric.buildActivity(CheckInSpecialActivity.class).setup().get();
		ListView list = specials.findViewById(R.id.lv_check_in_specials);
		waitUntil("the specials", () -> list.getChildCount() == 4);

		List<String> places = new ArrayList<String>();
		double last = 0;
		for (int row = 0; row < 4; row++) {
			places.add(text(list, row, R.id.tv_check_in_special_row_place_name));
			String distance = text(list, row, R.id.tv_check_in_special_row_distance);
			// Each distance must be digits, a point or comma, two decimals, then " km". The comma
			// is accepted because the decimal separator depends on the locale.
			assertTrue(distance, distance.matches("\\d+[.,]\\d\\d km"));
			// For example, "3,25 km" becomes 3.25. Each row must be at least as far as the row
			// above it.
			double km = Double.parseDouble(distance.replace(',', '.').replace(" km", ""));
			assertTrue(km >= last);
			last = km;
		}
		assertEquals(Arrays.asList("Yeldeğirmeni Kahve Evi", "Moda Balıkçısı", "Ortaköy Müzik Evi", "Tunalı Kahvecisi"), places);
		assertEquals("İkinci kahve bizden", text(list, 0, R.id.tv_check_in_special_row_title));

		shadowOf(list).performItemClick(1);
		// The tapped place's id is stored in the static MainActivity.SelectedPlaceId, and then the
		// detail screen starts.
		assertEquals(1, MainActivity.SelectedPlaceId);
		assertEquals(PlaceDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutTheDevicesLocationTheListStaysEmpty() {
		CheckInSpecialActivity specials = Robolectric.buildActivity(CheckInSpecialActivity.class).setup().get();
		ListView list = specials.findViewById(R.id.lv_check_in_specials);
		// Even with no location set, an adapter appears; it simply has no rows, and the screen
		// stays open.
		waitUntil("the answer", () -> list.getAdapter() != null);
		assertEquals(0, list.getCount());
		assertFalse(specials.isFinishing());
	}
}
