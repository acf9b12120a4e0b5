/*
 * Robolectric tests of the place search, reached through the search tab host. openSearch builds
 * the tab activity, takes the intent behind its "search_result" tab and builds a separate
 * SearchActivity from it. It also leaves that tab host in the static mTabs, which the first test
 * later reads to switch to the map tab, so openSearch has to run first. search and names then
 * drive and read the list through the base class's helpers. The tests cover keyword matches,
 * province filtering and paging with a "Daha fazla..." row, a next page that fails while
 * StubServer is down, a category extra, and the suggestion content provider.
 */
package net.renretra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.Arrays;
import java.util.HashSet;

import net.renretra.R;
import net.renretra.maps.GoogleMapActivity;
import net.renretra.nearby.BrowsingTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SearchTest extends BrowsingTestCase {

	/** The search screen opened by the tab host the intent starts, and its tab host. */
	private static TabHost mTabs;

	/**
	 * The tab host only holds its tabs' content as intents, so the search screen is built from the
	 * intent of the "search_result" spec as an activity of its own.
	 */
	private static SearchActivity openSearch(Intent intent) {
		SearchResultTabActivity tabs = Robolectric.buildActivity(SearchResultTabActivity.class, intent).setup().get();
		mTabs = tabs.getTabHost();
		Intent list = shadowOf(shadowOf(mTabs).getSpecByTag("search_result")).getContentAsIntent();
		return Robolectric.buildActivity(SearchActivity.class, list).setup().get();
	}

	/**
	 * Types the keyword into the keyword box, presses the button labelled Ara and hands back the
	 * result list through the base class's loaded helper. An empty keyword is allowed and searches
	 * by the province box alone.
	 */
	private static ListView search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.txt_keyword)).setText(keyword);
		clickText(search, "Ara");
		return loaded(search, R.id.lst_search_result);
	}

	/**
	 * Keeps only the part of each row's text before the first "|", so "A|B" gives "A". The pipe is
	 * escaped because split takes a regular expression. A set drops row order and duplicates, so
	 * the assertions compare names only.
	 */
	private static HashSet<String> names(ListView list) {
		HashSet<String> names = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(text(list, i).split("\\|")[0]);
		return names;
	}

	@Test
	public void aKeywordFindsTheCitysPlacesAndTheResultsReachTheMapTab() {
		locate();
		SearchActivity search = openSearch(new Intent(app(), SearchResultTabActivity.class));
		ListView list = search(search, "kahve");
		assertEquals(new HashSet<String>(Arrays.asList("Yeldeğirmeni Kahve Evi", "Boğaz Kafe")), names(list));

		// Selecting the map tab has to swap its indicator background, so child 1 of the tab widget
		// must have been created from the selected drawable.
		mTabs.setCurrentTabByTag("search_result_on_map");
		assertEquals(R.drawable.search_tab_selected, shadowOf(mTabs.getTabWidget().getChildTabViewAt(1).getBackground()).getCreatedFromResId());
		Intent mapTab = shadowOf(shadowOf(mTabs).getSpecByTag("search_result_on_map")).getContentAsIntent();
		// The map activity is built from the map tab's own intent. Its first overlay must hold one
		// item for each of the two places found above.
		GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, mapTab).setup().get();
		assertEquals(2, ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.mapView)).getOverlays().get(0)).size());

		// A keyword with no match gives a toast rather than rows. The toast comes after the search
		// returns, hence the wait.
		search(search, "denizaltı");
		waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Arama kriterlerinize uygun mekan bulunamadı.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theProvinceBoxSearchesADistrictTheWholeCityOrAroundTheDeviceAndMoreLoadsTheNextPage() {
		locate();
		SearchActivity search = openSearch(new Intent(app(), SearchResultTabActivity.class));
		AutoCompleteTextView provinces = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_provinces);

		// "Beş" is the prefix given to the base class's pick helper. The four places expected are
		// then only the chosen district's.
		pick(provinces, "Beş");
		ListView list = search(search, "");
		assertEquals(new HashSet<String>(Arrays.asList("Çarşı Kebap Salonu", "Boğaz Kafe", "Ortaköy Müzik Evi", "Barbaros Kitabevi")), names(list));

		// With the whole city the first page is 10 places plus a "Daha fazla..." row at index 10,
		// so 11 rows in all.
		pick(provinces, "Tüm");
		list = search(search, "");
		assertEquals(11, list.getCount());
		assertEquals("Daha fazla...", text(list, 10));
		// Tapping that row replaces it with the rest of the results: 12 rows and 12 distinct
		// names, none of them the more row.
		tapMore(list, 10);
		loaded(search, R.id.lst_search_result);
		assertEquals(12, list.getCount());
		assertFalse(names(list).contains("Daha fazla..."));
		assertEquals(12, names(list).size());

		// This choice searches around the device. It must again give 10 places plus the more row,
		// with Kadıköy Sahnesi first. After the next page loads there are 18 rows, and Tunalı
		// Kahvecisi comes last.
		pick(provinces, "Şim");
		list = search(search, "");
		assertEquals(11, list.getCount());
		assertTrue(text(list, 0).startsWith("Kadıköy Sahnesi|"));
		tapMore(list, 10);
		loaded(search, R.id.lst_search_result);
		assertEquals(18, list.getCount());
		assertTrue(text(list, 17).startsWith("Tunalı Kahvecisi|"));
	}

	@Test
	public void aNextPageThatFailsToLoadAddsNothingToTheListOrTheMap() {
		locate();
		SearchActivity search = openSearch(new Intent(app(), SearchResultTabActivity.class));
		ListView list = search(search, "");
		assertEquals(11, list.getCount());
		// The finally block brings the stub server back up even if the tap or the wait throws, so
		// later tests are not left with a dead server.
		StubServer.setDown(true);
		try {
			tapMore(list, 10);
			loaded(search, R.id.lst_search_result);
		} finally {
			StubServer.setDown(false);
		}
		// After the failed load the more row is gone and no place is added: 10 rows. The static
		// marker list shared with the map must stay at 11.
		assertEquals(10, list.getCount());
		assertEquals(11, GoogleMapActivity.PlacesToMarker.size());
	}

	@Test
	public void aCategorySearchListsThatCategorysPlacesAtOnce() {
		locate();
		// The category id travels as an intent extra on the tab host. The list then loads without
		// pressing Ara.
		SearchActivity search = openSearch(new Intent(app(), SearchResultTabActivity.class).putExtra("net.renretra.search.SEARCH_CATEGORY_ID", 112));
		ListView list = loaded(search, R.id.lst_search_result);
		assertEquals(new HashSet<String>(Arrays.asList("Kadıköy Ocakbaşı", "Çarşı Kebap Salonu")), names(list));
	}

	@Test
	public void suggestionsAreTheMatchingPlacesNearTheDeviceWithTheirAddressAndDistrict() {
		locate();
		// The suggestion provider is queried with the typed text as the last path segment.
		// suggest_text_1 and suggest_text_2 are Android's standard search suggestion columns. For
		// the row whose _id is 5, the second column must be the address followed by the district
		// in parentheses.
		Cursor cursor = app().getContentResolver().query(Uri.parse("content://renretraSearch/search_suggest_query/Kadıköy"), null, null, null, null);
		HashSet<String> names = new HashSet<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
			if (cursor.getInt(cursor.getColumnIndex("_id")) == 5)
				assertEquals("Kuşdili Cad. No:5(Kadıköy)", cursor.getString(cursor.getColumnIndex("suggest_text_2")));
		}
		assertEquals(new HashSet<String>(Arrays.asList("Kadıköy Ocakbaşı", "Bahariye Tatlıcısı", "Kadıköy Sahnesi")), names);
	}
}
