/*
 * Shows a themed list of downloadable files and category rows, and opens, mails or drills into
 * them. onCreate reads theme colors from Norravia.ds, then styles the header, divider and
 * background in setTheme. It then runs AsyncLoad, which builds the row list off the UI thread and
 * fills the FilesListClass adapter. When a stored file array exists it is shown first, and a
 * second AsyncLoad then rebuilds the rows from Norravia.dp.processFiles. Tapping a row whose URL
 * ends in ".pdf" fetches it through the cache in startPage2 and opens a viewer, other rows open a
 * category view, and the share button mails the PDF via sendEmail. The static theme fields,
 * make_transparent and activity are shared with the static adapter and sendEmail, so setTheme must
 * run before rows are drawn.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.facebook.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.meldevo.Norravia.Norravia;

public class ViewFilesActivity extends Activity {

	//Global Variables
	public static String header_photo;
	/**
	 * Theme colors here are hex strings for Color.parseColor, filled by getThemeData; the row ones
	 * are static because the static FilesListClass reads them in getView.
	 */
	public static String navigation_bar;
	public static String navigation_title;
	public static String row_title;
	public static String row_description;
	public static String row_even;
	public static String row_odd;
	public static String line_color;
	/**
	 * Set in onCreate; sendEmail is static and uses it as the context for the cache lookup,
	 * download, toast and chooser.
	 */
	static ViewFilesActivity activity;
	/**
	 * Set by setTheme: true when a background bitmap was loaded, false when the row_even color is
	 * used instead; getView passes it to ImageProcessor for every row color.
	 */
	public static Boolean make_transparent = true;

	Button back_button;
	/**
	 * Rows of file data from getData; item[1] holds the path parsed in doInBackground, and for
	 * category rows both item[0] and item[1] are overwritten with the category name.
	 */
	static String[][] files;

	ImageView iv_header_photo, background_image;
	TextView iv_header_title;
	ListView listView;
	ProgressBar loader;
	FilesListClass listAdapter;
	ArrayList<FilesListingClass> listStrings;
	/**
	 * Static, so the download thread and onDestroy share it; onCreate resets it to false.
	 */
	public static boolean skip_pdf_open = false;
	/**
	 * proc1 is the first load, proc2 the refresh started from onPostExecute when the first pass
	 * used the stored array; onDestroy cancels both.
	 */
	AsyncLoad proc1, proc2;
	/**
	 * Category names already given a row; cleared at the start of each pass that has files, so
	 * each category gets at most one row per pass.
	 */
	public static List<String> files_categories = new ArrayList<String>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files_list);
        activity = this;
        // Any exception in the steps below, such as a color string Color.parseColor rejects, is
        // swallowed, and the steps after it, including the list load, do not run.
        try{
     
        	ViewFilesActivity.skip_pdf_open = false;
        	
	    	listView = (ListView)findViewById(R.id.list);
	    	
	    	// getThemeData must run before setTheme, which parses the colors it reads.
	    	getThemeData();
	    	setTheme();
	    	proc1 = new AsyncLoad();
	    	proc1.execute();
    	
        }catch(Exception err){}
    }
    
    /**
     * True after a getData call that took the stored "files" array, false after one that rebuilt
     * it; it makes the next getData rebuild, so at most two passes run.
     */
    boolean from_cache = false;
    /**
     * Row count shown by the stored-array pass; the fresh pass rebuilds the adapter only if its
     * count differs. Example: 5 cached rows and 5 fresh rows leave the first adapter in place.
     */
    int files_in_cache = 0;
    
	/**
	 * Copies theme colors from Norravia.ds into the static fields; each value is cast to String,
	 * so another type stored under these keys throws.
	 */
	public void getThemeData(){
		 //Get Theme Data
		header_photo = (String) Norravia.ds.getData("header_photo");
		navigation_bar = (String) Norravia.ds.getData("navigation_bar");
		navigation_title = (String) Norravia.ds.getData("navigation_title");
		navigation_bar = (String) Norravia.ds.getData("navigation_bar");
		
		row_title = (String) Norravia.ds.getData("row_title");
		row_description = (String) Norravia.ds.getData("row_description");
		row_even = (String) Norravia.ds.getData("row_even");
		row_odd = (String) Norravia.ds.getData("row_odd");
		line_color = (String) Norravia.ds.getData("line_color");
	}
    
	/**
	 * Chooses the data for a pass: the stored "files" array on the first pass if it is an array,
	 * otherwise a fresh result from processFiles, which is stored back under "files". listStrings
	 * is replaced on each call, so rows from an earlier pass are dropped.
	 */
	public void getData(){
		
		listStrings = new ArrayList<FilesListingClass>();
		
		Object temp = Norravia.ds.getData("files");
		Class classType = temp.getClass();
		
		if (!from_cache && classType.isArray()){
			files = (String[][]) temp;
			from_cache = true;
		}
		else{
			files = Norravia.dp.processFiles();
			Norravia.ds.addData("files", files);
			from_cache = false;
		}
		
	}
	
	
	/**
	 * Latest download thread; each startPage2 call replaces it, and onDestroy interrupts only the
	 * one held here.
	 */
	Thread download_thread = null;
	/**
	 * Shows the loader and a toast, then reuses or downloads the PDF on a separate thread and
	 * opens it with an ACTION_VIEW intent; the list and loader are restored on the UI thread
	 * whatever the result.
	 */
	public void startPage2(String pdf_path){
			
		this.loader.setVisibility(View.VISIBLE);
		
		Toast.makeText(this, "Downloading file...", Toast.LENGTH_SHORT).show();
		final String url = pdf_path; 
		loader.setVisibility(View.VISIBLE);
		Timer timer = new Timer();
		download_thread = new Thread() { 
			public void run() { 
				Log.d(Config.log_dev, "PDF Path = "+url);
				  // Cached copies are named file_prefix + url.hashCode() + ".pdf". A new download
				  // lands in url.hashCode() + ".dat" (its own file, so downloads of other files at the
				  // same time do not write into it) and is copied to that name, so the next call finds it.
				  File pdf_file = Utils.getFileFromCache(getApplicationContext(), url, Config.app_storage+"/"+Config.api_key+"/pdf", ".pdf");
				  if (pdf_file == null){
					  Log.d(Config.log_dev, "PDF is not on local disk");
					  pdf_file = Utils.downloadFile(getApplicationContext(), url, Config.app_storage+"/"+Config.api_key+"/pdf", url.hashCode()+".dat");
					  // If downloadFile returns null, pdf_file.getParent throws inside this try,
					  // the exception is caught, and pdf_file stays null, so the download error
					  // toast follows.
					  try {
			        	  Utils.copyFile(pdf_file,new File(pdf_file.getParent()+"/"+Config.file_prefix+url.hashCode()+".pdf"));
			          }catch (Exception err){
			        	  err.printStackTrace();
			          }
				  }
				  else{
					  Log.d(Config.log_dev, "PDF Path = "+url);
				  }
				  // skip_pdf_open is set in onDestroy, so a download that finishes after the
				  // screen is gone opens no viewer.
				  if (skip_pdf_open) { interrupt(); return; }
					  
				
				Log.d(Config.log_dev, "Finish PDF Path = "+url);
				  
				  String toast_error = "";
				  
				  if (pdf_file != null){
					  
					  Uri path = Uri.fromFile(pdf_file);
					  
					  Log.d(Config.log_dev, "PDF Path = "+path.toString());
					   
			    	  // The MIME type is set explicitly, so a first download is opened from its
			    	  // ".dat" file, while later calls open the ".pdf" copy.
			    	  Intent intent = new Intent(Intent.ACTION_VIEW);
					  intent.setDataAndType(path, "application/pdf");
					  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  // startActivity is called from this worker thread; a missing viewer is
					  // caught and reported by toast instead.
					  try {
					      startActivity(intent);
					  } 
					  catch(ActivityNotFoundException e) {
						  
					  	toast_error = "No Application Available to View PDF";
					  }
				  }
				  else{
					  
					  toast_error = "PDF file could not be downloaded";
				  }
				  
			  final String error = toast_error;
			  
			  // Views may only be touched on the UI thread, so the list and loader updates are
			  // posted there.
			  runOnUiThread(new Runnable() {
	              public void run() {
	                      //Show the list again and report any error
            		    listView.setVisibility(View.VISIBLE);
	        			loader.setVisibility(View.GONE);
	        			if (error.length() > 0){
	        				Toast.makeText(ViewFilesActivity.this, error, Toast.LENGTH_SHORT).show();
	        			}
	              }
	         });
				  
				  
			} 
		}; 
		// The thread starts 100 ms later, so the loader and the toast shown above get a chance to
		// appear first. Each timer starts the thread made with it, even if another tap came since.
		final Thread thread = download_thread;
		timer.schedule(new TimerTask() { 
			public void run() { 
				thread.start();
			} 
		},100);
		
	}
	
	
	public void go_back(){
		
		
	}
	
	/**
	 * The tab index comes from SearchClass over the stored widgets table with key "14"; view "14d"
	 * and the category name go as extras, and finish removes this screen from the back stack.
	 */
	public void startPage3(String category){
		Log.d(Config.log_dev+" FILES CATEGORY", "START CATEGORY -> "+category);
		
		String[][] widgets = (String[][])Norravia.ds.getData("widgets");
		Intent myIntent = new Intent(this, TabbedListListActivity.class);
		myIntent.putExtra("tab", new SearchClass(widgets, "14").getTabIndex());
		myIntent.putExtra("view", "14d");
		myIntent.putExtra("category", category);
		
		startActivity(myIntent);
		this.finish();
	}
	
	/**
	 * Sets the back button and row tap handlers; it runs after each AsyncLoad pass and needs
	 * back_button already found by setTheme. The back button is shown only when the header title
	 * is hidden.
	 */
	public void addEventListener(){
		
		String[][] widgets = (String[][]) Norravia.ds.getData("widgets");
		
		if (!Config.show_widget_name){
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.goToHTML(ViewFilesActivity.this);
				}
			});
		}
		else
			back_button.setVisibility(View.GONE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The row's URL is read from the tag getView put on file_share; a ".pdf" ending opens
			// the file, while anything else, such as a category row whose URL is the category
			// name, opens the category list.
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				
				Log.d(Config.log_dev, view.findViewById(R.id.file_share).getTag().toString());
					
				//Open Files
				
				if (view.findViewById(R.id.file_share).getTag().toString().endsWith(".pdf"))
					startPage2(view.findViewById(R.id.file_share).getTag().toString());
				else //Start New Intent
					startPage3(view.findViewById(R.id.file_share).getTag().toString());
				 
			}
		});
	}
	
	/**
	 * Builds listStrings in the background through getData and shows it on the UI thread; an
	 * AsyncTask runs only once, so a second pass needs a new AsyncLoad.
	 */
	private class AsyncLoad extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			getData();
			
			if (files.length>0){
				
				files_categories.clear();
				
				for (String [] item:files){
					// Entries with a null or empty path are skipped.
					if (item[1] != null && item[1].length()>0){
						
						if (Config.use_files_categories == true){
							//Parse item[1] for a category name
							
							String [] files_name_tokens = item[1].split("/");
							// Only the last path segment counts; its first "_" becomes "-" and the
							// noshare markers are removed before splitting on "-". Example:
							// "docs/a_b-c.pdf" gives "a-b-c.pdf" and the tokens a, b, c.pdf.
							files_name_tokens[files_name_tokens.length-1] = files_name_tokens[files_name_tokens.length-1].replaceFirst("_", "-");
							String [] files_tokens_strip = files_name_tokens[files_name_tokens.length-1].replace("-noshare", "").replace("noshare-", "").split("-");
							
							Log.d(Config.log_dev+" FILES ITEM", item[1]+" # "+files_tokens_strip.length+" # ");
							// Three or more tokens make the second token a category: the first
							// file seen for it becomes that category's row, and later files of the
							// same category add none. In the example, item[1] becomes "b" and
							// item[0] "B".
							if (files_tokens_strip.length > 2 && !files_categories.contains(files_tokens_strip[1])){
								files_categories.add(files_tokens_strip[1]);
								item[1] = files_tokens_strip[1];
								item[0] = files_tokens_strip[1].toUpperCase();
		        				listStrings.add(new FilesListingClass(item));
							}
	        				
	        				// Exactly two tokens, as "x_y.pdf" giving x and y.pdf, list the file
	        				// itself; a name with no "_" or "-" gives one token and no row.
	        				if (files_tokens_strip.length == 2){
		        				//Add this file to the list
		        				listStrings.add(new FilesListingClass(item));
	        				}
						}
						else{
	        				// Without categories, every entry with a path is listed as it is.
	        				listStrings.add(new FilesListingClass(item));
	        			}
					}
				}
				
			}
			
			Log.d(Config.log_dev, "Files len = "+listStrings.size());
			
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			
			
		}

		@Override
		protected void onPreExecute() {
			
            
        }

        @Override
        protected void onPostExecute(Void result) {
        	
	    	// The adapter is rebuilt on the stored-array pass and on a fresh pass whose row count
	    	// differs from it. With no stored array, files_in_cache is 0, so an empty fresh result
	    	// leaves the adapter unset and the loader visible.
	    	if (from_cache || listStrings.size() != files_in_cache){
	    		
				Log.d(Config.log_dev, "FILES IN CACHE = "+listStrings.size());
        		listView.destroyDrawingCache();
		    	
		    	listAdapter = new FilesListClass(ViewFilesActivity.this, R.layout.simple_list_files, listStrings);
	    		listView.setAdapter(listAdapter);
	    		
	    		listView.setVisibility(View.VISIBLE);
	    		loader.setVisibility(View.GONE);
	    		
	    		//Refresh view here if needed
	    		if(from_cache){
		    		// Recording the count and starting proc2 here runs the refresh pass; getData
		    		// then rebuilds because from_cache is true.
		    		files_in_cache = listStrings.size();
		    		
		    		proc2 = new AsyncLoad();
		    		proc2.execute();
		    		
	    		}
	    		else{
	    			//If exactly one file is listed, open it straight away
		    		if (listStrings.size()==1 && listStrings.get(0).getUrl().endsWith(".pdf")){
		    			// This is reached only on the fresh pass. The listed row is opened at
		    			// once if it is a PDF; a single category row stays listed.
		    			startPage2(listStrings.get(0).getUrl());
		    		}
	    		}
	    		
	    	}
	    	
	    	// Listeners are set after every pass, whether or not the adapter changed.
	    	addEventListener();
			
        }
	}
	
	/**
	 * Styles the screen and looks up back_button and loader, which later code uses, so it must run
	 * before AsyncLoad finishes; it also sets make_transparent, which getView reads for row
	 * colors.
	 */
	public void setTheme(){
	 
		 
		 // Both gradient stops use line_color, so the divider is a solid 1-pixel line.
		 GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
                 new int[] {Color.parseColor(line_color),Color.parseColor(line_color)});
		 listView.setDivider(gd);
		 listView.setDividerHeight(1);
		 
		//HEADER PHOTO
		iv_header_photo = (ImageView)findViewById(R.id.header_photo);
        iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
        
        //HEADER TITLE
        iv_header_title = (TextView)findViewById(R.id.header_title);
        if (Config.show_widget_name){
	        iv_header_title.setTextColor(Color.parseColor(navigation_title));
	        iv_header_title.setTypeface(Norravia.helvetica);
	        String[][] widgets = (String[][]) Norravia.ds.getData("widgets");
	        iv_header_title.setText(new SearchClass(widgets, "14").getWidgetName());
        }
        else
        	iv_header_title.setVisibility(View.INVISIBLE);
        
        //BACK BUTTON
        back_button = (Button)findViewById(R.id.button_back);
        
        //LOADER
        loader = (ProgressBar)findViewById(R.id.loader);
        
		 //Check header_photo_drawable
		Object temp = Norravia.ds.getData("header_photo_drawable");
		// An Integer under "header_photo_drawable", found by comparing the class name string,
		// means no image; any other value is cast to BitmapDrawable and shown.
		Class classType = temp.getClass();
        if (classType.toString().compareTo("class java.lang.Integer") != 0){
	        //we have asset!
			 iv_header_photo.setImageDrawable((BitmapDrawable) Norravia.ds.getData("header_photo_drawable"));
		}
        else
        	iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
        
        //Widget Background
		background_image = (ImageView)findViewById(R.id.background_image);
		
		
		String background_image_path = Norravia.ds.getData("widget_background_14").toString();
		Log.d(Config.log_dev, "Audio background =  "+background_image_path);
		if (background_image_path.length() > 0){
			
			
			// Called from onCreate, so this runs on the UI thread; the loader is stopped and its
			// cache cleared once bm is returned.
			ImageLoader imageLoader = new ImageLoader(this, Config.background, "");
			imageLoader.setStaticImage(true);
			Bitmap bm = imageLoader.getStaticBitmap(background_image_path);
			imageLoader.stopThread();
			imageLoader.clearCache();
			if (bm != null){
				Utils.setWidgetBackground(this,background_image,bm);
				make_transparent = true;
			}
			else{
				// A failed load falls back to the same row_even color as an empty path.
				background_image.setBackgroundColor(Color.parseColor(row_even));
				make_transparent = false;
			}
		}
		else{
			background_image.setBackgroundColor(Color.parseColor(row_even));
			make_transparent = false;
		}
		
	}
	
	/**
	 * Back first calls go_back, which does nothing, then the default handling, which finishes the
	 * activity.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	go_back();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Static so share buttons in the static adapter can call it; it relies on activity having been
	 * set by onCreate.
	 */
	static void sendEmail(String url){
		// The file is fetched off the UI thread; the toast or the mail chooser then follows on it.
		new AsyncTask<Void, Void, File>(){
		protected File doInBackground(Void... params){
	  	//Get the PDF from the cache or download it
		File pdf_file = Utils.getFileFromCache(activity, url, Config.app_storage+"/"+Config.api_key+"/pdf", ".pdf");
		// If downloadFile returns null, getParent throws inside the try below and is swallowed, so
		// null is returned and the error toast is shown.
		if (pdf_file == null){
			
			pdf_file = Utils.downloadFile(activity, url, Config.app_storage+"/"+Config.api_key+"/pdf", url.hashCode()+".dat");
			
			try {
		          Utils.copyFile(pdf_file,new File(pdf_file.getParent()+"/"+Config.file_prefix+url.hashCode()+".pdf"));
		          
		          // The attachment points at the ".pdf" copy, not at the ".dat" download. If the copy
		          // fails, the ".dat" file is sent instead.
		          pdf_file = new File(pdf_file.getParent()+"/"+Config.file_prefix+url.hashCode()+".pdf");
				  
		          
		  	}catch (Exception err){
		  		
		  	}
	      	
		}
		return pdf_file;
		}
		protected void onPostExecute(File pdf_file){
		if (pdf_file == null)
        	Toast.makeText(activity, "The PDF file could not be downloaded", Toast.LENGTH_SHORT).show();
        else{
        	//Send Email
					
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.setType("application/pdf");
					
					// The file is attached by file URI with type application/pdf, and the chooser
					// lets the user pick the sending app.
					emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(pdf_file));
					
					//create the chooser
					activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        	
        }
		}
		}.execute();
	}
	
	/**
	 * Adapter for FilesListingClass rows; being static, it takes theme colors, make_transparent
	 * and the share action from the outer class's static members.
	 */
	public static class FilesListClass extends ArrayAdapter{
	    
	    private ArrayList<FilesListingClass> items;
	    private final int resourceId;
	    
	    public FilesListClass(Context context, int textViewResourceId, ArrayList<FilesListingClass> items) {
	            super(context, textViewResourceId, items);
	            this.resourceId = textViewResourceId;
	            this.items = items;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            // Views are recycled: a new row is inflated and its child views cached in a
	            // ViewHolder tag only when convertView is null.
	            View v = convertView;
	            ViewHolder holder;
	            FilesListingClass o = items.get(position);
	            
	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            
	            if (v == null) {
	            	
	                v = vi.inflate(resourceId, parent, false);
	                
	                holder = new ViewHolder();
	                holder.record = (TwoLineListItem)v.findViewById(R.id.link_record);
	                
	                holder.link_text = (TextView) v.findViewById(R.id.files_text);
	                holder.file_show = (ImageView) v.findViewById(R.id.file_show);
	                holder.file_share = (TextView) v.findViewById(R.id.file_share);
	                holder.file_share_shape = (ImageView) v.findViewById(R.id.file_share_shape);
	                
	                v.setTag(holder);
	            }
	            else{
	            	
	                holder = (ViewHolder) v.getTag();
	        		
	            }
	            
	            if (o != null) {
	            	
	            	if (holder.link_text != null) {
	            	// Underscores in the name are shown as spaces.
	            	holder.link_text.setText(o.getName().replace("_"," "));
	                    holder.link_text.setTextColor(Color.parseColor(row_title));
	                    holder.link_text.setTypeface(Norravia.helvetica);
	                }
	            	// PDF rows show the share button unless the URL carries a "-noshare" or
	            	// "noshare-" marker; non-PDF rows, such as categories, never do.
	            	if (o.getUrl().contains(".pdf")){
	            		if (o.getUrl().contains("-noshare") || o.getUrl().contains("noshare-")){
	            			holder.file_show.setVisibility(View.VISIBLE);
	            			holder.file_share.setVisibility(View.INVISIBLE);
	            			holder.file_share_shape.setVisibility(View.INVISIBLE);
	            		}
	            		else{
	            			holder.file_show.setVisibility(View.INVISIBLE);
	            			holder.file_share.setVisibility(View.VISIBLE);
	            			holder.file_share_shape.setVisibility(View.VISIBLE);
	            		}
	            	}
	            	else{
	            		holder.file_show.setVisibility(View.VISIBLE);
	        			holder.file_share.setVisibility(View.INVISIBLE);
	        			holder.file_share_shape.setVisibility(View.INVISIBLE);
	            	}
	            	
	            	holder.file_share_shape.setBackgroundDrawable((Drawable) Norravia.ds.getData("audio_buy_icon"));
	            	// The URL is stored on file_share so both the share click and the row click in
	            	// addEventListener read the current row's URL, even on recycled views.
	            	holder.file_share.setTag(o.getUrl());
	            	holder.file_share.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							sendEmail(v.getTag().toString());
						}
		            });
	            	
	                // Position 0 is the first row, so even positions take row_odd and odd ones
	                // row_even, counting rows from one.
	                if (position%2 == 0){
	                	//row_odd
	                	holder.record.setBackgroundColor(Color.parseColor(new ImageProcessor(row_odd, make_transparent).getTransparency()));
	                }
	                else{
	                	holder.record.setBackgroundColor(Color.parseColor(new ImageProcessor(row_even, make_transparent).getTransparency()));
	                }
	            }
	            return v;
	    }
	    
	   /**
	    * Caches the row's child views so findViewById runs once per inflated row.
	    */
	   static class ViewHolder{
		   public TwoLineListItem record;
	       public TextView link_text;
	       public ImageView file_show;
	       public TextView file_share;
	       public ImageView file_share_shape;
	   }
	    
	}
	
	
	
	@Override
	public void onDestroy(){
		
		// Set first so a download still running opens no viewer once this screen is gone.
		skip_pdf_open = true;
		
		Utils.destroyBackground(listView);
		Utils.destroyImage(background_image);
		
		if (listAdapter != null)
			listAdapter.clear();
		
		// A null thread, when no download was started, throws here and is swallowed along with any
		// other failure.
		try{
			download_thread.interrupt();
			download_thread.stop();
			download_thread.suspend();
		}catch (Exception err){}
		
		if (proc1 != null)
			proc1.cancel(true);
		
		if (proc2 != null)
			proc2.cancel(true);
		
		// Swapping to a blank layout drops the list and images from the window before System.gc is
		// requested.
		setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();
	}
}
