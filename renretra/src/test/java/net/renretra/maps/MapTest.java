/*
 * Checks the map screen, which draws markers for the places handed to it through the static
 * GoogleMapActivity.PlacesToMarker. The list comes from a category search, with a header row put
 * in front and a more-button row added at the end; the test expects markers only for real places.
 * It then taps the first pin, follows the balloon to the place page, closes the balloon and asks
 * for directions from the menu. Finally it swaps the list, pauses and resumes the activity, and
 * counts the markers again.
 */
package net.renretra.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.entities.places.SectionPlace;
import net.renretra.nearby.BrowsingTestCase;
import net.renretra.placedetail.PlaceDetailActivity;
import net.renretra.search.SearchManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapTest extends BrowsingTestCase {

	/**
	 * The markers live in the map's first overlay; when there is no overlay the count is 0.
	 */
	private static int markers(MapView map) {
		return map.getOverlays().isEmpty() ? 0 : ((ItemizedOverlay<?>) map.getOverlays().get(0)).size();
	}

	@Test
	public void eachListedPlaceGetsAMarkerWhoseBalloonLeadsToThePlace() throws Exception {
		locate();
		ArrayList<SectionPlace> places = new SearchManager().searchCategory(0, 34, 0, "kahve", 0, 0, 0);
		SectionPlace header = new SectionPlace();
		header.IsHeader = true;
		places.add(0, header);
		SectionPlace more = new SectionPlace();
		more.IsMoreButton = true;
		places.add(more);
		GoogleMapActivity.PlacesToMarker = places;
		SectionPlace first = places.get(1);

		ActivityController<GoogleMapActivity> controller = Robolectric.buildActivity(GoogleMapActivity.class).setup();
		GoogleMapActivity activity = controller.get();
		MapView map = (MapView) activity.findViewById(R.id.mapView);
		// The header row and the more row draw no marker, so two markers are expected from the two
		// places the search returns.
		assertEquals(2, markers(map));

		// the map is centred on the first place: tap its pin, just above the point
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 5, 0));
		TextView title = (TextView) map.findViewById(R.id.balloon_item_title);
		assertTrue(title.isShown());
		assertEquals(first.PlaceName, title.getText().toString());
		assertEquals(first.Address, ((TextView) map.findViewById(R.id.balloon_item_snippet)).getText().toString());

		map.findViewById(R.id.img_button_go_to_place).performClick();
		assertEquals(PlaceDetailActivity.class.getName(), started());
		assertEquals(first.PlaceId, MainActivity.SelectedPlaceId);
		map.findViewById(R.id.close_img_button).performClick();
		assertFalse(title.isShown());

		menu(activity, R.id.menu_map_get_directions);
		Intent directions = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions link carries the first place's CoorX then CoorY as the destination.
		assertTrue(directions.getDataString().startsWith("http://maps.google.com/maps?daddr=" + first.CoorX + "," + first.CoorY));

		// A one-place list copied from index 1; the pause and resume are expected to make the
		// activity redraw from it, leaving one marker.
		GoogleMapActivity.PlacesToMarker = new ArrayList<SectionPlace>(places.subList(1, 2));
		controller.pause().resume();
		assertEquals(1, markers(map));
	}
}
