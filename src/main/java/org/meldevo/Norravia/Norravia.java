/*
 * Gates entry to the app behind an optional code screen and login screen, then loads shared data
 * on a background task and opens the tabbed main screen. onCreate picks the path. With skip_load
 * set to "1" it goes straight to AsyncLoad; otherwise it starts CodeLoginActivity (request 2),
 * LoginActivity (request 3) or AsyncLoad, and onActivityResult chains those screens until each
 * returns 1. AsyncLoad fills the static DataStorageClass with recolored icons, the font, widgets
 * and a header photo, registers for push messages, and launches TabbedListListActivity under
 * request 1. State is shared through static fields such as activity, ds, dp and mDeviceID, which
 * other classes read, and through app_intent, which onRestart replays when the activity comes back
 * into view.
 */
package org.meldevo.Norravia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.facebook.android.R;
import com.facebook.android.SessionStore;
import com.tokudu.demo.PushNorraviaService;

import java.io.File;

import org.norravia.Norravia.CodeLoginActivity;
import org.norravia.Norravia.Config;
import org.norravia.Norravia.DataProcessClass;
import org.norravia.Norravia.DataStorageClass;
import org.norravia.Norravia.ImageLoader;
import org.norravia.Norravia.LoginActivity;
import org.norravia.Norravia.ShowAlert;
import org.norravia.Norravia.TabbedListListActivity;
import org.norravia.Norravia.Utils;

//THIS IS THE FIRST CLASS ACTIVITY CALLED 
public class Norravia extends Activity {
	static final int PICK_CONTACT_REQUEST = 0;
	/**
	 * Set in onCreate before any screen or load starts; finish_app and show_no_internet
	 * dereference it, so onCreate must have run before either is called.
	 */
	public static Norravia activity;
	/**
	 * Wraps a copy of the intent that launched this activity, with that intent's flags, as an
	 * activity PendingIntent with request code 0; it is rebuilt on every create.
	 */
	public static PendingIntent restart_intent;
	public static DataStorageClass ds;
	public static DataProcessClass dp;
	/**
	 * Only the full load path assigns it, from assets/fonts/Helvetica.ttf, and also stores it in
	 * DataStorageClass under "helvetica".
	 */
	public static Typeface helvetica; //this is the default font used inside the application
	/**
	 * Exclusive upper bound for each RGB channel in match: with 5, channel values 0 to 4 count as
	 * near black.
	 */
	public static int THRESHOLD = 5;
	/**
	 * The device's ANDROID_ID, copied into Config.device_id and passed to installDevice (as both
	 * arguments) and to processWidgets.
	 */
	public static String mDeviceID;
	
	public static String log_dev = "LOG_DEV_MAIN";
	//following are some static fields kept from the earlier version of the application
	static int first_run = -1;
	/**
	 * Only the value "Normal" lets AsyncLoad fetch widgets and the header photo; nothing in this
	 * class changes it.
	 */
	static String application_name = "Normal";
	
	
	/**
	 * Cleared once a code or login screen returns success, so a later return from the tabs does
	 * not send the user back to the code screen.
	 */
	public static boolean show_code_page = false;   //this is the flag used to decide weather to show the screen asking for the code or not in the onActiviatResult method
	/**
	 * Non-null once the tabs have been launched; it is set to null when the code screen is forced,
	 * so onRestart then does nothing.
	 */
	Intent app_intent = null;   //this is the main intent that will get called  whenever the application will get out of sleep mode
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
  	    super.onCreate(savedInstanceState);
  	  Log.w(log_dev, "ON CREATE MAIN ================================================================================");
  	    // Both helpers are recreated on every create, and the fields are static. Every other class
  	    // reading Norravia.ds or Norravia.dp sees the instances from the latest onCreate.
  	    ds = new DataStorageClass(); // this is the class that stores data
  	    dp = new DataProcessClass(); // this is the data processing class
		// A stored "1" selects the fast path: no code or login screen and no layout, only the
		// identifiers AsyncLoad needs; AsyncLoad then resets the flag to "0".
		if (DataStorageClass.getData("skip_load").toString().compareTo("1") == 0) {
			activity = this;
			restart_intent =  PendingIntent.getActivity( getBaseContext(), 0, new Intent( getIntent() ), getIntent().getFlags() );
			SessionStore.clear(this);
			mDeviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);  
			Config.device_id = mDeviceID;
			// Runs the load off the main thread; doInBackground never reads the execute argument.
			new AsyncLoad().execute(0);
			
		} else {
			setContentView(R.layout.main_screen);
  	    
  	    Log.d(Config.log_dev, "THE APPLICATION IS STARTING");
  	    activity = this;
  	    restart_intent =  PendingIntent.getActivity( getBaseContext(), 0, new Intent( getIntent() ), getIntent().getFlags() );
  	    ds = new DataStorageClass(); // this is the class that stores data
		SessionStore.clear(this);
       
		mDeviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);  
		Config.device_id = mDeviceID;
		if (Config.ask_for_code) { //if the user is requred to enter the code all other configuration files will be disabled
			Intent intent = new Intent(this, CodeLoginActivity.class);
			// Request code 2 routes the result to the code case of onActivityResult, which repeats
			// this screen until it returns 1.
			startActivityForResult(intent, 2);
		} else if (Config.show_login_screen) {
			Intent intent = new Intent(this, LoginActivity.class);
			// Request code 3 routes to the login case, which repeats the login screen until result
			// 1 and then runs AsyncLoad.
			startActivityForResult(intent, 3);
		} else {
			// With neither screen configured, the load starts at once.
			new AsyncLoad().execute(0);
		}
		}
	}
	
	@Override
	public void onRestart() {
        super.onRestart();
        if (app_intent!=null ) {//if the application gets out of sleep mode, in order to use all the  features of the application the main intent needs to start
            Log.d(Config.log_dev + "_RESTART FROM SLEEP", "The APP_INTENT is not null. Comming back from sleep");
            app_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            app_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // Request code 1 again, so leaving the tabs comes back to the first case of
            // onActivityResult.
            startActivityForResult(app_intent, 1);
        } else {
            Log.d(Config.log_dev + "_RESTART FROM SLEEP", "The APP_INTENT is null");
        }
    }

	@Override
     public void onActivityResult(int requestCode, int resultCode, Intent data)
     {
         
		// Set on every returned result, so the layout is shown even after the skip_load path of
		// onCreate, which never sets it.
		setContentView(R.layout.main_screen);
		 super.onActivityResult(requestCode, resultCode, data);
		 Log.d(Config.log_dev, "code = " + requestCode);
		 Log.d(Config.log_dev, "result = " + resultCode);
		 // Request codes: 1 is the tabs screen, 2 the code screen, 3 the login screen; any other
		 // code, such as 199 from show_no_internet, matches no case.
		 switch(requestCode) { 
	     case 1: 
		             // show_code_page forces the code screen on its own; result 2 forces it only
		             // when codes are required. Example: resultCode 2 with ask_for_code false
		             // falls to the else branch, and the login screen or the tabs reopen.
		             if (show_code_page || (resultCode == 2  && Config.ask_for_code)) {
		            	 app_intent = null;
		             Intent myIntent = new Intent(this, CodeLoginActivity.class);
		             startActivityForResult(myIntent, 2);
		         	 
		             } else {
		             // The Handler is created on the main thread here, so the delayed launch runs
		             // there 500 ms later.
		             Handler handler = new Handler();
		             Runnable temp = new Runnable() {
		                 public void run() {
		                	 
		                	 // With a login screen configured, closing the tabs leads to the login
		                	 // screen; otherwise the tabs reopen under a new app_intent.
		                	 if (Config.show_login_screen) {
		                		 Intent intent = new Intent(Norravia.this, LoginActivity.class);
		     					 startActivityForResult(intent, 3);
		                	 } else {
		                			app_intent = new Intent(Norravia.this,TabbedListListActivity.class);
		            				app_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                			startActivityForResult(app_intent, 1);
		                	 }
		    				
		                 }
		                 };

		                 handler.postDelayed(temp, 500);		
		             }
		    
		      break; 
		 case 2: 
		      // Any result other than 1, including RESULT_CANCELED (0), reopens the code screen,
		      // so the only way past it is a result of 1.
		      if (resultCode != 1) {
		    	  Intent myIntent = new Intent(this, CodeLoginActivity.class);
		          startActivityForResult(myIntent, 2);
		      } else {
		    	    Handler handler = new Handler();
		             Runnable temp = new Runnable() {
		                 public void run() {
		                	 
		                	 // After a successful code the login screen still comes next when
		                	 // configured; the load starts directly only without it.
		                	 if (Config.show_login_screen) {
		                		 Intent intent = new Intent(Norravia.this, LoginActivity.class);
		     					 startActivityForResult(intent, 3);
		                	 } else {
		                		 	show_code_page = false;
		                			new AsyncLoad().execute(0);
		    
		                	 }
		    				
		                 }
		                 };
		    			 Log.w(log_dev, "START ASYNC GEN DATA");
		                 handler.postDelayed(temp, 100);		
		         	 
		      }
		               break; 
		 case 3:
				 // Only result 1 counts as a successful login; the load then starts 100 ms later
				 // on the main thread.
				 if (resultCode == 1) {
			    	    Handler handler = new Handler();
			             Runnable temp = new Runnable() {
			                 public void run() {
			                	 	show_code_page = false;
		                			new AsyncLoad().execute(0);
			                 }
			                 };
			    			 Log.w(log_dev, "START ASYNC GEN DATA");
			                 handler.postDelayed(temp, 100);		
				 } else {
					 // Any other result reopens the login screen.
					 Intent myIntent = new Intent(this, LoginActivity.class);
			          startActivityForResult(myIntent, 3);
				 }
			break; 
		 }
	}
	
     /**
      * Stops the push service, finishes the launch activity and then kills the whole process, so
      * no other activity of the app survives.
      */
     public static void finish_app() {
		PushNorraviaService.actionStop(activity.getApplicationContext());
         activity.finish();
         android.os.Process.killProcess(android.os.Process.myPid());
     }
     
     private class AsyncLoad extends AsyncTask<Integer, Integer, Integer> { //loads the application data and opens the main tabs

     	  /**
     	   * Runs on a background thread. Any exception is caught at the end and logged, and the
     	   * task still returns 0, so a failure part way keeps the keys stored so far and, in the
     	   * full path, skips the tab launch.
     	   */
     	  @Override
     	  protected Integer doInBackground(Integer...integer) {     //here the loading would take place and the server calls

     		  String widgets[][] = null;
     	try {

     		 Log.w(log_dev, "BEFORE ALL");
			  // Both widget position keys are reset to "0" on every load, before either path.
			  DataStorageClass.addData("previous_widget", "0");
	         	 DataStorageClass.addData("current_widget", "0");
			  // Fast path: opens the tabs, then reuses the bitmaps serialized by an earlier full
			  // load instead of recoloring the masks.
			  if (DataStorageClass.getData("skip_load").toString().compareTo("1") == 0) {
				  logout_from_the_social_networks();
				  // Reset so that the next onCreate takes the full path unless something sets the
				  // flag to "1" again.
				  DataStorageClass.addData("skip_load", "0");
          		 app_intent = new Intent(Norravia.this, TabbedListListActivity.class);
				app_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The tabs are requested before the push registration and the bitmap restores
				// below have run.
				startActivityForResult(app_intent, 1);
				// API level 8 is the first with C2DM, so newer devices register there. Older ones
				// install the device and use PushNorraviaService, and any failure is swallowed.
				if (!(GetSDKVersion() < 8)) {
		        		 Log.w(Config.log_dev, "SERVICE START ============================================1");
				        	Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		        	        iHaveNoClueWhatThisSettingDoesButItIsRequiredForTheIntentToWorkSoIBetterSetIt(registrationIntent);
		        	        registrationIntent.putExtra("sender", "push-sender@example.com");
		        	        startService(registrationIntent);
				        	Log.w(Config.log_dev, "SERVICE DONE ============================================1");
                }  else {
                 	try {
     					dp.installDevice(mDeviceID, mDeviceID);  
     					startPushNotification();
     				} catch (Exception e ) {
     				}
                }
				// Each restore wraps whatever Utils.deserializeBitmap returns, stored under the
				// same key the full path serialized it under.
				Bitmap add_comment_icon = Utils.deserializeBitmap(getApplicationContext(), "add_comment_icon");
				DataStorageClass.addData("add_comment_icon", new BitmapDrawable(add_comment_icon));
				
				Bitmap comments_icon = Utils.deserializeBitmap(getApplicationContext(), "comments_icon");
				DataStorageClass.addData("comments_icon", new BitmapDrawable(comments_icon));
				
				Bitmap button_shape = Utils.deserializeBitmap(getApplicationContext(), "button_shape");
				DataStorageClass.addData("button_shape", new BitmapDrawable(button_shape));
				
				Bitmap plus_icon = Utils.deserializeBitmap(getApplicationContext(), "plus_icon");
				DataStorageClass.addData("plus_icon", new BitmapDrawable(plus_icon));
				
				Bitmap audio_buy_icon = Utils.deserializeBitmap(getApplicationContext(), "audio_buy_icon");
				DataStorageClass.addData("audio_buy_icon", new BitmapDrawable(audio_buy_icon));
				
				Bitmap comments_header_icon = Utils.deserializeBitmap(getApplicationContext(), "comments_header_icon");
				DataStorageClass.addData("comments_header_icon", new BitmapDrawable(comments_header_icon));
				
				Bitmap button_header_shape = Utils.deserializeBitmap(getApplicationContext(), "button_header_shape");
				DataStorageClass.addData("button_header_shape", new BitmapDrawable(button_header_shape));
				
				Bitmap share_shape = Utils.deserializeBitmap(getApplicationContext(), "share_shape");
				DataStorageClass.addData("share_shape", new BitmapDrawable(share_shape));
				
				Bitmap forward_shape = Utils.deserializeBitmap(getApplicationContext(), "forward_shape");
				DataStorageClass.addData("forward_shape", new BitmapDrawable(forward_shape));
				
				Bitmap previous_shape = Utils.deserializeBitmap(getApplicationContext(), "previous_shape");
				DataStorageClass.addData("previous_shape", new BitmapDrawable(previous_shape));
				
				Bitmap news_shape = Utils.deserializeBitmap(getApplicationContext(), "news_shape");
				DataStorageClass.addData("news_shape", new BitmapDrawable(news_shape));
				
				Bitmap tweets_shape = Utils.deserializeBitmap(getApplicationContext(), "tweets_shape");
				DataStorageClass.addData("tweets_shape", new BitmapDrawable(tweets_shape));
				
				Bitmap header_photo = Utils.deserializeBitmap(getApplicationContext(), "header_photo_drawable");
				
				// Only the header photo is checked for null; with no saved photo the key holds the
				// int 0, the same marker the full path uses.
				if (header_photo != null) {
					DataStorageClass.addData("header_photo_drawable", new BitmapDrawable(header_photo));
				} else {
					DataStorageClass.addData("header_photo_drawable", 0);
				}
				
			  } else  {
				  
				  	// Full path: the social logins are dropped first, then the server data is
				  	// processed.
				  	logout_from_the_social_networks();
				  	// The colors are read before processHome and processBackgrounds, so the
				  	// comparison below catches any change those calls make to the stored values.
				  	String navigation_bar_color = DataStorageClass.getData("navigation_bar").toString();
				  	String row_title_color = DataStorageClass.getData("row_title").toString();
					
						dp.processHome();
						Log.w(log_dev, "AFTER PROCESS HOME");
						dp.processBackgrounds(); //this method will process all the data with the backgrounds
						Log.w(log_dev, "AFTER_PROCESS_HOME");
				  	// Both SDK branches load the same font; only the push setup differs between
				  	// them.
				  	if (GetSDKVersion() < 8) {
				  		Log.w(log_dev, "SDK < 8 ============================================");
					    try { // older devices use the application's own push service instead of C2DM
	             			dp.installDevice(mDeviceID, mDeviceID);
			                startPushNotification();
	                     	 
	                    } catch (Exception e ) {
						}
						helvetica = Typeface.createFromAsset(getAssets(),
				                "fonts/Helvetica.ttf");
				  	}else {
				  		Log.w(log_dev, "SDK >= 8 ============================================");
				   helvetica = Typeface.createFromAsset(getAssets(),
		                "fonts/Helvetica.ttf");
				   Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
       	        	iHaveNoClueWhatThisSettingDoesButItIsRequiredForTheIntentToWorkSoIBetterSetIt(registrationIntent);
       	        	registrationIntent.putExtra("sender", "push-sender@example.com");
       	        	startService(registrationIntent);
           		 Log.w(Config.log_dev, "SERVICE DONE ============================================");
				  	}
				  	
				  Log.w(log_dev, "BEFORE_INSTALL_FONTS");
			      DataStorageClass.addData("helvetica", helvetica);
				  Log.w(log_dev, "CREATE_THE_BUTTONS");
			
			  	Log.d(Config.log_dev + "LOAD PICS TEST", DataStorageClass.getData("navigation_bar").toString() + 
			  			"#" + navigation_bar_color + "#" + DataStorageClass.getData("row_title").toString() + "#" +
			  			row_title_color);
			  	
			  	//if the colors have not changed then simply load the already saved bitmaps
			  	if (DataStorageClass.getData("navigation_bar").toString().compareTo(navigation_bar_color) == 0 &&
			  		DataStorageClass.getData("row_title").toString().compareTo(row_title_color) == 0) {
			  		// Unchanged colors: restores the twelve icons serialized by the last recolor;
			  		// the header photo is handled further down.
			  		Log.w(log_dev, "DESERIALIZE IMAGES");
			  		Bitmap add_comment_icon = Utils.deserializeBitmap(getApplicationContext(), "add_comment_icon");
					DataStorageClass.addData("add_comment_icon", new BitmapDrawable(add_comment_icon));
					
					Bitmap comments_icon = Utils.deserializeBitmap(getApplicationContext(), "comments_icon");
					DataStorageClass.addData("comments_icon", new BitmapDrawable(comments_icon));
					
					Bitmap button_shape = Utils.deserializeBitmap(getApplicationContext(), "button_shape");
					DataStorageClass.addData("button_shape", new BitmapDrawable(button_shape));
					
					Bitmap plus_icon = Utils.deserializeBitmap(getApplicationContext(), "plus_icon");
					DataStorageClass.addData("plus_icon", new BitmapDrawable(plus_icon));
					
					Bitmap audio_buy_icon = Utils.deserializeBitmap(getApplicationContext(), "audio_buy_icon");
					DataStorageClass.addData("audio_buy_icon", new BitmapDrawable(audio_buy_icon));
					
					Bitmap comments_header_icon = Utils.deserializeBitmap(getApplicationContext(), "comments_header_icon");
					DataStorageClass.addData("comments_header_icon", new BitmapDrawable(comments_header_icon));
					
					Bitmap button_header_shape = Utils.deserializeBitmap(getApplicationContext(), "button_header_shape");
					DataStorageClass.addData("button_header_shape", new BitmapDrawable(button_header_shape));
					
					Bitmap share_shape = Utils.deserializeBitmap(getApplicationContext(), "share_shape");
					DataStorageClass.addData("share_shape", new BitmapDrawable(share_shape));
					
					Bitmap forward_shape = Utils.deserializeBitmap(getApplicationContext(), "forward_shape");
					DataStorageClass.addData("forward_shape", new BitmapDrawable(forward_shape));
					
					Bitmap previous_shape = Utils.deserializeBitmap(getApplicationContext(), "previous_shape");
					DataStorageClass.addData("previous_shape", new BitmapDrawable(previous_shape));
					
					Bitmap news_shape = Utils.deserializeBitmap(getApplicationContext(), "news_shape");
					DataStorageClass.addData("news_shape", new BitmapDrawable(news_shape));
					
					Bitmap tweets_shape = Utils.deserializeBitmap(getApplicationContext(), "tweets_shape");
					DataStorageClass.addData("tweets_shape", new BitmapDrawable(tweets_shape));
				 
			  	}
			  	//otherwise recolor the images from the masks and save them
			  	else {
			  		// Each icon is a drawable mask looked up by name, recolored by adjust, stored,
			  		// and serialized under its key so later loads can restore it.
			  		Log.w(log_dev, "DRAW IMAGES");
			  		Drawable icon = getResources().getDrawable(getResources().getIdentifier("comment_icon_mask", "drawable", getPackageName()));
				  	// Row icons take the row_title color and the header icons below take
				  	// navigation_bar. The two int arguments pick the corner whose color is kept:
				  	// 1,1 is bottom right and 0,0 is top left.
				  	Bitmap add_comment_icon_bitmap = adjust(icon, 1, 1, "row_title");
				  	Drawable add_comment_icon = new BitmapDrawable(add_comment_icon_bitmap); 
		        	DataStorageClass.addDrawable("add_comment_icon", add_comment_icon);
		        	Utils.serializeBitmap(getApplicationContext(), add_comment_icon_bitmap, "add_comment_icon");
			  		
		        	// The number_of_comments_mask drawable yields two icons: comments_icon in
		        	// row_title here and comments_header_icon in navigation_bar below.
		        	icon = getResources().getDrawable(getResources().getIdentifier("number_of_comments_mask", "drawable", getPackageName()));
    			  	Bitmap number_of_comments_bitmap = adjust(icon, 1, 1, "row_title");
    			  	Drawable comments_icon = new BitmapDrawable(number_of_comments_bitmap); 
    	        	DataStorageClass.addDrawable("comments_icon", comments_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), number_of_comments_bitmap, "comments_icon");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("button_shape", "drawable", getPackageName()));
    			  	Bitmap button_shape_bitmap = adjust(icon, 1, 1, "row_title");
    			  	Drawable button_shape_icon = new BitmapDrawable(button_shape_bitmap); 
    	        	DataStorageClass.addDrawable("button_shape", button_shape_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), button_shape_bitmap, "button_shape");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("plus_shape", "drawable", getPackageName()));
    			  	Bitmap plus_icon_bitmap = adjust(icon, 1, 1, "row_title");
    			  	Drawable plus_icon = new BitmapDrawable(plus_icon_bitmap); 
    	        	DataStorageClass.addDrawable("plus_icon", plus_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), plus_icon_bitmap, "plus_icon");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("audio_buy_shape", "drawable", getPackageName()));
    			  	Bitmap audio_buy_icon = adjust(icon, 1, 1, "row_title");
    			  	Drawable audio_buy_shape = new BitmapDrawable(audio_buy_icon); 
    	        	DataStorageClass.addDrawable("audio_buy_icon", audio_buy_shape);
    	        	Utils.serializeBitmap(getApplicationContext(), audio_buy_icon, "audio_buy_icon");
    			  	
    	        	icon = getResources().getDrawable(getResources().getIdentifier("number_of_comments_mask", "drawable", getPackageName()));
    			  	Bitmap number_of_comments_header_bitmap = adjust(icon, 0, 0, "navigation_bar");
    			  	Drawable comments_header_icon = new BitmapDrawable(number_of_comments_header_bitmap); 
    	        	DataStorageClass.addDrawable("comments_header_icon", comments_header_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), number_of_comments_header_bitmap, "comments_header_icon");
    			  		
    	        	// The button_shape mask is recolored a second time, in navigation_bar, for the
    	        	// header button.
    	        	icon = getResources().getDrawable(getResources().getIdentifier("button_shape", "drawable", getPackageName()));
    			  	Bitmap button_header_shape_bitmap = adjust(icon, 1, 1, "navigation_bar");
    			  	Drawable button_header_shape_icon = new BitmapDrawable(button_header_shape_bitmap); 
    	        	DataStorageClass.addDrawable("button_header_shape", button_header_shape_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), button_header_shape_bitmap, "button_header_shape");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("share_shape", "drawable", getPackageName()));
    			  	Bitmap share_shape_bitmap = adjust(icon, 1, 1, "navigation_bar");
    			  	Drawable share_shape_icon = new BitmapDrawable(share_shape_bitmap); 
    	        	DataStorageClass.addDrawable("share_shape", share_shape_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), share_shape_bitmap, "share_shape");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("forward_shape", "drawable", getPackageName()));
    			  	Bitmap forward_bitmap = adjust(icon, 1, 1, "navigation_bar");
    			  	Drawable forward_icon = new BitmapDrawable(forward_bitmap); 
    	        	DataStorageClass.addData("forward_shape", forward_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), forward_bitmap, "forward_shape");
    			  	
    	        	icon = getResources().getDrawable(getResources().getIdentifier("previous_shape", "drawable", getPackageName()));
    			  	Bitmap previous_shape_bitmap = adjust(icon, 0, 0, "navigation_bar");
    			  	Drawable previous_icon = new BitmapDrawable(previous_shape_bitmap); 
    	        	DataStorageClass.addData("previous_shape", previous_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), previous_shape_bitmap, "previous_shape");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("news_shape", "drawable", getPackageName()));
    			  	Bitmap news_icon_bitmap = adjust(icon, 0, 0, "navigation_bar");
    			  	Drawable news_icon = new BitmapDrawable(news_icon_bitmap); 
    	        	DataStorageClass.addData("news_shape", news_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), news_icon_bitmap, "news_shape");
    			  		
    	        	icon = getResources().getDrawable(getResources().getIdentifier("tweets_shape", "drawable", getPackageName()));
    			  	Bitmap twitts_icon_bitmap = adjust(icon, 1, 1, "navigation_bar");
    			  	Drawable twitts_icon = new BitmapDrawable(twitts_icon_bitmap); 
    	        	DataStorageClass.addData("tweets_shape", twitts_icon);
    	        	Utils.serializeBitmap(getApplicationContext(), twitts_icon_bitmap, "tweets_shape");
    	        	
            		
				}
			  	Log.w(log_dev, "WE_HAVE_BUTTONS");
			  	 // Widgets are requested only when application_name is "Normal"; otherwise null is
			  	 // stored under "widgets".
			  	 if (application_name.compareTo("Normal") == 0) {
				  	widgets = dp.processWidgets(mDeviceID);//here we will get and check if we need to reload the widgets or not
			  	 }
		   
			    		   // Outside offline mode, the cached images and audio folders are deleted
			    		   // on every full load, so that media is fetched again.
			    		   if(!Config.offline_mode) {
		            	   Utils.removeDirectory(new File(Utils.getCacheDir(Norravia.this) + "/Norravia/images"));
		            	   Utils.removeDirectory(new File(Utils.getCacheDir(Norravia.this) + "/Norravia/audio"));
		               }
			  	 
		       DataStorageClass.addData("widgets", widgets);
		       Log.w(log_dev, "WE_HAVE_WIDGETS");
		       // The 0 marker stays unless a header photo loads below; an exception during that
		       // load sets it back to 0.
		       DataStorageClass.addData("header_photo_drawable", 0);
            	
		    
		       try {
            	if (application_name.compareTo("Normal") == 0) {
	       	        // A short-lived ImageLoader fetches the header photo from the value under
	       	        // "header_photo"; its thread is stopped and its cache cleared right after.
	       	        ImageLoader temp_image_loader = new ImageLoader(Norravia.this);
		        	Bitmap header_photo = temp_image_loader.getStaticBitmap(DataStorageClass.getData("header_photo").toString());
		        	temp_image_loader.stopThread();
		        	temp_image_loader.clearCache();
		        	if (header_photo != null) {
		        		Log.d(log_dev, DataStorageClass.getData("header_photo").toString());
		           	    DataStorageClass.addDrawable("header_photo_drawable", new BitmapDrawable(header_photo));
		            	// Serialized so that the skip_load path can restore it without fetching.
		            	Utils.serializeBitmap(getApplicationContext(), header_photo, "header_photo_drawable");
		        	} 
            	}
	        
        	} catch (Exception e) {
            	DataStorageClass.addDrawable("header_photo_drawable", 0);
        	}
		       Log.w(log_dev, "WE_HAVE_HEADER_PHOTO");
		// mark the first run of the application
		       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Norravia.this);
			    // A missing "installed" key reads as "n/a" and marks the first run; the key is
			    // then set to "1" with a synchronous commit.
			    String installed = prefs.getString("installed", "n/a");
			    if (installed.compareTo("n/a") == 0) {
			    	SharedPreferences.Editor editor = prefs.edit();
	    	   		editor.putString("installed", "1");
	    	   		editor.commit();
	    	   		// First and later runs open the tabs the same way, under request code 1.
	    	   		app_intent = new Intent(Norravia.this,TabbedListListActivity.class);
	    		    app_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    startActivityForResult(app_intent, 1);
			    } else {
			        Log.w(log_dev, "START THE TABS");
					 app_intent = new Intent(Norravia.this, TabbedListListActivity.class);
					 app_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivityForResult(app_intent, 1);
	        	}
            	
			  }
		  } catch (Exception err) {
			  Log.d(log_dev, "Norravia load err - " + err.toString());
			  err.printStackTrace();
		  }
     	  	// The result goes unused: onPostExecute and onProgressUpdate are empty and
     	  	// publishProgress is never called.
     	  	return 0;
     	  }

     	  @Override
     	  protected void onProgressUpdate(Integer... progress) {

     	  }

     	  @Override
     	  protected void onPostExecute(Integer result) {}   

     	}

     
     /**
      * Returns Build.VERSION.SDK_INT, which both load paths compare with 8 to choose C2DM
      * registration or the app's own push service.
      */
     private int GetSDKVersion() {
         return Build.VERSION.SDK_INT;
  }
     
     /**
      * Prepares the C2DM registration intent in both load paths, before the sender extra is added
      * and the service started.
      */
     public void iHaveNoClueWhatThisSettingDoesButItIsRequiredForTheIntentToWorkSoIBetterSetIt(Intent registrationIntent) {
         registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); // boilerplate    
         registrationIntent.setPackage(getPackageName()); // the registration service is declared in this app's manifest
     }

     /**
      * Stops and then starts PushNorraviaService. Each call has its own catch, so a failed stop
      * still lets the start run, and any failure is dropped.
      */
     public void startPushNotification() {
     try {
    	 PushNorraviaService.actionStop(getApplicationContext());
     } catch (Exception e) {
     }
     	try {
     		PushNorraviaService.actionStart(getApplicationContext());
	 	} catch (Exception e) {
	 	}
     }
     
     private Bitmap adjust(Drawable d, int x_mostra, int y_mostra, String color_code) { //this will be used, to change the colors of the specified images in the application
    	 
 		// Color.parseColor throws on a string it cannot read, which ends the caller's load in its
 		// catch.
 		int to = Color.parseColor(DataStorageClass.getData(color_code).toString());
 	    // The drawable must be a BitmapDrawable; the edits go to a mutable ARGB_8888 copy, not to
 	    // the resource's bitmap.
 	    Bitmap src = ((BitmapDrawable) d).getBitmap();
 	    Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
 	    // x_mostra and y_mostra pick the sample corner: 1 selects the last column or row, and any
 	    // other value keeps 0. For a 32x32 mask with 1,1 the sample is (31,31).
 	    int x_sample = 0;
 	    int y_sample = 0;
 	    if (x_mostra == 1) {
 	    	x_sample = bitmap.getWidth()-1;
 	    } 
 	    if (y_mostra == 1) {
 	    	y_sample = bitmap.getHeight()-1;
 	    }  
 	    for (int x = 0; x < bitmap.getWidth(); x++) {
 	        for (int y = 0; y < bitmap.getHeight(); y++) {
 	        	// A pixel is recolored only if it differs from the sample and is near black. With
 	        	// a transparent sample, 0xFF020301 (channels 2, 3, 1, all below 5) takes the
 	        	// target color, while 0xFF050000 stays because red is 5. Pixels exactly equal to
 	        	// the sample are never replaced.
 	        	if (bitmap.getPixel(x, y) != bitmap.getPixel(x_sample, y_sample) && match( bitmap.getPixel(x, y))) {
 	        		bitmap.setPixel(x, y, to);
 	        	}
 	        }
 	    }
 	    
 	    return bitmap;
 	}
     
     private boolean match(int pixel) {
 		// Tests only red, green and blue against THRESHOLD and ignores alpha, so a fully
 		// transparent black pixel also matches.
 		return Math.abs(Color.red(pixel)+0) < THRESHOLD &&
 				Math.abs(Color.green(pixel)+0) < THRESHOLD &&
 				Math.abs(Color.blue(pixel)+0) < THRESHOLD;
 	}
     
     public static void show_no_internet() { //use this method to display the no internet connection error
    	 	Intent intent2 = new Intent(activity, ShowAlert.class);
    	 	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 	intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	 	intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    	 	intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	 	intent2.putExtra("message", "NO internet connection");
    	 	// No case in onActivityResult handles request code 199, so on return only the layout
    	 	// is reset and the codes are logged.
    	 	activity.startActivityForResult(intent2,199);
     }  
     
     public void logout_from_the_social_networks() {
    	 //this will be responsible for loging out from the social networks
    	 //reseting the datastorage
    	 		DataStorageClass.dropData("twitter_secret");
		    	// Removes the stored Twitter credentials and profile keys and the Facebook profile
		    	// keys; both AsyncLoad paths call it before loading.
		    	DataStorageClass.dropData("twitter_token");
		    	DataStorageClass.dropData("twitter_name");
		    	DataStorageClass.dropData("twitter_link");
		    	DataStorageClass.dropData("facebook_name");
		    	DataStorageClass.dropData("facebook_link");
     }

}
