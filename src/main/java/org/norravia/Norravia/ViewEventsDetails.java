/*
 * Shows one event's details (name, description, date, venue, address, image, map and ticket
 * buttons) taken from the shared events table, and styles the page with theme colours read from
 * the shared data store. onCreate reads the row index from the intent, then getData, setTheme,
 * setDetailsTheme and addDetailsEventListener must run in that order: each step uses fields set by
 * the step before it. Leaving the page always goes through TabbedListListActivity. The static
 * TabbedListListActivity.activity is finished, and a new one is started with tab, view and back
 * extras. The back extras ("6d" plus the item id) let the browser or map view return to this same
 * event.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import org.meldevo.Norravia.Norravia;

public class ViewEventsDetails extends Activity{

	/**
	 * Theme values below are loaded by getData as colour strings in a form Color.parseColor
	 * accepts.
	 */
	String header_photo ;
	String header_title;
	/**
	 * Rows of event fields. The columns read here are 1 name, 2 description, 3 image URL, 4 size
	 * text, 5 ticket URL, 6 map id, 7 date, 8 timezone, 10 venue and 11 address.
	 */
	String[][] events;
	String[][] maps;
	/**
	 * Stays 0 unless the event's column 6 parses to a positive number in setDetailsTheme.
	 */
	int map_id=0;
	
	
	String header_color;
	String row_title ;
	String row_description ;
	String row_even ;
	String row_odd ;
	String line_color ;
	Button back_button ;
	Typeface helvetica;
	
	TextView event_name ;
	TextView event_description;
	ImageView event_image ;
	TextView event_date ;
	TextView event_venue ;
	TextView event_address ;
	
	Button event_map;
	Button event_buy;
	Button iv_event_comments;
	
	ImageView event_map_shape;
	ImageView event_buy_shape;
	
	ImageView iv_header_photo;
	TextView iv_header_title;
	
	ImageView background_image;
	
	/**
	 * Set from position in setDetailsTheme, so both hold the same row index.
	 */
	int event_id=0;
	int position=0;
	
	/**
	 * Kept as a field so onDestroy can recycle it.
	 */
	Bitmap photo_page_container_background;
	
	public static ViewEventsActivity activity;
	ImageLoader imageLoader;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);
			
		// The "item_id" extra must hold a decimal string, because parseInt throws on anything
		// else; its value is used directly as the row index into events.
		Intent in=getIntent();
		Bundle b=in.getExtras(); 
		position = Integer.parseInt(b.getString("item_id"));
			
        getData();
        setTheme();
        setDetailsTheme(position);	
        addDetailsEventListener();
        
	}
	
	public void getData(){
        header_photo = (String)Norravia.ds.getData("header_photo");
    	header_title = (String)Norravia.ds.getData("navigation_title");
    	
    	
    	header_color=(String)Norravia.ds.getData("navigation_bar");
    	row_title =(String)Norravia.ds.getData("row_title");
    	row_description =(String)Norravia.ds.getData("row_description");
    	row_even =(String)Norravia.ds.getData("row_even");
    	row_odd =(String)Norravia.ds.getData("row_odd");
    	line_color =(String)Norravia.ds.getData("line_color");
    	helvetica =(Typeface)Norravia.ds.getData("helvetica");
    	
    	//check the events 
    	Object object = Norravia.ds.getData ("events");
		Class type = object.getClass();		
		boolean isArray = type.isArray();		
		if(Config.cache_data && isArray){
			events =(String[][])object;			
		}else{
			events = Norravia.dp.processEvents(); 	
			Norravia.ds.addData("events", events);
		}   	  	
    }
	
	public void go_back(){
    	//FETCH WIDGETS	
    	String[][] widgets = (String[][])Norravia.ds.getData("widgets");		
		// "6" is the widget id of the events section. Its tab index decides which tab the new
		// TabbedListListActivity opens.
		SearchClass sc = new SearchClass(widgets,"6");		
		Intent in=new Intent(ViewEventsDetails.this, TabbedListListActivity.class);
		in.putExtra("tab", sc.getTabIndex());
	 	in.putExtra("view", "6"); 	 		
	 	in.putExtra("switch", ""); 	 		 	
	 	
		// The running tab host is finished before a new one is started, so only one instance stays
		// on the stack.
		TabbedListListActivity.activity.finish();
		startActivity(in);
		finish();
	}
	
	public void addDetailsEventListener(){
		// The back button appears only when the header title is hidden (see setTheme), so the two
		// never show together.
		if(Config.show_widget_name ==false){
			
			back_button.setVisibility(Button.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					//CALL HOME ACTION
	 	   			 Utils.goToHTML(ViewEventsDetails.this) ;
				}  
			});  
		}else
		{
			back_button.setVisibility(Button.GONE);
		}
		
		
		// Goto page 3
		event_map.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				try{
					// Maps are loaded on each tap, not in onCreate. A map lookup happens only when
					// the user asks for it.
					getMapsData();
					SearchClass sc = new SearchClass(maps,Integer.toString(map_id));					
					String[] result = sc.get();					
					
					// Columns 0, 3 and 4 of the matched map row are passed as id, latitude and
					// longitude. With no match get() gives an all-null row; that, a short row or
					// any other exception ends in the toast.
					if (result[0]==null) throw new Exception("no map "+map_id);
					startPage3(result[0],result[3],result[4]); 							 	  
				}
				catch(Exception e){
					Toast.makeText(ViewEventsDetails.this, "The location seems to be invalid", Toast.LENGTH_SHORT).show();
				}
			}  
		}); 
		
		
		
		// Open the ticket link in the browser
		event_buy.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				// Column 5 is never empty here, because setDetailsTheme hides this button when it
				// is.
				startPageBrowser(events[event_id][5]);				
				
			}  
		}); 
	
	}
	
	public void startPageBrowser(String url){
    	//FETCH WIDGETS
    	String[][] widgets = (String[][])Norravia.ds.getData("widgets");		
		SearchClass sc = new SearchClass(widgets,"6");		
		
    	
		Intent in=new Intent(ViewEventsDetails.this, TabbedListListActivity.class);  
    			 
    	in.putExtra("tab", sc.getTabIndex());
    	
    	in.putExtra("view", "browser");    	 		
    	in.putExtra("switch", "");
    	in.putExtra("url", url);
    	in.putExtra("back_tab", sc.getTabIndex());
    	// "6d" with back_item_id lets the browser view reopen this detail page for the same row.
    	in.putExtra("back_view","6d");
    	in.putExtra("back_item_id",Integer.toString(position));
    	
    	//CALL ANOTHER ACTIVITY  	
    	
    	TabbedListListActivity.activity.finish();
    	startActivity(in);	    	 
    	finish();
	
	}
	
	public void startPage3(String map_id,String map_lat,String map_long){
    	//FETCH WIDGETS
    	String[][] widgets = (String[][])Norravia.ds.getData("widgets");		
		SearchClass sc = new SearchClass(widgets,"6");		
		
    	
		Intent in=new Intent(ViewEventsDetails.this, TabbedListListActivity.class);  
    			 
    	in.putExtra("tab", sc.getTabIndex());
    	
    	in.putExtra("view", "gmap");    	 		
    	
    	in.putExtra("map_id", map_id);    
    	in.putExtra("lat", map_lat);
    	in.putExtra("long", map_long);
    	in.putExtra("title", "Map");
    	
    	in.putExtra("back_tab", sc.getTabIndex());
    	in.putExtra("back_view","6d");
    	// back_switch is set here but not in startPageBrowser; the two intents are otherwise built
    	// the same way.
    	in.putExtra("back_switch","");
    	
    	in.putExtra("back_item_id",Integer.toString(position));
    	
    	//CALL ANOTHER ACTIVITY  	
    	
    	TabbedListListActivity.activity.finish();
    	startActivity(in);	    	 
    	finish();
	
	}
	
	public void setTheme(){
		iv_header_photo = (ImageView) findViewById(R.id.header_photo);		
		iv_header_title = (TextView) findViewById(R.id.header_title);		
		back_button = (Button) findViewById(R.id.button_back) ;	
		
		
		if(Config.show_widget_name ==true){
			// header_title holds the navigation_title value, used here as a text colour; the shown
			// text comes from the widget name.
			iv_header_title.setTextColor(Color.parseColor(header_title));
			iv_header_title.setTypeface(helvetica);			
			
			//FETCH WIDGETS
			String[][] widgets = (String[][])Norravia.ds.getData("widgets");			
			SearchClass sc = new SearchClass(widgets,"6");
			
			iv_header_title.setText(sc.getWidgetName());
		}else{
			iv_header_title.setVisibility(View.INVISIBLE);
		}
		
  		
		// An Integer here means no header image is available
  		Object object = Norravia.ds.getData("header_photo_drawable");
		Class type = object.getClass();
		String obj_type= type.toString();
		
		// Compares the class name as text; anything other than an Integer is assumed to be a
		// BitmapDrawable, and the cast fails if it is not.
		if(obj_type.compareTo("class java.lang.Integer")!=0){
			iv_header_photo.setImageDrawable(
					(BitmapDrawable)Norravia.ds.getData("header_photo_drawable")
				);			
		}else{
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
		
		
		
	}
	
	public void setDetailsTheme(int event_id){
		
		this.event_id = event_id;
		
		event_name = (TextView) findViewById(R.id.event_name);
		event_description = (TextView) findViewById(R.id.event_description);
		event_image = (ImageView) findViewById(R.id.event_image);
		event_date = (TextView) findViewById(R.id.event_date);
		event_venue = (TextView) findViewById(R.id.event_venue);
		event_address = (TextView) findViewById(R.id.event_address);
		event_buy = (Button) findViewById(R.id.event_buy);
  		event_map = (Button) findViewById(R.id.event_map);
  		
  		event_map_shape = (ImageView) findViewById(R.id.event_map_shape);
  		event_buy_shape = (ImageView) findViewById(R.id.event_buy_shape);
	    			
		if(event_name!=null){
			// Name and description are HTML-decoded; date, venue and address are shown as stored.
			event_name.setText(HTMLDecoder.decode(events[event_id][1]));
			event_name.setTypeface(helvetica,Typeface.BOLD);  
			event_name.setTextColor(Color.parseColor(Norravia.ds.getData("row_title").toString()));				
		}
		
		if (event_description!=null){
			event_description.setText(HTMLDecoder.decode(events[event_id][2]));
			event_description.setTextColor(Color.parseColor(row_description)); 
			event_description.setTypeface(helvetica); 
		}
		
		if(event_date!=null){
			String timezone = events[event_id][8];
			// The formatted day and the raw timezone column are joined with one space, so a
			// timezone of "CET" gives "<full day> CET".
			String date = new AppDateFormatter(events[event_id][7]).showFullDay()+" " + timezone;
			
			event_date.setText(date);   			 
			event_date.setTextColor(Color.parseColor(row_title)); 
			event_date.setTypeface(helvetica);
			
		}
		
		
		if(event_venue!=null ){
			// An empty venue hides the field. Unlike the address check, this assumes column 10 is
			// not null.
			if(events[event_id][10].length()>0){
				event_venue.setText("Venue: " + events[event_id][10]);
				event_venue.setTextColor(Color.parseColor(row_description)); 
				event_venue.setTypeface(helvetica);
			}else{
				event_venue.setVisibility(View.GONE);
			}
		}
		
		if(event_address!=null ){
			if(events[event_id][11] !=null && events[event_id][11].length()>0){
				event_address.setText("Address: " + events[event_id][11]);
			}
			else{
				// The "Address: " text is still set before hiding, so the view keeps the same
				// prefix either way.
				event_address.setText("Address: ");
				event_address.setVisibility(View.GONE);
			}
			event_address.setTextColor(Color.parseColor(row_description)); 
			event_address.setTypeface(helvetica);
		}
		
		// MAP ID
		if(event_map!=null && Integer.parseInt(events[event_id][6])>0  ){
			map_id = Integer.parseInt(events[event_id][6]); 
			
			event_map_shape.setBackgroundDrawable((Drawable)Norravia.ds.getData("button_shape"));
		}else{
            if(event_map!=null){
            	event_map.setVisibility(Button.GONE);
            	event_map_shape.setVisibility(Button.GONE);
            }
		}
		
		// An empty ticket URL hides the buy button; any other value gives the button shape.
		if(event_buy!=null &&  events[event_id][5].length()==0 ){
			event_buy.setVisibility(Button.GONE); 
			event_buy_shape.setVisibility(Button.GONE);
		}else{
			event_buy_shape.setBackgroundDrawable((Drawable)Norravia.ds.getData("button_shape"));
		}
		
		
		if (event_image!=null && events[event_id][3] !=null && events[event_id][3].length()>0 ){
			events[event_id][4].split("x");			
			
			// The tag carries the same URL the loader is given, with the "?300" suffix, so the two
			// match.
			event_image.setTag(events[event_id][3]+"?300");
			
			imageLoader = new ImageLoader (
					this, 
					100, 
					(String)null
			);	
			// Static mode is set before DisplayImage, so the event picture is loaded in that mode.
			imageLoader.setStaticImage(true);						
			imageLoader.DisplayImage(events[event_id][3]+"?300",this, event_image);
			
		}else{
			
			if (Config.show_app_ico_when_no_photo ==false){
				
				event_image.setVisibility(ImageView.GONE);
			}else{
				
				event_image.setImageResource(R.drawable.app_ico);				
				event_image.setMaxHeight(50);
				event_image.setMaxWidth(50);										
			}
		}
		
		
		background_image = (ImageView)findViewById(R.id.background_image);
		ScrollView scroll = (ScrollView) findViewById(R.id.ScrollView01);
		
		
		
		// An empty path skips loading and fills the page with row_even.
		String background_image_path= Norravia.ds.getData("widget_background_6").toString();
	
		
		Log.d(Config.log_dev,"Links background =  " + background_image_path );
		
		if(background_image_path.length()>0){		
			
			//FETCH FILE
			ImageLoader imageLoader = new ImageLoader(
					this,
					500,
					"");
    	
			imageLoader.setStaticImage(true);
			// The background bitmap is fetched directly, and the loader's thread is stopped right
			// after, as this loader is only used once.
			photo_page_container_background = imageLoader.getStaticBitmap(background_image_path);
			imageLoader.stopThread();
			
			if(photo_page_container_background!=null){
				
				Utils.setWidgetBackground(
						this,
						background_image, 
						photo_page_container_background 
				);
				
				// The scroll view gets a colour built from row_odd by ImageProcessor, so the text
				// area sits over the background picture.
				ImageProcessor imgp = new ImageProcessor(row_odd,true);
				
				scroll.setBackgroundColor(Color.parseColor(imgp.getTransparency()));	
				
			}else{
				background_image.setBackgroundColor(Color.parseColor(row_even));	
			}
			
			
		
		}else{
			background_image.setBackgroundColor(Color.parseColor(row_even));
		}
		
	}
	
	public void getMapsData(){
    	Object object = Norravia.ds.getData ("maps");
		Class type = object.getClass();		
		boolean isArray = type.isArray();	
		
		// A value that is not an array counts as no maps. It falls into the empty case below, so
		// maps are rebuilt and cached.
		if (isArray){		
			maps =(String[][])object;			
		}else{
			maps = new String[0][0];
		}  
		
    	if (maps.length ==0){
    		maps = Norravia.dp.processMaps(); 
    		Norravia.ds.addData("maps", maps);
    	}
    }
	
    public int min(int x,int y){
    	int result = 0;
    	
    	// On a tie y is returned; the values are equal, so the result is the same.
    	if(x>=y){
    		result = y;
    	}else{
    		result = x;
    	}
		return result;
    	
    }
    
    public int max(int x,int y){
    	int result = 0;
    	
    	// On a tie x is returned, for example max(3, 3) gives 3.
    	if(x>=y){
    		result = x;
    	}else{
    		result = y;
    	}
		return result;
    	
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Only the first back event navigates. Repeats from a held key skip go_back and reach
			// only the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {				  
				go_back();
			}

			return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onDestroy() {
    	
    	// The detail image loader's thread and cache are released before its views are cleared.
    	if(imageLoader!=null){
    		imageLoader.stopThread();
    		imageLoader.clearCache();
    		imageLoader = null;
    	}
    	
    	Utils.destroyBackground(
    			findViewById(R.id.page_container)    			
    	);
    	
    	Utils.destroyImage(iv_header_photo);
    	Utils.destroyImage(event_image);
    	Utils.destroyBackground(event_map_shape); 
    	Utils.destroyBackground(event_buy_shape);
    	Utils.destroyImage(background_image);
    	
    	 if(photo_page_container_background!=null){
    		 photo_page_container_background.recycle();
    	 }
    	
    	// Swapping in a blank layout detaches this page's views after their images and backgrounds
    	// have been released.
    	setContentView(R.layout.blank);
    	
    	
    	System.gc();
    	
    	
        super.onDestroy();
    } 
}
