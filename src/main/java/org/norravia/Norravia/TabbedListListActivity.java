/*
 * Hosts the app's five-tab bottom bar, building tab labels, icons and content from the widget
 * table held in the shared Norravia.ds store. Tab taps wired in onCreate start a fresh instance of
 * this activity with "tab" and "view" extras and finish the old one, so only the selected tab
 * hosts a real activity (chosen by getClassById) while the others hold BlankActivity. onCreate
 * also keeps current_widget and previous_widget up to date in the store and picks an ad or plain
 * layout. For widget id "13" it shows a header and a loading overlay that hideLoadingHack later
 * removes. When Config.ask_for_code is set, an accelerometer listener finishes with result code 2
 * on a hard shake. onRestart refreshes widgets, header photo and icons on a background thread once
 * at least a minute has passed since the stored sleep_time, with adjust and match doing the icon
 * recolouring.
 */
package org.norravia.Norravia;

import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.android.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.twitter.android.OAUTH;

import java.util.Random;
import java.util.Timer;

import org.norravia.RSA.ViewHTMLActivity;
import org.meldevo.Norravia.Norravia;

public class TabbedListListActivity extends TabActivity {
	/**
	 * Set to the newest instance in onCreate, giving other code a static handle on it.
	 */
	public static TabbedListListActivity activity;
	public TabHost  tabHost;
	public TabHost.TabSpec tabSpec1;
	public TabHost.TabSpec tabSpec2;
	public TabHost.TabSpec tabSpec3;
	public TabHost.TabSpec tabSpec4;
	public TabHost.TabSpec tabSpec5;
	/**
	 * Tab labels and widget ids, filled in onCreate from column 0 (label) and column 1 (id) of the
	 * widget rows; the id picks both the tab_<id> icon drawable and the hosted activity class.
	 */
	private String LIST1_TAB_TAG= "";
	private String LIST2_TAB_TAG = "";
	private String LIST3_TAB_TAG = "";
	private String LIST4_TAB_TAG = "";
	private String LIST5_TAB_TAG = "";
	private String LIST1_TAB_ID= "";
	private String LIST2_TAB_ID = "";
	private String LIST3_TAB_ID = "";
	private String LIST4_TAB_ID = "";
	private String LIST5_TAB_ID = "";
	/**
	 * Extras "tab" (an index "0" to "4") and "view" (a widget id) from the launching intent; both
	 * stay null on a plain launch with no extras.
	 */
	String currentTab;
	private static PendingIntent RESTART_INTENT;
	String currentView;
	/**
	 * Counts onCreate calls over all instances of this class.
	 */
	private static int instances = 0; 
	
	private Timer myTimer;
	private SensorManager sensorMgr;
	private float last_x, last_y, last_z;
	private SensorListener shake_listener;
	private float x, y, z;
	private int[] photo_ids = new int[20];
	int stop = 0;
	private Random rand=new Random(100);
	
	/**
	 * Time of the last accepted accelerometer sample; starting at -1 makes the first diffTime the
	 * current time plus one, so the first speed is close to zero and that sample mostly seeds
	 * last_x, last_y and last_z.
	 */
	private long lastUpdate = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		 
		AdView adView = null;
        
		// Shared store read and written throughout this class; each widgets row holds a name at
		// [0] and an id at [1].
		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][])ds.getData("widgets");
		if(getIntent().getExtras()!=null){
			currentTab = getIntent().getExtras().getString("tab");
			currentView = getIntent().getExtras().getString("view");
			if (currentView!= null){
				// current_widget is only replaced when the new view has a different tab index than
				// the current one, as SearchClass reports, so a view change within the same tab
				// index leaves both current_widget and previous_widget untouched.
				if (currentView.compareTo(ds.getData("current_widget").toString())!=0){
					String tab1 = new SearchClass(widgets, currentView).getTabIndex();
					String tab2 = new SearchClass(widgets, ds.getData("current_widget").toString()).getTabIndex();
					if (tab1.compareTo(tab2)!=0){
						ds.addData("previous_widget",ds.getData("current_widget").toString());
						ds.addData("current_widget",currentView);
					}
				} 
			}
		}
		// The tab setup below runs in both branches, so every layout chosen here must provide the
		// TabHost views.
		if (Config.show_tabs)
		{
			// Ads show only in portrait and never on the first tab.
			if (Config.show_commercial==true && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (currentTab==null || currentTab.equals("0")) {
					setContentView(R.layout.main_no_commercial);
				} else {
					setContentView(R.layout.main_with_commercial);
				
					adView = (AdView)findViewById(R.id.ad);
			        AdRequest request = new AdRequest();
			        // The device's own ANDROID_ID is registered as a test device on the request
			        // before the ad loads.
			        String android_id = Settings.Secure.getString(getContentResolver(),
			        	        Settings.Secure.ANDROID_ID);
			        request.addTestDevice(android_id);
			        if (adView!=null)
			        	adView.loadAd(request);
				}
			} else {
				setContentView(R.layout.main_no_commercial);
			}
		    
		} else {
			setContentView(R.layout.main_no_tabs);;
		}
		
		
		instances++;
		Log.d(Config.log_dev, "Free Memory = "+Runtime.getRuntime().freeMemory());
		Runtime.getRuntime().runFinalization();
		Log.d(Config.log_dev, ds.getData("widgets").toString()); 
		tabHost = getTabHost();
		
		tabHost.getTabWidget().setBackgroundResource(R.drawable.app_ico);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.setForeground(null);
	      
		
	    // Tabs 1 to 4 always come from rows 0 to 3, so the table needs at least five rows: exactly
	    // five fills the fifth tab from row 4, while more than five turns it into a "More" tab
	    // with id "m", which getClassById resolves to ViewMoreActivity through its default branch.
	    LIST1_TAB_TAG= widgets[0][0];
		LIST2_TAB_TAG = widgets[1][0];
		LIST3_TAB_TAG = widgets[2][0];
		LIST4_TAB_TAG = widgets[3][0];
		LIST1_TAB_ID= widgets[0][1];
		LIST2_TAB_ID= widgets[1][1];
		LIST3_TAB_ID= widgets[2][1];
		LIST4_TAB_ID= widgets[3][1];
		
		if((widgets.length) > 5){
			LIST5_TAB_TAG =  "More";
			LIST5_TAB_ID= "m";
		} else {
			LIST5_TAB_TAG =  widgets[4][0];
			LIST5_TAB_ID  = widgets[4][1];
		}
		
		Log.d(Config.log_dev, "tab_"+LIST1_TAB_ID);
		// Each icon is looked up by name as drawable tab_<id>, e.g. id "4" uses tab_4 and the More
		// tab uses tab_m; a missing name gives identifier 0 and getDrawable then throws.
		tabSpec1 = tabHost.newTabSpec(LIST1_TAB_TAG)
			.setIndicator(LIST1_TAB_TAG, getResources().getDrawable(getResources().getIdentifier("tab_"+LIST1_TAB_ID, "drawable", getPackageName())));
				
		Log.d(Config.log_dev, "tab_"+LIST2_TAB_ID);
		tabSpec2 = tabHost.newTabSpec(LIST2_TAB_TAG)
			.setIndicator(LIST2_TAB_TAG, getResources().getDrawable(getResources().getIdentifier("tab_"+LIST2_TAB_ID, "drawable",getPackageName())));
		
		Log.d(Config.log_dev, "tab_"+LIST3_TAB_ID);
		tabSpec3 = tabHost.newTabSpec(LIST3_TAB_TAG)
			.setIndicator(LIST3_TAB_TAG, getResources().getDrawable(getResources().getIdentifier("tab_"+LIST3_TAB_ID, "drawable",getPackageName())));
		
		Log.d(Config.log_dev, "tab_"+LIST4_TAB_ID);
		tabSpec4 = tabHost.newTabSpec(LIST4_TAB_TAG)
			.setIndicator(LIST4_TAB_TAG, getResources().getDrawable(getResources().getIdentifier("tab_"+LIST4_TAB_ID, "drawable",getPackageName())));
		
		Log.d(Config.log_dev, "tab_"+LIST5_TAB_ID);    
		tabSpec5 = tabHost.newTabSpec(LIST5_TAB_TAG)
			.setIndicator(LIST5_TAB_TAG, getResources().getDrawable(getResources().getIdentifier("tab_"+LIST5_TAB_ID, "drawable",getPackageName())));
	
		Log.d(Config.log_dev, "tabs_loaded");  
			  
		  
		// Only the selected tab gets its real activity; the rest hold BlankActivity, because taps
		// on them relaunch this activity instead of switching inside the TabHost. With tab "0" the
		// requested view is shown and all original extras are forwarded.
		if (currentTab==null || currentTab.compareTo("0")==0)
		{	
			if (adView!=null)
				adView.setVisibility(View.GONE);
			
			if (currentTab==null){
				ds.addData("current_widget", LIST1_TAB_ID); // the first widget is shown, so Back from another tab returns to it
				Class nextClass = getClassById(LIST1_TAB_ID);          
				tabSpec1.setContent(new Intent(this,nextClass).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP)); 
			} else {
				Class nextClass = getClassById(currentView);          
				Intent intent = new Intent(this,nextClass).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(getIntent().getExtras());
				tabSpec1.setContent(intent); 
			}
		} else {
			tabSpec1.setContent(new Intent(this,BlankActivity.class));
		}
		// Same pattern for tabs 1 to 4: the tab whose index equals currentTab hosts
		// getClassById(currentView) with FLAG_ACTIVITY_CLEAR_TOP and the caller's extras.
		if(currentTab!=null && currentTab.compareTo("1") ==0){
			Class nextClass = getClassById(currentView);          
			Intent intent = new Intent(this,nextClass).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(getIntent().getExtras());
			tabSpec2.setContent(intent); 
		} else {
			tabSpec2.setContent(new Intent(this,BlankActivity.class));
		}
		if(currentTab!=null && currentTab.compareTo("2") ==0){
			Class nextClass = getClassById(currentView);          
			Intent intent = new Intent(this,nextClass).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(getIntent().getExtras());
			tabSpec3.setContent(intent); 
		} else {
			tabSpec3.setContent(new Intent(this,BlankActivity.class));
		}
		if(currentTab!=null && currentTab.compareTo("3") ==0){
			Class nextClass = getClassById(currentView);          
			Intent intent = new Intent(this,nextClass).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(getIntent().getExtras());
			tabSpec4.setContent(intent); 
		} else {
			tabSpec4.setContent(new Intent(this,BlankActivity.class));
		}
		
		if(currentTab!=null && currentTab.compareTo("4") ==0){
			Class nextClass = getClassById(currentView);          
			Intent intent = new Intent(this,nextClass).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(getIntent().getExtras());
			tabSpec5.setContent(intent); 
		} else {
			tabSpec5.setContent(new Intent(this,BlankActivity.class));
		}
		
		 
		 
		// Widget "13" (ViewHTMLActivity) gets the header bar, either from the explicit view or, on
		// a plain launch, when the first widget is "13".
		if ((currentView != null && currentView.toString().compareTo("13") ==0) || (currentView==null && widgets[0][1].compareTo("13")==0)){
			Log.d(Norravia.log_dev,"check current_tab ============================================================================================"); 
			TextView header_title = (TextView) findViewById(R.id.header_title);
			ImageView header_photo = (ImageView) findViewById(R.id.header_photo);
			LinearLayout header = (LinearLayout) findViewById(R.id.header_html); 
			
			// An Integer under header_photo_drawable means there is no bitmap, so the header gets
			// the navigation_bar colour instead; any other value is cast to BitmapDrawable.
			if (ds.getData("header_photo_drawable").getClass().toString().compareTo("class java.lang.Integer")!=0) {
				header_photo.setImageDrawable(((BitmapDrawable)ds.getData("header_photo_drawable")));
			} else {
				header.setBackgroundColor(Color.parseColor(ds.getData("navigation_bar").toString()));
			}
			
			Typeface helvetica = (Typeface)ds.getData("helvetica");
			
			if (Config.show_widget_name)
			{
				header_title.setTextColor(Color.parseColor(ds.getData("navigation_title").toString()));
				header_title.setTypeface(helvetica);
				if(currentView==null ||  currentView.compareTo("13") ==0){
					widgets = (String[][])ds.getData("widgets");
					header_title.setText(new SearchClass(widgets, "13").getWidgetName());
				} 
			} else {
				header_title.setVisibility(View.INVISIBLE);
			}
				
			// A full-size overlay in the row_even colour hides the tab content until
			// hideLoadingHack removes it and shows the content again.
			String row_even = (String)ds.getData("row_even");
			RelativeLayout page_container = (RelativeLayout) findViewById(R.id.hack_loading_thing);
			page_container.setBackgroundColor(Color.parseColor(row_even));
			page_container.setVisibility(View.VISIBLE); 
			tabHost.getTabContentView().setVisibility(View.GONE);
	    } else {
			LinearLayout header_html = (LinearLayout)findViewById(R.id.header_html);
			header_html.setVisibility(View.GONE);
		}
	     
		Log.d(Norravia.log_dev,"check current_tab");
			
		// The first addTab makes tab 0 current and starts its content, which is why tab 0 holds
		// BlankActivity whenever another tab is selected.
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.addTab(tabSpec4);
		tabHost.addTab(tabSpec5);
		

		// Each listener replaces the tab's own click: it relaunches this activity for that tab
		// with the tab's widget id as view and finishes this instance. The selected tab gets no
		// listener, and on a plain launch tab 0 counts as selected.
		if (currentTab!=null && currentTab.compareTo("0")!=0)
		{
			tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent(TabbedListListActivity.this, TabbedListListActivity.class);
					
					i.putExtra("tab", "0");
					i.putExtra("view", LIST1_TAB_ID);
					
					startActivity(i);
					finish();
				}
				
			});
		}
		
		if (currentTab==null || currentTab.compareTo("1")!=0)
		{
			tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent(TabbedListListActivity.this, TabbedListListActivity.class);
					
					i.putExtra("tab", "1");
					i.putExtra("view", LIST2_TAB_ID);
					
					startActivity(i);
					finish();
				}
				
			});
		}
		if (currentTab==null || currentTab.compareTo("2")!=0)
		{
			tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent(TabbedListListActivity.this, TabbedListListActivity.class);
					
					i.putExtra("tab", "2");
					i.putExtra("view", LIST3_TAB_ID);
					
					startActivity(i);
					finish();
				}
				
			});
		}
				 
		if (currentTab==null || currentTab.compareTo("3")!=0)
		{
			tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent(TabbedListListActivity.this, TabbedListListActivity.class);
					
					i.putExtra("tab", "3");
					i.putExtra("view", LIST4_TAB_ID);
					
					startActivity(i);
					finish();
				}
				
			});
		}
		
		// Tab 4 keeps its listener even while selected if the view shown there is not
		// ViewMoreActivity, so a tap goes back to the tab's own widget; e.g. tab "4" with view
		// "2d" relaunches with LIST5_TAB_ID.
		if (currentTab==null || currentTab.compareTo("4")!=0 || (getClassById(currentView)!=ViewMoreActivity.class) )
		{
			tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent(TabbedListListActivity.this, TabbedListListActivity.class);
					
					i.putExtra("tab", "4");
					i.putExtra("view", LIST5_TAB_ID);
					
					startActivity(i);
					finish();
				}
				
			});
		}
		
		// Integer.parseInt expects "0" to "4", the values the listeners put in "tab".
		if (currentTab!=null)
			tabHost.setCurrentTab(Integer.parseInt(currentTab));
		
		
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bottom);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bottom);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bottom);
		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.bottom);
		tabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.bottom);
		 
				
		// Styling runs after setCurrentTab so getCurrentTabView and getCurrentTab refer to the
		// selected tab, whose title turns white and whose background takes the navigation_bar
		// colour.
		TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#ffffff"));
        
		 
		View currentTabView = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
		 
		currentTabView.setBackgroundColor(Color.parseColor(ds.getData("navigation_bar").toString()));
		 
		 
	    if (Config.ask_for_code){ 
	        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
	
	        shake_listener = new SensorListener() {
				public void onSensorChanged(int sensor, float[] values) {
					if (sensor != SensorManager.SENSOR_ACCELEROMETER)
						return;

					long curTime = System.currentTimeMillis();

					// only allow one update every 100ms.
					if ((curTime - lastUpdate) > 100) {

						long diffTime = (curTime - lastUpdate);
						lastUpdate = curTime;

						x = values[SensorManager.DATA_X];
						y = values[SensorManager.DATA_Y];
						z = values[SensorManager.DATA_Z];

						// Speed is the change in the sum of the three axes per millisecond, times
						// 10000: sums of 9.8 then 15.8 taken 120 ms apart give 6 / 120 * 10000 =
						// 500, which is then compared with Config.SHAKE_THRESHOLD.
						float speed = Math.abs(x + y + z - last_x - last_y
								- last_z)
								/ diffTime * 10000;

						if (speed > Config.SHAKE_THRESHOLD) {
							// A shake sets the global flag, returns result code 2 with an intent
							// naming Norravia, and finishes this activity.
							Norravia.show_code_page = true;
							Log.d(Config.log_dev, "SHAKE SHAKE SHAKE IT");
							Intent intent = new Intent(TabbedListListActivity.this, Norravia.class);
							setResult(2, intent);
							finish();
						}
						last_x = x;
						last_y = y;
						last_z = z;
					}

				}

				public void onAccuracyChanged(int sensor, int accuracy) {

				}

			};
	        // If registration fails, the listener is unregistered again.
	        if (!sensorMgr.registerListener(shake_listener, SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_GAME)) { 
	        	sensorMgr.unregisterListener(shake_listener, SensorManager.SENSOR_ACCELEROMETER);
			}
	    }	
	 }
	
	/**
	 * Logs once and cancels myTimer, which must already be assigned when this is called.
	 */
	public void TimerMethod()
    {
		 
        Log.d("Reclama", "Reclama");
        // Stop the timer, once it's been activated.
        myTimer.cancel();
    }
	
	public void cleanSystem(){
		System.gc();
	}
	
	/**
	 * Undoes the overlay that onCreate shows for widget "13"; it needs the layout holding
	 * hack_loading_thing and an initialised tabHost.
	 */
	public void hideLoadingHack()
	{
		
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.hack_loading_thing);
		rl.setVisibility(View.GONE);
		tabHost.getTabContentView().setVisibility(View.VISIBLE);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
    }

	 
	
    private boolean destroying = false;
    /**
     * The teardown steps are independent: resetting tab contents and releasing tab backgrounds
     * each sit in their own try block, so an exception there does not stop the header image
     * release, the sensor unregister or super.onDestroy.
     */
    public void onDestroy() { 
    	destroying = true;
       	try {
    		tabSpec1.setContent(new Intent(this,BlankActivity.class));
    		tabSpec2.setContent(new Intent(this,BlankActivity.class));
    		tabSpec3.setContent(new Intent(this,BlankActivity.class));
    		tabSpec4.setContent(new Intent(this,BlankActivity.class));
    		tabSpec5.setContent(new Intent(this,BlankActivity.class));
    		
    	} catch (Exception err) {
    		
    	}
    	
       	try {
    		Utils.destroyBackground(tabHost.getTabWidget());
    		Utils.destroyBackground(tabHost.getTabWidget().getChildAt(0));
    		Utils.destroyBackground(tabHost.getTabWidget().getChildAt(1));
    		Utils.destroyBackground(tabHost.getTabWidget().getChildAt(2));
    		Utils.destroyBackground(tabHost.getTabWidget().getChildAt(3));
    		Utils.destroyBackground(tabHost.getTabWidget().getChildAt(4));
    		
    	} catch (Exception err) {
    		
    	}
       	if(this.findViewById(R.id.header_photo)!=null){
       		Utils.destroyImage(((ImageView) this.findViewById(R.id.header_photo)));
       	}
       	if(sensorMgr!=null){
       		sensorMgr.unregisterListener(shake_listener);
       	}
    	super.onDestroy();
    }
    
    public void onRestart(){
    	Log.d(Norravia.log_dev,"COME BACK FROM STOP"); 
    	// A missing or unparsable sleep_time leaves 0, which always counts as older than a minute
    	// and forces the refresh. For example, sleep_time 30000 ms ago gives a plain restart,
    	// while 90000 ms ago gives a refresh.
    	long sleep_time = 0;
    	try {
    		DataStorageClass ds = Norravia.ds;
    		sleep_time = Long.parseLong(ds.getData("sleep_time").toString());
    	}catch(Exception err){
    		
    	}
    	if ((System.currentTimeMillis()-sleep_time)<60000){
    		super.onRestart();
    	} else {
    		// The refresh (network and images) runs on its own thread, so the screen comes back at once.
    		new Thread(){
            	public void run(){
            		try {
            			// The shake listener is replaced: the old one is unregistered and a new
            			// one with the same throttling and threshold is registered.
            			if (Config.ask_for_code){
            				sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            				sensorMgr.unregisterListener(shake_listener);
            			
            				shake_listener = new SensorListener() {
            					public void onSensorChanged(int sensor, float[] values) {
            						if (sensor != SensorManager.SENSOR_ACCELEROMETER)
            							return;

            						long curTime = System.currentTimeMillis();

            						// only allow one update every 100ms.
            						if ((curTime - lastUpdate) > 100) {

            							long diffTime = (curTime - lastUpdate);
            							lastUpdate = curTime;

            							x = values[SensorManager.DATA_X];
            							y = values[SensorManager.DATA_Y];
            							z = values[SensorManager.DATA_Z];

            							float speed = Math.abs(x + y + z - last_x - last_y
            									- last_z)
            									/ diffTime * 10000;

            							if (speed > Config.SHAKE_THRESHOLD) {
            								Norravia.show_code_page = true;
            								Log.d(Config.log_dev, "SHAKE SHAKE SHAKE IT");
            								Intent intent = new Intent(TabbedListListActivity.this, Norravia.class);
            								setResult(2, intent);
            								finish();
            							}
            							last_x = x;
            							last_y = y;
            							last_z = z;
            						}

            					}

            					public void onAccuracyChanged(int sensor, int accuracy) {

            					}

            				};
            				if (!sensorMgr.registerListener(shake_listener, SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_GAME)) { 
            					sensorMgr.unregisterListener(shake_listener, SensorManager.SENSOR_ACCELEROMETER);
            				}
            			}
            			   
            			DataStorageClass ds = Norravia.ds;
            			// The colours are read before the processing calls so the comparison below
            			// can tell whether either one changed.
            			String navigation_bar_color = ds.getData("navigation_bar").toString();
            			String row_title_color = ds.getData("row_title").toString();
            			
            			Norravia.dp.processHome();
            			Norravia.dp.processBackgrounds();
            			// The refreshed widget table is only stored; this instance keeps its
            			// current tabs until a later onCreate reads the table.
            			String[][] widgets = Norravia.dp.processWidgets(Norravia.mDeviceID);
            			ds.addData("widgets", widgets);
            			Log.d(Norravia.log_dev,"I HAVE THE NEW WIDGETS + BACKGROUNDS");
            			ImageLoader temp_image_loader = new ImageLoader(TabbedListListActivity.this);
            			Bitmap header_photo= temp_image_loader.getBitmap(ds.getData("header_photo").toString());
            			// The drawable is only replaced when a bitmap came back; otherwise the
            			// previous value stays.
            			if (header_photo!=null){
            				ds.addData("header_photo_drawable",new BitmapDrawable(header_photo));
            			}
            			// The temporary loader is stopped and its cache cleared once the single
            			// bitmap has been taken.
            			temp_image_loader.stopThread();
        		    	temp_image_loader.clearCache();
        		    	
        		    	// recolour the shared icons only when the theme colours changed
        		    	if (ds.getData("navigation_bar").toString().compareTo(navigation_bar_color)!=0 || ds.getData("row_title").toString().compareTo(row_title_color)!=0){
        					Drawable icon;
        					Drawable recoloured;
        					// Masks are sampled at the bottom-right corner (1,1), except
        					// comments_header_icon at the top-left (0,0); each result is stored
        					// under its own key.
        					icon = getResources().getDrawable(getResources().getIdentifier("comment_icon_mask", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"row_title");
        					DataStorageClass.addData("add_comment_icon", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("number_of_comments_mask", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"row_title");
        					DataStorageClass.addData("comments_icon", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("number_of_comments_mask", "drawable", getPackageName()));
        					recoloured = adjust(icon, 0,0,"navigation_bar");
        					DataStorageClass.addData("comments_header_icon", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("button_shape", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"row_title");
        					DataStorageClass.addData("button_shape", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("button_shape", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"navigation_bar");
        					DataStorageClass.addData("button_header_shape", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("share_shape", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"navigation_bar");
        					DataStorageClass.addData("share_shape", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("plus_shape", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"row_title");
        					DataStorageClass.addData("plus_icon", recoloured);
        					
        					icon = getResources().getDrawable(getResources().getIdentifier("audio_buy_shape", "drawable", getPackageName()));
        					recoloured = adjust(icon, 1,1,"row_title");
        					DataStorageClass.addData("audio_buy_icon", recoloured);
        		    	}
					} catch (Exception err) {
						Log.d(Config.log_dev, err.toString());
					}
            	}
            }.start();
       	
    		// super.onRestart runs right after the thread starts, without waiting for it.
    		super.onRestart();
    	}
    }
    
    
    // Replaces near-black pixels that differ from the sampled corner pixel with the given theme colour
    private Drawable adjust(Drawable d, int x_mostra, int y_mostra, String color_code){
    	DataStorageClass ds = Norravia.ds;
    	// The store entry under color_code must hold a colour string that Color.parseColor
    	// accepts, such as "#336699".
    	int to_replace_color = Color.parseColor(ds.getData(color_code).toString());
    	
		Bitmap bitmap;
		// The drawable must be a BitmapDrawable; its bitmap is copied into a mutable ARGB_8888
		// bitmap, so only the copy is changed.
		Bitmap src =((BitmapDrawable)d).getBitmap();
		
		bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		int x_sample=0;
		int y_sample=0;
		
		// The flags pick the reference corner: 1 means the last column or row, so (1,1) samples
		// bottom-right and (0,0) samples top-left.
		if (x_mostra==1){
			x_sample = bitmap.getWidth()-1;
		}
		
		if (y_mostra==1) {
			y_sample = bitmap.getHeight()-1;
		}
		
		for (int x=0; x< bitmap.getWidth(); x++) {
			for (int y=0; y< bitmap.getHeight(); y++) {
				// Each pixel is compared with the reference pixel on all four channels, so a
				// near-black pixel that equals the corner colour is kept; the work is width times
				// height pixels with two or more getPixel calls each.
				if (bitmap.getPixel(x, y)!=bitmap.getPixel(x_sample, y_sample)) {
					if (match(bitmap.getPixel(x, y))) {
						bitmap.setPixel(x, y, to_replace_color);
					}
				}
			}
		}
		return new BitmapDrawable(bitmap);
    }
    
    /**
     * True when red, green and blue are each 0 to 4, with alpha ignored: 0xFF030201 matches, but
     * 0xFF050000 does not because red is 5.
     */
    private boolean match(int pixel){
		return ((Math.abs(Color.red(pixel) + 0)<5) && (Math.abs(Color.green(pixel) + 0)<5) && (Math.abs(Color.blue(pixel) + 0)<5));
	}
	  
	/**
	 * Maps a widget id to the activity hosted in a tab. Ids are compared as strings, "7" and
	 * "gmap" share a class, and anything unlisted (e.g. "m" for the More tab, or "8") falls back
	 * to ViewMoreActivity. id must not be null.
	 */
	public Class getClassById(String id){
		Class nextClass = ViewMoreActivity.class;
		if (id.compareTo("1")==0){
	    				nextClass = ViewFanwallActivity.class;
				}
				else if (id.compareTo("2")==0){
					nextClass = ViewBlogActivity.class;
				}
				else if (id.compareTo("2d")==0){
					nextClass = ViewBlogDetails.class;
				}
				else if (id.compareTo("3")==0){
	    			nextClass = ViewVideosActivity.class;
				}
				else if (id.compareTo("4")==0){
					nextClass = ViewPhotosActivity.class;
				}
				else if (id.compareTo("5")==0){
					nextClass = ViewAudioActivity.class;
				}
				else if (id.compareTo("6")==0){
					nextClass = ViewEventsActivity.class;
				}
				else if (id.compareTo("6d")==0){
					nextClass = ViewEventsDetails.class;
				}
				else if (id.compareTo("7")==0){
					nextClass = ViewGoogleMapActivity.class;
				}
				else if (id.compareTo("9")==0){
					nextClass = ViewContactsActivity.class;
				}
				else if (id.compareTo("10")==0){
					nextClass = ViewProductsActivity.class;
				}
				else if (id.compareTo("10d")==0){
					nextClass = ViewProductDetails.class;
				}
				else if (id.compareTo("11")==0){
					nextClass = ViewLinksActivity.class;
				}
				else if (id.compareTo("12")==0){
					nextClass = ViewInformationActivity.class;
				}
				else if (id.compareTo("13")==0){
					nextClass = ViewHTMLActivity.class;
				}
				else if (id.compareTo("14")==0){
					nextClass = ViewFilesActivity.class;
				}
				else if (id.compareTo("14d")==0){
					nextClass = ViewFilesCategory.class;
				}
				else if (id.compareTo("15")==0){
					nextClass = ViewRadioActivity.class;
				}
				else if (id.compareTo("100")==0){
					nextClass = FacebookActivityTest.class;
				}else if (id.compareTo("comments")==0){
					nextClass= ViewCommentsActivity.class;
				}else if (id.compareTo("add_comments")==0){
					nextClass= AddCommentClass.class;
				}else if (id.compareTo("gmap")==0){
					nextClass= ViewGoogleMapActivity.class;
				}else if (id.compareTo("browser")==0){
					nextClass= ViewBrowserActivity.class;
				}else if (id.compareTo("oauth")==0){
					nextClass= OAUTH.class;
				}else if (id.compareTo("photo")==0){
					nextClass= ShowPhotoActivity.class;
				} else {
					nextClass = ViewMoreActivity.class;
				}
		return nextClass;
	}
}
