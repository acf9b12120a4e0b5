// Stand-in for com.google.android.maps.MapView of the Google Maps add-on for Android (outside code
// no registry serves). A plain view that draws no map: it keeps its centre, zoom level and
// overlays, draws the overlays in a Mercator projection around the centre (256 pixels per world
// at zoom 0), offers taps to them, and places children with MapView.LayoutParams at their point.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = MIN_ZOOM;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	void setMapCenter(GeoPoint point) {
		mCenter = point;
		requestLayout();
		invalidate();
	}

	int setMapZoom(int zoomLevel) {
		mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
		return mZoomLevel;
	}

	private double worldSize() {
		return 256.0 * (1 << mZoomLevel);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double sinLatitude = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize();
	}

	/**
	 * The point's position in this view's pixels.
	 */
	Point toPixels(GeoPoint point) {
		int x = (int) Math.round(worldX(point) - worldX(mCenter) + getWidth() / 2.0);
		int y = (int) Math.round(worldY(point) - worldY(mCenter) + getHeight() / 2.0);
		return new Point(x, y);
	}

	/**
	 * The point shown at the given pixel of this view.
	 */
	GeoPoint fromPixels(int x, int y) {
		double world = worldSize();
		double wx = worldX(mCenter) + x - getWidth() / 2.0;
		double wy = worldY(mCenter) + y - getHeight() / 2.0;
		double longitude = wx / world * 360.0 - 180.0;
		double latitude = 90.0 - 360.0 * Math.atan(Math.exp(-(0.5 - wy / world) * 2 * Math.PI)) / Math.PI;
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * A tap goes to the overlays from the topmost down until one handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}

	/**
	 * A child with a point is laid out at that point, by its alignment; any other child at the
	 * top left corner.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			if (params.point != null) {
				Point pixel = toPixels(params.point);
				left = pixel.x;
				top = pixel.y;
				if (params.alignment == LayoutParams.BOTTOM_CENTER) {
					left -= width / 2;
					top -= height;
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		return params instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		return new LayoutParams(params.width, params.height, null, LayoutParams.BOTTOM_CENTER);
	}

	/**
	 * Places a child on the map: its alignment point sits on point.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
