/*
 * Shows a list of fan wall posts and opens a tabbed screen where the user can read or add
 * comments. onCreate applies colours and images from DataStorageClass, then an AsyncLoad task
 * reads the posts. When that first pass used a stored copy, its onPostExecute starts a second
 * AsyncLoad that fetches fresh posts and redraws only if the post count changed. The static
 * FanwallListClass adapter reads the theme strings, the image loader and the post array through
 * the static activity field, so that field must be set before any adapter is built. Rows are built
 * once per position and recorded in the static views array, so onDestroy can release their images
 * and backgrounds.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.meldevo.Norravia.Norravia;

public class ViewFanwallActivity extends Activity {

	
	/**
	 * Post rows, null until getData runs. Column 0 is the post id sent to the comments screens,
	 * and column 1 is the text that decides whether a post is listed.
	 */
	String [][] fanwall = null;
	
	DataStorageClass ds =new DataStorageClass();
	DataProcessClass dp = new DataProcessClass();
	/**
	 * Set in onCreate and read by the static adapter for theme colours, the image loader,
	 * cached_views and the post array. A later instance overwrites it.
	 */
	public static ViewFanwallActivity activity;
	
	ListView listView;
	FanwallListClass fanwall_adapter;
	/**
	 * Posts whose column 1 is non-empty, in fanwall order. getData recreates the list, startPage1
	 * or AsyncLoad fills it, and the adapter receives it.
	 */
	ArrayList<FanwallListingClass> listStrings;
	ArrayList<CommentsListingClass> listCommentsStrings;
	ImageLoader imageLoader;
	
	/**
	 * proc1 is the first load and proc2 the fresh reload started after a cached pass. onDestroy
	 * cancels both.
	 */
	AsyncLoad proc1 = null;
	AsyncLoad proc2 = null;
	
	Button back_button;
	TextView button_add_fanwall;	
	ImageView background_image;
	ImageView header_image;
	
	String header_photo;
	String header_title;
	String header_color;
	String row_title;
	String row_description;
	String row_even;
	String row_odd;	
	String line_color;

	/**
	 * True when setTheme loaded a background bitmap, so row colours are passed through
	 * ImageProcessor for transparency. False gives opaque row colours.
	 */
	Boolean make_transparent = true;

	
	/**
	 * Set by getData: true when the last call used the stored array. getData uses the stored array
	 * only while this is false, so after a cached pass the next call fetches fresh posts.
	 */
	boolean from_cache = false;
	/**
	 * Row count of the cached pass, or -1 until one has been shown. onPostExecute compares it with
	 * the fresh count.
	 */
	int fanwall_in_cache = -1;
	 
	
	ImageView iv_header_photo;
	TextView iv_header_title;
	
	
	
	Bitmap bmImg;
	ProgressBar loader;
	
	/**
	 * Static and shared by every instance. Each built row takes five slots, so 5000 slots hold
	 * 1000 rows. views_count is the next free slot.
	 */
	static View[] views = new View[5000];
	static int views_count = 0;
	
	/**
	 * Built rows indexed by list position. Every adapter constructor replaces it with an empty
	 * array.
	 */
	View[] cached_views = new View[1000];
	
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanwall_list);
        
        
    	// Setup runs only when the stored comments icon is not an Integer, checked by class name.
    	// Otherwise the layout shows with no list, loader or listeners, and the fields below stay
    	// null.
    	if (DataStorageClass.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer") != 0){
        	
    	  
        // The registry must be reallocated here because onDestroy leaves it as an empty array, and
        // writing row slots into that would fail.
        views_count = 0;
        views = new View[5000];
        
  	    listView = (ListView)findViewById(R.id.list_fanwall);
  	    // getThemeData must run before setTheme, which parses these colour strings.
  	    getThemeData();
  	    setTheme();        
        
  		
  		// Must be set before proc1 finishes, because the adapter built in onPostExecute reads it.
  		activity = this;

      
        imageLoader = new ImageLoader(this, Config.small_photo_listing,"");
        imageLoader.setStaticImage(true);
        imageLoader.setForListing(Config.show_app_ico_when_no_photo_listing);
       
        // Loads posts off the UI thread; onPostExecute then shows the list.
        proc1 = new AsyncLoad();
        proc1.execute();
      
    	}
              
    }

    
    
	
	/**
	 * Copies theme strings from DataStorageClass. Each is a colour string for Color.parseColor,
	 * including header_title, and a key holding a non-String makes its cast throw.
	 */
	public void getThemeData(){

 		header_photo = (String) DataStorageClass.getData("header_photo");
  		header_title = (String) DataStorageClass.getData("navigation_title");
  		header_color = (String) DataStorageClass.getData("navigation_bar");
  		row_title = (String) DataStorageClass.getData("row_title");
  		row_description = (String) DataStorageClass.getData("row_description");
  		row_even = (String) DataStorageClass.getData("row_even");  	
  		row_odd = (String) DataStorageClass.getData("row_odd");  			
  		line_color = (String) DataStorageClass.getData("line_color");
 		
    }
	

	/**
	 * Recreates listStrings empty and fills fanwall either from the stored array or from
	 * Norravia.dp.processFanwall.
	 */
	public void getData()
	{
		    listStrings = new ArrayList<FanwallListingClass>();						
						
				Object temp_fanwall = DataStorageClass.getData("fanwall");
				Class c = temp_fanwall.getClass();			
				
				// Example: with caching on and a stored array, the first call uses it and sets
				// from_cache. The next call sees from_cache true, so it processes fresh posts and
				// clears the flag.
				if(from_cache == false && Config.cache_data && c.isArray() == true){						
						fanwall = (String[][]) temp_fanwall;	
						from_cache = true;												
				}else{
						fanwall = Norravia.dp.processFanwall();
						// Fresh posts are stored, so the next instance's first getData can show
						// them as its cached pass.
						DataStorageClass.addData("fanwall", fanwall);
						from_cache = false;
				}											
				
				
	}

	
	public void go_back(){
		
	}
	
	// The list leaves out posts with an empty text, so a list position is turned into the index
	// of the post that the row shows.
	public int fanwallIndex(int position){
		// Example: with column 1 values "a", "", "b" and position 1, i=0 makes shown 0, i=1 is
		// skipped, and i=2 makes shown 1 and returns 2.
		int shown = -1;
		for (int i=0;i<fanwall.length;i++){
			if (fanwall[i][1] != null && fanwall[i][1].length() > 0){
				shown++;
				if (shown == position) return i;
			}
		}
		// Reached only when position is past the last listed post; the position itself is
		// returned.
		return position;
	}
	
	
	/**
	 * Needs setTheme to have found button_add_fanwall and back_button first.
	 */
	public void addEventListener(){

		String [][] widgets = (String [][]) DataStorageClass.getData("widgets");
		
		if (Config.show_add_buttons){
				button_add_fanwall.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
	            		startPageAddFanwall();
	            		}
				});	

		}else{
				button_add_fanwall.setVisibility(View.INVISIBLE);
		}
			
		
		// The back button appears only when the header title is hidden, and it leaves through
		// Utils.goToHTML.
		if (Config.show_widget_name == false){
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
	            		
	            		Utils.goToHTML(ViewFanwallActivity.this);  		
	            		}
			});
		}else{
			back_button.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Opens the comments view of post fanwall_id in TabbedListListActivity. position is the index
	 * into fanwall, sent as a string, and the back_ extras tell that screen where to return. This
	 * activity finishes, so coming back recreates it.
	 */
	public void startPage3(String fanwall_id, int position){
							
		String [][] widgets = (String [][]) DataStorageClass.getData("widgets");
		
		Intent intent = new Intent(ViewFanwallActivity.this, TabbedListListActivity.class);
	    // The tab index comes from SearchClass over the widgets table with key "1", the same
	    // lookup used for back_tab.
	    intent.putExtra("tab", new SearchClass(widgets, "1").getTabIndex()); 	    
	    intent.putExtra("view", "comments");
	    intent.putExtra("item_id", fanwall_id);
	    intent.putExtra("widget", "fanwall");
	    intent.putExtra("position", Integer.toString(position));
	    
	    intent.putExtra("title", "Fanwall");
	    
	    
	    intent.putExtra("back_tab", new SearchClass(widgets, "1").getTabIndex());
	    intent.putExtra("back_view", "1");		     
	    intent.putExtra("back_switch", "");	    
	    	    
	    startActivity(intent);
	    this.finish();
	    
	}
	
	   
	/**
	 * Opens the add-post form with item id "0", whereas startPage4 passes an existing post id.
	 * Like the other navigation methods, it finishes this activity.
	 */
	public void startPageAddFanwall(){
		

		String [][] widgets = (String [][]) DataStorageClass.getData("widgets");
		
		Intent intent = new Intent(ViewFanwallActivity.this, TabbedListListActivity.class);
	    intent.putExtra("tab", new SearchClass(widgets, "1").getTabIndex());
	    intent.putExtra("view", "add_comments");
	    intent.putExtra("item_id", "0");
	    intent.putExtra("widget", "fanwall");
	    
	       
	    intent.putExtra("title", "Add on Fanwall");
	    
	    
	    intent.putExtra("back_tab", new SearchClass(widgets, "1").getTabIndex());
	    intent.putExtra("back_view", "1");    
	    intent.putExtra("back_switch", "");	    
	    	    
	    startActivity(intent);
	    this.finish();		
		
	}
	
	 /**
	  * Switches on resultCode and ignores requestCode. Only RESULT_OK rebuilds the list through
	  * startPage1; a cancel or RESULT_FIRST_USER does nothing.
	  */
	 @Override
		public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
			switch (resultCode) {
	        case Activity.RESULT_OK:
	            		startPage1();
	                break;
	        case Activity.RESULT_CANCELED:    
	        	
	        		break;
	       
	        case Activity.RESULT_FIRST_USER:{
	        	
	        		break;}	        
			}        

	      
	 }

	 
		/**
		 * Rebuilds the screen synchronously on the UI thread, unlike the AsyncLoad path. The
		 * from_cache toggle in getData decides whether stored or fresh posts are shown.
		 */
		public void startPage1(){
			
			
		    // Refresh the current view
		    setContentView(R.layout.fanwall_list);
		    // Get the ListView from the view
		    listView = (ListView)findViewById(R.id.list_fanwall);
		    // getData replaces listStrings with an empty list, which the loop below fills.
		    getData();
		    setTheme();
		    // Create a new ListAdapter
		    
		    if (fanwall.length>0){
		    	// Same filter as AsyncLoad and fanwallIndex: rows with a null or empty column 1
		    	// are skipped. Changing one without the others makes comment clicks open the wrong
		    	// post.
		    	for (String[] post : fanwall) {
		    		
		    		if (post[1] != null){
		    			if (post[1].length() > 0){
		    				listStrings.add(new FanwallListingClass(post));
		    			}
		    		}
					
				}
		    }
			
			
		    // The new adapter empties cached_views, so every row is built again.
		    fanwall_adapter = new FanwallListClass(this, R.layout.simple_list_fanwall, listStrings);
		    listView.setAdapter(fanwall_adapter);
		    addEventListener();

		}
	 
		
		
	   
		/**
		 * Opens the add-comment form for an existing post, sending position "0" rather than the
		 * post's index.
		 */
		public void startPage4(String fanwall_id){

			String [][] widgets = (String [][]) DataStorageClass.getData("widgets");
			
			Intent intent = new Intent(ViewFanwallActivity.this, TabbedListListActivity.class);
		    intent.putExtra("tab", new SearchClass(widgets, "1").getTabIndex());
		    intent.putExtra("view", "add_comments");
		    intent.putExtra("item_id", fanwall_id);
		    intent.putExtra("widget", "fanwall");
		    
		    intent.putExtra("position", "0");
		    
		    intent.putExtra("title", "Fanwall");
		    
		    
		    intent.putExtra("back_tab", new SearchClass(widgets, "1").getTabIndex());
		    intent.putExtra("back_view", "1");	   	    
		    intent.putExtra("back_switch", "");	    
		    	    
		    startActivity(intent);
		    this.finish();		
			
		}

		
		
		
	 	/**
	 	 * Looks up the header, button, loader and background views and applies the theme. It
	 	 * assigns back_button, button_add_fanwall and loader, so it must run before
	 	 * addEventListener and before any AsyncLoad finishes.
	 	 */
	 	public void setTheme(){  		
	
	  		// Both gradient ends use the same colour, so the divider is a solid one-pixel line.
	  		int divider_intensity = Color.parseColor(line_color);
	  		
	  		int[] colors = new int[2];
	  		colors[0] = divider_intensity;
	  		colors[1] = divider_intensity;

	  		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));

	  		listView.setDividerHeight(1);
	  		
	    	iv_header_photo = (ImageView)findViewById(R.id.header_photo);
	    	iv_header_title = (TextView)findViewById(R.id.header_title);
	    	
	    	if (Config.show_widget_name == true){
		    	// header_title is a colour here; the shown text is the widget name.
		    	iv_header_title.setTextColor(Color.parseColor(header_title));
		    	iv_header_title.setTypeface(Norravia.helvetica);
		    	
				String [][] widgets = (String [][]) DataStorageClass.getData("widgets");
				
		    	
		    	iv_header_title.setText(new SearchClass(widgets, "1").getWidgetName());
	    	}
	    	else{
	    		iv_header_title.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	back_button = (Button) findViewById(R.id.button_back);
	    	

	     	button_add_fanwall = (TextView) findViewById(R.id.button_add_fanwall);
	     	button_add_fanwall.setTextColor(Color.parseColor(header_title));

	     	ImageView button_add_shape = (ImageView)findViewById(R.id.button_add_shape);	 		
	     	button_add_shape.setBackgroundDrawable((Drawable)(DataStorageClass.getData("button_header_shape")));	 			 				  
	     	
			// An Integer stored under header_photo_drawable means there is no header image, so the
			// navigation bar colour fills the header.
			Class type = DataStorageClass.getData("header_photo_drawable").getClass();
			if (type.toString().compareTo("class java.lang.Integer") != 0){
	    	iv_header_photo.setImageDrawable((BitmapDrawable)(DataStorageClass.getData("header_photo_drawable")));
			}else{
				iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
			}




	        
	        loader = (ProgressBar)findViewById(R.id.loader);
	        
	        background_image = (ImageView)findViewById(R.id.background_image);        
	  	    
	        String background_image_path = DataStorageClass.getData("widget_background_1").toString();
	    	Log.d(Config.log_dev, "Links background =  "+background_image_path);
	    	
	    	// The bitmap is loaded synchronously on the UI thread, and its loader thread is
	    	// stopped right after. make_transparent records whether a picture sits behind the
	    	// list.
	    	if (background_image_path.length() > 0){
	        	
	        	ImageLoader imageLoader = new ImageLoader(this, Config.background,"");
	        	imageLoader.setStaticImage(true);
	        	Bitmap bm_tmp = imageLoader.getStaticBitmap(background_image_path);
	        	imageLoader.stopThread();
	            
	        	if (bm_tmp != null){
		        	Utils.setWidgetBackground(this, background_image, bm_tmp);
		        	
		        	make_transparent = true;
	        	}else{
	        		// A failed load falls back like an empty path: plain row_even colour and
	        		// opaque rows.
	        		background_image.setBackgroundColor(Color.parseColor(row_even));
	        		make_transparent = false;
	        	}
	        	

	        }else{
	        	background_image.setBackgroundColor(Color.parseColor(row_even));
	        	make_transparent = false;
	        }
	        
	        if (Config.show_add_buttons == false){
	        	button_add_fanwall.setVisibility(View.INVISIBLE);	
	        }
		}

		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {		
		    // go_back does nothing and super.onKeyDown still runs, so the back key keeps its
		    // default behaviour.
		    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	        	go_back();
	        }  
			
			return super.onKeyDown(keyCode, event);		 
		}	
		
		
		/**
		 * Static adapter that reaches all screen state through ViewFanwallActivity.activity rather
		 * than its context argument. It works only while that field points at the activity showing
		 * the list.
		 */
		public static class FanwallListClass extends BaseAdapter {
		    private ArrayList<FanwallListingClass> items;
		    private final int resourceId;
		    private LayoutInflater inflater;
		    
		    public FanwallListClass(Context context, int textViewResourceId, ArrayList<FanwallListingClass> items) {
		    	// The context argument is unused; the inflater comes from the static activity's
		    	// application context.
		    	inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	this.resourceId = textViewResourceId;
		    	this.items = items;
		    	// rows built for earlier items show other posts, so a new list starts with none
		    	activity.cached_views = new View[1000];
		    }

		    
			public int getCount() {
				return items.size();
			}

			/**
			 * Returns the position, not the post. Code that needs the post uses items or
			 * fanwallIndex.
			 */
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * convertView is ignored, so the ListView's recycled rows are never reused; each
			 * position keeps its own view instead.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v;
		        
				
				if (activity.cached_views[position] == null){
			        	v = inflater.inflate(R.layout.simple_list_fanwall, null);	        	
			        	ViewHolder viewHolder = new ViewHolder();
			            viewHolder.fanwall_author = (TextView)v.findViewById(R.id.fanwall_author);
			            viewHolder.fanwall_title = (TextView)v.findViewById(R.id.fanwall_title);
			            viewHolder.fanwall_description = (TextView)v.findViewById(R.id.fanwall_details);
			            viewHolder.fanwall_comments = (TextView)v.findViewById(R.id.fanwall_comments);
			            viewHolder.fanwall_comments_shape = (TextView)v.findViewById(R.id.fanwall_comments_shape);        
			            viewHolder.fanwall_add_comments = (ImageView)v.findViewById(R.id.fanwall_img_comments);
			            viewHolder.fanwall_image = (ImageView)v.findViewById(R.id.fanwall_photo);
			            viewHolder.layout_element = (RelativeLayout)v.findViewById(R.id.background_layout);
			            v.setTag(viewHolder);      			            
			            // later calls for this position return this row, so it is inflated and bound once
			            activity.cached_views[position] = v;

						ViewHolder holder = (ViewHolder)v.getTag();
			            
			            
			            
			            final FanwallListingClass o = items.get(position);
		                if (o != null) {
		                        Log.d(Config.log_dev, position+" "+o.getDescription());
		                        
		                        // The title takes the row_description colour and the date line
		                        // takes row_title.
		                        holder.fanwall_title.setTextColor(Color.parseColor(activity.row_description));
		                        holder.fanwall_description.setTextColor(Color.parseColor(activity.row_title));
		                        holder.fanwall_author.setTypeface(Norravia.helvetica, Typeface.BOLD);
		                        holder.fanwall_title.setTypeface(Norravia.helvetica);
		                        holder.fanwall_description.setTypeface(Norravia.helvetica);
		                        
		                        // Even positions, including the first row, use row_odd, and odd
		                        // positions use row_even. ImageProcessor adds transparency when
		                        // make_transparent is set.
		                        if (position%2 == 0){
		                        	holder.layout_element.setBackgroundColor(Color.parseColor(  new ImageProcessor(activity.row_odd,activity.make_transparent).getTransparency()) );
		                        }else{
		                        	holder.layout_element.setBackgroundColor(Color.parseColor(  new ImageProcessor(activity.row_even,activity.make_transparent).getTransparency()) );
		                        }
		                        
		                        if (holder.fanwall_author != null) {
		                        		
		                        		
		                        	// These logs only trace the decoding steps. Any exception,
		                        	// such as one from the UTF-16 URL decode, is swallowed so the
		                        	// row is still bound.
		                        	try {
		                        		
		                    			Log.d(Config.log_dev+"_FANWALL_POST", o.getTitle());
		                    			Log.d(Config.log_dev+"_FANWALL_POST", HTMLDecoder.decode(o.getTitle()));
		                    			Log.d(Config.log_dev+"_FANWALL_POST", HTMLDecoder.decode(URLDecoder.decode(o.getTitle(), "UTF-16")));
		                    		} catch (Exception e) {
		                    			
		                    		}        		
		                    		// The author line shows the post's decoded description field.
		                    		holder.fanwall_author.setText(HTMLDecoder.decode(o.getDescription()));
		                    		holder.fanwall_author.setTextColor(Color.parseColor(activity.row_title));
		                        	
		                        }
		                        if (holder.fanwall_title != null) {	    		
		                                holder.fanwall_title.setText(HTMLDecoder.decode(o.getTitle()));
		                        }
		                        if(holder.fanwall_description != null) {
		                                // AppDateFormatter formats the post date, shown after
		                                // "Posted ".
		                                holder.fanwall_description.setText(
		                                                "Posted " + new AppDateFormatter(o.getDate()).showDate());
		                        }

		                        if (o.getImage() != null){

		                        	// Only an image string longer than five characters is loaded.
		                        	// Shorter strings get the app icon or a hidden image view,
		                        	// depending on Config.show_app_ico_when_no_photo_listing.
		                        	if (o.getImage().length() > 5){
		                        		// The URL is recorded on the view as its tag before
		                        		// DisplayImage is asked to fill it.
		                        		holder.fanwall_image.setTag(o.getImage());
		     		                	activity.imageLoader.DisplayImage(o.getImage(), activity, holder.fanwall_image  );
		                        	}else{
		                        		if (Config.show_app_ico_when_no_photo_listing)
		                        			holder.fanwall_image.setBackgroundResource(R.drawable.app_ico);
		                        		else
		                        			holder.fanwall_image.setVisibility(View.INVISIBLE);	
		                        			
		                        	}
		                        }else{
		                        	if (Config.show_app_ico_when_no_photo_listing)
		                        	{
		                        			// With no image value, the current drawable is
		                        			// detached and cleared before the app icon is set as
		                        			// the background.
		                        			holder.fanwall_image.getDrawable().setCallback(null);
		                        			holder.fanwall_image.setImageBitmap(null);
		                        			holder.fanwall_image.setBackgroundResource(R.drawable.app_ico);
		                        	}else{
		            	          		holder.fanwall_image.setVisibility(View.INVISIBLE);	            	          		
		            	          	}
		                        }
		                        
		                        if(holder.fanwall_comments != null) {
		                        		
		                        		
		                        		holder.fanwall_comments_shape.setBackgroundDrawable((Drawable)DataStorageClass.getData("comments_icon"));
		                        		
		                        		// getComments must parse as an integer. "3" gives "3
		                        		// comments" and "1" gives "1 comment", while "0" hides
		                        		// both the count and its shape, leaving nothing to tap.
		                        		if (Integer.parseInt(o.getComments()) > 0){
		                        			if (Integer.parseInt(o.getComments()) == 1){
			                                    holder.fanwall_comments.setText("1 comment");   			
		                        			}else
		                        			{
		                                    holder.fanwall_comments.setText(o.getComments()+" comments");   			
		                        			}
		                        			
		                            }else{
		                        			
		                        			holder.fanwall_comments.setVisibility(View.GONE);
		                        			holder.fanwall_comments_shape.setVisibility(View.GONE);
		                        			
		                        	}	                                   
		                                
		                                // The list position is mapped back to a fanwall index
		                                // before the post id is read, since skipped posts shift
		                                // positions.
		                                holder.fanwall_comments.setOnClickListener(new View.OnClickListener() {
	                                    public void onClick(View v) {
	                                    	int post = activity.fanwallIndex(position);
	                                    	activity.startPage3(activity.fanwall[post][0], post);
	                                        
	                                }
	                        });
		                }

		                        if (Config.show_add_buttons){		                        	
		                        
			                        if(holder.fanwall_add_comments != null) {
			                        		holder.fanwall_add_comments.setBackgroundDrawable((Drawable)DataStorageClass.getData("add_comment_icon"));
			                
			                        		
			                                holder.fanwall_add_comments.setOnClickListener(new View.OnClickListener() {
			                                    public void onClick(View v) {
			                                    // Opens the add-comment form only when the button
			                                    // has a parent and a grandparent and the mapped
			                                    // fanwall row is non-null.
			                                    View v1 = (View)v.getParent();
			                                    if (v1 != null){
			                                            ViewGroup p = (ViewGroup)v1.getParent();
			                                            if (p != null){
			                                    				int post = activity.fanwallIndex(position);
			                                    				if (activity.fanwall[post] != null){
			                                    					activity.startPage4(activity.fanwall[post][0]);
			                                    				}
			                                            }
			                                    }
			                        }
			                });
			                        }                         		
		           
	                        }else{
	                        	// With add buttons off, the add-comment icon is hidden in every
	                        	// row that has a post.
	                        	holder.fanwall_add_comments.setVisibility(View.INVISIBLE);
	                        }
		            
		                }               
		                
		                // each row takes five slots: the row view, then its image, comments, comments shape and add button
		                views[views_count] = v;
		                
		                // Slot order matters: onDestroy treats each index divisible by five as a
		                // row view whose tag is a ViewHolder, and handles the other four by type.
		                views[views_count+4] = holder.fanwall_add_comments;
		                views[views_count+1] = holder.fanwall_image; 
		                views[views_count+2] = holder.fanwall_comments; 
		                views[views_count+3] = holder.fanwall_comments_shape;
		                
		                
		                // views_count is static and reset only in onCreate, so rows from every
		                // adapter accumulate. Each first bind of a position adds five.
		                views_count = views_count+5;		
			    
			    }else{
			    	v = activity.cached_views[position];
			    }
		       
		        return v;

			}
			
			 /**
			  * Stored as each row's tag. onDestroy reads fanwall_image, both comment views and
			  * fanwall_add_comments from it, and layout is never assigned.
			  */
			 static class ViewHolder {
				 	public ImageView fanwall_add_comments;		        
				    public TextView fanwall_comments;
				    public  TextView fanwall_comments_shape;
			        TextView fanwall_author;
			        TextView fanwall_title;
			        TextView fanwall_description;
			        public View layout;
			        public RelativeLayout layout_element;
			        public ImageView fanwall_image;
			        

			    }
			
	   }//class
      
		
		
		@Override
		public void onDestroy() {
		// The catch absorbs failures such as imageLoader being null when onCreate skipped setup.
		try{	
				imageLoader.stopThread();
				imageLoader.clearCache();
				imageLoader = null;
		}catch(Exception e){};
		
			// Walks the registry five slots at a time. A row slot releases its four child views
			// through its ViewHolder. Every other slot is released again by type, ImageViews as
			// images and the rest as backgrounds, and then nulled.
			for (int i=0;i<views_count;i++){
				if (views[i] != null){
					if (i%5 == 0){
						FanwallListClass.ViewHolder temp = (FanwallListClass.ViewHolder) views[i].getTag();
						Utils.destroyImage(temp.fanwall_image);
						Utils.destroyBackground(temp.fanwall_comments_shape);
						Utils.destroyBackground(temp.fanwall_comments);
						Utils.destroyImage(temp.fanwall_add_comments);
					}else{
						if (views[i].getClass().toString().contains("ImageView")){
							Log.d(Config.log_dev+" DESTORY VIEWS", "DESTROY IMAGE");
							Utils.destroyImage((ImageView)views[i]);
						}
						else
							Utils.destroyBackground(views[i]);					
						}
					views[i] = null;
				}
			}
	
			// Stays empty until the next onCreate reallocates it.
			views = new View[0];
			
	        // listView is null when onCreate skipped setup.
	        if (listView != null) {
	        listView.setOnItemClickListener(null);	        
	        listView.destroyDrawingCache(); 	       
	        listView.removeAllViewsInLayout(); 
	        listView.setAdapter(null); 
	        listView.destroyDrawingCache();
	        }
	        
	        // The header and background images set in setTheme are released here.
	        Utils.destroyImage(iv_header_photo);
	        Utils.destroyImage(background_image);
	        
			// Releases every row kept by position in cached_views.
			Utils.destroyViews(cached_views);

	     // cancel(true) may interrupt a running doInBackground, and a cancelled task skips
	     // onPostExecute, so no list update reaches the destroyed screen.
	     if (proc1 != null){
	     	proc1.cancel(true);
	     	
	     }
	     
	     if (proc2 != null){
	     	proc2.cancel(true);
	     	
	     }
	     
	        // A blank layout replaces the list layout before super.onDestroy runs.
	        setContentView(R.layout.blank);	
		 System.gc();
	     super.onDestroy();
		}


		/**
		 * Runs getData and the row filter on a background thread, then updates the list on the UI
		 * thread. The same class serves both the first load and the fresh reload.
		 */
		private class AsyncLoad extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				
				// On the fresh pass, getData calls processFanwall here, off the UI thread.
				getData();
				
				// getData already created an empty list; it is replaced once more before being
				// filled.
				listStrings = new ArrayList<FanwallListingClass>();
				
				
				if (fanwall.length>0){
			    	for (String[] post : fanwall) {
			    		
			    		if (post[1] != null){
			    			if (post[1].length() > 0){
			    				listStrings.add(new FanwallListingClass(post));
			    			}
			    		}
						
					}
			    }

				
	            return null;
			}

			protected void onProgressUpdate(Integer... values) 
			{		    
			    
			} 

			@Override
			protected void onPreExecute() {


					}

			@Override
			protected void onPostExecute(Void result)
			{

					// The list is rebuilt after a cached pass, or when the fresh post count
					// differs from the cached count. fanwall_in_cache starts at -1, so a first
					// fresh load always shows, even with no posts. A fresh result with the same count as
					// the cache leaves the cached rows on screen.
					if ((from_cache == true) ||(listStrings.size() != fanwall_in_cache))
					{
				
						// listView and loader come from onCreate and setTheme, so they are null if
						// setup was skipped.
						listView.setVisibility(View.VISIBLE);					
						loader.setVisibility(View.GONE);					

						
						fanwall_adapter = new FanwallListClass(ViewFanwallActivity.this, R.layout.simple_list_fanwall, listStrings);
						fanwall_adapter.notifyDataSetChanged();
						listView.setAdapter(fanwall_adapter);	        
						addEventListener();
					
						// cached data was shown first; reload fresh data in the background
						if (from_cache == true){
							listView.setOnItemClickListener(null);
							// Example: if the cached pass showed 4 rows and the fresh pass also
							// yields 4, the cached rows stay; a fresh count of 5 rebuilds the
							// list.
							fanwall_in_cache = listStrings.size();
							
							// proc2's getData sees from_cache true and fetches fresh posts. That
							// clears from_cache, so its onPostExecute starts no further load.
							proc2 = new AsyncLoad();
						    proc2.execute();
						}
					
				}
				
				
		}
		
		}//AsyncLoad

}
