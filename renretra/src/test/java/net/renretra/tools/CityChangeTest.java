/*
 * Tests that choosing a city or a country in CityChangeActivity lands in UserManagement's static
 * SelectedCity and SelectedCountry, and that screens built later read them. The first test picks a
 * city by the prefix "Ank" and expects id 6 and the change screen to finish. It then checks that
 * the top-places list and the home list load that city's places and its section. The second test
 * opens the country list from the menu, taps the second country and picks one of its cities. The
 * order of the steps matters, because each screen reads the static selection present when it is
 * built.
 */
package net.renretra.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.places.SectionPlace;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.nearby.BrowsingTestCase;
import net.renretra.nearby.NearByPlacesActivity;
import net.renretra.nearby.PagedPlacesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CityChangeTest extends BrowsingTestCase {

	@Test
	public void aChosenCityIsWhatTheTopAndSectionListsAskFor() {
		locate();
		CityChangeActivity change = Robolectric.buildActivity(CityChangeActivity.class).setup().get();
		pick((AutoCompleteTextView) change.findViewById(R.id.autocomplete_city), "Ank");
		assertEquals(6, UserManagement.SelectedCity.Id);
		assertTrue(change.isFinishing());

		// DataType is static and is set before the activity is built, so the list it loads is the
		// top places.
		PagedPlacesActivity.DataType = DataTypes.TOP_PLACES;
		PagedPlacesActivity top = Robolectric.buildActivity(PagedPlacesActivity.class).setup().get();
		ListView list = loaded(top, R.id.lv_near_by_places);
		assertEquals(5, list.getCount());
		// Row text has the form "name|district". The first row must be one of the chosen city's
		// places in one of its two districts.
		assertTrue(text(list, 0).matches("(Kızılay Kebapçısı|Tunalı Kahvecisi|Çankaya Sanat Müzesi|Keçiören Alışveriş Merkezi)\\|(Çankaya|Keçiören)"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.bottomright).getVisibility());
		// distances run from the chosen city, not from the device in İstanbul
		assertTrue(((SectionPlace) list.getItemAtPosition(0)).Distance < 20);

		// The home list places the city's section after the nearby rows: a header naming the city
		// at index 14, and one of its places at 15.
		NearByPlacesActivity home = Robolectric.buildActivity(NearByPlacesActivity.class).setup().get();
		list = loaded(home, R.id.lv_near_by_places);
		assertEquals("Şehrin En İyileri - Ankara", text(list, 14));
		assertTrue(text(list, 15).endsWith("|Çankaya") || text(list, 15).endsWith("|Keçiören"));
	}

	@Test
	public void aChosenCountryListsItsCities() {
		locate();
		CityChangeActivity change = Robolectric.buildActivity(CityChangeActivity.class).setup().get();
		menu(change, R.id.menu_change_country);
		ListView countries = loaded(change, R.id.list_countries);
		// The country rows can arrive after the list is first reported loaded, so the test waits
		// for both of them. The second country is at index 1.
		waitUntil("the countries", () -> countries.getCount() == 2);
		assertEquals("Kuzey Kıbrıs Türk Cumhuriyeti", text(countries, 1));
		tap(countries, 1);

		// After the country tap the city box offers that country's cities. Choosing one also sets
		// the selected country, id 2 here.
		pick((AutoCompleteTextView) change.findViewById(R.id.autocomplete_city), "Lef");
		assertEquals("Lefkoşa", UserManagement.SelectedCity.Name);
		assertEquals(2, UserManagement.SelectedCountry.Id);
	}
}
