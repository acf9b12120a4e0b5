// Stand-in for com.google.android.maps.MapController of the Google Maps add-on for Android
// (outside code no registry serves): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/**
	 * Returns the zoom level now in use, 1 to 21.
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.setMapZoom(zoomLevel);
	}
}
