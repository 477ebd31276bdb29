/*
 * Shows one screen that lists news posts and three kinds of tweets (timeline, mentions and
 * hashtags), and switches between them with header buttons. onCreate builds the layout and theme
 * from values kept in DataStorageClass (ds), then starts AsyncLoad. In the background it fills
 * four String[][] arrays from ds or DataProcessClass, drops rows the lists don't show, wraps them
 * in listing objects and stores those back in ds. onPostExecute binds adapters, picks the starting
 * list from the "switch" extra and, when cached data was shown, runs one more load. The shared
 * field news records which list is on screen, and row clicks and startPage2/3/4 read it to pick
 * the source array and the extras for the next screen.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.facebook.android.R;

import java.util.ArrayList;

/**
 * Adapters and click handlers are inner classes or anonymous classes, so they read and write this
 * activity's fields (news, the four arrays, views, destroying) directly rather than receiving them
 * as arguments.
 */
public class ViewBlogActivity extends Activity
{
	ImageView background_image;
	LinearLayout button_div;
	LinearLayout container;
	LinearLayout margin_twitter;
	/**
	 * Keyed store read for theme strings, drawables and cached list arrays, and written by getData
	 * and doInBackground; onCreate also calls getData statically on the class.
	 */
	DataStorageClass ds = new DataStorageClass();
	DataProcessClass dp = new DataProcessClass();
	/**
	 * Each row's field 0 is read as the item id passed to the comments screens, and field 1 must
	 * be non-null and non-empty for the row to be listed. After doInBackground these arrays hold
	 * only listed rows, so array index equals list position.
	 */
	String twitter[][];
	String twitter_hashtags[][];
	String twitter_mentions[][];
	String blog[][];
	Button back_button;
	ProgressBar loader;
	/**
	 * These theme values are passed to Color.parseColor, which throws IllegalArgumentException on
	 * a string it can't parse, so each must be a valid color string.
	 */
	static String header_color;
	static String row_title;
	static String row_description;
	static String row_even;
	static String row_odd;
	static String header_photo;
	static String line_color;
	static String header_title;
	Typeface helvetica;
	TextView twitter1;
	TextView twitter2;
	TextView twitter3;
	TextView divider2;
	TextView news_shape;
	TextView twitter_shape;
	static String title_news = "News";
	static String title_twitter = "Tweets";
	static int comments_page = 0;
	static int details_item_id = 0;
	/**
	 * Which list is showing: 1 news, 0 main tweets, 2 mentions, 3 hashtags. Row click handlers
	 * read it at click time, not at bind time, so it must be set before a list is bound.
	 */
	int news = 1;
	/**
	 * Set by setTheme: true only when a background photo was applied. Rows pass it to
	 * ImageProcessor with their row color. Being static, the last setTheme of any instance decides
	 * it.
	 */
	static Boolean make_transparent = true;
	TextView button_news;
	TextView button_twitter;
	ImageView news_image;
	TextView news_title;
	TextView news_description;
	TextView news_date;
	TextView iv_header_title;
	ImageView iv_header_photo;
	ListView listView;
	BlogListClass blog_adapter;
	TwitterListClass twitter_adapter;
	Button news_url;
	Button button_more;
	public ArrayList<BlogListingClass> listTwitterStrings;
	public ArrayList<BlogListingClass> listStrings;
	public ArrayList<TwitterListingClass> listTwitterHashtagsStrings;
	public ArrayList<TwitterListingClass> listTwitterMentionsStrings;
	/**
	 * Written only by getData from the blog array: true when blog came from ds, false when it was
	 * rebuilt. It also decides, on the next getData call, whether the three tweet arrays are taken
	 * from ds.
	 */
	boolean from_cache = false;
	/**
	 * Both tasks are kept so onDestroy can cancel whichever is still running.
	 */
	AsyncLoad proc1 = null;
	AsyncLoad proc2 = null;
	/**
	 * Set at the start of onDestroy; the adapters' getView stops loading row images once it is
	 * true.
	 */
	private boolean destroying = false;
	ImageLoader imageLoader;
	/**
	 * Static sizes of the lists last bound to adapters. onPostExecute compares the news and tweet
	 * counts with a fresh, non-cached load to decide whether rebinding can be skipped.
	 */
	public static int news_in_cache = 0;
	public static int tweets_in_cache = 0;
	public static int mentions_in_cache = 0;
	public static int hashtags_in_cache = 0;
	AdapterView.OnItemClickListener listClickListener;
	
	// Row views handed out by the adapters, released in onDestroy
	View views[] = new View[5000];
	/**
	 * Next free slot in views. Each row inflated by an adapter takes three slots, so the 5000-slot
	 * array covers 1666 inflated rows (4998 slots).
	 */
	int views_count = 0;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 	super.onCreate(savedInstanceState);
		 	
		 	// The layout without a widget name is used when Config.show_widget_name is off;
		 	// setTheme later shows a back button in that case.
		 	if (Config.show_widget_name)
		 		setContentView(R.layout.blog_list);
		 	else
		 		setContentView(R.layout.blog_list_no_widget_name);
		 	
		 	// Setup continues only when the stored comments_icon is not an Integer. Rows later
		 	// cast that value to Drawable, and otherwise the screen stays as the bare layout with
		 	// no theme, no image loader and no loading task.
		 	if (DataStorageClass.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer") != 0)
		 	{
		 		// getThemeData must come first: setTheme parses the color strings and applies the
		 		// helvetica typeface that it loads.
		 		getThemeData();
		 		setTheme();
		 		
		 		// With all counts at 0, a non-cached first load that yields, for example, 12 posts
		 		// fails the count check in onPostExecute and binds fresh adapters. Only a load
		 		// with 0 posts and 0 tweets would take the listeners-only branch.
		 		news_in_cache = 0;
		 		tweets_in_cache = 0;
		 		mentions_in_cache = 0;
		 		hashtags_in_cache = 0;
		 		
		 		// One loader serves thumbnails for every row of both adapters; onDestroy stops it,
		 		// clears its cache and drops the reference.
		 		imageLoader = new ImageLoader(ViewBlogActivity.this,Config.small_photo_listing,"");
		 		imageLoader.setStaticImage(true);
		 		imageLoader.setForListing(Config.show_app_ico_when_no_photo_listing);
		 		
		 		proc1 = new AsyncLoad();
				proc1.execute();
		 	}
	    }
	 
	 /**
	  * Fills each of the four arrays the same way: the stored ds value is used if from_cache is
	  * false and it is an array. Otherwise DataProcessClass rebuilds it and the result is stored
	  * under the same key. Example: first run, ds holds arrays, so all four come from ds and
	  * from_cache becomes true. The second run sees true, rebuilds all four and sets it false.
	  */
	 public void getData()
	 {
		// getClass is called on whatever ds returns, so each key must hold a non-null value.
		Object temp = ds.getData("twitter"); Class type = temp.getClass();	
		if (from_cache == false && type.isArray())
		{
			twitter = (String[][]) temp;
		} else
		{
			twitter = dp.processTwitter();
			ds.addData("twitter", twitter);
		}
	
		temp = ds.getData("twitter_hashtags");	type = temp.getClass();
		if (from_cache == false && type.isArray())
		{
			twitter_hashtags = (String[][]) temp;
		} else
		{
			twitter_hashtags = dp.processHashtags();
			ds.addData("twitter_hashtags", twitter_hashtags);
		}
		
		temp = ds.getData("twitter_mentions"); type = temp.getClass();
		if (from_cache == false && type.isArray())
		{
			twitter_mentions = (String[][]) temp;
		} else
		{
			twitter_mentions = dp.processMentions();
			ds.addData("twitter_mentions", twitter_mentions);		
		}
		
		
		// Blog is decided last because it sets from_cache. The three tweet arrays above were
		// chosen with the value left by the previous call.
		temp = ds.getData("blog"); type = temp.getClass();
		if (from_cache == false && type.isArray())
		{
			blog = (String[][]) temp;
			from_cache = true;
		} else
		{
			blog = dp.processBlog();
			ds.addData("blog", blog);
			from_cache = false;
		}
	 }
	 
	 /**
	  * Besides the theme strings, this gives the four listing lists empty instances, so they are
	  * non-null before a load finishes. doInBackground later replaces them with new lists.
	  */
	 public void getThemeData()
	 {
		 header_photo = (String) ds.getData("header_photo");
		 header_color = (String) ds.getData("navigation_bar");
		 row_title = (String) ds.getData("row_title");
		 row_description = (String) ds.getData("row_description");
		 row_even = (String) ds.getData("row_even");
		 row_odd = (String) ds.getData("row_odd");
		 line_color = (String) ds.getData("line_color");
		 header_title = (String) ds.getData("navigation_title");
		 listStrings = new ArrayList<BlogListingClass>();
		 listTwitterStrings = new ArrayList<BlogListingClass>();
		 listTwitterHashtagsStrings = new ArrayList<TwitterListingClass>();
		 listTwitterMentionsStrings = new ArrayList<TwitterListingClass>();
		 helvetica = ds.getFont("helvetica");
	 }
	 
	 
	 /**
	  * Wires the header buttons, the three tweet sub-tabs and row clicks. onPostExecute calls it
	  * after setTheme has found these views. Each handler posts a Runnable to the view so the list
	  * swap runs after the current touch event finishes. Each handler sets news before binding, so
	  * row handlers see the new list.
	  */
	 public void addEventListener()
	 {
		 button_news.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					v.post(new Runnable() {
			    		public void run() {
			    			news = 1;
			    			
			    			// clearListView detaches the old adapter and drops child views before
			    			// the new adapter is set.
			    			clearListAdapter(blog_adapter);
			    			clearListView(listView);
			    			
			    			// A new adapter over listStrings is built on each tap rather than
			    			// reused, and the sub-tab bar is hidden because it applies only to
			    			// tweets.
			    			blog_adapter = new BlogListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listStrings);
			    			listView.setAdapter(blog_adapter);
			    			listView.refreshDrawableState();
			    			
			    			button_news.setBackgroundResource(R.drawable.news_highlight);
			    			button_twitter.setBackgroundResource(R.drawable.tweets_highlight_off);
			    			margin_twitter.setVisibility(View.GONE);
						}
			    	});
				}
		    });
		 
		    button_twitter.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					v.post(new Runnable() {
			    		public void run() {
			    			news = 0;
			    			
			    			clearListAdapter(blog_adapter);
			    			clearListView(listView);
			    			
			    			// The main tweet timeline uses the blog row adapter and listing type;
			    			// only mentions and hashtags use TwitterListClass.
			    			blog_adapter = new BlogListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterStrings);
			    			listView.setAdapter(blog_adapter);
			    			
			    			button_news.setBackgroundResource(R.drawable.news_highlight_off);
			    			button_twitter.setBackgroundResource(R.drawable.tweets_highlight);
			    			
			    			// The sub-tab bar appears only when there is a mentions or hashtag
			    			// list to switch to.
			    			if (listTwitterHashtagsStrings.size() != 0 || listTwitterMentionsStrings.size() != 0)
			    				margin_twitter.setVisibility(View.VISIBLE);
			    			
			    			// Entering tweets always lands on the timeline, so its sub-tab is
			    			// highlighted to match news = 0.
			    			twitter1.setBackgroundResource(R.drawable.twitter_bar_selected);
			    			twitter2.setBackgroundDrawable(null);
			    			twitter3.setBackgroundDrawable(null);
						}
			    	});
				}
		    });
		    
		    // The list position is passed on as the item id. This is valid because the arrays and
		    // lists share the same filtered order.
		    listClickListener = new AdapterView.OnItemClickListener(){
	    	  	public void onItemClick(AdapterView parent, View view, final int position, final long id)
	    	  	{
		    	  	view.post(new Runnable() {
		    	  		public void run() {
			    	  		startPage2(position);
			    	  	}
		    	  	});
	    	  	}
	    	};
		    
		    listView.setOnItemClickListener(listClickListener);
		    
		     // Same list as the tweets header button, but the top buttons are left as they are,
		     // since this tab is reached only from within tweets.
		     twitter1.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						v.post(new Runnable() {
				    		public void run() {
				    			news = 0;
				    			
				    			clearListAdapter(blog_adapter);
				    			clearListView(listView);
				    			
				    			twitter1.setBackgroundResource(R.drawable.twitter_bar_selected);
				    			twitter2.setBackgroundDrawable(null);
				    			twitter3.setBackgroundDrawable(null);
				    			
				    			blog_adapter = new BlogListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterStrings);
				    			listView.setAdapter(blog_adapter);
							}
				    	});
					}
			    });
			    
			    // Mentions use TwitterListClass and news = 2, so comment clicks index
			    // twitter_mentions.
			    twitter2.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						v.post(new Runnable() {
				    		public void run() {
				    			news = 2;
				    			
				    			clearListAdapter(twitter_adapter);
				    			clearListView(listView);
				    			
				    			twitter2.setBackgroundResource(R.drawable.twitter_bar_selected);
				    			twitter1.setBackgroundDrawable(null);
				    			twitter3.setBackgroundDrawable(null);
				    			
				    			twitter_adapter = new TwitterListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterMentionsStrings);
				    			listView.setAdapter(twitter_adapter);
							}
				    	});
					}
			    });
			    
			    // Hashtags use news = 3, so comment clicks index twitter_hashtags.
			    twitter3.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						v.post(new Runnable() {
				    		public void run() {
				    			news = 3;
				    			
				    			clearListAdapter(twitter_adapter);
				    			clearListView(listView);
				    			
				    			twitter3.setBackgroundResource(R.drawable.twitter_bar_selected);
				    			twitter2.setBackgroundDrawable(null);
				    			twitter1.setBackgroundDrawable(null);
				    			
				    			Log.d(Config.log_dev,"Hashtags in list = " + listTwitterHashtagsStrings.size());
				    			
				    			twitter_adapter = new TwitterListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterHashtagsStrings);
				    			listView.setAdapter(twitter_adapter);
							}
				    	});
					}
			    });
	 }
	 
	 /**
	  * Row adapter for the mentions and hashtag lists. Compared with BlogListClass, it cuts titles
	  * at a fixed 27 characters in any orientation and shows the full description. It replaces a
	  * null title or text with an empty string and writes a date only when one is present.
	  */
	 public class TwitterListClass extends ArrayAdapter<TwitterListingClass> 
	    {	        
	        private final int resourceId;

	    	private ArrayList<TwitterListingClass> items;
	    	public LayoutInflater inflater;

	    	public TwitterListClass(Context context, int textViewResourceId, ArrayList<TwitterListingClass> items) 
	    	{    
	               super(context, textViewResourceId, items);
	               resourceId = textViewResourceId;
	               this.items = items;
	               // The inflater comes from the application context, not from the activity.
	               inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	    	
	    	 public View getView(final int position, View v, ViewGroup parent) {

	    	        // A recycled row's views already hold their slots in views[]
	    	        boolean inflated = (v == null);
	    	        if (v == null) 
	    	        {
	    	            v = inflater.inflate(resourceId, null);
	    	        }

	    	        TextView fanwall_title = (TextView) v.findViewById(R.id.fanwall_title); 
	    	        TextView fanwall_description = (TextView) v.findViewById(R.id.fanwall_details); 
	    	        TextView fanwall_date = (TextView) v.findViewById(R.id.fanwall_date); 
	    	        RelativeLayout layout_element = (RelativeLayout) v.findViewById(R.id.background_layout); 
	    	        TextView fanwall_comments = (TextView) v.findViewById(R.id.fanwall_comments); 
	    	        ImageView fanwall_image = (ImageView) v.findViewById(R.id.fanwall_photo); 
	    	        ImageView fanwall_comments_add = (ImageView) v.findViewById(R.id.fanwall_img_comments); 
	    	        ImageView fanwall_comments_shape = (ImageView) v.findViewById(R.id.fanwall_comments_shape); 

	    	        // Binding happens only when the item and its text are non-null. Otherwise the
	    	        // view is returned as it is, so a recycled row keeps the content it had
	    	        // before.
	    	        TwitterListingClass i = items.get(position);
	    	        
	    	        if (i != null && i.getNews() != null) {
	    	            
	    	            fanwall_title.setTypeface(helvetica, Typeface.BOLD);
	    	            fanwall_description.setTypeface(helvetica);
	    	            fanwall_comments.setTypeface(helvetica);
	    	            fanwall_date.setTypeface(helvetica);
	    	            
	    	            fanwall_title.setTextColor(Color.parseColor(row_title));
	    	            fanwall_description.setTextColor(Color.parseColor(row_description));
	    	            fanwall_date.setTextColor(Color.parseColor(row_title));
	    	            	    	            
	    	            // Even positions take row_odd and odd positions take row_even, so the
	    	            // first row (position 0) gets the row_odd color.
	    	            if (position % 2 == 0)
	    	            {
	    	            	ImageProcessor ip = new ImageProcessor(row_odd,make_transparent);
	    	            	layout_element.setBackgroundColor(Color.parseColor(ip.getTransparency()));
	    	        	} else {
	    	        		ImageProcessor ip = new ImageProcessor(row_even,make_transparent);
	    	            	layout_element.setBackgroundColor(Color.parseColor(ip.getTransparency()));
	    	        	}
	    	            
	    	            if (fanwall_title != null) {
		                   if (i.getTitle() == null)
		                   {
		                	   i.setTitle("");
		                   }
	                	   // Cutting happens before HTML decoding, so the 27 counts raw
	                	   // characters, including any entity text. Example: a 40-character title
	                	   // shows its first 27 characters plus "...".
	                	   if (i.getTitle().length() > 27)
		                   {	                		   
		                	   fanwall_title.setText(HTMLDecoder.decode(i.getTitle().substring(0,27) + "..."));
		                   } else {
		                	   fanwall_title.setText(HTMLDecoder.decode(i.getTitle()));
		                   }
		                }
	    	            
	    	            if (fanwall_description != null) {
	    	            	if (i.getNews() == null)
			                   {
	    	            		i.setNews("");
			                   }
	    	            	fanwall_description.setText(HTMLDecoder.decode(i.getNews()));
		                }
	    	            
	    	            if (fanwall_date != null) {
	    	            	if (i.getDate() != null)
	    	            	{
	    	            		fanwall_date.setText("Posted " + new AppDateFormatter(i.getDate()).showDate());
	    	            	}
		                }
	    	            
	    	            // Row images are skipped once onDestroy has started, so no new image loads
	    	            // are queued during teardown.
	    	            if (!destroying)
	    	            {
		    	            if (fanwall_image == null)
		    	            {
		    	            	if (Config.show_app_ico_when_no_photo_listing)
		    	            	{
		    	            		fanwall_image.setVisibility(View.VISIBLE);
		    	            		fanwall_image.setImageBitmap(null);
		    	            		fanwall_image.setBackgroundResource(R.drawable.app_ico);
		    	            	} else {
		    	            		fanwall_image.setVisibility(View.INVISIBLE);
		    	            	}
		    	            } else {
		    	            	// An image string longer than 5 characters counts as present. The
		    	            	// view is tagged with that string and its background cleared
		    	            	// before ImageLoader fills it, so a recycled row carries the
		    	            	// address it was last bound to.
		    	            	if (i.getImg() != null && i.getImg().length() > 5)
		    		            {
		    		            fanwall_image.setTag(i.getImg());
		    	            	fanwall_image.setBackgroundDrawable(null);
		    	            	fanwall_image.setVisibility(View.VISIBLE);
		    	            	imageLoader.DisplayImage(i.getImg(), ViewBlogActivity.this, fanwall_image);
		    		            } else {
		    		            	// With no usable image, the app icon stands in or the image is
		    		            	// hidden, depending on
		    		            	// Config.show_app_ico_when_no_photo_listing.
		    		            	if (Config.show_app_ico_when_no_photo_listing)
		    		            	{
		    		            		fanwall_image.setImageBitmap(null);
		                		   		fanwall_image.setBackgroundResource(R.drawable.app_ico);
		                		   		fanwall_image.setVisibility(View.VISIBLE);
		    		            	} else {
		    		            		fanwall_image.setVisibility(View.INVISIBLE);
		    		            	}
		    		            }
		    	            }
		    	        	
		    	           if (fanwall_comments != null) {
		    	        	   
		                   fanwall_comments_shape.setBackgroundDrawable((Drawable) ds.getData("comments_icon"));
		                   fanwall_comments_shape.setVisibility(View.VISIBLE);
		                   
		                   // The comment count string is parsed with Integer.parseInt, which
		                   // throws NumberFormatException if it is not a number. Example: "5"
		                   // shows "5 comments", "1" shows "1 comment", and "0" hides both the
		                   // text and its icon.
		                   if (Integer.parseInt(i.getComments()) > 0)
		                   {
		                	   fanwall_comments.setText(i.getComments() + " comments");
		                	   fanwall_comments.setVisibility(View.VISIBLE);
		                	   
		                	   if (Integer.parseInt(i.getComments()) == 1)
		                       {
		                           fanwall_comments.setText(i.getComments() + " comment");
		                       }
		                   } else {
		                	   fanwall_comments.setVisibility(View.GONE);
		                	   fanwall_comments_shape.setVisibility(View.GONE);
		                   }
		                   
		                   // The handler captures the bound position and reads news when tapped to
		                   // choose the source array. Example: news 3 at position 4 sends
		                   // twitter_hashtags[4][0] to the comments screen.
		                   fanwall_comments.setOnClickListener(new View.OnClickListener(){
		                        public void onClick(View v) { 
		                        	String widget = "news_twitter";
		                        	String news_id;
		                        	
		                        	if (news == 1)
		                        	{
		                        		widget = "news_posts";
		                        		news_id = blog[position][0];
		                        	} else if (news == 2)
		                        	{
		                        		news_id = twitter_mentions[position][0];
		                        	} else if (news == 3)
		                        	{
		                        		news_id = twitter_hashtags[position][0];
		                        	} else
		                        	{
		                        		news_id = twitter[position][0];
		                        	}
		                        	Log.d(Config.log_dev,"NEWS FIELD = " + news + " POSITION = " + position + " ITEM_ID = " + news_id );
		                        	startPage4(widget,news_id,position);
		                        }
		                   });
	    	           }
	    	           
	    	           if (fanwall_comments_add != null) {
	    	        	   // With add buttons enabled, tapping opens the add-comment screen for
	    	        	   // this row's id. Otherwise the button is hidden, but it still takes
	    	        	   // space in the row.
	    	        	   if (Config.show_add_buttons)
	    	        	   {
		                    fanwall_comments_add.setBackgroundDrawable((Drawable) ds.getData("add_comment_icon"));
		                   
		                    fanwall_comments_add.setOnClickListener(new View.OnClickListener(){
		                        public void onClick(View v) {
		                        	String widget = "news_twitter";
		                        	String news_id;
		                        	
		                        	if (news == 1)
		                        	{
		                        		widget = "news_posts";
		                        		news_id = blog[position][0];
		                        	} else if (news == 2)
		                        	{
		                        		news_id = twitter_mentions[position][0];
		                        	} else if (news == 3)
		                        	{
		                        		news_id = twitter_hashtags[position][0];
		                        	} else
		                        	{
		                        		news_id = twitter[position][0];
		                        	}
		                        	Log.d(Config.log_dev,"NEWS FIELD = " + news + " POSITION = " + position + " ITEM_ID = " + news_id );
		                        	
		                        	startPage3(widget,news_id);
		                        }
		                   });
	    	        	   } else {
	    	        		   fanwall_comments_add.setVisibility(View.INVISIBLE);
	    	        	   }
		                }
	    	            }
	    	        }
	    		        	           
	    	        // Three slots are used when the row is inflated here; a recycled row's views are
	    	        // recorded already. Slots may hold null when a view id is absent from the layout.
	    	        if (inflated)
	    	        {
	    	        views[views_count] = fanwall_comments_add;
	    	        views[views_count+1] = fanwall_image;
	    	        views[views_count+2] = fanwall_comments;
	    	        views_count += 3;
	    	        }
	    	        	
	    	        return v;
	    	 }
	    }
	 
	 /**
	  * Row adapter for the news list and the main tweet list. It shares TwitterListClass's row
	  * layout, coloring, image and comment logic, but cuts titles and text to lengths that depend
	  * on orientation.
	  */
	 public class BlogListClass extends ArrayAdapter<BlogListingClass> 
	    {	        
	        private int resourceId;

	    	private ArrayList<BlogListingClass> items;
	    	public LayoutInflater inflater;

	    	public BlogListClass(Context context, int textViewResourceId, ArrayList<BlogListingClass> items) 
	    	{    
	               super(context, textViewResourceId, items);
	               resourceId = textViewResourceId;
	               this.items = items;
	               inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	    	
	    	 public View getView(final int position, View v, ViewGroup parent) {

	    	        // A recycled row's views already hold their slots in views[]
	    	        boolean inflated = (v == null);
	    	        if (v == null) 
	    	        {
	    	            v = inflater.inflate(resourceId, null);
	    	        }

	    	        TextView fanwall_title = (TextView) v.findViewById(R.id.fanwall_title); 
	    	        TextView fanwall_description = (TextView) v.findViewById(R.id.fanwall_details); 
	    	        TextView fanwall_date = (TextView) v.findViewById(R.id.fanwall_date); 
	    	        RelativeLayout layout_element = (RelativeLayout) v.findViewById(R.id.background_layout); 
	    	        TextView fanwall_comments = (TextView) v.findViewById(R.id.fanwall_comments); 
	    	        ImageView fanwall_image = (ImageView) v.findViewById(R.id.fanwall_photo); 
	    	        ImageView fanwall_comments_add = (ImageView) v.findViewById(R.id.fanwall_img_comments); 
	    	        ImageView fanwall_comments_shape = (ImageView) v.findViewById(R.id.fanwall_comments_shape); 

	    	        BlogListingClass i = items.get(position);
	    	        
	    	        // Logs once per bound row with the current list selector.
	    	        Log.d(Config.log_dev,"NEWS = " + news + " POSITION = " + position);
	    	        
	    	        if (i != null && i.getNews() != null) {
	    	            
	    	            fanwall_title.setTypeface(helvetica, Typeface.BOLD);
	    	            fanwall_description.setTypeface(helvetica);
	    	            fanwall_comments.setTypeface(helvetica);
	    	            fanwall_date.setTypeface(helvetica);
	    	            
	    	            fanwall_title.setTextColor(Color.parseColor(row_title));
	    	            fanwall_description.setTextColor(Color.parseColor(row_description));
	    	            fanwall_date.setTextColor(Color.parseColor(row_title));
	    	            	    	            
	    	            if (position % 2 == 0)
	    	            {
	    	            	ImageProcessor ip = new ImageProcessor(row_odd,make_transparent);
	    	            	layout_element.setBackgroundColor(Color.parseColor(ip.getTransparency()));
	    	        	} else {
	    	        		ImageProcessor ip = new ImageProcessor(row_even,make_transparent);
	    	            	layout_element.setBackgroundColor(Color.parseColor(ip.getTransparency()));
	    	        	}
	    	            // Portrait allows 23 title and 100 text characters; any other orientation
	    	            // allows 100 and 300. Example: a 150-character post in portrait shows 100
	    	            // characters plus "...", and in landscape it shows in full.
	    	            int max_title = 23;
	    	            int max_desc = 100;
	    	            
	    	            if (ViewBlogActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
	    	            {
	    	            	max_title = 100;
	    	            	max_desc = 300;
	    	            }
	    	            
	    	            if (fanwall_title != null) {
		                   if (i.getTitle().length() > max_title)
		                   {	                		   
		                	   fanwall_title.setText(HTMLDecoder.decode(i.getTitle().substring(0,max_title) + "..."));
		                   } else {
		                	   fanwall_title.setText(HTMLDecoder.decode(i.getTitle()));
		                   }
		                }
	    	            
	    	            if (fanwall_description != null) {
		                   if (i.getNews().length() > max_desc)
		                   {
		                	   fanwall_description.setText(HTMLDecoder.decode(i.getNews().substring(0,max_desc) + "..."));
		                   } else {
		                	   fanwall_description.setText(HTMLDecoder.decode(i.getNews()));
		                   }
		                }
	    	            
	    	            if (fanwall_date != null) {
		                   // Unlike TwitterListClass, the date is formatted on every bind, so
		                   // every item handed to this adapter carries a date.
		                   fanwall_date.setText("Posted " + new AppDateFormatter(i.getDate()).showDate());
		                }
	    	            
	    	            if (!destroying)
	    	            {
		    	            if (fanwall_image == null)
		    	            {
		    	            	if (Config.show_app_ico_when_no_photo_listing)
		    	            	{
		    	            		fanwall_image.setImageBitmap(null);
		                		   	fanwall_image.setBackgroundResource(R.drawable.app_ico);
		                		   	fanwall_image.setVisibility(View.VISIBLE);
		    	            	} else {
		    	            		fanwall_image.setVisibility(View.INVISIBLE);
		    	            	}
		    	            } else {
		    	            	// The same more-than-5-characters rule as the other adapter
		    	            	// decides between the loaded image and the fallback.
		    	            	if (i.getImg().length() > 5)
			    		            {
			    	            	fanwall_image.setTag(i.getImg());
			    		        	fanwall_image.setBackgroundDrawable(null);
			    	            	fanwall_image.setVisibility(View.VISIBLE);
			    	            	imageLoader.DisplayImage(i.getImg(), ViewBlogActivity.this, fanwall_image);
			    		            } else {
			    		            	if (Config.show_app_ico_when_no_photo_listing)
			    		            	{
			    		            		fanwall_image.setImageBitmap(null);
			                		   		fanwall_image.setBackgroundResource(R.drawable.app_ico);
			                		   		fanwall_image.setVisibility(View.VISIBLE);
			    		            	} else {
			    		            		fanwall_image.setVisibility(View.INVISIBLE);
			    		            	}
			    		            }
		    	            }
		    	        	
		    	           if (fanwall_comments != null) {
		    	        	   
		                   fanwall_comments_shape.setBackgroundDrawable((Drawable) ds.getData("comments_icon"));
		                   Log.d(Config.log_dev,"NEWS = " + news + " POSITION = " + position + " COMMENTS = " + Integer.parseInt(i.getComments()) );
		                   
		                   // Here the comment icon is shown together with the count only when the
		                   // count is above zero, matching the other adapter's result.
		                   if (Integer.parseInt(i.getComments()) > 0)
		                   {
		                	   fanwall_comments.setVisibility(View.VISIBLE);
		                	   fanwall_comments_shape.setVisibility(View.VISIBLE);
		                	   fanwall_comments.setText(i.getComments() + " comments");
		                	   
		                	   if (Integer.parseInt(i.getComments()) == 1)
		                       {
		                           fanwall_comments.setText(i.getComments() + " comment");
		                       }
		                   } else {
		                	   fanwall_comments.setVisibility(View.GONE);
		                	   fanwall_comments_shape.setVisibility(View.GONE);
		                   }
		                   
		                   // Opens the comments screen for the row id taken from the array that
		                   // news selects; see the handler in TwitterListClass for a worked
		                   // example.
		                   fanwall_comments.setOnClickListener(new View.OnClickListener(){
		                        public void onClick(View v) {
		                        	String widget = "news_twitter";
		                        	String news_id;
		                        	
		                        	if (news == 1)
		                        	{
		                        		widget = "news_posts";
		                        		news_id = blog[position][0];
		                        	} else if (news == 2)
		                        	{
		                        		news_id = twitter_mentions[position][0];
		                        	} else if (news == 3)
		                        	{
		                        		news_id = twitter_hashtags[position][0];
		                        	} else
		                        	{
		                        		news_id = twitter[position][0];
		                        	}
		                        	Log.d(Config.log_dev,"NEWS FIELD = " + news + " POSITION = " + position + " ITEM_ID = " + news_id );
		                        	startPage4(widget,news_id,position);
		                        }
		                   });
	    	           
	    	           // Shown only when Config.show_add_buttons is on; it opens the add-comment
	    	           // screen through startPage3.
	    	           if (fanwall_comments_add != null) {
	    	        	   if (Config.show_add_buttons)
	    	        	   {
		                    fanwall_comments_add.setBackgroundDrawable((Drawable) ds.getData("add_comment_icon"));
		                   
		                    fanwall_comments_add.setOnClickListener(new View.OnClickListener(){
		                        public void onClick(View v) {
		                        	String widget = "news_twitter";
		                        	String news_id;
		                        	
		                        	if (news == 1)
		                        	{
		                        		widget = "news_posts";
		                        		news_id = blog[position][0];
		                        	} else if (news == 2)
		                        	{
		                        		news_id = twitter_mentions[position][0];
		                        	} else if (news == 3)
		                        	{
		                        		news_id = twitter_hashtags[position][0];
		                        	} else
		                        	{
		                        		news_id = twitter[position][0];
		                        	}
		                        	Log.d(Config.log_dev,"NEWS FIELD = " + news + " POSITION = " + position + " ITEM_ID = " + news_id );
		                        	startPage3(widget,news_id);
		                        }
		                   });
	    	        	   } else {
	    	        		   fanwall_comments_add.setVisibility(View.INVISIBLE);
	    	        	   }
		                }
	    	           }
	    	            }
	    	        }
		    		        	           
	    	        if (inflated)
	    	        {
	    	        views[views_count] = fanwall_comments_add;
	    	        views[views_count+1] = fanwall_image;
	    	        views[views_count+2] = fanwall_comments;
	    	        views_count += 3;
	    	        }
	    	        	
	    	        return v;
	    	 }
	    }
	    
	 
	 /**
	  * Opens TabbedListListActivity on its "add_comments" view for one item, then finishes this
	  * activity. The tab index comes from SearchClass over the stored widgets. The back_* extras
	  * carry this screen's tab, view "2" and the current news code as a string.
	  */
	 public void startPage3(String widget,String item_id)
	 {
		 String widgets[][] = (String[][]) ds.getData("widgets");
		 
		 Intent intent = new Intent(ViewBlogActivity.this, TabbedListListActivity.class);
		 intent.putExtra("tab", new SearchClass(widgets,"2").getTabIndex());
		 intent.putExtra("view", "add_comments");
		 intent.putExtra("item_id",item_id);
		 
		 // Maps the list code to a widget extra: 2 is "twitter_mentions", 3 is "twitter_hashtag",
		 // 0 is "twitter", and 1 or any other value is "news".
		 if (news == 2)
     	 {
     	 	intent.putExtra("widget", "twitter_mentions");
     	 } else if (news == 3)
     	 {
     		intent.putExtra("widget", "twitter_hashtag");
     	 } else if (news == 0)
     	 {
     		intent.putExtra("widget", "twitter");
     	 } else
     	 {
     		intent.putExtra("widget", "news");
     	 }
		 
		 // Only the news list is titled "News"; all three tweet lists share "Twitter".
		 if (news == 1)
		 {
			 intent.putExtra("title","News");
		 } else {
			 intent.putExtra("title","Twitter");
		 }
		 
		 intent.putExtra("back_tab", new SearchClass(widgets,"2").getTabIndex());
		 intent.putExtra("back_view","2");
		 intent.putExtra("back_switch",Integer.toString(news));
		 
		 startActivity(intent);
		 finish();
	 }
	    
	 /**
	  * Like startPage3, but opens the "comments" view. It also passes the row position as a string
	  * and the item id again as back_item_id. Example: news 2, position 4 and id "77" send widget
	  * "twitter_mentions", position "4", back_switch "2" and back_item_id "77".
	  */
	 public void startPage4(String widget_name,String item_id,int position)
	 {
		 String widgets[][] = (String[][]) ds.getData("widgets");
		 
		 Intent intent = new Intent(ViewBlogActivity.this, TabbedListListActivity.class);
		 intent.putExtra("tab", new SearchClass(widgets,"2").getTabIndex());
		 intent.putExtra("view", "comments");
		 intent.putExtra("item_id",item_id);
		 
     	 if (news == 2)
     	 {
     	 	intent.putExtra("widget", "twitter_mentions");
     	 } else if (news == 3)
     	 {
     		intent.putExtra("widget", "twitter_hashtag");
     	 } else if (news == 0)
     	 {
     		intent.putExtra("widget", "twitter");
     	 } else
     	 {
     		intent.putExtra("widget", "news");
     	 }
     	 
     	 intent.putExtra("position",Integer.toString(position));
     	 
     	 // FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the task, the
     	 // activities above it are closed instead of a new copy being stacked.
     	 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 
		 if (news == 1)
		 {
			 intent.putExtra("title","News");
		 } else {
			 intent.putExtra("title","Twitter");
		 }
		 
		 intent.putExtra("back_item_id",item_id);
		 intent.putExtra("back_tab", new SearchClass(widgets,"2").getTabIndex());
		 intent.putExtra("back_view","2");
		 intent.putExtra("back_switch",Integer.toString(news));
		 
		 startActivity(intent);
		 finish();
	 }
	 
	 /**
	  * Finds the screen's views and applies colors, fonts, drawables and the background. The whole
	  * body sits in one try whose catch does nothing, so the first exception (an unparsable color
	  * or a failed cast) silently skips every later step and leaves the later view fields null.
	  */
	 public void setTheme()
	 {
		try
		{
			// A gradient whose two stops are the same color draws a solid divider, one pixel high
			// as set below.
			int[] colors = new int[] { Color.parseColor(line_color), Color.parseColor(line_color) };
		      
			listView = (ListView) findViewById(R.id.list_blog);
			listView.setScrollingCacheEnabled(true);
		  
		    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		    listView.setDivider(grad);
		    listView.setDividerHeight(1);
		    
		    button_div = (LinearLayout) findViewById(R.id.buttons_div);
		    // The news/tweets button row starts hidden; onPostExecute shows it only when at least
		    // one tweet list has rows.
		    button_div.setVisibility(View.GONE);
		    
		    iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		    
		    iv_header_title = (TextView) findViewById(R.id.header_title); 
		    
		    if (Config.show_widget_name)
		    {
		    	iv_header_title.setTextColor(Color.parseColor(header_title));
		    	iv_header_title.setTypeface(helvetica);
		    	
		    	String widgets[][] = (String[][]) ds.getData("widgets");
				SearchClass sc = new SearchClass(widgets,"2");
				iv_header_title.setText(sc.getWidgetName());
		    } else {
		    	iv_header_title.setVisibility(View.INVISIBLE);
		    }
		    
		    margin_twitter = (LinearLayout) findViewById(R.id.margin_twitter);
		    
		    twitter1 = (TextView) findViewById(R.id.twitter1); 
		    twitter2 = (TextView) findViewById(R.id.twitter2); 
		    twitter3 = (TextView) findViewById(R.id.twitter3); 
		    divider2 = (TextView) findViewById(R.id.divider2); 
		    
		    button_news = (TextView) findViewById(R.id.button_news); 
		    
		    String widgets[][] = (String[][]) ds.getData("widgets");
    		SearchClass sc = new SearchClass(widgets,"2");
		    
		    button_news.setText(sc.getWidgetName());
		    
		    button_twitter = (TextView) findViewById(R.id.button_twitter); 
		    back_button = (Button) findViewById(R.id.button_back);
		    button_more = (Button) findViewById(R.id.news_url);
		    
		    button_news.setTextColor(Color.parseColor(header_title));
		    button_twitter.setTextColor(Color.parseColor(header_title));
		    
		    loader = (ProgressBar) findViewById(R.id.loader);
		    
		    news_shape = (TextView) findViewById(R.id.button_news_shape);
		    twitter_shape = (TextView) findViewById(R.id.button_twitter_shape);
		    
		    // These logs call getClass on the stored shapes, so both keys must hold non-null
		    // values before the casts below.
		    Log.d(Config.log_dev,ds.getData("tweets_shape").getClass().toString());
		    Log.d(Config.log_dev,ds.getData("news_shape").getClass().toString());
		    
		    twitter_shape.setBackgroundDrawable((BitmapDrawable) ds.getData("tweets_shape"));
		    news_shape.setBackgroundDrawable((BitmapDrawable) ds.getData("news_shape"));
		    
		    widgets = (String[][]) ds.getData("widgets");
		    
		    // An Integer stored for the header drawable means the header gets the navigation bar
		    // color; any other value is cast to BitmapDrawable and shown as the header image.
		    Class type = ds.getData("header_photo_drawable").getClass();
		    
		    if (type.toString().compareTo("class java.lang.Integer") != 0)
    		 {
		    	 iv_header_photo.setImageDrawable((BitmapDrawable) ds.getData("header_photo_drawable"));
    		 } else
    		 {
    			 iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
    		 }
		    
		    background_image = (ImageView) findViewById(R.id.background_image);
		    
    		// An empty path skips the image fetch and uses the plain row_even color.
    		String background_image_path = ds.getData("widget_background_2").toString();
    		
    		Log.d(Config.log_dev,"News background =  " + background_image_path);
    		
    		if (background_image_path.length() > 0)
    		{
    			// A separate loader is used for this single background fetch, then stopped and
    			// cleared at once so it doesn't outlive the call.
    			ImageLoader temp = new ImageLoader(this,Config.background,"");
    			Bitmap photo = temp.getStaticBitmap(background_image_path);
    			temp.stopThread();
    			temp.clearCache();
    		
    	    	if (photo != null)
    	    	{
    	    		Utils.setWidgetBackground(this, background_image, photo);
    	    		// Rows are drawn after setTheme, so this flag is set before any row picks its
    	    		// color through ImageProcessor.
    	    		make_transparent = true;
    	    	} else {
    	    		background_image.setBackgroundColor(Color.parseColor(row_even));
    	    		make_transparent = false;
    	    	}
    		} else {
    			background_image.setBackgroundColor(Color.parseColor(row_even));
    			make_transparent = false;
    		}
		    
		    // The back button is shown only when the header title is hidden; it calls
		    // Utils.goToHTML with this activity.
		    if (!Config.show_widget_name)
		    {
		    	back_button.setVisibility(View.VISIBLE);
			    back_button.setOnClickListener(new View.OnClickListener()
				 {
			     public void onClick(View v) {
			    	 Utils.goToHTML(ViewBlogActivity.this);
				 }
				 });
		    } else {
		    	back_button.setVisibility(View.GONE);
		    }
		} catch (Exception e)
		{
			
		}
	 }
	    
	    /**
	     * doInBackground runs off the main thread and only reads ds and fills fields. All view
	     * work happens in onPostExecute on the main thread, after the background step has
	     * finished.
	     */
	    private class AsyncLoad extends AsyncTask<Void, Void, Void> 
	    {
	        @Override
	        protected void onPreExecute() {
	        }
	     
	        @Override
	        protected Void doInBackground(Void... params) {
	        	
	        	getData();
	        	// The lists leave out rows with an empty second field, so only the listed rows are kept
	        	// here and a list position indexes the row the list shows.
	        	blog = listedRows(blog);
	        	twitter = listedRows(twitter);
	        	twitter_hashtags = listedRows(twitter_hashtags);
	        	twitter_mentions = listedRows(twitter_mentions);
	        	// New lists are made on each run, so an adapter bound by an earlier run keeps its
	        	// own list until onPostExecute replaces the adapter.
	        	listStrings = new ArrayList<BlogListingClass>();
	        	listTwitterStrings = new ArrayList<BlogListingClass>();
	        	listTwitterHashtagsStrings = new ArrayList<TwitterListingClass>();
		    	listTwitterMentionsStrings = new ArrayList<TwitterListingClass>();
	        	
				// listedRows has already applied the same field-1 rule, so every array row becomes
				// one listing, and list index i wraps array row i.
				if (blog.length > 0)
				{
					for (String[] item: blog)
					{
						if (item[1] != null && item[1].length() > 0)
						{
							listStrings.add(new BlogListingClass(item));
						}
					}
				}
						
				if (twitter.length > 0)
				{
					for (String[] item: twitter)
					{
						if (item[1] != null && item[1].length() > 0)
						{
							// Main timeline tweets use BlogListingClass, to match the
							// BlogListClass adapter that shows them.
							listTwitterStrings.add(new BlogListingClass(item));
						}
					}
				}
				
				if (twitter_hashtags.length > 0)
				{
					for (String[] item: twitter_hashtags)
					{
						if (item[1] != null && item[1].length() > 0)
						{
							listTwitterHashtagsStrings.add(new TwitterListingClass(item));
						}
					}
				}
				
				if (twitter_mentions.length > 0)
				{
					for (String[] item: twitter_mentions)
					{
						if (item[1] != null && item[1].length() > 0)
						{
							listTwitterMentionsStrings.add(new TwitterListingClass(item));
						}
					}
				} 
				
				Log.d(Config.log_dev,"Hashtags in list = " + listTwitterHashtagsStrings.size());
				
	        	// The four built lists are stored in ds under these keys for other code that reads
	        	// them.
	        	ds.addData("twitter_hash",listTwitterStrings);
	        	ds.addData("news_hash",listStrings);
	        	ds.addData("twitter_mentions_hash",listTwitterMentionsStrings);
	        	ds.addData("twitter_hashtags_hash",listTwitterHashtagsStrings);

	        	return null;
	        }
	     
	        protected void onProgressUpdate(Integer... values) {
	        }
	     
	        @SuppressWarnings("deprecation")
			@Override
	        protected void onPostExecute(Void result) {
	        	
	        	// Fresh data matching what is already shown only needs the listeners
	        	if (!from_cache && listStrings.size() == news_in_cache && listTwitterStrings.size() == tweets_in_cache)
	        	{
	        		// In this branch the adapters already bound keep their lists, and only the
	        		// listeners are set again.
	        		addEventListener();
	        	} else
	        	{
	        		// Rebinding starts from the news list; the "switch" extra below may then move
	        		// to another list.
	        		clearListAdapter(blog_adapter);
	        		news = 1;
	        		
	        		blog_adapter = new BlogListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listStrings);
	        		listView.setAdapter(blog_adapter);
	        		listView.setOnItemClickListener(listClickListener);
	        		
	        		// Recorded so a later fresh load with the same news and tweet sizes can skip
	        		// rebinding.
	        		news_in_cache = listStrings.size();
	        		tweets_in_cache = listTwitterStrings.size();
	        		mentions_in_cache = listTwitterMentionsStrings.size();
	        		hashtags_in_cache = listTwitterHashtagsStrings.size();
	        		
	        		// A "switch" extra picks the starting list: "0" main tweets, "2" mentions, "3"
	        		// hashtags. Any other value, or no extra, stays on news.
	        		if (getIntent().getExtras() != null)
	        		{
	        			if (getIntent().getExtras().getString("switch") != null)
	    	        	{  
	    	        		if (getIntent().getExtras().getString("switch").compareTo("0") == 0)
	        				{
	    	        			news = 0;
	    	        			blog_adapter = new BlogListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterStrings);
	        					listView.setAdapter(blog_adapter);
	        					
	    		    			button_news.setBackgroundResource(R.drawable.news_highlight_off);
	    		    			button_twitter.setBackgroundResource(R.drawable.tweets_highlight);
	    		    			
	    		    			if (listTwitterHashtagsStrings.size() != 0 || listTwitterMentionsStrings.size() != 0)
	    		    				margin_twitter.setVisibility(View.VISIBLE);
	        				}
	    	        		
	    	        		// Unlike "0", these branches show the sub-tab bar without checking
	    	        		// sizes; the size checks below hide it again when both lists are
	    	        		// empty.
	    	        		if (getIntent().getExtras().getString("switch").compareTo("2") == 0)
	        				{
	    	        			news = 2;
	        					twitter_adapter = new TwitterListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterMentionsStrings);
	        					listView.setAdapter(twitter_adapter);
	        					
	    		    			button_news.setBackgroundResource(R.drawable.news_highlight_off);
	    		    			button_twitter.setBackgroundResource(R.drawable.tweets_highlight);
	    		    			
	    		    			margin_twitter.setVisibility(View.VISIBLE);
	    		    			
	    		    			twitter2.setBackgroundResource(R.drawable.twitter_bar_selected);
	    		    			twitter1.setBackgroundDrawable(null);
	    		    			twitter3.setBackgroundDrawable(null); 		    			
	        				}
	    	        		
	    	        		if (getIntent().getExtras().getString("switch").compareTo("3") == 0)
	        				{
	    	        			news = 3;
	        					twitter_adapter = new TwitterListClass(ViewBlogActivity.this, R.layout.simple_list_blog, listTwitterHashtagsStrings);
	        					listView.setAdapter(twitter_adapter);
	        					
	    		    			button_news.setBackgroundResource(R.drawable.news_highlight_off);
	    		    			button_twitter.setBackgroundResource(R.drawable.tweets_highlight);
	    		    			
	    		    			margin_twitter.setVisibility(View.VISIBLE);

	    		    			twitter3.setBackgroundResource(R.drawable.twitter_bar_selected); 
	    		    			twitter1.setBackgroundDrawable(null);
	    		    			twitter2.setBackgroundDrawable(null);
	        				}
	    	        	} 
	        		}
	            	
	                listView.setVisibility(View.VISIBLE);
	                loader.setVisibility(View.GONE);
	               
	                // With no tweets of any kind the buttons row stays hidden and the header title
	                // shows only under Config.show_widget_name; otherwise the news/tweets buttons
	                // appear.
	                if (listTwitterStrings.size() == 0 && listTwitterHashtagsStrings.size() == 0 && listTwitterMentionsStrings.size() == 0)
	                {
	                	if (Config.show_widget_name)
	                	{
	             	    	iv_header_title.setVisibility(View.VISIBLE);
	                	} else {
	                		iv_header_title.setVisibility(View.INVISIBLE);
	                	}
	                } else {
	                	button_div.setVisibility(View.VISIBLE);
	                }
	                
	                if (listTwitterHashtagsStrings.size() == 0 && listTwitterMentionsStrings.size() == 0)
	                {
	                	margin_twitter.setVisibility(View.GONE);
	                }
	                
	                // With no hashtags, that tab and the divider are removed and the two remaining
	                // tabs get weight 50 each. The mentions block below does the same for the
	                // mentions tab.
	                if (listTwitterHashtagsStrings.size() == 0)
	                {
	                	ViewGroup.LayoutParams lp1 = twitter1.getLayoutParams();
	                	twitter1.setLayoutParams(new LinearLayout.LayoutParams(lp1.width,lp1.height, 50));
	                	
	                	ViewGroup.LayoutParams lp2 = twitter2.getLayoutParams();
	                	twitter2.setLayoutParams(new LinearLayout.LayoutParams(lp2.width,lp2.height, 50));
	                	
	                	twitter3.setVisibility(View.GONE);
	                	divider2.setVisibility(View.GONE);
	                }
	                
	                if (listTwitterMentionsStrings.size() == 0)
	                {
	                	ViewGroup.LayoutParams lp1 = twitter1.getLayoutParams();
	                	twitter1.setLayoutParams(new LinearLayout.LayoutParams(lp1.width,lp1.height, 50));
	                	
	                	ViewGroup.LayoutParams lp3 = twitter3.getLayoutParams();
	                	twitter3.setLayoutParams(new LinearLayout.LayoutParams(lp3.width,lp3.height, 50));
	                	
	                	twitter2.setVisibility(View.GONE);
	                	divider2.setVisibility(View.GONE);
	                }
	                
	                // Cached data was shown; reload it in the background
	                if (from_cache)
	            	{
	                	addEventListener();
	            	    proc2 = new AsyncLoad();
	            	    proc2.execute();
	            	}
	                else
	                {
	                	addEventListener();
	                }
	        	}
	        }
	 }
	    
	    public void clearListAdapter(ArrayAdapter blog_adapter)
	    {
	    }
	    
	    /**
	     * Checks for null, then drops the drawing cache, the child views and the adapter, and
	     * drops the cache again once the children are gone.
	     */
	    public void clearListView(ListView listView)
	    {
	    	if (listView != null)
	    	{
	    		listView.destroyDrawingCache();
	    		listView.removeAllViewsInLayout();
	    		listView.setAdapter(null);
	    		listView.destroyDrawingCache();
	    	}
	    }
	    
	   /**
	    * destroying is set first so any getView during teardown skips images. The loader is then
	    * stopped, recorded row views and screen images are released, and both tasks are cancelled.
	    * After cancel, AsyncTask calls onCancelled instead of onPostExecute.
	    */
	   @Override
		public void onDestroy() {
		   
			destroying = true;
		   
			if (imageLoader != null)
			{
				imageLoader.stopThread();
				imageLoader.clearCache();
				imageLoader = null;
			}
		   
		    // Only the first views_count slots are passed, so empty slots past the recorded rows
		    // are not touched.
		    Utils.clearViews(views, views_count);
		    
			Utils.destroyImage(iv_header_photo);
			Utils.destroyBackground(listView);
			Utils.destroyImage(background_image);
			Utils.destroyBackground(twitter_shape);
			Utils.destroyBackground(news_shape);
			
			if (proc1 != null)
			{
				proc1.cancel(true);
			}
			
			if (proc2 != null)
			{
				proc2.cancel(true);
			}
			
			// Swapping in a blank layout detaches the old view tree from the window before the
			// superclass finishes destroying.
			setContentView(R.layout.blank);
			System.gc();

		   super.onDestroy();
		}

		/**
		 * Empties the list, then asks the news adapter for fresh row views at positions 0 to 99
		 * and releases their images. The first exception, such as a position past the list's end,
		 * ends the loop and is logged. Each getView call with a null view inflates a row and takes
		 * three views slots, so 100 calls use up to 300.
		 */
		public void resetListElements()
		{
			listView.destroyDrawingCache();
			listView.setAdapter(null);
			listView.removeAllViewsInLayout();
			listView.destroyDrawingCache();
			
			try
			{
				Log.d(Config.log_dev,"Elements in listing = " + listView.getChildCount());
				
				for (int position = 0; position < 100; position++)
	    		{
						View elem = blog_adapter.getView(position, null, null);
						ImageView news_img = (ImageView) ((TwoLineListItem) elem).findViewById(R.id.fanwall_photo);
						Utils.destroyLightImage(news_img);
						
						news_img = (ImageView) ((TwoLineListItem) elem).findViewById(R.id.fanwall_comments_shape);
						Utils.destroyLightImage(news_img);
						
						news_img = (ImageView) ((TwoLineListItem) elem).findViewById(R.id.fanwall_img_comments);
						Utils.destroyLightImage(news_img);
						
						Utils.destroyBackground((TextView) ((TwoLineListItem) elem).findViewById(R.id.fanwall_comments));
	    		}	
				
			} catch (Exception err)
			{
				Log.d(Config.log_dev,"DESTROY BLOG CACHE ERROR = " + err.toString());
			}

			listView.setAdapter(null);
		}

	/** The rows the lists show: those whose second field is non-null and non-empty. */
	public static String[][] listedRows(String[][] rows)
	{
		// Keeps the original order of the kept rows. Example: rows {"7","a"}, {"8",""}, {"9","b"}
		// become {"7","a"}, {"9","b"}, so list position 1 now maps to id "9". Every row must have
		// at least two fields.
		ArrayList<String[]> listed = new ArrayList<String[]>();
		for (String[] item: rows)
		{
			if (item[1] != null && item[1].length() > 0)
			{
				listed.add(item);
			}
		}
		return listed.toArray(new String[0][]);
	}

	/**
	 * Opens ViewBlogDetails with the tapped list position as item_id and the current news code as
	 * switch, then finishes this activity.
	 */
	public void startPage2(int item_id)
	{
		 String widgets[][] = (String[][]) ds.getData("widgets");
			 
		 Intent intent = new Intent(ViewBlogActivity.this, ViewBlogDetails.class);
		 intent.putExtra("item_id", Integer.toString(item_id));
		 intent.putExtra("switch", Integer.toString(news));
		 
		 startActivity(intent);
		 finish();
	}
	
	 public void go_back()
	 {
		 
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		    // The first back press (repeat count 0) runs go_back; the event is then passed to
		    // Activity's own key handling either way.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		    	
		    	go_back();
		    	
		    }

		    return super.onKeyDown(keyCode, event);
	}
}
