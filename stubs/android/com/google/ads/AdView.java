// Stand-in for AdMob's com.google.ads.AdView: a plain, empty view usable from a layout; it loads and
// shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No ads: the view stays empty whatever the request.
	 */
	public void loadAd(AdRequest request) {
	}
}
