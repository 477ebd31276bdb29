/*
 * Shows the information text over a themed header, loading it on a background thread. A stored
 * text is shown first and then replaced by a fetched one. onCreate styles the views and starts an
 * AsyncLoad whose getData picks stored or fetched text and sets valid_data. onPostExecute on the
 * UI thread then draws the text or an error layout, and after a stored pass it starts one more
 * load. The from_cache, information_in_cache and proc2 fields link the two passes.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEvent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.R;

import org.meldevo.Norravia.Norravia;

/**
 * Shows the information text. It is loaded in the background; a stored text is shown first and
 * then fetched fresh once.
 */
public class ViewInformationActivity extends Activity {

	Button back_button;

	String container_photo;

	String header_photo;
	String row_odd;

	String header_title;
	String header_color;

	String row_title;

	Typeface helvetica;

    /**
     * Held as HTML source and decoded with HTMLDecoder only when set on the view.
     */
    String information = "";
	
	ImageView iv_header_photo;
	TextView iv_header_title;
	LinearLayout container;
	TextView information_view;

	Bitmap bmImg;

	AsyncLoad proc1;
	AsyncLoad proc2;
	
	ScrollView content;

	RelativeLayout loader;
	/**
	 * True when getData ended with non-empty text. An empty result leads onPostExecute to the
	 * error layout.
	 */
	boolean valid_data;

	boolean from_cache = false;
	/**
	 * The text shown by the stored pass; its length is compared with the fetched text to decide
	 * whether to redraw.
	 */
	String information_in_cache = "";
	
	public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

		setContentView (R.layout.information);

		// When the store holds an Integer under comments_icon, the blank layout replaces the page
		// and no load starts.
		String temp = Norravia.ds.getData ("comments_icon").getClass ().toString ();

		if (temp.compareTo ("class java.lang.Integer") == 0) {
			setContentView (R.layout.blank);
		}
		else {
			getThemeData ();
			setTheme ();

			proc1 = new AsyncLoad ();
			proc1.execute ();
		}
	};

	public void getThemeData () {

		header_photo = (String) Norravia.ds.getData ("header_photo");
		row_odd = (String) Norravia.ds.getData ("row_odd");

		header_title = (String) Norravia.ds.getData ("navigation_title");
    	header_color = (String) Norravia.ds.getData ("navigation_bar");

    	row_title = (String) Norravia.ds.getData ("row_title");

    	helvetica = (Typeface) Norravia.ds.getData ("helvetica");
    }

	public void getData () {
		String temp = (String) Norravia.ds.getData ("information");

		// A stored text is shown first with from_cache true, and the next call fetches it fresh
		// and resets the flag. An empty store is fetched at once.
		if (from_cache || temp.length() == 0) {
			// Index 0 of the result is taken as the container photo and index 1 as the text. Both
			// are stored for the next stored pass.
			String[] information_array = Norravia.dp.processInformation();
			information = information_array[1];
            container_photo = information_array[0];

			Norravia.ds.addData ("information", information);
            Norravia.ds.addData ("container_photo", container_photo);

            from_cache = false;
		}
		else {
            // The stored container photo is read back through toString, so a stored photo must sit
            // beside any stored text.
            container_photo = Norravia.ds.getData("container_photo").toString();
			information = temp;

			from_cache = true;
		}

		// An empty text, whether stored or fetched, marks the data as invalid.
		if (information.length() > 0) {
			valid_data = true;
		}
		else {
			valid_data = false;
		}

	}

	public void setTheme () {

		iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		container = (LinearLayout) findViewById(R.id.container);

        iv_header_title = (TextView) findViewById(R.id.header_title);
    	back_button = (Button) findViewById(R.id.button_back);

		information_view = (TextView) findViewById(R.id.information_view);
		loader = (RelativeLayout) findViewById (R.id.loader);
		content = (ScrollView) findViewById (R.id.ScrollView01);

		// The text colour, font and background apply wherever the page's scroll view is (not on
		// the error layout).
		if (content != null) {

			// The background drawable follows the current orientation; onSensorChanged repeats the
			// same choice.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            	((ScrollView) findViewById (R.id.ScrollView01)).setBackgroundResource (R.drawable.information_background);
        	}
        	else {
            	((ScrollView) findViewById (R.id.ScrollView01)).setBackgroundResource (R.drawable.information_background_landscape);
        	}
        	
			if(information_view!=null) {
				information_view.setTextColor (Color.parseColor (row_title));
				information_view.setTypeface (helvetica);
			}
		}
		
    	if(iv_header_title!=null) {
    		if (Config.show_widget_name) {
        		iv_header_title.setTextColor (Color.parseColor (header_title));
        		iv_header_title.setTypeface (helvetica);
        		
            	// Widget id "12" looks up the header title text in the stored widgets table.
            	String widget_id = "12";
            	SearchClass sc = new SearchClass ((String[][]) Norravia.ds.getData ("widgets"), widget_id);
            	iv_header_title.setText (sc.getWidgetName ());
            }
            else {
            	iv_header_title.setVisibility (View.INVISIBLE);
            }
    	}
    	
    	if(container!=null) {
        	container.setBackgroundColor (Color.parseColor (row_odd));
    	}

		String temp = Norravia.ds.getData ("header_photo_drawable").getClass ().toString ();

		// A stored drawable becomes the header image; an Integer under that key falls back to the
		// header colour.
		if (temp.compareTo ("class java.lang.Integer") != 0) {
			iv_header_photo.setImageDrawable ((BitmapDrawable) Norravia.ds.getData ("header_photo_drawable"));
		}
		else {
			iv_header_photo.setBackgroundColor (Color.parseColor (header_color));
		}
		
		// The back button is shown and wired only when widget names are hidden.
		if (!Config.show_widget_name) {
			
			back_button.setVisibility (View.VISIBLE);
            back_button.setOnClickListener (new View.OnClickListener() {

                public void onClick(View v) {
                    Utils.goToHTML (ViewInformationActivity.this);
                }
            });

		}
		else {
			back_button.setVisibility (View.GONE);
		}

	};

    public void go_back () {
        // This always returns to tab "4", view "0", with no item id.
        Intent i = new Intent (ViewInformationActivity.this,TabbedListListActivity.class);

        i.putExtra ("tab", "4");
        i.putExtra ("view", "0");

        startActivity (i);

        finish ();
    };

	public void addEventListener () {
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Only the first back press navigates; super still receives the event.
	      if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	          go_back ();
	      }
	      return super.onKeyDown(keyCode, event);
	}

	public void onSensorChanged(SensorEvent event) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ScrollView) findViewById (R.id.ScrollView01)).setBackgroundResource (R.drawable.information_background);
        }
        else {
            ((ScrollView) findViewById (R.id.ScrollView01)).setBackgroundResource (R.drawable.information_background_landscape);
        }
	}

	 @Override 
	 public void onDestroy () {

		 // The header image and the two backgrounds are handed to the Utils release helpers before
		 // the layout is swapped out.
		 Utils.destroyImage (iv_header_photo);

		 Utils.destroyBackground ((RelativeLayout) findViewById (R.id.loader));

		 Utils.destroyBackground (findViewById (R.id.ScrollView01));

		 // Cancelling both loads stops a pass still running from reaching onPostExecute after
		 // teardown.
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

        /**
         * The first pass draws the text (stored or fetched). After a stored one a second load
         * fetches it fresh; that pass redraws only if the length differs, so same-length text with
         * other characters stays as first shown.
         */
        @Override
        protected void onPostExecute (Void result) {

        	// Redraw only on the first pass or when the reloaded text differs in length from the shown one
        	if (from_cache || proc2 == null ? true : (information.length() == information_in_cache.length() ? false : true)) {

	        	// With valid text, the decoded text is drawn; otherwise the page becomes the error
	        	// layout.
	        	if (valid_data) {
	        					
	        		if(information_view!=null) {
	        			information_view.setText(HTMLDecoder.decode(information));
	        		}
	        		
	        		addEventListener ();
	        	}
	        	else {
	        		// After the layout swap, setTheme binds the views again to the error layout.
	        		// That layout must contain header_photo and button_back, which setTheme uses
	        		// without null checks.
	        		setContentView (R.layout.error);
	        		
	        		TextView text_view = (TextView) findViewById(R.id.error_text);
	                text_view.setText("Error loading information data");
	                
	                setTheme ();
	        	}

	        	if (valid_data) {
        			// The content is revealed and the loader hidden only for valid text; on an
        			// error, both stay as the error layout has them.
        			content.setVisibility (View.VISIBLE);
                	loader.setVisibility (View.GONE);

                    // Only a pass from the cache records the shown text and starts the second load,
                    // so at most two loads run.
                    if (from_cache) {

                        // Storing the shown text here lets the fetched pass compare its length;
                        // e.g. 120 against 120 characters skips the redraw.
                        information_in_cache = information;

                        proc2 = new AsyncLoad ();
                        proc2.execute ();
                    }
        		}
        	}
        	
        }
    }

}
