/*
 * Checks the map. Widget "7" must show all three served locations fitted to the map, and view
 * "gmap" with a map_id must show only that location at the centre. An empty served list must lead
 * to three loads, a tap on a marker must open its balloon, and back must follow the back_* extras.
 * showMarkers opens the screen and keeps the activity and MapView in fields, which at() then uses
 * to turn a marker into screen pixels.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.android.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map: widget "7" (every location) and view "gmap" (one event's location). */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	/**
	 * Set by showMarkers; at() and backKeyDown in the back test read them, so showMarkers must run
	 * first.
	 */
	ViewGoogleMapActivity map;
	MapView mapView;

	ItemizedOverlay<?> showMarkers(String view, String... extras) {
		map = (ViewGoogleMapActivity) show("4", view, extras);
		mapView = (MapView) map.findViewById(R.id.mapView);
		List<Overlay> overlays = mapView.getOverlays();
		// the cached and the fresh pass each draw the markers: one overlay holds them
		assertEquals(1, overlays.size());
		return (ItemizedOverlay<?>) overlays.get(0);
	}

	Point at(ItemizedOverlay<?> markers, int i) {
		// Projects the marker's geo point to pixels at the map's current centre and zoom.
		return mapView.toPixels(markers.getItem(i).getPoint(), null);
	}

	@Test
	public void widgetShowsEveryLocationCentredAndSpanned() {
		ItemizedOverlay<?> markers = showMarkers("7");
		assertEquals(3, markers.size());
		// The markers' bounding box in pixels, begun at the extreme int values so the first marker
		// sets every side.
		int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < markers.size(); i++) {
			Point p = at(markers, i);
			left = Math.min(left, p.x); right = Math.max(right, p.x);
			top = Math.min(top, p.y); bottom = Math.max(bottom, p.y);
		}
		// every marker in sight, the middle of them in the middle of the map, the widest spread
		// filling more than half of the map's width
		assertTrue(left >= 0 && right <= mapView.getWidth() && top >= 0 && bottom <= mapView.getHeight());
		// A one-pixel tolerance covers integer halving, e.g. left 100 and right 301 give a middle
		// of 200.
		assertEquals(mapView.getWidth() / 2, (left + right) / 2, 1);
		assertEquals(mapView.getHeight() / 2, (top + bottom) / 2, 1);
		assertTrue(right - left > mapView.getWidth() / 2);
	}

	@Test
	public void eventMapShowsOnlyItsLocation() {
		// map_id "2" selects the one location, which must sit exactly at the centre; the back_*
		// extras play no part here.
		ItemizedOverlay<?> markers = showMarkers("gmap", "map_id", "2", "back_tab", "4", "back_view", "6d", "back_item_id", "1");
		assertEquals(1, markers.size());
		assertEquals("Record Shop", markers.getItem(0).getTitle());
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), at(markers, 0));
	}

	@Test
	public void noLocationsLoadOnlyUntilTheFreshCopyIsIn() throws Exception {
		serve("maps", "[]");
		map = (ViewGoogleMapActivity) show("4", "7");
		// fetched, read back from the store, fetched again
		assertEquals(3, map.run_number);
	}

	@Test
	public void tappingAMarkerShowsItsBalloon() {
		ItemizedOverlay<?> markers = showMarkers("7");
		Point p = at(markers, 2);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and spot make a tap, placed 4 pixels above the
		// marker's point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
		View title = mapView.findViewById(R.id.balloon_item_title);
		// The balloon is two parents above its title view, so its visibility shows whether it
		// opened.
		assertEquals(View.VISIBLE, ((View) title.getParent().getParent()).getVisibility());
		assertEquals("Harbour Stage", text(mapView, R.id.balloon_item_title));
		assertEquals("Open-air stage on the quay", text(mapView, R.id.balloon_item_snippet));
	}

	@Test
	public void backReturnsWhereItCameFrom() {
		// The back_view "6d" and back_item_id "0" must come back as view and item_id of the intent
		// started on back.
		showMarkers("gmap", "map_id", "1", "back_tab", "4", "back_view", "6d", "back_item_id", "0");
		backKeyDown(map);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertExtras(next, "tab", "4", "view", "6d", "item_id", "0");
	}
}
