package net.renretra.maps;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import net.renretra.MainActivity;
import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.places.SectionPlace;
import net.renretra.google.analytics.Tracking;
import net.renretra.placedetail.PlaceDetailActivity;

/**
 * Shows PlacesToMarker on the map, one marker per place row. A tapped marker opens a balloon whose
 * image leads to the place detail.
 */
public class GoogleMapActivity extends MapActivity {

	/**
	 * Filled by the caller before this screen starts (the search list adds each page to it, the
	 * place detail puts its one place). Header and more rows in it are skipped.
	 */
	public static ArrayList<SectionPlace> PlacesToMarker = new ArrayList<SectionPlace>();

	private MapView mMapView;
	private BalloonOverlayView mBalloonView;
	private Drawable mMarker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		Tracking.trackPageView("/map");

		mMapView = (MapView) findViewById(R.id.mapView);
		mMarker = getResources().getDrawable(R.drawable.renretra_drop_pin_red);
	}

	/**
	 * The list may have changed while this screen was away (a new search page), so the markers
	 * are built again each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showPlacesOnMap();
	}

	private void showPlacesOnMap() {
		List<Overlay> overlays = mMapView.getOverlays();
		overlays.clear();
		if (mBalloonView != null) {
			mMapView.removeView(mBalloonView);
		}

		PlacesOverlay placesOverlay = new PlacesOverlay(mMarker);
		for (SectionPlace place : PlacesToMarker) {
			if (place.IsHeader || place.IsMoreButton) {
				continue;
			}
			// The title carries the place id for the balloon, e.g. "42###Cafe".
			placesOverlay.addOverlay(new OverlayItem(getPoint(place), place.PlaceId + "###" + place.PlaceName, place.Address));
		}

		if (placesOverlay.size() > 0) {
			overlays.add(placesOverlay);
			mMapView.getController().setCenter(placesOverlay.createItem(0).getPoint());
			mMapView.getController().setZoom(placesOverlay.size() == 1 ? 16 : 13);
		}
		mMapView.invalidate();
	}

	/**
	 * CoorX is the latitude and CoorY the longitude.
	 */
	private GeoPoint getPoint(SectionPlace place) {
		return new GeoPoint((int) (place.CoorX * 1E6), (int) (place.CoorY * 1E6));
	}

	private SectionPlace getFirstPlace() {
		for (SectionPlace place : PlacesToMarker) {
			if (!place.IsHeader && !place.IsMoreButton) {
				return place;
			}
		}
		return null;
	}

	private void showBalloon(OverlayItem item) {
		if (mBalloonView == null) {
			mBalloonView = new BalloonOverlayView(this, mMarker.getIntrinsicHeight());
			ImageView gotoPlaceDetailImage = (ImageView) mBalloonView.findViewById(R.id.img_button_go_to_place);
			gotoPlaceDetailImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// setData put the place id in the image's tag.
					MainActivity.SelectedPlaceId = Integer.parseInt(v.getTag().toString());
					startActivity(new Intent(getApplicationContext(), PlaceDetailActivity.class));
				}
			});
		}
		else {
			mMapView.removeView(mBalloonView);
		}

		mBalloonView.setData(item);
		MapView.LayoutParams params = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(),
				MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(mBalloonView, params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu_mapview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_map_get_directions:
			showDirections();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the directions to the first place, from the user's location when it is known.
	 */
	private void showDirections() {
		SectionPlace place = getFirstPlace();
		if (place == null) {
			return;
		}
		String url = "http://maps.google.com/maps?daddr=" + place.CoorX + "," + place.CoorY;
		if (UserManagement.UserLocation != null) {
			url += "&saddr=" + UserManagement.UserLocation.Latitude + "," + UserManagement.UserLocation.Longtitude;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private class PlacesOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public PlacesOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {
			showBalloon(mOverlays.get(index));
			return true;
		}
	}
}
