// Stand-in for com.google.android.maps.Overlay of the Google Maps add-on for Android (outside code
// no registry serves): something a MapView draws over its map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap on the map at point; true when this overlay handled it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
