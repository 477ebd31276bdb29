/*
 * Plays an internet radio stream in a themed screen and ties playback to the activity lifecycle.
 * onCreate reads colours, fonts and images from the shared Norravia.ds store and applies them to
 * the views. It then loads the radio entry (a photo and two stream URLs) from that store or from
 * Norravia.dp, wires the play, volume, quality and back controls, and starts the first stream. The
 * streamer, the running instance and the quality button are static, so instances share them.
 * AsyncLoad only defers a second data load onto the UI thread, which refreshes the stored entry
 * and rebuilds the screen when the first load failed.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import java.io.IOException;

import org.meldevo.Norravia.Norravia;

public class ViewRadioActivity extends Activity {

	/**
	 * Set in onCreate before getRealData runs. setContainerBackground draws on this instance's
	 * container rather than on this, so it must be assigned first.
	 */
	private static ViewRadioActivity activity;

	/**
	 * Static, so it outlives one activity instance; startStreamingAudio interrupts and stops any
	 * earlier streamer before replacing it.
	 */
	private static RadioStreamingClass3 audioStreamer;
	
	/**
	 * Assigned in addEventListener and read by the volume seek bar listener.
	 */
	private static AudioManager am;
	
	/**
	 * Looked up in setTheme only while has_valid_data is true, which the quality listener relies
	 * on.
	 */
	private static Button switch_quality;
	
	private PowerManager.WakeLock wl;
	
	ImageLoader imageLoader;
	
	public LinearLayout container;
	
	Bitmap photo;
	
	ProgressBar loader;
	
	/**
	 * 1 while radio_data[1] is the selected stream, 0 while radio_data[2] is; the quality button
	 * flips it.
	 */
	int quality = 1;
	
	int radio_running = 1;
	
	String radio_stream = "";
	
	String container_photo;
	
	Typeface helvetica;
	
	String header_photo, row_even, header_color;
	
	String row_title; 
	
	String header_title;
	
	ImageView iv_header_photo;
	
	SeekBar seek;
	
	Button back_button;
	
	ImageView radio_play;
	
	TextView iv_header_title;
	
	/**
	 * Index 0 is the image path for the background; 1 and 2 are the two stream URLs that quality
	 * selects between.
	 */
	String[] radio_data;
	
	/**
	 * Starts true, so the first setTheme call in onCreate finds the quality button; getRealData
	 * clears it when a stream URL is null.
	 */
	boolean has_valid_data = true;
	
	/**
	 * Set after cached data is used, so the next getRealData call skips the cache and asks
	 * Norravia.dp; a server load clears it again.
	 */
	private boolean from_cache = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);    
        

        // Volume keys then change the music stream, the one the radio plays on and the seek bar
        // controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        
    	// Setup runs only when the stored comments_icon entry's runtime class is not Integer;
    	// otherwise the screen keeps the bare radio layout with no stream, listeners or wake lock.
    	if(Norravia.ds.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer") != 0) {
    	
        // Acquired only inside this branch, so wl stays null otherwise; onPause, onResume and
        // onDestroy check for that. Not counted, so each release undoes every acquire.
        wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wl.setReferenceCounted(false);
        wl.acquire();
        
        activity = this;
        	
        // Order matters: setTheme needs the values read here, getRealData needs the container that
        // setTheme finds, and addEventListener needs the has_valid_data that getRealData sets.
        getThemeData();
        
        setTheme();
        
        getRealData();

        addEventListener();
        
        if(has_valid_data)
        	startStreamingAudio(radio_data[1]);
    	}
    }

    public void getThemeData(){
        
        /** get the header photo image from the widget data*/
			header_photo = (String) Norravia.ds.getData("header_photo");
        
        /** get the row even color from the widget data*/
			row_even = (String) Norravia.ds.getData("row_even");
		
			header_title = (String) Norravia.ds.getData("navigation_title");
		
			header_color = (String) Norravia.ds.getData("navigation_bar");

		row_title = (String) Norravia.ds.getData("row_title");

		helvetica = (Typeface) Norravia.ds.getData("helvetica");    	
    }
    
    /**
     * Called against the radio layout and again against the error layout, where views missing from
     * that layout come back null; only the title is null-checked, and the quality button is
     * skipped once has_valid_data is false.
     */
    public void setTheme() {
        
       back_button = (Button) findViewById(R.id.button_back);
        
       iv_header_photo = (ImageView) findViewById(R.id.header_photo);
       
       container = (LinearLayout) findViewById(R.id.container);

       iv_header_title = (TextView) findViewById(R.id.header_title);
       
       seek = (SeekBar) findViewById(R.id.seek);
       
       radio_play = (ImageView) findViewById(R.id.radio_play);
       
       loader = (ProgressBar) findViewById(R.id.loader);
 
       if(has_valid_data) {
	       switch_quality = (Button) findViewById(R.id.switch_quality);
	       
	       Drawable b = switch_quality.getBackground();
	       		// Adding 0xFF000000 fills the alpha byte when the converted colour is a plain RGB
	       		// value, e.g. 0x336699 becomes 0xFF336699; MULTIPLY then tints the button
	       		// background with the navigation bar colour.
	       		b.setColorFilter( new PorterDuffColorFilter( Utils.convertColor(Norravia.ds.getData("navigation_bar").toString()) + 0xFF000000, PorterDuff.Mode.MULTIPLY) );	
       }
	   
       
		if(iv_header_title != null) {
            if(Config.show_widget_name) { 
            	// header_title holds the navigation_title entry, used here as a colour string for
            	// Color.parseColor, not as the text.
            	iv_header_title.setTextColor(Color.parseColor(header_title));	

		    	iv_header_title.setTypeface(helvetica);

         		// The text comes from the widgets table entry with key "15", the same id used by
         		// the widget_background_15 key below.
         		iv_header_title.setText(new SearchClass((String[][]) Norravia.ds.getData("widgets"), "15").getWidgetName());
          	}
            else {
            	iv_header_title.setVisibility(View.INVISIBLE);
            }
        }
        
       //If there is a header photo then show it.
       if(Norravia.ds.getData("header_photo_drawable").getClass().toString().compareTo("class java.lang.Integer") != 0) {
           iv_header_photo.setImageDrawable((BitmapDrawable) Norravia.ds.getData("header_photo_drawable"));
       }
       else {
       		iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
       		
       }
		// An empty stored value means no background image, so the row_even colour is used.
		String background_image_path = Norravia.ds.getData("widget_background_15").toString();
        
        Log.d(Config.log_dev, "Links background =  " + background_image_path);
    	
    	if(background_image_path.length() > 0) {
    		//If something has been passed then initialize it.
    		ImageLoader temp = new ImageLoader(this, Config.background, "");
           		temp.setStaticImage(true);
           	
           		// A null bitmap, such as from a failed load, also falls back to the row_even
           		// colour.
           		Bitmap b = temp.getBitmap(background_image_path);
           	
           		if(b != null) {
           			container.setBackgroundDrawable(new BitmapDrawable(b));

           		}
            	//If there's no image then try to assign a color.
           		else {
           			container.setBackgroundColor(Color.parseColor(row_even));
           		}
    	}
    	else {
           	container.setBackgroundColor(Color.parseColor(row_even));
    	}
    }
    
    /**
     * Records the URL in radio_stream so the play button restarts the same stream, and replaces
     * the static streamer after stopping any earlier one.
     */
    private void startStreamingAudio(String stream) {

    	try {
    		radio_stream = stream;

        	    if (audioStreamer != null) {
        	       audioStreamer.interrupt();
        	       audioStreamer.getMediaPlayer().stop();
        	    }
        	    audioStreamer = new RadioStreamingClass3(getApplicationContext(), null);
        	    audioStreamer.startStreaming(stream, 50000,3600);
        	    audioStreamer.setLoader(loader);
        	    
        	    // AsyncLoad does no background work; its onPostExecute runs getRealData again on
        	    // the UI thread after this method returns.
        	    new AsyncLoad().execute();
        		
        	} catch (IOException e) {
            Log.e(getClass().getName(), "Error starting to stream audio.", e);
        	}
    }

    /**
     * Stops playback without finishing the activity; the media player is null-checked because it
     * may not exist yet.
     */
    public void go_back() {
    	if(audioStreamer != null) {
    		audioStreamer.interrupt();
    		if(audioStreamer.getMediaPlayer() != null) {	
    			audioStreamer.getMediaPlayer().stop();
    		}
    	}
    }
    
    
    public void addEventListener() {

    	if(has_valid_data) {
    	   // Toggles between stopping the current streamer and restarting it. A restart reuses the
    	   // static streamer, or creates one with the loader if none exists.
    	   radio_play.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           	Log.d(Config.log_dev,"click on radio " + radio_running);
    		// radio_running is 1 while playing. A restart replays radio_stream, the URL last
    		// started, by startStreamingAudio or by the quality switch.
    		if(radio_running == 1) {
    			radio_running = 0;

    			try {
    			    audioStreamer.interrupt();
    			    audioStreamer.getMediaPlayer().stop();
    			    loader.setVisibility(View.INVISIBLE);			   
    			}
    			catch(Exception err) {
    				Log.d(Config.log_dev,err.toString());
    			}
    		}
    		else {
    			try {
    				radio_running = 1;
    				
    			    loader.setVisibility(View.VISIBLE);

    			    if(audioStreamer == null) {
    			    	audioStreamer = new RadioStreamingClass3(getApplicationContext(), null);
    			    	audioStreamer.setLoader(loader);
    			    }
        			
        	           audioStreamer.startStreaming(radio_stream, 50000,3600);

    			}
    			catch (Exception err) {
    				Log.d(Config.log_dev,"Error restart stream = " + err.toString());
    			}
    		}
     }
    });
    	
    	
        am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The bar starts at the current music volume, so each progress value is used directly as a
        // volume index.
        seek.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        
  	  seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
  		    @Override
  		    public void onStopTrackingTouch(SeekBar seekBar) {
  		    }

  		    @Override
  		    public void onStartTrackingTouch(SeekBar seekBar) {
  		    }

  		    @Override
  		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  		    	// Volume changes are applied only while a streamer with a media player exists;
  		    	// moving the bar before that changes nothing.
  		    	if(audioStreamer != null) {
  		    		if(audioStreamer.getMediaPlayer() != null){
  		    			am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
  		    		}
  		    	}
  		    }

  		});
    	
	       // Switches streams on the same streamer: from quality 1 it plays radio_data[2] and sets
	       // 0, from 0 it plays radio_data[1] and sets 1. The label names the stream a further
	       // press would pick, and radio_running becomes 1 so the play button next stops.
	       switch_quality.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   
	        	   if(quality == 1) {
	    			try {
	    			    audioStreamer.interrupt();
	    			    audioStreamer.getMediaPlayer().stop();
	        	           radio_stream = radio_data[2];
	        	           audioStreamer.startStreaming(radio_stream, 50000,3600);	
	    		
	        	           switch_quality.setText("Switch to High Quality Stream");

	        	           quality = 0;					
	        	           radio_running = 1;
	    			}
	    			catch(Exception err) {
	    				Log.d(Config.log_dev,"Error switch quality = " + err.toString());

	    			}
	        	   }
	        	   else {
		    			try {
		    			    audioStreamer.interrupt();
		    			    audioStreamer.getMediaPlayer().stop();
		        	           radio_stream = radio_data[1];
		        	           audioStreamer.startStreaming(radio_stream, 50000,3600);

		        	           switch_quality.setText("Switch to Low Quality Stream");

		        	           quality = 1;
		        	           radio_running = 1;
		    			}
		    			catch(Exception err) {
		    				Log.d(Config.log_dev,"Error switch quality = " + err.toString());

		    			}
	        	   }
	     }
	    });
    	}
    	
    	// The back button is shown only when the widget name is hidden, and it leaves through
    	// Utils.goToHTML.
    	if(!Config.show_widget_name){
           back_button.setVisibility(View.VISIBLE);
           back_button.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
          	   Utils.goToHTML(ViewRadioActivity.this);
           }
          });
        }
       else {
       	back_button.setVisibility(View.GONE);

       }

    }
 
    // Stop the stream when the hardware back button is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first key-down of a press stops the stream; super still handles back, so the
		// activity closes as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			go_back();
		}
		return super.onKeyDown(keyCode, event);
		}
    
    @Override  
    public void onPause()  
    {  
       // Leaving the screen releases the wake lock and stops playback.
       super.onPause();  
       if(wl != null)
    	   wl.release();
   	 	 
       	if(audioStreamer != null) {
       		audioStreamer.interrupt();
       		if(audioStreamer.getMediaPlayer() != null){
       			try {
       				audioStreamer.getMediaPlayer().stop();
       			}
       			catch (Exception e){
       				
       			}
       		}
       	}
    }  
     
    @Override  
    public void onResume () {  
       // Only the wake lock is taken again; playback is not restarted here.
       super.onResume();  
       if(wl != null)
    	   wl.acquire();
    }  
  
	
	public void getRealData() {
		
		boolean get_data_from_server = true;
	    Object temp = Norravia.ds.getData("radio");
    	Class temp_class = temp.getClass();
    	
        // The cache is used only when from_cache is false, caching is enabled and the stored radio
        // entry is an array. Setting from_cache makes the following call, such as the one from
        // AsyncLoad, fetch from the server and refresh the store.
        if(from_cache == false && Config.cache_data && temp_class.isArray())
        {
        	get_data_from_server = false;
        	radio_data = (String[]) temp;

    		// A cached entry with no first stream URL shows the error layout and schedules
    		// AsyncLoad to retry from the server; unlike the server path, radio_data[2] is not
    		// checked here.
    		if(radio_data[1] == null ) {
    			has_valid_data = false;
    			setContentView(R.layout.error);
    		    ((TextView) findViewById(R.id.error_text)).setText("Error loading radio data");
    		    setTheme();
    			
    			//Try to get data from server
    			new ViewRadioActivity.AsyncLoad().execute();
    		}

        	from_cache = true;
        }
        
        //If there was no class in storage then fetch data from servers
        if(get_data_from_server) {
       		
       		 radio_data = Norravia.dp.processRadio();
       		 has_valid_data = true;
       		
       		 if(radio_data[1] == null || radio_data[2] == null ) {
       	   		 has_valid_data = false;

       		 }

       		 if(has_valid_data) {
	    		//Resolve .asx links to the stream address they point to
        		try {
        				if(radio_data[1].contains(".asx")) {
        					String[] f = Norravia.dp.getWebCall(radio_data[1]).split("href=\"")[2].split("\"");
        					
        					radio_data[1] = f[0];
        					
        					if(f[0].length() == 0)
        						Toast.makeText(this, "Invalid Radio URL", 
        								Toast.LENGTH_SHORT).show();
        				}
        		}
        		catch (Exception err){
        		}	
        		
				try {
		    		if(radio_data[2].contains(".asx")) {
						String[] f = Norravia.dp.getWebCall(radio_data[2]).split("href=\"")[2].split("\"");
			    		
			    		radio_data[2] = f[0];
		
		    		}
	    		}
				catch (Exception err ) {
				}
       		 }
       		 else {
	       		 setContentView(R.layout.error);
	    	     ((TextView) findViewById(R.id.error_text)).setText("Error loading radio data");
	    	     
				setTheme();
       		 }

       		 // The entry is stored even when invalid, so a later call with caching on may take the
       		 // cache path with it.
       		 Log.d(Config.log_dev, radio_data[1] + " ## " + radio_data[2]);
       		 Norravia.ds.addData("radio", radio_data);
	    	    
	    	    from_cache = false;
	    	    
       	}
		photo = null;
		
		// The photo is loaded only for valid data; a null photo leaves the row_even colour.
		if(has_valid_data)
			photo = new ImageLoader(this, 500, "").getBitmap(radio_data[0]);	
		
		setContainerBackground(photo);
	}
	
	public void setContainerBackground(Bitmap photo) {

		/** set static background */

        if( photo != null) {
        	// Uses the static activity's container, which is this instance's once onCreate assigns
        	// it.
        	activity.container.setBackgroundDrawable(new BitmapDrawable(photo));
        }
        else {
        	activity.container.setBackgroundColor(Color.parseColor(Norravia.ds.getData("row_even").toString()));
        }
		
	}
	
	 @Override  
	    public void onDestroy()  
	    {  
	       if(wl != null)
	    	   wl.release();
	       if(imageLoader != null)
	    	   imageLoader.stopThread();
	       // View lookups can fail on the error layout and a null streamer throws at interrupt;
	       // both are caught so super.onDestroy still runs.
	       try {
	    	   container.setBackgroundDrawable(null);
	    	   ((ImageView) findViewById(R.id.radio_play)).setBackgroundDrawable(null);
	    	   ((ImageView) findViewById(R.id.header_shine)).setBackgroundDrawable(null);
	       }
	       catch (Exception err) { }
	     		try {
	       			audioStreamer.interrupt();	
	    			if(audioStreamer != null && audioStreamer.getMediaPlayer() != null) {
	    				audioStreamer.getMediaPlayer().stop();
	    			}
	    		}
    			catch (Exception err) {

   				}
	    		 // Only requests a collection; it does not force one.
	    		 System.gc();
	       super.onDestroy();  
	    }  

		private class AsyncLoad extends AsyncTask<Void,Void,Void> {
			
	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected Void doInBackground(Void ... params) {
	        	 
	             return null;
	        }

	        protected void onProgressUpdate(Integer ... progress) {
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	        	// Remembers whether the first load had failed, since getRealData below can change
	        	// has_valid_data.
	        	boolean temp_validity = has_valid_data;
	        	getRealData();
	        	
	        	if(temp_validity == false) {
		        	// After a failed first load the error layout is replaced and the onCreate
		        	// setup runs again. startStreamingAudio then schedules one more AsyncLoad,
		        	// whose saved validity is true, which ends the chain.
		        	setContentView(R.layout.radio);
		        	
		        	getRealData();

		        	getThemeData();
			    	setTheme();
	        		addEventListener();

	        		if(has_valid_data) {
	        			startStreamingAudio(radio_data[1]);

	        		}
		    	}
	        }
	        
	    }

    
}
