/*
 * Loads and shows the comments for one item, optionally preceded by the post they belong to.
 * onCreate reads intent extras, falling back to values saved earlier in DataStorageClass when an
 * extra is absent, then reads theme values, styles the header, wires the add and back buttons and
 * starts AsyncLoad. AsyncLoad builds listCommentsStrings on a background thread through
 * getCommentData, and its onPostExecute installs a CommentsListClass adapter on the UI thread. The
 * adapter inflates each position once, keeps it in cached_views and records its photo in views so
 * that onDestroy can release them; back navigation goes through go_back.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.util.ArrayList;

// Shows the list of comments for an item
public class ViewCommentsActivity extends Activity {
	
	DataStorageClass ds = new DataStorageClass();
	/**
	 * Parses stored raw data into string tables for comments, the fanwall, the blog, mentions,
	 * hashtags and tweets.
	 */
	DataProcessClass dp = new DataProcessClass();	
	
	/**
	 * Rows handed to the adapter; rebuilt by getCommentData on the background thread and read by
	 * onPostExecute once that thread is done.
	 */
	ArrayList<CommentsListingClass> listCommentsStrings;
	
	/**
	 * Table from dp.processComments; a row is shown only when its column 1 is non-empty, and
	 * columns 3, 1, 2 and 4 are passed to CommentsListingClass.
	 */
	String[][] comments;
	
	ListView listView;
	
	TextView iv_header_title;
	
	/**
	 * Theme strings filled by getData from DataStorageClass and parsed with Color.parseColor in
	 * setTheme, onPostExecute and getView; being static, they are shared by every instance of this
	 * activity.
	 */
	static String header_photo;
	static String header_color;
	static String header_title;	
	
	static String row_title;
	static String row_description;
	
	static String row_even;
	static String row_odd;
	
	static String line_color;
	
	Bitmap bmImg;
	
	CommentsListClass comments_adapter;
	
	LinearLayout container;	
	
	String title;
	
	String position;
	
	Typeface helvetica;
	
	/**
	 * True when an original post is put first in the list; getView then colours only row 0
	 * differently instead of alternating.
	 */
	boolean list_for_fanwall = false;	
	
	/**
	 * Where go_back returns; saved in DataStorageClass under the back_comments_* keys so a launch
	 * without these extras can restore them.
	 */
	String back_view;
	String back_tab;
	String back_switch;
	String back_item_id;	
	
	ImageView iv_header_photo;		
	
	ProgressBar loader;
	
	/**
	 * Together with item_id this forms the storage key widget + "_comments_" + item_id used by
	 * getCommentData.
	 */
	String widget;
	String item_id;
		
	ImageLoader imageLoader;
	
	TextView fanwall_author;
	TextView fanwall_post;
	ImageView fanwall_photo;	
	
	/**
	 * Kept so that onDestroy can cancel the load if the activity closes first.
	 */
	AsyncLoad proc1;
	
	Button back_button;
	
    /**
     * Indexed by list position in getView; onPostExecute sizes it to the list's rows.
     */
    View[] cached_views = new View[100];
	
    /**
     * Photo ImageViews of every row getView has inflated, in creation order; views_count is the
     * next free slot and onDestroy releases the first views_count entries.
     */
    View[] views  = new View[5000];
    int views_count  = 0;    	
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);        
	    setContentView(R.layout.comments_list); 		
	    
	    listView = (ListView)findViewById(R.id.list_comments);
	    // Turns off the bitmap cache ListView would otherwise draw into while scrolling.
	    listView.setScrollingCacheEnabled(false);		
	    
	    loader = (ProgressBar) findViewById(R.id.loader);        	    	   
	    
	    Bundle extras = getIntent().getExtras(); 
	    
	    widget = extras.getString("widget");
	    
	    // Starts with every slot empty so getView inflates fresh rows; onPostExecute later swaps
	    // in an array sized to the list.
	    initCachedViews();
	    
	    // Each value below follows the same rule: an extra present in the intent is stored in
	    // DataStorageClass, and an absent one is read back from it, so a relaunch without extras
	    // reuses the last values.
	    if(widget != null)
	    {
	    	DataStorageClass.addData("back_widget", widget);
	    }
	    else
	    {
	    	widget = DataStorageClass.getData("back_widget").toString();
	    }	    	    
	    
		item_id = extras.getString("item_id");
		
		position = extras.getString("position");
		
		title = extras.getString("title");

		if(title == null)
		{
			title = DataStorageClass.getData("view_comments_title").toString();
		}
		else
		{
			DataStorageClass.addData("view_comments_title", title);
		}
		
		if(position == null)
		{
			position = DataStorageClass.getData("view_comments_position").toString();
		}
		else
		{
			DataStorageClass.addData("view_comments_position", position);
		}
		
	    back_view = extras.getString("back_view");
	    back_tab = extras.getString("back_tab");	    	    
	    back_switch = extras.getString("back_switch");
	    back_item_id = extras.getString("back_item_id");		
		
	    // back_view alone decides whether the four back values are all restored or saved; switch
	    // and item id are saved only when non-null, so earlier stored values survive a launch that
	    // omits them.
	    if(back_view == null) {
			
			back_view = DataStorageClass.getData("back_comments_view").toString();
			back_tab = DataStorageClass.getData("back_comments_tab").toString();
			back_switch = DataStorageClass.getData("back_comments_switch").toString();
			back_item_id = DataStorageClass.getData("back_comments_item_id").toString();
			
		} else
		{
			DataStorageClass.addData("back_comments_view", back_view);
			DataStorageClass.addData("back_comments_tab", back_tab);
			if(back_switch != null)
			{
				DataStorageClass.addData("back_comments_switch", back_switch);
			}
			if(back_item_id != null)
			{
				DataStorageClass.addData("back_comments_item_id", back_item_id);
			}
		} 	   		    	    
	    
	    // Must run before setTheme, which parses line_color, header_color and header_title filled
	    // here.
	    getData();	    	    	
		
        setTheme();     	
		
		TextView add_button = (TextView) findViewById(R.id.button_add);		
		ImageView add_button_shape = (ImageView) findViewById(R.id.button_add_shape);		
		add_button_shape.setBackgroundDrawable((Drawable) DataStorageClass.getData("button_header_shape"));
		
		back_button = (Button) findViewById(R.id.button_back);
		
		// The add button opens the add_comments view for this item, naming "comments" as its back
		// view, and finishes this activity.
		if(Config.show_add_buttons == true)
        {
			add_button.setOnClickListener(new View.OnClickListener() {

		        public void onClick(View v) {

		        	Intent i = new Intent(ViewCommentsActivity.this, TabbedListListActivity.class);
					
					i.putExtra("tab", back_tab);
					i.putExtra("view", "add_comments");
					i.putExtra("item_id", item_id);
					i.putExtra("widget", widget);
					i.putExtra("title", title);
					i.putExtra("back_tab", back_tab);
					i.putExtra("back_view", "comments");
					i.putExtra("back_switch", back_switch);	
					i.putExtra("back_item_id", back_item_id);					
					startActivity(i);		
					
					finish();
					
		        }
		    });			
        }
        else
        {
        	add_button_shape.setVisibility(View.INVISIBLE);
        	add_button.setVisibility(View.INVISIBLE);
        }
		
		
		// The back button appears only when the widget name is hidden; otherwise the header title
		// takes its place.
		if(Config.show_widget_name == false)
        {			
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {

		        public void onClick(View v) {

		        	// Kill the current activity, and go back to the HTML aggregator 
		        	Utils.goToHTML(ViewCommentsActivity.this);
					
		        }
		    });				
        }
        else
        {
    		back_button.setVisibility(View.GONE);        	
        }		
		
		// Setup the images loaded and autoscale
		imageLoader=new ImageLoader(this, Config.small_photo_listing, "");
		imageLoader.setStaticImage(true);
		imageLoader.setForListing(true);		
		
		// Started last because onPostExecute and getView use listView, loader and imageLoader, all
		// set up above.
		proc1 = new AsyncLoad();
		
		proc1.execute();			
    }       
	
    public void initCachedViews()
    {
    	int i = 0;
    	
    	for(i=0;i<cached_views.length;i++)
    	{
    		cached_views[i] = null;    		
    	}
    }	
    
	/**
	 * A back_view of "2d" returns to ViewBlogDetails and any other value to
	 * TabbedListListActivity, passing tab, view, switch and the item id when one is set; this
	 * activity is then finished.
	 */
	public void go_back() {
		
		Intent i;        
		
		if(back_view.compareTo("2d")!=0)
		{
			i = new Intent(ViewCommentsActivity.this, TabbedListListActivity.class);
		}
		else
		{
			i = new Intent(ViewCommentsActivity.this, ViewBlogDetails.class);
		}
		i.putExtra("tab", back_tab);
		i.putExtra("view", back_view);
		i.putExtra("switch", back_switch);
		
		if(back_item_id != null)
		{
			i.putExtra("item_id", back_item_id);	
		}		
		
		startActivity(i);		
		
		finish();
	} 	    
	
    /**
     * Reads the theme values and the shared typeface, and resets listCommentsStrings to an empty
     * list.
     */
    public void getData()
    {    	
        // We get the theme settings from the data storage
        header_photo = 	(String)DataStorageClass.getData("header_photo");
        header_color = 	(String)DataStorageClass.getData("navigation_bar");
        header_title = 	(String)DataStorageClass.getData("navigation_title");
        row_title = 	(String)DataStorageClass.getData("row_title");
        row_description = 	(String)DataStorageClass.getData("row_description");
        row_even = 	(String)DataStorageClass.getData("row_even");  
        row_odd = 	(String)DataStorageClass.getData("row_odd");  
        
        line_color = (String)DataStorageClass.getData("line_color");
        
		listCommentsStrings = new ArrayList<CommentsListingClass>(); 	
		
		helvetica = (Typeface)DataStorageClass.getData("helvetica");
        
    }    
    
    /**
     * Runs on the AsyncLoad thread; re-parses the comment table, stores it back under the same
     * key, replacing what was there, and builds listCommentsStrings from an optional first post
     * followed by the comments.
     */
    public void getCommentData(String widget, String item_id)
    {    	   
		Object temp = DataStorageClass.getData(widget+"_comments_"+item_id);			
    	
		// Throws if nothing is stored for these comments
		temp.getClass();
			
			this.comments = dp.processComments(widget, item_id);
			DataStorageClass.addData(widget+"_comments_"+item_id, comments);
			
			Log.d(Config.log_dev, widget+"_comments_"+item_id);		
			
	        listCommentsStrings = new ArrayList<CommentsListingClass>(); 	
	        
	        // A back_view of "1" puts the fanwall post first; "2" or "2d" puts the original post
	        // from the widget's own source first; any other value lists the comments alone.
	        if(back_view.compareTo("1")==0)
	        {
	        	list_for_fanwall = true;
	        	
				// Adding the Fanwall post as the first post    	
		        
				Object temp_fanwall = DataStorageClass.getData("fanwall");			
				String fanwall[][];

			    // Figure out if it's an object of two-dimension.
			    if(temp_fanwall.getClass().isArray())
			    {
			    	fanwall = (String[][])temp_fanwall;
			    }
			    else
			    {
					fanwall = dp.processFanwall();				
					DataStorageClass.addData("fanwall", fanwall);			      
			    }	   
	    			    	
				// position is a row index into the fanwall table: for position "3", row 3 supplies
				// columns 1, 2 and 4, HTML-decoded, and column 3 unchanged.
				listCommentsStrings.add(new CommentsListingClass(HTMLDecoder.decode(fanwall[Integer.parseInt(position)][1]), HTMLDecoder.decode(fanwall[Integer.parseInt(position)][2]), fanwall[Integer.parseInt(position)][3],HTMLDecoder.decode(fanwall[Integer.parseInt(position)][4])));
				
	        }
	        
	        if(back_view.compareTo("2")==0 || back_view.compareTo("2d")==0)
	        {
	        	list_for_fanwall = true;
	        	
				// Adding the original post as the first post    	
		        
	        				if(widget.compareTo("news") == 0)
	        				{
	        					Object temp_news = DataStorageClass.getData("blog");			
	        					String news[][];

	        				    // Figure out if it's an object of two-dimension.
	        				    if(temp_news.getClass().isArray())
	        				    {
	        				    	news = (String[][])temp_news;
	        				    }
	        				    else
	        				    {
	        						news = dp.processBlog();				
	        						DataStorageClass.addData("blog", news);			        
	        				    }	
	        		    			    	
	        					// position is a position in the list, which leaves some rows out
	        					news = ViewBlogActivity.listedRows(news);
	        					// Blog rows supply columns 3, 2 and 6 decoded and column 4
	        					// unchanged.
	        					listCommentsStrings.add(new CommentsListingClass(HTMLDecoder.decode(news[Integer.parseInt(position)][3]), HTMLDecoder.decode(news[Integer.parseInt(position)][2]), news[Integer.parseInt(position)][4],HTMLDecoder.decode(news[Integer.parseInt(position)][6])));

	        				}
	        				else
	        				{
	        					if(widget.compareTo("twitter_mentions") == 0)
	        					{	

	        						Object temp_twitter_mentions = DataStorageClass.getData("twitter_mentions");			
	        						String twitter_mentions[][];

	        					    // Figure out if it's an object of two-dimension.
	        					    if(temp_twitter_mentions.getClass().isArray())
	        					    {
	        					    	twitter_mentions = (String[][])temp_twitter_mentions;
	        					    }
	        					    else
	        					    {
	        							twitter_mentions = dp.processMentions();				
	        							DataStorageClass.addData("twitter_mentions", twitter_mentions);				        
	        					    }
	        				    	
	        						twitter_mentions = ViewBlogActivity.listedRows(twitter_mentions);
	        						// Mention rows use columns 5, 4 and 7 decoded and column 6
	        						// unchanged, one column further along than the blog layout.
	        						listCommentsStrings.add(new CommentsListingClass(HTMLDecoder.decode(twitter_mentions[Integer.parseInt(position)][5]), HTMLDecoder.decode(twitter_mentions[Integer.parseInt(position)][4]), twitter_mentions[Integer.parseInt(position)][6],HTMLDecoder.decode(twitter_mentions[Integer.parseInt(position)][7])));
	        						
	        					}
	        					else
	        					{
	        						if(widget.compareTo("twitter_hashtag") == 0)
	        						{	

	        							Object temp_twitter_hashtags = DataStorageClass.getData("twitter_hashtags");			
	        							String twitter_hashtags[][];

	        						    // Figure out if it's an object of two-dimension.
	        						    if(temp_twitter_hashtags.getClass().isArray())
	        						    {
	        						    	twitter_hashtags = (String[][])temp_twitter_hashtags;
	        						    }
	        						    else
	        						    {
	        								twitter_hashtags = dp.processHashtags();				
	        								DataStorageClass.addData("twitter_hashtags", twitter_hashtags);				        
	        						    }
	        					    	
	        							twitter_hashtags = ViewBlogActivity.listedRows(twitter_hashtags);
	        							// Hashtag rows use the same columns as mention rows.
	        							listCommentsStrings.add(new CommentsListingClass(HTMLDecoder.decode(twitter_hashtags[Integer.parseInt(position)][5]), HTMLDecoder.decode(twitter_hashtags[Integer.parseInt(position)][4]), twitter_hashtags[Integer.parseInt(position)][6],HTMLDecoder.decode(twitter_hashtags[Integer.parseInt(position)][7])));
	        							
	        						}
	        						else
	        						{	

	        							Object temp_twitter = DataStorageClass.getData("twitter");			
	        							String twitter[][];

	        						    // Figure out if it's an object of two-dimension.
	        						    if(temp_twitter.getClass().isArray())
	        						    {
	        						    	twitter = (String[][])temp_twitter;
	        						    }
	        						    else
	        						    {
	        								twitter = dp.processTwitter();				
	        								DataStorageClass.addData("twitter", twitter);				        
	        						    }
	        					    	
	        							twitter = ViewBlogActivity.listedRows(twitter);
	        							// Tweet rows use the same columns as blog rows.
	        							listCommentsStrings.add(new CommentsListingClass(HTMLDecoder.decode(twitter[Integer.parseInt(position)][3]), HTMLDecoder.decode(twitter[Integer.parseInt(position)][2]), twitter[Integer.parseInt(position)][4],HTMLDecoder.decode(twitter[Integer.parseInt(position)][6])));
	        							
	        						}

	        					}
	        				}		        				
				
	        }        	        	        
			
			// Comments follow any first post, so with a first post the comments start at list
			// position 1.
			if(comments.length>0)
			{				
				// Add every comment that has text
				for(String[] comment : comments) {
					
	                if(comment[1] != null && comment[1].length() > 0)
	                {
	                	listCommentsStrings.add(new CommentsListingClass(comment[3], comment[1], comment[2],comment[4]));
	                }
				}				
			}		
		
			Log.d(Config.log_dev, "Size of comments array = "+listCommentsStrings.size());
 	
    } 
    
    public void setTheme()
    {
    	
    	// Setup the listview
    	
		final int[] colors = {
				Color.parseColor(line_color),
		        Color.parseColor(line_color)};    	 	
    	
    	// Both gradient colours are line_color, so the divider is a solid line, set to one pixel
    	// high below.
    	final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);    	
    	
        listView.setDivider(gd);
        listView.setDividerHeight(1);
        
        iv_header_photo = 	(ImageView) findViewById(R.id.header_photo);
        
        // header_photo_drawable is stored either as an Integer, meaning no image, or as a
        // BitmapDrawable; the class name decides between filling the header with header_color and
        // showing the drawable.
        Class type = (DataStorageClass.getData("header_photo_drawable")).getClass();        

        if(type.toString().compareTo("class java.lang.Integer")!=0)
        {       	        	        

            iv_header_photo.setImageDrawable((BitmapDrawable)DataStorageClass.getData("header_photo_drawable"));

        }
        else
        {
        	iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
        }

        iv_header_title =  (TextView) findViewById(R.id.header_title);
        
        // The title is coloured and given the shared typeface only when the widget name is shown;
        // otherwise it is hidden.
        if(Config.show_widget_name == true)
        {	            	        	        	        	        
        	
        	iv_header_title.setTextColor(Color.parseColor(header_title));
        	iv_header_title.setTypeface(helvetica);
        }
        else
        {
        	iv_header_title.setVisibility(View.INVISIBLE);       	
        }          	                       
    }             
    
    /**
     * Asks the adapter for each position's view and releases its photo with Utils.destroyImage;
     * positions already filled return their cached row, so existing rows are reached.
     */
    public void clearListAdapter(BaseAdapter adapter) {
    	int i = 0;
    	
    	if(adapter != null)
    	{
    		try 
    		{   		
        		// Walks the first 100 positions; any exception, such as a position past the list's
        		// end, ends the walk and is only logged.
        		for(i=0;i<100;i++)
        		{
        			View item = adapter.getView(i, null, null);

                    if(item.findViewById(R.id.comment_photo)!=null)
                    {
                    	Utils.destroyImage((ImageView)(item.findViewById(R.id.comment_photo)));
                    }
                    else
                    {
                    	Log.d(Config.log_dev,"COMMENT PHOTO SKIPPED at position "+i);
                    }                        			        			        			
                        			        			        			
        		}
    		}
    		catch(Exception err)
    		{
    			Log.d(Config.log_dev,err.toString());
    		}
    	}	
    }     	    
    
   
	/**
	 * Releases in order: the image loader, the tracked photos, the list and its adapter rows, the
	 * cached rows and the header images, then cancels the load and sets a blank layout before
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy() {
	       
		// A failure while stopping the loader or releasing photos ends only this block and is
		// ignored; the steps after it still run.
		try
	       { 
			   imageLoader.stopThread();
			   imageLoader.clearCache();
			   imageLoader=null;
			   
			     for(int i=0; i<views_count; i++)
			        {			    	 		    	
			           if(views[i] != null)
			           {
			        	   Utils.destroyImage((ImageView)(views[i]));
			        	   views[i] = null;		    	 			    	 
			           }			    	   
			        }  	       
			    
	       }
	       catch(Exception err)
	       {
	    	   
	       }  
	       
	       views = new View[0];	       	   
	       
		
           listView.setOnItemClickListener(null);
           listView.destroyDrawingCache();
           listView.removeAllViewsInLayout();
           // The list is detached from its adapter before clearListAdapter asks that adapter for
           // views.
           listView.setAdapter(null);
           listView.destroyDrawingCache();
	      
	       clearListAdapter(comments_adapter);
		
		   Utils.destroyViews(cached_views);	      	
	      
		   Utils.destroyImage(iv_header_photo);          	           					
		   
	       Utils.destroyImage((ImageView)findViewById(R.id.button_add_shape));	          	           	       
	       Utils.destroyBackground((TextView)(findViewById(R.id.button_add)));	          	           	   	       	       	       	       	         		                
           
           if(proc1 != null)
           {
           	// Passing true asks AsyncTask to interrupt the background thread; a cancelled task
           	// does not run onPostExecute.
           	proc1.cancel(true);
           }
	       
	       // Swapping in a blank layout detaches the comment views from the window.
	       setContentView(R.layout.blank);
	       
	   	System.gc(); 		       	       
		
		super.onDestroy();
	}   		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back event, not repeats, calls go_back, which starts the previous screen
		// and finishes this one; the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			go_back();			
			
		}
		return super.onKeyDown(keyCode, event);

	}		        
	
    /**
     * Splits the load: doInBackground builds the rows off the UI thread, and onPostExecute shows
     * them on the UI thread.
     */
    private class AsyncLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {  

        	getCommentData(widget,item_id);
        	
			return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPreExecute() {

        }

        protected void onPostExecute(Void result) {	   
        	
	        listView.setVisibility(View.VISIBLE);   		  

	        // One slot per row so getView can index by position; this replaces the 100-slot array
	        // and any entries it held.
	        cached_views = new View[listCommentsStrings.size()];
	        comments_adapter = new CommentsListClass(ViewCommentsActivity.this,R.layout.simple_list_comments,listCommentsStrings);		
	        comments_adapter.notifyDataSetChanged();
	        
	        listView.setAdapter(comments_adapter);		 	        	     	
	        
	        // The list and page backgrounds both use row_even, matching the rows not given
	        // row_odd.
	        listView.setBackgroundColor(Color.parseColor(row_even));
	        
	        loader.setVisibility(View.GONE);
	        
	        RelativeLayout page_container = (RelativeLayout) findViewById(R.id.page_container);	
	        page_container.setBackgroundColor(Color.parseColor(row_even));
        }
    }
    
	/**
	 * Adapter over the rows built by getCommentData; getItem and getItemId both return the
	 * position itself.
	 */
	public class CommentsListClass extends BaseAdapter
	{
		
		private ArrayList<CommentsListingClass> items;
		private final int resourceId;

		private LayoutInflater inflater;	        	      

		public CommentsListClass(Context context, int textViewResourceId, ArrayList<CommentsListingClass> items) {
			
			resourceId = textViewResourceId;
			this.items = items;
			// The inflater comes from the application context, not from the context argument.
			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	      						
		}									  
		
		@Override
		public int getCount() {			
			
			return items.size();
		}	         	     
		
		@Override
		public Object getItem(int position) {
			
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			
			return position;
		}		 
		
	    /**
	     * Holds a row's child views and is set as the row's tag.
	     */
	    class ViewHolder  {
		
		    public LinearLayout layout_element;
		    
		    public TextView author;
		    public TextView comment;
		    public TextView comment_details;	
		    
		    public ImageView comment_photo;	
	        
		}		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	          
	        View v;
	        CommentsListingClass o;	    	    
	        ViewHolder holder;
	        
	        if(cached_views[position]==null)
	        {
	            v = inflater.inflate(R.layout.simple_list_comments, null);
	            
	            holder = new ViewHolder();              
	            
	            holder.author = (TextView) v.findViewById(R.id.author);          
	            holder.comment = (TextView) v.findViewById(R.id.comment);
	            holder.comment_details = (TextView) v.findViewById(R.id.comment_details);	            	            
	            holder.layout_element = (LinearLayout) v.findViewById(R.id.background_layout);
	            
	            holder.comment_photo = (ImageView) v.findViewById(R.id.comment_photo);

	            v.setTag(holder);
	            	            
			        o = items.get(position);		    
			        
			        if(o != null)
			        {	       	              		              		          
			        	
			        	holder.comment.setTextColor(Color.parseColor(row_description));
			        	holder.comment_details.setTextColor(Color.parseColor(row_title));
			        	
			        	holder.comment.setTypeface(helvetica);
			        	holder.author.setTypeface(helvetica,Typeface.BOLD);
			        	holder.comment_details.setTypeface(helvetica);	    

						      // Loads the image
						         if(o.getUrl()!=null)
						         {
						        	 // A URL longer than five characters is loaded through
						        	 // imageLoader, with the URL set as the photo's tag; a null or
						        	 // shorter URL shows the app icon as background instead.
						        	 if(o.getUrl().length()>5)
						        	 {

						        		 holder.comment_photo.setTag(o.getUrl());		            		            
						        		 imageLoader.DisplayImage(o.getUrl(), ViewCommentsActivity.this, holder.comment_photo);
						        	 }
						        	 else
						        	 {
						        		 holder.comment_photo.setBackgroundResource(R.drawable.app_ico);
						        	 }
						         }
						         else
						         {
						        	 holder.comment_photo.setBackgroundResource(R.drawable.app_ico);
						         }						    	
			        	
						         // With a first post, only row 0 uses row_odd and every other row
						         // row_even; without one, rows alternate, so positions 0, 2 and 4
						         // get row_odd and 1 and 3 row_even.
						         if(list_for_fanwall)
						         {
						        	 if(position==0)
						        	 {
						        		 holder.layout_element.setBackgroundColor(Color.parseColor(row_odd)); 
						        	 }
						        	 else
						        	 {
						        		 holder.layout_element.setBackgroundColor(Color.parseColor(row_even)); 
						        	 }
						         }
						         else
						         {
						        	 if((position % 2) == 0) 
						        	 {   	
						        		 holder.layout_element.setBackgroundColor(Color.parseColor(row_odd));
						        	 }
						        	 else
						        	 {
						        		 holder.layout_element.setBackgroundColor(Color.parseColor(row_even));	
						        	 }				        	
						         }	                  		              		              			            				
				    	
						if (holder.author != null) {	
						    	
							holder.author.setText(o.getName());
							holder.author.setTextColor(Color.parseColor(row_title));	

						}     					    		    			
						    	
						if (holder.comment != null) {					    		

							holder.comment.setText(o.getComment());								

						}					       
						
						if (holder.comment_details != null) {	
							
							  // The details line reads "Posted " followed by the date formatted by
							  // AppDateFormatter.showDate, whatever the title.
							  if(title.compareTo("Videos")==0 || title.compareTo("News")==0 || title.compareTo("Twitter")==0)
							  {
								  holder.comment_details.setText("Posted "+(new AppDateFormatter(o.getDate())).showDate());						  								  
							  }
							  else
							  {
								  holder.comment_details.setText("Posted "+(new AppDateFormatter(o.getDate())).showDate());
							  }					    		
					     	
						}					         	         
		       
			        }    			                                                                    
	            
	            // The filled row is kept for its position, so later calls for this position return
	            // it without inflating again.
	            cached_views[position] = v;
	            // Remember the photo so that onDestroy can release it
	            views[views_count++] = holder.comment_photo;
	            
	        }
	        else
	        {	        	
	        	// A cached row is returned as is, keeping the text, colours and photo set when it
	        	// was first made.
	        	v = cached_views[position];
	        }	       
	        
	        return v;
		}			
		
	  }	        

	    
}
