/*
 * Shows a themed, scrollable list of videos, each row with a thumbnail and a comment count, and
 * routes taps to a video player or to comment screens. onCreate resets the shared view registry,
 * copies theme colours into static fields and applies them with setTheme, then starts AsyncLoad.
 * AsyncLoad runs getData off the UI thread, then builds the VideosListClass adapter in
 * onPostExecute. When the rows came from the stored "videos" array, a second AsyncLoad fetches
 * fresh rows and swaps them in. The static colour fields, make_transparent and the views array are
 * shared by setTheme, the adapter and onDestroy.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.facebook.android.R;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.meldevo.Norravia.Norravia;

/**
 * Both the row click handler and the comment click handlers read the videos field through row(),
 * so they rely on getData's rule of skipping rows whose element 1 is null or empty.
 */
public class ViewVideosActivity extends Activity {
	
	ListView listView5; 
	/**
	 * Rows as stored under "videos": element 0 is the video id used for comments, element 1 the
	 * title that decides whether a row is listed, and element 2 the URL handed to
	 * startPageBrowser.
	 */
	String[][] videos;
	ImageView iv_header_photo, header_shine,background_image;
	TextView iv_header_title;
	Button back_button;
	AsyncLoad proc1,proc2;
	ProgressBar loader;
	/**
	 * The theme strings below are filled by getThemeData and passed to Color.parseColor in
	 * setTheme and getView, so they must be colour strings that method accepts.
	 */
	static String header_photo = "";
	static String header_title = "";
	static String header_color = "";
	static String row_odd = "";
	static String row_even = "";
	static String line_color = "";
	static String row_title = "";
	static String row_description = "";
	/**
	 * Written by setTheme, which sets it true only when a background bitmap loaded, and read by
	 * getView for each row background.
	 */
	static Boolean make_transparent = true;
	/**
	 * Static registry of row views, four per inflated row, so its 5000 slots cover 1250 inflated
	 * rows; onDestroy passes it with views_count to Utils.clearViews.
	 */
	static View[] views = new View[5000];
	static int views_count = 0;
	static ViewVideosActivity activity;
	ArrayList<VideosListingClass> list5Strings;
	VideosListClass videos_adapter; 
	/**
	 * True after getData took the stored array, false after a fresh fetch; onPostExecute uses it
	 * to decide whether to run the refresh.
	 */
	boolean from_cache=false;
	/**
	 * Row count shown from the stored data; -1 until then, so the first result never matches it.
	 */
	int videos_in_cache=-1;
	ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_list); 
		activity = this;
		
		// GET DATA FROM CACHE
		if(DataStorageClass.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer")!=0){
			// RESET VALUES
			ViewVideosActivity.views_count=0;
			// The registry is static and outlives the previous instance, so it is replaced before
			// new rows add to it.
			ViewVideosActivity.views= new View[5000];
			
			// CREATE IMAGE LOADER	
			imageLoader=new ImageLoader(this,Config.small_photo_listing,"");
	        imageLoader.setForListing(true);
			
			// getThemeData must run before setTheme, because setTheme parses the static colour
			// fields it fills.
			getThemeData();
			setTheme();
			
			proc1 = new AsyncLoad();
		    proc1.execute();
		}
	}
	
	public void getThemeData(){
		// Each value is cast to String, so a stored value of another type throws
		// ClassCastException here.
		ViewVideosActivity.header_photo = (String) DataStorageClass.getData("header_photo");
		ViewVideosActivity.header_title = (String) DataStorageClass.getData("navigation_title");
		ViewVideosActivity.header_color = (String) DataStorageClass.getData("navigation_bar");
		ViewVideosActivity.row_odd = (String) DataStorageClass.getData("row_odd");
		ViewVideosActivity.row_even = (String) DataStorageClass.getData("row_even");
		ViewVideosActivity.line_color = (String) DataStorageClass.getData("line_color");
		ViewVideosActivity.row_title = (String) DataStorageClass.getData("row_title");
		ViewVideosActivity.row_description = (String) DataStorageClass.getData("row_description");
	}
	
	
	public void getData(){
		list5Strings = new ArrayList<VideosListingClass>();
		
		// CHECK IF DATA IS IN CACHE, OR GET NEW DATA
		Object temp	= DataStorageClass.getData("videos");
		Class type = temp.getClass();
		// The stored array is used only once in a row: the first call sets from_cache true, so the
		// refresh call that follows goes to the else branch and fetches fresh data.
		if(from_cache==false && Config.cache_data==true && type.isArray()){
			videos = (String[][]) temp;
			from_cache = true;
		}else{
			// GET DATA FROM JSON
			videos = Norravia.dp.processVideos(); 
			// Storing the fresh rows lets the click handler and later calls read the same array.
			DataStorageClass.addData("videos", videos);
			from_cache = false;
		}
		
		// CHANGE STRING ARRAY TO ARRAYLIST
		if (videos.length>0){
			// A row with a null or empty title is dropped, so list positions can differ from array
			// indices; row() maps between them.
			for(String[] str:videos){
				if(str[1]!=null){
					if (str[1].length()>0){
						list5Strings.add(new VideosListingClass(str[1],str[2],str[3],str[4]));
					}
				}
			}
		}
	}

	// ADD EVENTS TO ALL BUTTONS AND WIDGETS	
	public void addEventListener(){
		
		String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
		
		// The back button is shown and wired only when the header does not show the widget name.
		if(!Config.show_widget_name){
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) { 
					Utils.goToHTML(ViewVideosActivity.this);
			    } 
			});
		}else{
			back_button.setVisibility(View.GONE);
		}
	
		listView5.setOnItemClickListener(new AdapterView.OnItemClickListener(){											   
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The empty default makes the bounds check below fail when nothing usable is
				// stored, so a tap then does nothing.
				String[][] videos = new String[0][0];
				// USE STORED VIDEOS IF AVAILABLE
				Object temp	= DataStorageClass.getData("videos");
				Class type = temp.getClass();
				
				if(type.isArray()){
					videos = (String[][]) DataStorageClass.getData("videos");
				}
				
				// The position counts the listed rows; it is turned into the index of that row in
				// the stored array, and element 2 of that row is passed as the video URL.
				position = row(videos, position);
				if (position<videos.length){
					// CHECK IF ARRAY AT POSITION HAS DATA
					if(videos[position] != null){
						startPageBrowser(videos[position][2]);
					}
				}
			} 
		}); 
	}
	 
	// The index in rows of the row listed at position: rows without a title are not listed.
	// rows.length when there is no such row.
	static int row(String[][] rows, int position){
		// Example: titles "", "A", null, "B" with position 1; index 1 is counted and lowers
		// position to 0, index 2 is skipped, and index 3 matches, so 3 is returned.
		for(int i=0;i<rows.length;i++){
			// The decrement runs only after both title checks pass, so skipped rows never use up a
			// position.
			if(rows[i][1]!=null && rows[i][1].length()>0 && position--==0){
				return i;
			}
		}
		return rows.length;
	}
	
	// ADD COMMENTS PAGE LISTENER
	public void startPage3(String video_id){
		String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
		// The new activity is told which tab and view to open and where to come back to, and this
		// activity finishes right after starting it.
		Intent i = new Intent(ViewVideosActivity.this, TabbedListListActivity.class);
		i.putExtra("tab", new SearchClass(widgets,"3").getTabIndex());
		i.putExtra("view", "add_comments");
		i.putExtra("item_id",video_id);
		
		i.putExtra("title", "Videos");
		
		i.putExtra("back_tab", new SearchClass(widgets,"3").getTabIndex());
		i.putExtra("back_view", "3");
		i.putExtra("back_switch", "");
		i.putExtra("back_item_id",video_id);
			        
		startActivity(i);
		this.finish();	
	}
	
	// COMMENTS ACTIVITY CALBACK TO REFRESH LISTING
		@Override
	    public void onActivityResult(int requestCode, int resultCode, 
	                                 Intent imageReturnedIntent) {

	                // The toast shows for every result, but the list is rebuilt only on RESULT_OK.
	                Toast.makeText(this, "Comments invalidate" , Toast.LENGTH_SHORT).show();

	                switch(resultCode) { 
	                case RESULT_OK: 
	                   startPage1();
	                break; 

	                }
	    }

	public void startPage2(){
		
		this.setContentView(R.layout.add_comment);
		
		setTheme();
	}

	public void startPage1(){
		// Unlike the AsyncLoad path, this rebuild runs getData on the calling thread and does not
		// store the new adapter in videos_adapter.
		this.setContentView(R.layout.videos_list);
		
		// FIND VIEWS BY ID
		back_button = (Button) findViewById(R.id.button_back);
		listView5 = (ListView) findViewById(R.id.list5);
		
		getData();
		
		setTheme();
		addEventListener();
		// SHOW DATA
		listView5.setAdapter(new VideosListClass(this, R.layout.simple_list_videos, list5Strings));
	}
	
	public void startPage4(String video_id)
	{
		String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
        Intent i = new Intent(ViewVideosActivity.this, TabbedListListActivity.class);
        i.putExtra("tab", new SearchClass(widgets,"3").getTabIndex());
        i.putExtra("view", "comments");
        i.putExtra("item_id",video_id);
        i.putExtra("widget", "videos");
        i.putExtra("position", "0");
        
        i.putExtra("title", "Videos");
        
        i.putExtra("back_tab", new SearchClass(widgets,"3").getTabIndex());
        i.putExtra("back_view", "3");
        i.putExtra("back_switch", "");
        i.putExtra("back_item_id",video_id);
                
        startActivity(i);
        this.finish();  
	}
	
	public void startPageBrowser(String url)
	{
		// The id is the "v" query parameter, so a URL whose query holds v=abc gives "abc"; without
		// that parameter the id is null.
		String vid = Uri.parse(url).getQueryParameter("v");
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + vid));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		// When no installed activity handles the vnd.youtube scheme, the in-app player is started
		// with the id under "VIDEO_ID".
		if(list.size() == 0) 
		{
			i = new Intent(getApplicationContext(), OpenYouTubePlayerActivity.class);
			i.putExtra("VIDEO_ID", vid);
		}
		startActivity(i);
	}
	public void setTheme(){
		
		// SET LINE BETWEEN CELLS
		int[] colors = {Color.parseColor(line_color),Color.parseColor(line_color)};         
	    listView5= (ListView) findViewById(R.id.list5);
	    listView5.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors));
	    listView5.setDividerHeight(1);
	    
	    iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		iv_header_title = (TextView) findViewById(R.id.header_title);
		
		// With the name shown, the title takes the header_title colour and the widget name found
		// by SearchClass.
		if(Config.show_widget_name){
				iv_header_title.setTextColor(Color.parseColor(header_title));	
				iv_header_title.setTypeface(Norravia.helvetica); 
				String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
				iv_header_title.setText(new SearchClass(widgets,"3").getWidgetName());
		}else{
			iv_header_title.setVisibility(View.INVISIBLE);
		}
		header_shine = (ImageView) findViewById(R.id.header_shine);
		// 255 makes the shine overlay fully opaque.
		header_shine.setAlpha(255); 
	    
	    back_button = (Button) findViewById(R.id.button_back);
		loader = (ProgressBar) findViewById(R.id.loader);
		
		// SET HEADER 	
		Class type = DataStorageClass.getData("header_photo_drawable").getClass();
		// A stored value other than an Integer is used as the header bitmap; an Integer leaves a
		// plain header_color background.
		if(type.toString().compareTo("class java.lang.Integer")!=0){ 
			iv_header_photo.setImageDrawable((BitmapDrawable)DataStorageClass.getData("header_photo_drawable"));
		}else{
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
		
		// SET BACKGROUND IMAGE 
        background_image = (ImageView) findViewById(R.id.background_image);
        String background_image_path = DataStorageClass.getData("widget_background_3").toString();
        
        Log.d(Config.log_dev,"Links background =  "+background_image_path);
    	
        // A loaded background image switches rows to transparent backgrounds; a missing path or a
        // failed load falls back to solid row_even with no transparency.
        if(background_image_path.length()>0){
            
            ImageLoader temp=new ImageLoader(this,Config.big_photo_details,"");
            temp.setStaticImage(true);
            Bitmap photo=temp.getStaticBitmap(background_image_path);
            if(photo!=null){
            	Utils.setWidgetBackground(this,background_image, photo); 
            	make_transparent=true;
            }else{
            	background_image.setBackgroundColor(Color.parseColor(row_even));
            	make_transparent=false;
            }
            	            
            // This loader serves one image only, so its thread and cache are released at once.
            temp.stopThread();
            temp.clearCache(); 
        }else{
        	background_image.setBackgroundColor(Color.parseColor(row_even));
        	make_transparent=false;
        }
	}
	
	public void go_back(){
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode) 
	    {
	    case KeyEvent.KEYCODE_BACK:
	        if (event.getRepeatCount() == 0) {
	            go_back();
	        }
	    }
	    // go_back runs for the first back press only; the default back handling still follows in
	    // every case.
	    return super.onKeyDown(keyCode, event);
	}
	
	public void clearListAdapter(BaseAdapter temp_adapter_to_clear){
		if(temp_adapter_to_clear!=null){
			View temp_view;
			try{
				// getView is called with a null convertView, so each pass inflates a new row,
				// which also adds four views to the static registry. Past the last item items.get
				// throws, the catch ends the loop, and a 3-row list stops at c equal to 3.
				for(int c=0;c<100;c++){
					temp_view=temp_adapter_to_clear.getView(c, null, null);
					Utils.destroyImage((ImageView) ((TwoLineListItem) temp_view).findViewById(R.id.video_img));
					Utils.destroyImage((ImageView) ((TwoLineListItem) temp_view).findViewById(R.id.video_img_comments));
					Utils.destroyBackground(((TwoLineListItem) temp_view).findViewById(R.id.video_comments_shape));
					Utils.destroyBackground(((TwoLineListItem) temp_view).findViewById(R.id.video_comments));
				}
				
			}catch(Exception err){
				Log.d(Config.log_dev,"DESTROY VIDEOS CACHE ERROR = " +err.toString());
			}
		}
	}

	public void onDestroy(){
		
		// The image loader's thread is stopped before the views it may still fill are cleared.
		if (imageLoader != null) {
			imageLoader.stopThread();
			imageLoader.clearCache();
			imageLoader=null;
		}

		Utils.clearViews(ViewVideosActivity.views,ViewVideosActivity.views_count);
		// Any exception in this block, such as listView5 never having been assigned when onCreate
		// skipped loading, skips the rest of the cleanup, but super.onDestroy still runs.
		try{
		listView5.setOnItemClickListener(null);
		listView5.destroyDrawingCache();
		listView5.removeAllViewsInLayout();
		listView5.setAdapter(null);
		listView5.destroyDrawingCache();
		clearListAdapter(videos_adapter);
		Utils.destroyImage(iv_header_photo);
		Utils.destroyImage(background_image);
		Utils.destroyBackground(listView5);
		
		
		if(proc1!=null){
			// Cancelling keeps a pending load from touching views after this activity is gone.
			proc1.cancel(true);
		}
		if(proc2!=null){
			proc2.cancel(true);
		}
		this.setContentView(R.layout.blank);
	    System.gc();
		}catch(Exception err){
		}
		super.onDestroy();
	}
	
	
	/*****************************************************************
	 * THREADS FOR LOADING DATA
	 *****************************************************************/
	
	private class AsyncLoad extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			// getData writes list5Strings, videos and from_cache here, and onPostExecute reads
			// them back on the UI thread.
			getData();
			return null;
		}

		 protected void onProgressUpdate(Integer... progress) {
			
		 }
		 
		 @Override
		 protected void onPostExecute(Void v) {
				
			 // A fresh load whose row count equals the count shown from cache keeps the current
			 // adapter and only reattaches listeners. Any other result rebuilds the adapter from
			 // list5Strings; the count is -1 until rows are shown, so an empty first list is shown.
			 if(from_cache==false && list5Strings.size()==videos_in_cache){
				 // Example: 10 rows from the stored array set videos_in_cache to 10; a fresh
				 // result of 10 keeps the adapter, which still holds the earlier list object,
				 // while a fresh result of 12 goes to the else branch and rebuilds it.
				 addEventListener();
			 }else{ 
				 clearListAdapter(videos_adapter);
				 videos_adapter=new VideosListClass(ViewVideosActivity.this, R.layout.simple_list_videos, list5Strings);
				 listView5.setAdapter(videos_adapter);
				 addEventListener();
				 listView5.setVisibility(View.VISIBLE);
				 loader.setVisibility(View.GONE);
				 // RUN PROCESS IF DATA CAME FROM CACHE
				 if(from_cache){
					 // Taps stay off while the refresh runs; the next onPostExecute calls
					 // addEventListener and turns them back on.
					 listView5.setOnItemClickListener(null);
					 videos_in_cache=list5Strings.size();
					 proc2 = new AsyncLoad();
					 proc2.execute();
				 }
			 }
		 }
	}
	
	/*****************************************************************
	 * INTERNAL CLASSES
	 *****************************************************************/
	
 
	@SuppressWarnings("rawtypes")
	public class VideosListClass extends BaseAdapter {
    	
    	/**
    	 * The list passed in is kept as is, so the adapter shows whatever that list object holds.
    	 */
    	private ArrayList<VideosListingClass> items;
    	private final int resourceId;
    	public LayoutInflater inflater;
    	public ImageView video_img;
    	
    	public VideosListClass(Context context,int textViewResourceId,ArrayList<VideosListingClass> aArray) {
    		resourceId = textViewResourceId;
    		items = aArray;
    		// The inflater comes from the application context rather than from this activity.
    		inflater = (LayoutInflater)ViewVideosActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
    	}
    	
    	public int getCount(){
    		return items.size();
    	}

    	/**
    	 * The item is its own position; rows read their data from items directly.
    	 */
    	public Object getItem(int position){
    		return position;
    	}

    	public long getItemId(int position){
    		return position;
    	}

    	public View getView(final int position, View convertView, ViewGroup parent) {
    		
    		boolean inflated = false;
    		if(convertView == null){
    			convertView = inflater.inflate(resourceId,parent,false);
    			inflated = true;
    			
    		}
    		
    		// A position at or beyond getCount() throws IndexOutOfBoundsException here.
    		final VideosListingClass o = items.get(position);	
    		
    		if (o != null) {
    			TextView video_title = (TextView) convertView.findViewById(R.id.video_title);
    			video_img = (ImageView) convertView.findViewById(R.id.video_img);
    			TextView video_comments = (TextView) convertView.findViewById(R.id.video_comments); 
    			TextView video_comments_shape = (TextView) convertView.findViewById(R.id.video_comments_shape); 
    			ImageView video_add_comments = (ImageView) convertView.findViewById(R.id.video_img_comments); 
    			RelativeLayout record = (RelativeLayout) convertView.findViewById(R.id.video_record); 
    			// SET FONTS
    			video_title.setTypeface(Norravia.helvetica); 
    			video_comments.setTypeface(Norravia.helvetica);
				video_comments.setTypeface(Norravia.helvetica);
    		
				// SET ALTERNATING ROW BACKGROUND
				if(position%2==0){
					ImageProcessor row_background=new ImageProcessor(ViewVideosActivity.row_odd,make_transparent);
					record.setBackgroundColor(Color.parseColor(row_background.getTransparency()));
				}else{
					ImageProcessor row_background=new ImageProcessor(ViewVideosActivity.row_even,make_transparent);
					record.setBackgroundColor(Color.parseColor(row_background.getTransparency()));
				}
				
				// SHOW TITLE AND THUMBNAILS
				
				if (video_title != null) {
    				  video_title.setText(o.getTitle());
    				  video_title.setTextColor(Color.parseColor(row_title));
    			}
    			if (video_img != null){
    				  // A non-empty image path is set as the view's tag before ImageLoader fills
    				  // the view; an empty one shows the app icon instead.
    				  if(o.getImg().length()>0){
    					  video_img.setTag(o.getImg());
    					  imageLoader.DisplayImage(o.getImg(), ViewVideosActivity.this, video_img);
    				  }else{
    					  video_img.setBackgroundResource(R.drawable.app_ico);
    				  }
    			}
    			
    			// CAHNGE COMMENTS TEXT
    			if (video_comments != null){
  				  	  // onCreate loaded data only when this stored value was not an Integer, so
  				  	  // the cast to Drawable applies to whatever it held then.
  				  	  video_comments_shape.setBackgroundDrawable((Drawable) DataStorageClass.getData("comments_icon"));
	  				  // A count of "1" gives "1 comment" and "5" gives "5 comments", shown again on a
	  				  // recycled row. Zero or less hides both the text and its shape. A non-numeric count throws
	  				  // NumberFormatException.
	  				  if(Integer.parseInt(o.getComments())>0){
	  					  video_comments.setVisibility(View.VISIBLE);
	  					  video_comments_shape.setVisibility(View.VISIBLE);
	  					  if(Integer.parseInt(o.getComments())==1){
	  						video_comments.setText("1 comment");
	  					  }else{
	  						video_comments.setText(""+o.getComments()+" comments");
	  					  }
	  				  }else{
	  					  video_comments.setVisibility(View.GONE);
	  					  video_comments_shape.setVisibility(View.GONE);
	  				  }
	  				  video_comments.setOnClickListener(new View.OnClickListener() { 
					        public void onClick(View view) {
					        	// The video id is element 0 of the row listed at this position in the
					        	// videos field.
					        	String video_id = videos[row(videos, position)][0];
					        	startPage4(video_id);
					        }
					   });
    			} 
    			if (video_add_comments != null){
    				// INVISIBLE hides the add button but keeps its space in the row layout.
    				if(Config.show_add_buttons){
    					video_add_comments.setBackgroundDrawable((Drawable) DataStorageClass.getData("add_comment_icon"));
	    				video_add_comments.setOnClickListener(new View.OnClickListener() { 
					        public void onClick(View view) {
					        	String video_id = videos[row(videos, position)][0];
					        	startPage3(video_id);
					        }
					   });
    				}else{
    					video_add_comments.setVisibility(View.INVISIBLE);
    				} 
	  			}
    		
    		// Each newly inflated row appends its four views to the shared static array and
    		// advances the count by 4; a recycled row's views are there already. onDestroy
    		// hands the count to Utils.clearViews.
    		if(inflated){
    		views[views_count]=video_img;
    		views[views_count+1]=video_add_comments;
    		views[views_count+2]=video_comments;
    		views[views_count+3]=video_comments_shape;
			views_count+=4;
    		}
    		
    		}
    		    	
    		return convertView;
    	}
    }

}
