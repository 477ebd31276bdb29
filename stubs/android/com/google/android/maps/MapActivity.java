// Stand-in for Google Maps API v1's MapActivity: the Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
