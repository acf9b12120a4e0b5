/*
 * Exercises the home list of nearby and top places, the paged lists behind its more rows, and the
 * main tab bar built from a tab description. Most tests first call locate so the device's city and
 * district are known. They then build the activity, wait in loaded until the progress dialog has
 * gone, and read rows by position. Static fields such as PagedPlacesActivity.DataType and
 * MainViewTabActivity.TabsJson are set before the activity is built, because the screens read them
 * at start. Expected names, counts and distances are the data loaded for that location, so
 * changing the test data changes these numbers.
 */
package net.renretra.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.renretra.MainActivity;
import net.renretra.MainViewTabActivity;
import net.renretra.R;
import net.renretra.category.CategoryActivity;
import net.renretra.checkin.specials.CheckInSpecialActivity;
import net.renretra.entities.utilities.DataTypes;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.tools.ServerConnection;
import net.renretra.tools.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class NearByPlacesTest extends BrowsingTestCase {

	@Test
	public void theMainTabsShowTheSelectedIconsAndATabWithAnIconUrlGetsItFromTheImageHost() {
		ServerConnection.setCurrentContext(app());
		// Two tabs are put in front of the tab file's entries: one with an icon address, and one
		// with a DeviceModel value that the test expects to be dropped from the host.
		MainViewTabActivity.TabsJson = Utilities.getTabFile().replaceFirst("\\[", "["
				+ "{\"Key\":\"map\",\"Title\":\"Harita\",\"Activity\":\"net.renretra.maps.GoogleMapActivity\",\"IconUrl\":\"http://img.venues.example/tabs/map.png\"},"
				+ "{\"Key\":\"other\",\"Title\":\"Başka\",\"Activity\":\"net.renretra.maps.GoogleMapActivity\",\"DeviceModel\":\"another-phone\"},");
		MainViewTabActivity tabs = Robolectric.buildActivity(MainViewTabActivity.class).setup().get();
		ShadowTabHost host = shadowOf(tabs.getTabHost());

		assertEquals(R.drawable.tab_icon_map_selected, shadowOf(shadowOf(host.getSpecByTag("nearby")).getIndicatorIcon()).getCreatedFromResId());
		assertEquals(R.drawable.tab_icon_profile_selected, shadowOf(shadowOf(host.getSpecByTag("myprofile")).getIndicatorIcon()).getCreatedFromResId());
		// The icon given by an address is fetched from the image host, whose files are 16 pixels
		// wide.
		assertEquals(16, shadowOf(host.getSpecByTag("map")).getIndicatorIcon().getIntrinsicWidth());
		assertNull(host.getSpecByTag("other"));
	}

	@Test
	public void homeListsTheMenuRowsThenTheNearbyNearestFirstAndTheCitysTopWithTheirMoreRows() {
		locate();
		NearByPlacesActivity home = Robolectric.buildActivity(NearByPlacesActivity.class).setup().get();
		ListView list = loaded(home, R.id.lv_near_by_places);

		// 26 rows: two menu rows, the nearby header, ten places and their more row at 13, then the
		// top header at 14, ten places and their more row at 25.
		assertEquals(26, list.getCount());
		assertEquals("Kategoriler|>", text(list, 0));
		assertEquals("Check-in Sürprizleri|>", text(list, 1));
		// 0xFFFFFFFF is opaque white, the expected text colour of the second menu row.
		assertEquals(0xFFFFFFFF, ((TextView) row(list, 1).findViewById(R.id.txt_row_header)).getCurrentTextColor());
		assertEquals("Yakınımdaki En İyiler (Kadıköy, İstanbul)", text(list, 2));
		assertTrue(text(list, 3).startsWith("Kadıköy Sahnesi|Kadıköy|0"));
		assertTrue(text(list, 4).startsWith("Kadıköy Ocakbaşı|"));
		assertEquals("Daha fazla...", text(list, 13));
		assertEquals("Şehrin En İyileri - İstanbul", text(list, 14));
		assertTrue(text(list, 15).startsWith("Galata Meyhanesi|Beyoğlu|"));
		assertEquals("Daha fazla...", text(list, 25));

		tap(list, 0);
		assertEquals(CategoryActivity.class.getName(), started());
		tap(list, 1);
		assertEquals(CheckInSpecialActivity.class.getName(), started());
		tap(list, 2);
		// A header row starts nothing, so no started intent is waiting.
		assertNull(shadowOf(app()).getNextStartedActivity());
		tap(list, 4);
		assertEquals(PlaceDetailActivity.class.getName(), started());
		// Row 4, the second nearby place, is expected to carry place id 2.
		assertEquals(2, MainActivity.SelectedPlaceId);
		tapMore(list, 13);
		assertEquals(PagedPlacesActivity.class.getName(), started());
		assertEquals(DataTypes.NEAR_BY_PLACES, PagedPlacesActivity.DataType);
		tapMore(list, 25);
		assertEquals(PagedPlacesActivity.class.getName(), started());
		assertEquals(DataTypes.TOP_PLACES, PagedPlacesActivity.DataType);
	}

	@Test
	public void aPlaceLogoComesFromTheImageHostAndIsKeptForTheRowsDrawnAgain() {
		locate();
		NearByPlacesActivity home = Robolectric.buildActivity(NearByPlacesActivity.class).setup().get();
		ListView list = loaded(home, R.id.lv_near_by_places);
		ImageView logo = (ImageView) row(list, 3).findViewById(R.id.img_near_by_place_logo);
		// The logo appears some time after the row is drawn, so the test waits for its 16-pixel
		// width.
		waitUntil("the logo", () -> imageWidth(logo) == 16);

		// A null convert view makes the adapter build a new row; that row is expected to show the
		// logo already loaded at once.
		View again = list.getAdapter().getView(3, null, list);
		assertEquals(16, imageWidth((ImageView) again.findViewById(R.id.img_near_by_place_logo)));
	}

	@Test
	public void pagedNearbyShowsTenAPageFromPageOneTheMoreRowLoadsTheNextInItsPlaceAndRefreshStartsAgain() {
		locate();
		PagedPlacesActivity.DataType = DataTypes.NEAR_BY_PLACES;
		PagedPlacesActivity paged = Robolectric.buildActivity(PagedPlacesActivity.class).setup().get();
		ListView list = loaded(paged, R.id.lv_near_by_places);
		// Ten places of page one plus the more row.
		assertEquals(11, list.getCount());
		assertTrue(text(list, 0).matches("Kadıköy Sahnesi\\|Kadıköy\\|0[.,]12 km"));
		assertEquals("Daha fazla...", text(list, 10));

		tapMore(list, 10);
		loaded(paged, R.id.lv_near_by_places);
		// 19 rows: the more row at 10 is replaced by nine places of page two, and no more row
		// follows because that page is the last.
		assertEquals(19, list.getCount());
		assertTrue(text(list, 9).startsWith("Boğaz Kafe|"));
		assertTrue(text(list, 10).startsWith("Ortaköy Müzik Evi|"));
		assertTrue(text(list, 14).startsWith("Keçiören Alışveriş Merkezi|"));
		ImageView noLogo = (ImageView) row(list, 14).findViewById(R.id.img_near_by_place_logo);
		// A place with no logo shows the bundled nologo_96 drawable.
		assertEquals(R.drawable.nologo_96, shadowOf(noLogo.getDrawable()).getCreatedFromResId());

		menu(paged, R.id.menu_refresh);
		loaded(paged, R.id.lv_near_by_places);
		// Refresh drops page two and loads page one again, back to ten places and the more row.
		assertEquals(11, list.getCount());
		assertTrue(text(list, 0).startsWith("Kadıköy Sahnesi|"));
	}

	@Test
	public void pagedTopListsTheNearestCitysPlacesByScore() {
		locate();
		PagedPlacesActivity.DataType = DataTypes.TOP_PLACES;
		PagedPlacesActivity paged = Robolectric.buildActivity(PagedPlacesActivity.class).setup().get();
		ListView list = loaded(paged, R.id.lv_near_by_places);
		assertEquals(11, list.getCount());
		assertTrue(text(list, 0).startsWith("Galata Meyhanesi|Beyoğlu|"));

		tapMore(list, 10);
		loaded(paged, R.id.lv_near_by_places);
		// 13 rows: ten places from page one, three from page two, and no more row.
		assertEquals(13, list.getCount());
	}
}
