// Stand-in for Google Maps API v1's ItemizedOverlay: holds the items that populate() reads through
// size()/createItem(), computes their latitude/longitude spans, draws their marker and turns a tap
// on a marker into onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mLatSpanE6 = 0;
	private int mLonSpanE6 = 0;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that the middle of its bottom edge lies on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads every item (size() of them, through createItem) and works out their spans.
	 */
	protected final void populate() {
		mItems.clear();
		int n = size();
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			Item item = createItem(i);
			mItems.add(item);
			GeoPoint p = item.getPoint();
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		if (n == 0) {
			mLatSpanE6 = 0;
			mLonSpanE6 = 0;
		} else {
			mLatSpanE6 = maxLat - minLat;
			mLonSpanE6 = maxLon - minLon;
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public int getLatSpanE6() {
		return mLatSpanE6;
	}

	public int getLonSpanE6() {
		return mLonSpanE6;
	}

	/**
	 * A tap on item index; true when handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Finds the item at p or whose marker lies under p (the last drawn, i.e. topmost, first) and
	 * calls onTap(index) for it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// a tap right on an item's point (also when the view has no size yet)
		for (int i = mItems.size() - 1; i >= 0; i--) {
			GeoPoint at = mItems.get(i).getPoint();
			if (at.getLatitudeE6() == p.getLatitudeE6() && at.getLongitudeE6() == p.getLongitudeE6()) {
				return onTap(i);
			}
		}
		Point tap = mapView.toPixels(p, null);
		Rect bounds = markerBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point at = mapView.toPixels(mItems.get(i).getPoint(), null);
			if (bounds.contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mDefaultMarker == null) {
			return;
		}
		for (int i = 0; i < mItems.size(); i++) {
			Point at = mapView.toPixels(mItems.get(i).getPoint(), null);
			canvas.save();
			canvas.translate(at.x, at.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	// the marker's bounds around its point, at least 24 pixels wide and high
	private Rect markerBounds() {
		Rect r = mDefaultMarker == null ? new Rect() : new Rect(mDefaultMarker.getBounds());
		if (r.width() < 24) {
			r.left = -12;
			r.right = 12;
		}
		if (r.height() < 24) {
			r.top = r.bottom - 24;
		}
		return r;
	}
}
