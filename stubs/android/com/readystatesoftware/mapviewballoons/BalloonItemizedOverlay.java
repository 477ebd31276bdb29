// Stand-in for android-mapviewballoons' BalloonItemizedOverlay (the early form with
// onBalloonTap(int)): tapping an item shows layout balloon_overlay on the MapView above the item,
// with the item's title and snippet; tapping the balloon calls onBalloonTap(index), its close button
// or a tap beside every item hides it.
package com.readystatesoftware.mapviewballoons;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private View balloonView;
	private int currentFocussedIndex = -1;
	private int markerHeight;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		markerHeight = defaultMarker == null ? 0 : defaultMarker.getBounds().height();
	}

	/**
	 * A tap on the balloon of item index; true when handled.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		currentFocussedIndex = index;
		Item item = getItem(index);

		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, mapView, false);
			balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentFocussedIndex);
				}
			});
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}
		((TextView) balloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) balloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());

		// above the marker, its middle over the item's point
		balloonView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point at = mapView.toPixels(item.getPoint(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = Math.max(0, at.x - balloonView.getMeasuredWidth() / 2);
		params.topMargin = Math.max(0, at.y - markerHeight - balloonView.getMeasuredHeight());

		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean hit = super.onTap(p, mapView);
		if (!hit) {
			hideBalloon();
		}
		return hit;
	}

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
		currentFocussedIndex = -1;
	}
}
