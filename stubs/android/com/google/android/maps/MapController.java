// Stand-in for Google Maps API v1's MapController: sets the centre and the shown span of its MapView
// (no tiles, no animation).
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.setSpan(latSpanE6, lonSpanE6);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/**
	 * Moves to point at once.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point);
	}
}
