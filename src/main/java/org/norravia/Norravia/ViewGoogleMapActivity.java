/*
 * Shows stored or freshly fetched map rows as tappable markers on a Google map, zoomed and centred
 * on the markers it draws. onCreate styles the header, then starts an AsyncLoad whose getData runs
 * in the background and fills maps and the back-navigation values. onPostExecute then draws the
 * markers on the UI thread. The from_cache, maps_in_cache and run_number fields are shared between
 * these passes and decide whether a pass redraws and whether it starts another load. Back
 * navigation returns to TabbedListListActivity with the tab, view and item id taken from the
 * intent.
 */
package org.norravia.Norravia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class ViewGoogleMapActivity extends MapActivity {
	
	DataStorageClass ds = new DataStorageClass();
	/**
	 * Supplies fresh rows through processMaps whenever getData fetches instead of reusing the
	 * stored array.
	 */
	DataProcessClass dp = new DataProcessClass();
	
	/**
	 * Each row is read as column 0 id, 1 title, 2 balloon snippet, 3 latitude and 4 longitude in
	 * decimal degrees; null rows and rows with a null id are skipped when drawing.
	 */
	String[][] maps;
	
	TextView iv_header_title;
	
	AsyncLoad proc1;
	AsyncLoad proc2;
	
	GeoPoint p;

	String map_lat="0";
	String map_long="0";
	/**
	 * "0" means every row is drawn; any other value, taken from the intent's map_id extra, keeps
	 * only the row whose id matches.
	 */
	String map_id="0";

    Button back_button;

    String back_tab = "";
    String back_view = "";
    String back_item_id = "";

	MyItemizedOverlay itemizedoverlay;
	MapController mc;
	MapView mapView;
	
	String header_photo;
	String header_color;
	String header_title;

	String line_color;
	String row_odd;
	String row_even;
	String row_title;
	String row_description;

	ImageView iv_header_photo;

	String page_title = "Maps";

	Typeface helvetica;

	/**
	 * Flips on each getData call: true when that call used the stored array, false when it
	 * fetched.
	 */
	boolean from_cache = false;
	/**
	 * Marker count of the last pass that started a follow-up load; it stays zero until one does.
	 */
	int maps_in_cache = 0;
	
	/**
	 * Counts finished onPostExecute calls, so it is 2 on the second pass; that pass always
	 * redraws.
	 */
	int run_number = 0;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.google_map);

		// Setup only happens when the store holds something other than an Integer under
		// comments_icon; otherwise no theme is applied and no load starts.
		String temp = DataStorageClass.getData("comments_icon").getClass().toString ();

		if (temp.compareTo ("class java.lang.Integer") != 0) {
			getThemeData ();
			setTheme ();

			proc1 = new AsyncLoad ();
			proc1.execute ();
		}

	};
	
	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	protected boolean isRouteDisplayed () {
        return false;
    };

    public void getThemeData () {
		header_photo = (String) DataStorageClass.getData ("header_photo");
    	header_title = (String) DataStorageClass.getData ("navigation_title");

    	header_color = (String) DataStorageClass.getData ("navigation_bar");
    	line_color = (String) DataStorageClass.getData ("line_color");
    	row_odd = (String) DataStorageClass.getData ("row_odd");
    	row_even = (String) DataStorageClass.getData ("row_even");

    	row_title = (String) DataStorageClass.getData ("row_title");
    	row_description = (String) DataStorageClass.getData ("row_description");

    	helvetica = (Typeface) DataStorageClass.getData ("helvetica");
    }

    public void getData () {
    	Object temp = DataStorageClass.getData ("maps");
    	Class<? extends Object> type = temp.getClass ();

		// The stored array is taken only when the previous call did not take it, so stored and
		// fetched data alternate. For example, stored rows on call one mean call two fetches.
		if (!from_cache && type.isArray()) {
			maps = (String[][]) temp;

			from_cache = true;
		}
		else {
			maps = dp.processMaps ();

			// Storing the fetched rows lets the next call, which sees from_cache false and an
			// array, reuse them.
			DataStorageClass.addData ("maps", maps);

			from_cache = false;
		}

		// These defaults hold unless the intent carries a back_view extra. In that case back_tab,
		// back_item_id and map_id also come from the extras.
		back_tab = "4";
		back_view = "0";

		if (getIntent ().getExtras () != null && getIntent ().getExtras ().getString ("back_view") != null) {

			back_view = getIntent ().getExtras ().getString ("back_view");
			back_tab = getIntent ().getExtras ().getString ("back_tab");
			back_item_id = getIntent ().getExtras ().getString ("back_item_id");
			map_id = getIntent ().getExtras ().getString ("map_id");

		}
    	
    }

	public void setTheme () {

        mapView = (MapView) findViewById (R.id.mapView);
        iv_header_photo = (ImageView) findViewById(R.id.header_photo);

        back_button = (Button) findViewById(R.id.button_back);
        iv_header_title = (TextView) findViewById(R.id.header_title);

        if(iv_header_title!=null) {
        	if (Config.show_widget_name) {
        		iv_header_title.setTextColor(Color.parseColor(header_title));
        		iv_header_title.setTypeface(helvetica);
        		
            	String widget_id = "7";
            	// Widget id "7" looks up the header title text in the stored widgets table.
            	SearchClass sc = new SearchClass((String[][]) DataStorageClass.getData ("widgets"), widget_id);
            	iv_header_title.setText(sc.getWidgetName());
            }
            else {
            	iv_header_title.setVisibility(View.INVISIBLE);
            }
    	}
    	
    	String temp = DataStorageClass.getData ("header_photo_drawable").getClass ().toString ();

		// A stored drawable becomes the header image; an Integer under that key falls back to a
		// plain header colour.
		if (temp.compareTo ("class java.lang.Integer") != 0) {
			iv_header_photo.setImageDrawable ((BitmapDrawable) DataStorageClass.getData ("header_photo_drawable"));
		}
		else {
			iv_header_photo.setBackgroundColor (Color.parseColor (header_color));
		}
		
		
	};
	
	public void addEventListener () {
		
		// The back button is shown and wired only when widget names are hidden; otherwise it is
		// removed from the layout.
		if (!Config.show_widget_name) {
			
			back_button.setVisibility(View.VISIBLE);
            back_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	Utils.goToHTML (ViewGoogleMapActivity.this);
                }
            });
			
		}
		else {
			back_button.setVisibility(View.GONE);
		}
	};

	public void go_back () {

		// The extras restore the list screen this map was opened from, and finish removes the map
		// from the stack.
		Intent i = new Intent (ViewGoogleMapActivity.this, TabbedListListActivity.class);

        i.putExtra ("tab", back_tab);
        i.putExtra ("view", back_view);
        i.putExtra ("switch", "");
        i.putExtra ("item_id", back_item_id);
        startActivity (i);

        finish ();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Only the first press of the back key navigates; key repeats do nothing here. Super
	      // still receives every back event.
	      if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	          go_back ();
	      }
	      return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onDestroy () {

        try {
        	// Any exception from clearing the wallpaper is ignored so that teardown continues.
        	super.clearWallpaper ();
        }
        catch (Exception e) { }

		// Cancelling both loads means a pass still running does not reach onPostExecute against
		// the blank layout set next.
		if (proc1 != null) { proc1.cancel (true); }
		if (proc2 != null) { proc2.cancel (true); }
		
		setContentView (R.layout.blank);
		System.gc ();
		
		super.onDestroy ();
	};
	
	private class AsyncLoad extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground (Void... params) {

            getData ();

			return null;
        }

        protected void onProgressUpdate (Integer... progress) {
            
        }

        @Override
        protected void onPreExecute () {
            
        }

        @Override
        protected void onPostExecute (Void result) {

        	run_number++;

        	// Draw the cached maps first, then redraw once more after the fresh load
        	if (from_cache ? true : (maps_in_cache == 0 ? true : ((run_number == 2) ? true : false))) {
        	// Counts the markers this pass draws; it becomes maps_in_cache only when this pass
        	// starts a follow-up load.
        	int local_maps_in_cache = 0;

		mapView.preLoad ();

        mapView.setBuiltInZoomControls(true);
        
        mc = mapView.getController();
        
        List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = getResources ().getDrawable (R.drawable.marker);
		// A fresh overlay is built on every drawing pass, so markers from an earlier pass are not
		// reused.
		itemizedoverlay = new MyItemizedOverlay (drawable, mapView);
		
		OverlayItem overlayitem;
		// The starting values lie beyond any valid coordinate, so the first matching row replaces
		// them. If no row matches, the centre works out to (0, 0).
		float lat_top = -200.0f, long_top =-200.0f;
		float lat_bottom = 200.0f, long_bottom =200.0f;
		GeoPoint point;
		
		for (int x=0; x<maps.length; x++) {
			
			if (maps[x] != null && maps[x][0] != null && (map_id.compareTo("0") == 0 || map_id.compareTo(maps[x][0]) == 0)) {
				
				if (Float.parseFloat (maps[x][3]) > lat_top) {
					lat_top = Float.parseFloat (maps[x][3]);
				}
				
				if (Float.parseFloat (maps[x][4]) > long_top) {
					long_top = Float.parseFloat (maps[x][4]);
				}
				
				if (Float.parseFloat (maps[x][3]) < lat_bottom) {
					lat_bottom = Float.parseFloat (maps[x][3]);
				}
				
				if (Float.parseFloat (maps[x][4]) < long_bottom) {
					long_bottom = Float.parseFloat (maps[x][4]);
				}
				// GeoPoint takes microdegrees, e.g. latitude 59.5 becomes 59500000.
				point = new GeoPoint ((int) (Float.parseFloat (maps[x][3]) * 1e6), (int) (Float.parseFloat (maps[x][4]) * 1e6));
				overlayitem = new OverlayItem (point, maps[x][1], maps[x][2]);
				itemizedoverlay.addOverlay (overlayitem);

                local_maps_in_cache++;
			}
		}

        // The spans are floored at 1000000 microdegrees, one degree. A single marker has span 0
        // and still gets a one-degree view.
        float latSpan = itemizedoverlay.getLatSpanE6();
        float lonSpan = itemizedoverlay.getLonSpanE6();
        
        if (latSpan < 1000000) {
        	latSpan = 1000000;
        }
        
        if (lonSpan < 1000000) {
        	lonSpan = 1000000;
        }
        
        // The markers of an earlier pass are replaced, not stacked under the new ones.
        mapOverlays.clear();
        mapOverlays.add(itemizedoverlay);
        mc.zoomToSpan((int) latSpan, (int) lonSpan);
        
    	// The centre is the midpoint of the bounding box: latitudes 10 and 20 give 15, i.e.
    	// 15000000 microdegrees.
    	GeoPoint newCenter = new GeoPoint ((int) ((lat_top + lat_bottom) / 2.0f * 1e6), (int) ((long_top + long_bottom) / 2.0f * 1e6));
        mc.setCenter(newCenter);
        mc.animateTo(newCenter);
          
          // Runs on every drawing pass and sets the back button state again.
          addEventListener ();
          
          mapView.invalidate();
	
	    mapView.refreshDrawableState ();

        		// Another load starts when this one came from storage, or when it was the first load
        		// and fetched. A fresh load after either ends the chain, also when nothing matched.
        		if (!from_cache && (maps_in_cache != 0 || run_number > 1)) {
	        	} else {
	        		// Records this pass's marker count before starting the next load, which reads
	        		// it in its own redraw test.
	        		maps_in_cache = local_maps_in_cache;

					proc2 = new AsyncLoad ();
					proc2.execute ();
				}
        	}
        	
        }
    }

	/**
	 * Holds the markers in a list, exposes them to the map's balloon overlay, and opens a balloon
	 * when a marker is tapped.
	 */
	public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
		
		private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	    private Context c;
	     
	    public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	        // boundCenterBottom anchors the marker image so its bottom centre sits on the point.
	        super(boundCenterBottom(defaultMarker), mapView);
	        c = mapView.getContext();
	    }

	    public void addOverlay(OverlayItem overlay) {
	        m_overlays.add(overlay);
	        // populate is called after each add so the overlay re-reads size and createItem and
	        // includes the new marker.
	        populate();
	    }

	    @Override
	    protected OverlayItem createItem(int i) {
	      return m_overlays.get(i);
	    }

	    @Override
	    public int size() {
	      return m_overlays.size();
	    }

	    @Override
	    protected boolean onBalloonTap(int index) {
	        
	       // Returning true marks a balloon tap as handled, with no further action.
	       return true;
	    }
	}
	
}
