// Stand-in for Google Maps API v1's MapView: a FrameLayout usable from a layout, with no map tiles. It
// shows a plain background with its overlays drawn on it, maps points to pixels linearly over the
// shown span (a zoom level: the world halved k times) around its centre, both set through its
// MapController, and offers a tap to its overlays, topmost first. Child views (such as a balloon) can be placed on it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private int mCenterLatE6 = 0;
	private int mCenterLonE6 = 0;
	// the whole world until zoomToSpan
	private int mLatSpanE6 = 180000000;
	private int mLonSpanE6 = 360000000;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		setClickable(true);
	}

	/**
	 * Would fetch the tiles of the shown area; there are none.
	 */
	public void preLoad() {
	}

	/**
	 * There are no zoom controls to show.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	void setMapCenter(GeoPoint point) {
		mCenterLatE6 = point.getLatitudeE6();
		mCenterLonE6 = point.getLongitudeE6();
		invalidate();
	}

	/**
	 * Shows the closest zoom level (the world halved k times) that holds both spans.
	 */
	void setSpan(int latSpanE6, int lonSpanE6) {
		int lat = 180000000, lon = 360000000;
		while (lat / 2 >= latSpanE6 && lon / 2 >= lonSpanE6 && lat / 2 > 0) {
			lat /= 2;
			lon /= 2;
		}
		mLatSpanE6 = lat;
		mLonSpanE6 = lon;
		invalidate();
	}

	/**
	 * The pixel of point in this view (into out when it is not null).
	 */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = getWidth() / 2 + (int) ((long) (point.getLongitudeE6() - mCenterLonE6) * getWidth() / mLonSpanE6);
		out.y = getHeight() / 2 - (int) ((long) (point.getLatitudeE6() - mCenterLatE6) * getHeight() / mLatSpanE6);
		return out;
	}

	/**
	 * The point at pixel (x, y) of this view.
	 */
	public GeoPoint fromPixels(int x, int y) {
		int w = Math.max(1, getWidth());
		int h = Math.max(1, getHeight());
		return new GeoPoint(mCenterLatE6 - (int) ((long) (y - h / 2) * mLatSpanE6 / h),
				mCenterLonE6 + (int) ((long) (x - w / 2) * mLonSpanE6 / w));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					return true;
				}
			}
		}
		super.onTouchEvent(event);
		return true;
	}
}
