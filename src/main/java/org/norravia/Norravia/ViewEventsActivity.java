/*
 * Shows the events list screen. onCreate themes the views from values in Norravia.ds, then starts
 * an AsyncLoad that turns event rows into list items. When those rows come from the shared data
 * store, a second AsyncLoad fetches fresh rows and replaces the adapter only if the row count
 * changed; the click and back listeners are attached after the final pass. Tapping a row opens a
 * new TabbedListListActivity, and the other startPage methods open comment, add-comment or map
 * screens. The static activity, theme strings and make_transparent let the static EventsListClass
 * adapter style rows and record each inflated row's views in views, which onDestroy walks to
 * release images and backgrounds.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.util.ArrayList;

import org.meldevo.Norravia.Norravia;

public class ViewEventsActivity extends Activity {
	
	/**
	 * Set to the running instance in onCreate; the static adapter reaches the image loader and the
	 * views array through it.
	 */
	static ViewEventsActivity activity;
	ViewEventsActivity.EventsListClass events_adapter;
	/**
	 * Static so the static adapter can read it. setTheme sets it true only when a background
	 * bitmap was loaded, and each row passes it to ImageProcessor along with its colour.
	 */
	static Boolean make_transparent = true;
	
	int map_id = 0;
	int event_id = 0;
	/**
	 * True after getData served the stored array, which makes the next getData call fetch fresh
	 * data instead.
	 */
	boolean from_cache = false;
	/**
	 * Number of listed rows from the cached pass; stays 0 until one runs, and onPostExecute
	 * compares the fresh count to it.
	 */
	int events_in_cache = 0;
	
	/**
	 * proc1 is the first load; proc2 is started only from the first pass's onPostExecute when that
	 * pass used cached data. Both are cancelled in onDestroy.
	 */
	AsyncLoad proc1 = null;
	AsyncLoad proc2 = null;
	/**
	 * Next free slot in views. Only getView adds to it, four at a time, so entries come in groups
	 * of row, date, date background and image; it is reset to 0 in onCreate.
	 */
	static int views_count = 0;
	/**
	 * 5000 slots hold 1250 inflated rows; one more inflation indexes past the end and getView
	 * throws ArrayIndexOutOfBoundsException.
	 */
	View[] views = new View[5000];	
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
		setContentView(R.layout.events_list);
		
		activity = this;
		views_count = 0;
		
		DataStorageClass ds = Norravia.ds;
		// Setup runs only when the stored "comments_icon" value is not an Integer, compared by
		// class name; otherwise no theme, image loader or load task is started and the view fields
		// stay null.
		if (ds.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer")!=0)
		{
			getThemeData();
			setTheme();
						
			// The loader must exist before proc1 runs, because the adapter's getView calls
			// activity.imageLoader for every row with a photo.
			imageLoader = new ImageLoader(this, Config.small_photo_listing, "");
			imageLoader.setStaticImage(true);
			imageLoader.setForListing(Config.show_app_ico_when_no_photo_listing);
			
			proc1 = new AsyncLoad();
			proc1.execute();
		}
    }
	
	/**
	 * Copies theme values into static fields so the static adapter can read them; the colour
	 * fields are later parsed with Color.parseColor, so each must be a colour string that
	 * parseColor accepts.
	 */
	public void getThemeData()
	{
		DataStorageClass ds = Norravia.ds;
		header_photo = (String)ds.getData("header_photo");
		header_title = (String)ds.getData("navigation_title");
		header_color = (String)ds.getData("navigation_bar");
		row_title = (String)ds.getData("row_title");
		row_description = (String)ds.getData("row_description");
		row_even = (String)ds.getData("row_even");
		row_odd = (String)ds.getData("row_odd");	
		line_color = (String)ds.getData("line_color");
	}
	
	/**
	 * Runs on the AsyncLoad background thread and sets events and from_cache.
	 */
	public void getData()
	{
		listStrings = new ArrayList<EventsListingClass>();
		DataStorageClass ds = Norravia.ds;
		Object temp = ds.getData("events");
		Class type = temp.getClass();

		// A stored String[][] is used only when the previous call did not use it; fetching stores
		// the result under "events" and clears from_cache. Trace: proc1 finds the array and sets
		// from_cache true, so proc2 fetches and sets it false.
		if (from_cache==true || !type.isArray())
		{
			Log.d(Config.log_dev, "LOAD REAL DATA FOR EVENTS");
			events = Norravia.dp.processEvents();
			ds = Norravia.ds;
			ds.addData("events",events);
			from_cache = false;
		}else{			
			events = (String[][])temp;
			from_cache = true;
		}
	}
	
	String[][] maps;
	public void go_back()
	{

	}
	
	/**
	 * Called only after the final load pass, so the row mapping uses that pass's events array.
	 */
	public void addEventListener()
	{
		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][])ds.getData("widgets");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {          
            	// The list leaves out rows with no name, so the row shown at position is found in
            	// events by the same rule and its index is passed on as the item id.
            	for (int x=0, shown=0; x<events.length; x++)
            	{
            		if (events[x]!=null && events[x][1]!=null && events[x][1].length()>0 && shown++==position)
            		{
            			startPage2(x);
            			break;
            		}
            	}         	
            }
        });
		
		// The back button is shown and wired only when the widget name is hidden in the header;
		// otherwise GONE removes it from the layout.
		if (!Config.show_widget_name)
        {
			back_button.setVisibility(View.VISIBLE);
        	back_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {                	
                	Utils.goToHTML(ViewEventsActivity.this);
                }
            });
        }else{
        	back_button.setVisibility(View.GONE);
        }  	
	}
	
	/**
	 * position is an index into events, not a list position; it is sent as the "item_id" string
	 * with view "6d" for the tab that SearchClass finds for widget "6".
	 */
	public void startPage2(int position)
	{
		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][])ds.getData("widgets");

		Intent i = new Intent(this, TabbedListListActivity.class);
    	i.putExtra("tab", new SearchClass(widgets,"6").getTabIndex());
    	i.putExtra("view","6d");
    	i.putExtra("item_id",Integer.toString(position));
    	i.putExtra("switch","");
    	// The hosting TabbedListListActivity is finished before the new one starts, then this
    	// screen closes too; TabbedListListActivity.activity must be non-null here or the call
    	// throws.
    	TabbedListListActivity.activity.finish();
		startActivity(i);
		finish();		
	}

	/**
	 * Looks up the views and applies theme colours; it must run after setContentView, since every
	 * lookup goes through findViewById.
	 */
	public void setTheme()
	{	
		// Both gradient stops are the same colour, so the 1-pixel divider is a solid line.
		int[] colors = {Color.parseColor(line_color), Color.parseColor(line_color)}; 
	    listView = (ListView)findViewById(R.id.list_events);
	    listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        listView.setDividerHeight(1);
            
	    iv_header_photo = (ImageView)findViewById(R.id.header_photo);
	    iv_header_title = (TextView)findViewById(R.id.header_title);      	    
	    background_image = (ImageView)findViewById(R.id.background_image);   		
		back_button = (Button)findViewById(R.id.button_back);
		
	    if (Config.show_widget_name)
        {
		    iv_header_title.setTextColor(Color.parseColor(header_title));
		    iv_header_title.setTypeface(Norravia.helvetica);
		    DataStorageClass ds = Norravia.ds;
		    String[][] widgets = (String[][])ds.getData("widgets");	    
		    iv_header_title.setText(new SearchClass(widgets, "6").getWidgetName());	    
        }else{
        	iv_header_title.setVisibility(View.INVISIBLE);
        }
	    loader = (ProgressBar)findViewById(R.id.loader);
	    	    	    
	    DataStorageClass ds = Norravia.ds;	    
	    // An Integer stored under "header_photo_drawable" means no header image, and the header
	    // falls back to the navigation bar colour; any other value is cast to BitmapDrawable.
	    Class type =  ds.getData("header_photo_drawable").getClass();
	    if (type.toString().compareTo("class java.lang.Integer")!=0)
	    {
		    ds = Norravia.ds;
		    iv_header_photo.setImageDrawable((BitmapDrawable) ds.getData("header_photo_drawable"));
	    }else{
	    	iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
	    }
	    
	    ds = Norravia.ds;
	    String background_image_path = ds.getData("widget_background_6").toString();
	    Log.d(Config.log_dev,"Links background =  "+background_image_path);
	    // A non-empty path is fetched with a temporary ImageLoader that is stopped and its cache
	    // cleared once the bitmap is returned. An empty path or a null bitmap paints row_even and
	    // turns row transparency off.
	    if (background_image_path.length()>0)
	    {
	    	ImageLoader temp = new ImageLoader(this, Config.background, "");
	    	temp.setStaticImage(true);
	    	Bitmap photo = temp.getStaticBitmap(background_image_path);
	    	temp.stopThread();
	    	temp.clearCache();
	    	
	    	if (photo!=null)
	    	{
	    		Utils.setWidgetBackground(this, background_image, photo);
	    		this.make_transparent = true;
	    	}else{
	    		background_image.setBackgroundColor(Color.parseColor(row_even));
	    		this.make_transparent = false;
	    	}
	    }else{
	    	background_image.setBackgroundColor(Color.parseColor(row_even));
	    	this.make_transparent = false;
	    }
	}
	
	/**
	 * Switches this screen to the map layout and re-themes it, then opens ViewGoogleMapActivity
	 * with FLAG_ACTIVITY_CLEAR_TOP; unlike the other startPage methods, it finishes no activity.
	 */
	public void startPage3(String map_id, String map_lat, String map_long)
	{
		setContentView(R.layout.google_map);
		setTheme();
		
		Intent intent = new Intent(this, ViewGoogleMapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("map_id",map_id);
		intent.putExtra("lat",map_lat);
		intent.putExtra("long",map_long);
		intent.putExtra("title","Event Location");
		startActivity(intent);
	}
	
	/**
	 * Opens the comments view for event_id; the back_* extras point the new screen back at view
	 * "6" of the same tab.
	 */
	public void startPage4(String event_id)
	{
		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][])ds.getData("widgets");
	    
		Intent i = new Intent(this, TabbedListListActivity.class); 
		i.putExtra("tab", new SearchClass(widgets,"6").getTabIndex());
		i.putExtra("view","comments");
		i.putExtra("item_id",event_id);
		i.putExtra("widget","events");
    	i.putExtra("position","0");
		i.putExtra("title","Events");
    	i.putExtra("back_tab", new SearchClass(widgets,"6").getTabIndex());
    	i.putExtra("back_view", "6");
    	i.putExtra("back_switch", "");
	    TabbedListListActivity.activity.finish();
		startActivity(i);
		finish();
	}
	
	/**
	 * Opens the add-comments view without a "widget" extra; the one-argument startPage3 sends the
	 * same view with widget "events".
	 */
	public void startPage5(String item_id)
	{		
		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][])ds.getData("widgets");
		
		Intent i = new Intent(this, TabbedListListActivity.class); 
	 	i.putExtra("tab", new SearchClass(widgets,"6").getTabIndex());
	 	i.putExtra("view","add_comments");
	 	i.putExtra("item_id",item_id);
	 	i.putExtra("title","Events");
    	i.putExtra("back_tab", new SearchClass(widgets,"6").getTabIndex());
    	i.putExtra("back_view", "6");
    	i.putExtra("back_switch", "");
	 	TabbedListListActivity.activity.finish();
		startActivity(i);
		finish();
	}	
	
	public int min(int a,int b)
	{
		if (a<b)
			return a;
		else
			return b;
	}
	
	public int max(int a,int b)
	{
		if (a<b)
			return b;
		else
			return a;
	}
	
	/**
	 * Same extras as startPage5 plus "widget" set to "events".
	 */
	public void startPage3(String item_id)
	{		
		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][])ds.getData("widgets");
		
		Intent i = new Intent(this, TabbedListListActivity.class); 
	 	i.putExtra("tab", new SearchClass(widgets,"6").getTabIndex());
	 	i.putExtra("view","add_comments");
	 	i.putExtra("item_id",item_id);
	 	i.putExtra("widget","events");
	 	i.putExtra("title","Events");
    	i.putExtra("back_tab", new SearchClass(widgets,"6").getTabIndex());
    	i.putExtra("back_view", "6");
    	i.putExtra("back_switch", "");
	 	TabbedListListActivity.activity.finish();
		startActivity(i);
		finish();
	}	
		
	/**
	 * Back presses that are not key repeats call go_back, and either way the key falls through to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		go_back();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Asks the adapter for rows 0 to 99, each with a null convertView so every call inflates a
	 * fresh row, and stops at the first exception, such as the one getView throws once the
	 * position passes the item count. With EventsListClass, each such call also adds four entries
	 * to views. The parameter hides the field of the same name.
	 */
	public void clearListAdapter(BaseAdapter events_adapter)
	{
		if (events_adapter!=null)
		{
			for (int i=0; i<100; i++)
			{
				try{
					View temp = events_adapter.getView(i, null, null);
					Log.d(Config.log_dev,temp.getClass().toString());
					Utils.destroyImage((ImageView)((LinearLayout)temp).findViewById(R.id.event_image));
					Utils.destroyBackground((TextView)((LinearLayout)temp).findViewById(R.id.event_date));
				}catch (Exception err){
					Log.d(Config.log_dev, err.toString());
					break;
				}			
			}				
		}
	}
	
	public void onDestroy()
	{
		if (imageLoader!=null)
		{
			imageLoader.stopThread();
			imageLoader.clearCache();
			imageLoader = null;
		}
		
		// Entries at indexes divisible by four are row views, whose image and date views are
		// looked up and released; the other three entries of each group are released directly by
		// type and then cleared. Example: with views_count 8, indexes 0 and 4 are rows, while 1 to
		// 3 and 5 to 7 are date, date background and image.
		for (int i=0; i<views_count; i++)
		{
			if (i%4==0)
			{
				Utils.destroyImage((ImageView)views[i].findViewById(R.id.event_image));
				Utils.destroyBackground(views[i].findViewById(R.id.event_date));
				Utils.destroyBackground(views[i].findViewById(R.id.event_date_background));
			}else{
				Log.d(Config.log_dev,"VIEWS LEN = "+views_count + " " + views.length);
				if (views[i]!=null)
				{					
					if(views[i].getClass().toString().contains("ImageView"))
					{
						Log.d(Config.log_dev + " DESTORY VIEWS","DESTROY IMAGE");
						Utils.destroyImage((ImageView)views[i]);
					}else{
						Utils.destroyBackground(views[i]);
					}
					views[i] = null;
				}
			}
			
		}
		
		// Replacing the array drops the references to every recorded row.
		views = new View[0];

		// listView is null when onCreate skipped setup.
		if (listView!=null)
		{
		listView.setOnItemClickListener(null);
		listView.destroyDrawingCache();
	    listView.removeAllViewsInLayout();
	    listView.setAdapter(null);		
	    listView.destroyDrawingCache();
		}
	    
	    clearListAdapter(events_adapter);

		try{
			Utils.destroyImage(iv_header_photo);
			Utils.destroyBackground(listView);
			Utils.destroyImage(background_image);
		}catch (Exception err){
			Log.d(Config.log_dev,err.toString());
		}

		// cancel(true) interrupts a running background pass, and a cancelled AsyncTask does not
		// run onPostExecute.
		if (proc1!=null)
		{
			proc1.cancel(true);
		}
		
		if (proc2!=null)
		{
			proc2.cancel(true);
		}
		
		// Swapping to the blank layout detaches the themed views before the superclass finishes
		// destruction.
		setContentView(R.layout.blank);

		System.gc();
	    super.onDestroy();
	}
	
	/**
	 * Runs getData and the row filtering off the UI thread, then updates the list in onPostExecute
	 * on the UI thread.
	 */
	private class AsyncLoad extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
        }
		protected Void doInBackground(Void... params) {
			getData();			
			listStrings = new ArrayList<EventsListingClass>();
			
	    	// Only rows whose element 1 is non-empty are listed, so list positions line up with
	    	// the counting in the click listener.
	    	if (events.length>0)
			{
				for(String[]  value : events)
				{																
					if (value[1]!=null && value[1].length()>0)
					{
						listStrings.add(new EventsListingClass(value));
					}
				}										
			}						
			return null;
        }
		
		protected void onProgressUpdate(Integer... progress) {
        }
		
		protected void onPostExecute(Void result) {
			// This is the fresh pass (proc2) with the same count as the cached pass, so the list
			// already shown is kept and only listeners are attached. For example, 12 cached and 12
			// fresh keeps the rows, while 13 fresh rebuilds the adapter. The comparison is by count
			// only. A first pass that fetched (no cache) always shows the list, even with no events.
			if (from_cache==false && proc2!=null && listStrings.size()==events_in_cache)
			{
				addEventListener();
			}else{			
				listView.setVisibility(View.VISIBLE);
				loader.setVisibility(View.GONE);
								
				if (events_in_cache!=listStrings.size())
				{			    
					clearListAdapter(events_adapter);
			    	events_adapter = new ViewEventsActivity.EventsListClass(ViewEventsActivity.this, R.layout.simple_list_events, listStrings);			    	
			    	listView.setAdapter(events_adapter);
				}		
				
				// A cached pass records its count and starts proc2, which fetches because
				// from_cache is now true; proc2 ends with from_cache false, so it never starts a
				// third pass.
				if (from_cache==true)
				{
					events_in_cache = listStrings.size();					
					proc2 = new AsyncLoad();
					proc2.execute();
				}else{
					addEventListener();
				}				
			}
        }

    }
		
	/**
	 * Row adapter that reads the static theme fields set by getThemeData and setTheme, and the
	 * static activity set in onCreate.
	 */
	public static class EventsListClass extends ArrayAdapter<EventsListingClass> {

			private final int resourceId;
	        private ArrayList<EventsListingClass> items;
	        private LayoutInflater inflater;

	        public EventsListClass(Context context, int textViewResourceId, ArrayList<EventsListingClass> items) {
	                super(context, textViewResourceId, items);
	                this.resourceId = textViewResourceId;
	                this.items = items;
	                inflater = LayoutInflater.from(context);
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	                
	                if (v == null) {
	                    v = inflater.inflate(R.layout.simple_list_events, null);
	                }
	                
					TextView event_title = (TextView) v.findViewById(R.id.event_name);					
					ImageView event_image = (ImageView) v.findViewById(R.id.event_image); 
					TextView event_date = (TextView) v.findViewById(R.id.event_date);
					TextView event_date_background = (TextView) v.findViewById(R.id.event_date_background);
					RelativeLayout layout_element = (RelativeLayout) v.findViewById(R.id.background_layout);
					TextView event_description = (TextView) v.findViewById(R.id.event_description);
					
	                EventsListingClass o = items.get(position);                    
	                event_title.setTextColor(Color.parseColor(row_title));
	                event_title.setTypeface(Norravia.helvetica);
	                event_date.setTypeface(Norravia.helvetica);
	                
	                // Position 0 and other even positions take row_odd, odd positions take
	                // row_even, each adjusted by ImageProcessor with make_transparent.
	                if (position%2==0)
	            	{
	                	layout_element.setBackgroundColor(Color.parseColor((new ImageProcessor(row_odd, make_transparent).getTransparency())));
	            	}else{
	            		layout_element.setBackgroundColor(Color.parseColor((new ImageProcessor(row_even, make_transparent).getTransparency())));
	                }
	                
	                if (event_image!=null)
	                {
	                	// A non-empty URL is stored as the view's tag and loaded through the
	                	// activity's shared image loader; otherwise the app icon is shown or the
	                	// image hidden, per Config.show_app_ico_when_no_photo_listing.
	                	if (o.getImg()!=null && o.getImg().length()>0)
		                {
	                		event_image.setTag(o.getImg());
	                		activity.imageLoader.DisplayImage(o.getImg(), activity, event_image);
		                }else{	                	  
		                	if (Config.show_app_ico_when_no_photo_listing)
		                	{
		                		event_image.setImageResource(R.drawable.app_ico);
		                	}else{
		                		event_image.setVisibility(View.INVISIBLE);
		                	}		                	
		                }
	                }
	                
	                if (event_date!=null)
	                {
	                	// The date badge uses the navigation title and bar colours from the data
	                	// store in both branches; a null date shows fixed text instead of a
	                	// formatted day.
	                	if (o.getDate()!=null)
		                {	                		
	                		DataStorageClass ds = Norravia.ds;
		                	
		                	event_date.setTextColor(Color.parseColor(ds.getData("navigation_title").toString()));	                	
		                	ds = Norravia.ds;
		                	event_date_background.setBackgroundColor(Color.parseColor(ds.getData("navigation_bar").toString()));
		                	
		                	AppDateFormatter adf = new AppDateFormatter(o.getDate());
		                	event_date.setText(adf.showFullDay());		                	
		                }else{	
		                	DataStorageClass ds = Norravia.ds;
		                	event_date.setTextColor(Color.parseColor(ds.getData("navigation_title").toString()));	                	
		                	ds = Norravia.ds;
		                	event_date_background.setBackgroundColor(Color.parseColor(ds.getData("navigation_bar").toString()));
		                	
		                	event_date.setText("Date Not Available");
		                }
	                }
	                
	                if (event_title!=null)
	                {
	                	if (o.getName()!=null)
		                {
	                		event_title.setText(o.getName());
		                }else{	                	    
		                	event_title.setVisibility(View.INVISIBLE);
		                }
	                }
	                
	                if (event_description!=null)
	                {
	                	if (o.getDescription()!=null)
		                {
	                		// Description text is HTML-decoded before display.
	                		event_description.setText(HTMLDecoder.decode(o.getDescription()));
		                }else{	                	    
		                	event_description.setVisibility(View.INVISIBLE);
		                }
	                }
	                
	                // A row records its four views when it is inflated; a recycled row is already
	                // recorded. views_count is static and reset only in onCreate.
	                if (convertView == null)
	                {
	                activity.views[views_count] = v;
	            	views_count++;
	            	activity.views[views_count] = event_date;
	            	views_count++;
	            	activity.views[views_count] = event_date_background;
	            	views_count++;
	            	activity.views[views_count] = event_image;
	            	views_count++;
	                }
	            		                                                                         	                                                                          
	                return v;
	         }
	         	         
	}		
	
	/**
	 * Static so the static EventsListClass can read the values copied in by getThemeData.
	 */
	static String header_photo;
	static String header_title;
	static String header_color;
	static String row_title;
	static String row_description;
	static String row_even;
	static String row_odd;
	static String line_color;
	
	/**
	 * Found by setTheme through findViewById.
	 */
	ImageView iv_header_photo;
	TextView iv_header_title;
	ListView listView;
	
	ImageView background_image;
	Button back_button;
	ProgressBar loader;
	
	LinearLayout container;
	TextView event_address;
	Button event_buy;
	TextView event_date;
	TextView event_description;
	ImageView event_image;
	Button event_map;
	TextView event_name;
	TextView event_time;
	TextView event_venue;
	Button iv_event_comments;
	
	/**
	 * Created in onCreate, then stopped, cleared and nulled in onDestroy.
	 */
	ImageLoader imageLoader;
	/**
	 * Rebuilt on every AsyncLoad pass from the background thread, and handed to a new adapter only
	 * when the count changed.
	 */
	ArrayList<EventsListingClass> listStrings;
	/**
	 * Rows from getData; the click listener maps list positions back into this array.
	 */
	String[][] events;
}
