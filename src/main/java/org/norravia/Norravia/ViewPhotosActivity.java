/*
 * Shows the photos widget as a grid of thumbnails and opens a single photo, or the comment screen,
 * from it. onCreate builds the page only when comments_icon in the data store is not an Integer.
 * It then loads theme values, styles the header, wires the grid and back button, and starts
 * AsyncPhotoDataLoad. Each load runs getData off the main thread, alternating between the stored
 * photos table and a fresh one from DataProcessClass, and onPostExecute rebuilds the grid adapter
 * and starts the next load until the photo count settles. onDestroy stops the adapter's image
 * loader, releases grid images and cancels the referenced loads.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.util.ArrayList;

import org.meldevo.Norravia.Norravia;

/*
* Photo Gallery class
*/
public class ViewPhotosActivity extends Activity
{
	DataStorageClass ds = new DataStorageClass();
	DataProcessClass dp = new DataProcessClass();
	
	protected static final int SUB_ACTIVITY_REQUEST_CODE = 1337;
	GridView gallery;
	ArrayList<String> photosArray;
	/**
	 * proc1 is the first load; proc2 is overwritten by each follow-up load, so only these two
	 * tasks stay reachable.
	 */
	AsyncPhotoDataLoad proc1;
	AsyncPhotoDataLoad proc2;
	String [][] photos;
	ImageView iv_header_photo;
	TextView iv_header_title;
	Button image_comments;
	Button back_button;
	static String header_photo;
	static String navigation_bar;
	static String navigation_title;	
	static String row_title;
	static String row_description;
	static String line_color;
	static String row_odd;
	static String row_even;
	int photo_id;
	/**
	 * Static, so the alternation between cached and fresh passes carries over to later instances
	 * of this screen.
	 */
	static boolean from_cache = false;
	LazyAdapter photos_adapter;
	ListView listView;
	int photos_in_cache = -1;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
	
		// The Integer check on comments_icon gates the whole page; when the value is an Integer,
		// no layout is set and gallery stays null.
		if(DataStorageClass.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer") != 0)
		{
			final View view = ( (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photos_list, null, true);			
			setContentView(view);
			// setTheme must run before addEventListener because it assigns back_button, and
			// gallery is found in between so the grid listener can attach.
			getThemeData();
			setTheme();
			gallery = (GridView) findViewById(R.id.photos_list);
			addEventListener();
			proc1 = new AsyncPhotoDataLoad();
		    proc1.execute();
		}			
	}

	@Override
	public void onResume()
	{
		super.onResume();		
	}
	
	public void getThemeData()
	{		
		header_photo = (String) ds.getData("header_photo"); 
	    navigation_bar = (String) ds.getData("navigation_bar");
	    navigation_title = (String) ds.getData("navigation_title");
	    navigation_bar = (String) ds.getData("navigation_bar");
	    row_odd = (String) ds.getData("row_odd");
	    row_even = (String) ds.getData("row_even");
		row_title = (String) ds.getData("row_title");
		row_description = (String) ds.getData("row_description");
	}
	
	/**
	 * Runs on the background thread. If the last pass was fresh and the store holds an array under
	 * "photos", that array is used and from_cache flips to true. Otherwise DataProcessClass builds
	 * a new table, which is stored under "photos", and from_cache returns to false, so passes
	 * alternate between cached and fresh.
	 */
	public void getData ()
	{
		Object temp = ds.getData("photos");
		Class type = temp.getClass();
		if(from_cache == false && type.isArray() == true){
			photos = (String [][]) temp;
			from_cache = true;
		}else{
			photos = dp.processPhotos();			
			ds.addData("photos",photos);			
			from_cache = false;
		}		
	}
	
	public void setTheme()
	{		       
		header_photo = (String) ds.getData("header_photo");
	    navigation_bar = (String) ds.getData("navigation_bar");
	    navigation_title = (String) ds.getData("navigation_title");
	    navigation_bar = (String) ds.getData("navigation_bar");
	    
	    iv_header_photo = (ImageView) findViewById(R.id.header_photo);    
		iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
	
		iv_header_title = (TextView) findViewById(R.id.header_title);
		if(Config.show_widget_name == true){
			iv_header_title.setTextColor(Color.parseColor(navigation_title));
			iv_header_title.setTypeface(Norravia.helvetica);
			iv_header_title.setText(new SearchClass((String [][]) ds.getData("widgets"),"4").getWidgetName());
		}else{
			iv_header_title.setVisibility(View.INVISIBLE);
		}
		
		back_button = (Button) findViewById(R.id.button_back);
		image_comments = (Button) findViewById(R.id.image_comments);
		
		// An Integer under header_photo_drawable means there is no header image, so the bar color
		// is shown instead; any other value is cast to BitmapDrawable.
		Class type = ds.getData("header_photo_drawable").getClass(); 
		if(type.toString().compareTo("class java.lang.Integer") != 0){
			iv_header_photo.setImageDrawable((BitmapDrawable) ds.getData("header_photo_drawable"));
		}else{
			iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
		}
		// Hidden here by default; addEventListener shows it again when widget names are hidden.
		back_button.setVisibility(View.GONE);
	}
	
	/**
	 * Detaches the grid and stops its image loading before replacing this page with the comment
	 * screen for item_id; finish removes the grid from the back stack.
	 */
	public void startPage3(String item_id)
	{
		gallery.setAdapter(null);
		if(photos_adapter != null){
			photos_adapter.imageLoader.stopThread();
			photos_adapter.imageLoader.clearCache();
		}
		
		gallery.setAdapter(null);	        	        	        	    	   	        
		String [][] widgets = (String [][]) ds.getData("widgets");		
		Intent myIntent = new Intent(this, AddCommentClass.class);
	    myIntent.putExtra("item_id", item_id);		
	    myIntent.putExtra("title", "Photos");	    
	    myIntent.putExtra("back_tab", new SearchClass(widgets,"4").getTabIndex()); 
		myIntent.putExtra("back_view", "4");    
	    startActivity(myIntent);
	    finish();		
	}
	
	
	
	/**
	 * Opens the full photo view, passing the grid position itself as item_id. This page is not
	 * finished, so Back returns to the grid. photo_id is parsed from the first column of that
	 * position's row in ViewBlogActivity.listedRows(photos), and a non-numeric value throws
	 * NumberFormatException.
	 */
	public void startPage0(int position)
	{
		System.gc();
		String [][] widgets = (String [][]) ds.getData("widgets");		
		photo_id = Integer.parseInt(ViewBlogActivity.listedRows(photos)[position][0]);		
		Intent myIntent = new Intent(this, ShowPhotoActivity.class);
		myIntent.putExtra("tab", new SearchClass(widgets,"4").getTabIndex());
	    myIntent.putExtra("view", "photo");
	    myIntent.putExtra("item_id", Integer.toString(position));
	    myIntent.putExtra("back_tab", new SearchClass(widgets,"4").getTabIndex()); 
		myIntent.putExtra("back_view", "4");
	    startActivity(myIntent);
	}
	
	public void addEventListener ()
	{		
		if(gallery != null){
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					// The tapped position is stored as show_photo_position in the data store
					// before the photo screen starts.
					ds.addData("show_photo_position",position);
					startPage0(position);
				}				
			});	
		}
		
		if(Config.show_widget_name == false){
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.goToHTML(ViewPhotosActivity.this);
			
				}
			});
		}else{
			back_button.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Joins the entries with delim between them: {"a","b","c"} with "," gives "a,b,c", and an
	 * empty array gives an empty string.
	 */
	public static String implode(String[] ary, String delim) 
	{
		String out = "";
		for (int i = 0; i < ary.length; i++) 
		{
		    if (i != 0) 
		    {
		        out += delim;
		    }
		    out += ary[i];
		}
	    return out;	   
	}	
		
	/**
	 * Does nothing, so Back here falls through to the default handling in onKeyDown.
	 */
	public void go_back()
	{		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
	    	go_back();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy ()
	{  
		// Wrapped in try because gallery is null when onCreate skipped the layout; any failure
		// here skips straight to releasing the row images.
		try{
			if(photos_adapter != null){
				if(photos_adapter.imageLoader != null){
					photos_adapter.clearCache();
					photos_adapter.imageLoader.stopThread();
					photos_adapter.imageLoader.clearCache();
					photos_adapter.imageLoader = null;
				}
			}		
			gallery.setOnClickListener(null);	
			gallery.destroyDrawingCache();
			gallery.removeAllViews();
			gallery.setAdapter(null);	
			gallery.removeAllViews();
			gallery.destroyDrawingCache();	
		}catch(Exception e){
			
		}
		if(photos_adapter != null){
			// Builds each position's view without a convertView only to reach its image and
			// release it; per-row errors are logged and the loop goes on.
			for(int i = 0; i < photos_adapter.getCount();i++)
			{
				try{
					ImageView iv = (ImageView) photos_adapter.getView(i, null, null).findViewById(R.id.image);
					Utils.destroyImage(iv); 				
				}catch(Exception err){
					Log.d(Config.log_dev,"Error = "+i+" "+err.toString());
				}		
			}
		}
		photos_adapter = null;
		if(photos_adapter != null){
			if(photos_adapter.imageLoader != null){
				photos_adapter.imageLoader.stopThread();
				photos_adapter.imageLoader.clearCache();
				photos_adapter.imageLoader = null;
			}
		}	 
		// Only the first load and the most recent follow-up load are referenced, so only those two
		// can be cancelled.
		if(proc1 != null){
			proc1.cancel(true);
		}
		if(proc2 != null){
			proc2.cancel(true);
		}		
		setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();		
	}
	
	/**
	 * doInBackground only fetches the table through getData; onPostExecute runs on the main thread
	 * and updates the views.
	 */
	private class AsyncPhotoDataLoad extends AsyncTask<Integer, Integer, Integer> 
	{
		@Override
		protected Integer doInBackground(Integer... params) 
		{
			getData();
			return 1;
		}		
		
		protected void onProgressUpdate(Integer... progress) 
		{
			
		}		
		
		protected void onPostExecute(Integer result) 
		{
			// Keeps only rows with a non-empty second column, in table order.
			photosArray = new ArrayList<String>();		
			for (int i = 0; i < photos.length; i ++){			
				if(photos[i][1] != null && photos[i][1].length() > 0){
					photosArray.add(photos[i][1]);					
				}
			}
			// Reloads until the count is stable. With no cache and n photos: a fresh pass shows n,
			// a cached pass shows them again, and a second fresh pass with n again stops. The
			// count is -1 until photos are shown, so zero photos are shown too.
			if(from_cache == true || photosArray.size() != photos_in_cache){	
				photos_in_cache = photosArray.size();
				((RelativeLayout) findViewById(R.id.loader) ).setVisibility(View.GONE);			
				// ThumbsClass is constructed with the photo paths, and getThumbs then returns the
				// array the adapter shows.
				String [] photosArr = new String[photosArray.size()];
				photosArray.toArray(photosArr);				
				new ThumbsClass(photosArr);
				photosArr = ThumbsClass.getThumbs();
				photos_adapter = new LazyAdapter(ViewPhotosActivity.this, photosArr);
				// The adapter's image loader thread is stopped and its cache cleared right away; a
				// failure there is ignored so the grid is still set.
				try{
					photos_adapter.imageLoader.stopThread();
					photos_adapter.imageLoader.clearCache();
				}catch(Exception e){
					
				}
				gallery.setAdapter(photos_adapter);
				// Starts the next load; that load's onPostExecute decides whether to rebuild the
				// grid again.
				proc2 = new AsyncPhotoDataLoad();
			    proc2.execute();
			}
		}
	}	 
}
