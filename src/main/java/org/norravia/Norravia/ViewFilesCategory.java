/*
 * Shows the stored files whose last path segment names the given category, and lets the user open
 * or share each one as a PDF. onCreate reads the "category" extra, loads theme colours from
 * Norravia.ds into static fields and styles the header, divider and background. It then runs
 * AsyncLoad, which filters the stored "files" table off the UI thread and, back on the UI thread,
 * fills the list through FilesListClass and wires the click handlers. A row tap calls startPage2,
 * which fetches the file on a background thread and opens a PDF viewer; the share icon calls
 * sendEmail, which fetches the same way and offers a send chooser. The static activity field and
 * skip_pdf_open link those background paths to the live activity, and onDestroy sets skip_pdf_open
 * so a pending download does not launch the viewer.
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
import java.util.Timer;
import java.util.TimerTask;

import org.meldevo.Norravia.Norravia;

public class ViewFilesCategory  extends Activity{

	/**
	 * Filled by getThemeData and parsed with Color.parseColor in setTheme; being static, they keep
	 * the last loaded values across instances.
	 */
	public static String header_photo,navigation_bar,navigation_title,row_title,row_description,row_even,row_odd,line_color;
	String[][] files;
	/**
	 * Both are read only by AsyncLoad.onPostExecute; files_in_cache stays 0 in this class.
	 */
	boolean from_cache = false;
	int files_in_cache = 0;
    /**
     * setTheme sets this to true only when a background bitmap was loaded, and to false otherwise.
     */
    public static Boolean make_transparent=true;
    ImageView background_image, iv_header_photo;
    TextView iv_header_title;    
    /**
     * Reset to false in onCreate and set to true in onDestroy; the download thread checks it after
     * its fetch.
     */
    static public boolean skip_pdf_open = false;
    Thread download_thread = null;
    String category = "";
    /**
     * Holds the most recently created instance so the static sendEmail has a Context to fetch and
     * start activities with.
     */
    static ViewFilesCategory activity;
    ProgressBar  loader; 
    AsyncLoad proc1;
    Button back_button;
    /**
     * The steps run in a fixed order: listView must be found before setTheme sets its divider, and
     * getThemeData must fill the colour strings before setTheme parses them. Any exception, such
     * as a missing extras Bundle or an unparsable colour, is caught and ignored, and the remaining
     * steps are skipped.
     */
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.files_list);
		activity = this;
    	try {
    		Bundle extras=getIntent().getExtras();
    	  	category=extras.getString("category"); 
    	  	skip_pdf_open = false;
    		listView = (ListView)findViewById(R.id.list);
			getThemeData();
			setTheme();
			proc1 = new AsyncLoad();
    		proc1.execute();
	    } catch(Exception e) {
	    	
	    }
		    
	}
	
	 /**
	  * Each value is cast to String, so a non-String entry throws ClassCastException, which the
	  * catch in onCreate absorbs.
	  */
	 public void getThemeData() {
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
	 * Runs on the AsyncLoad background thread and replaces listStrings with an empty list on every
	 * call, so rows are never carried over from an earlier load.
	 */
	public void getData() {
    	//Getting the list of files
    	listStrings = new ArrayList<FilesListingClass>();
    	files = (String[][])Norravia.ds.getData("files");
    	// The list always comes from the stored files, so it is drawn even when nothing matches.
    	from_cache = true;
    	
    	
    	 		
    }
    
    
 
    
  
    /**
     * Must be called on the UI thread, because it touches the loader and shows a toast before any
     * background work starts.
     */
    public void startPage2(final String url) {
    	loader.setVisibility(View.VISIBLE);
    	Toast.makeText(this, "Downloading file...",Toast.LENGTH_SHORT).show();
    	loader.setVisibility(View.VISIBLE);
    	Timer timer = new Timer ();
    	download_thread = new Thread() {
				@Override
				public void run() {
					Log.d(Config.log_dev,"PDF Path = "+url);
	    			String toast_error="";
	    			
	    			// On a cache miss the file is downloaded under the name url.hashCode()+".dat"
	    			// and copied to a prefixed ".pdf" name; pdf_file keeps pointing at the ".dat"
	    			// file. If the download gives null, pdf_file.getParent() throws inside the
	    			// try, the exception is swallowed, and the null leads to the error toast
	    			// below.
	    			File pdf_file = Utils.getFileFromCache(getApplicationContext(), url, Config.app_storage+"/"+Config.api_key+"/pdf", ".pdf");
	    			if(pdf_file==null){
	    				pdf_file = Utils.downloadFile(getApplicationContext(), url, Config.app_storage+"/"+Config.api_key+"/pdf", url.hashCode()+".dat");
	    				try{
	    					Utils.copyFile(pdf_file, new File(pdf_file.getParent()+"/"+Config.file_prefix+url.hashCode()+".pdf"));
	    				}catch(Exception e){}
	    			}
	    			// Checked after the fetch, so a download that ends after onDestroy returns
	    			// here without starting the viewer or touching the views.
	    			if(skip_pdf_open){
	    				this.interrupt();
	    				return;
	    			}
	    			Log.d(Config.log_dev,"Finish PDF Path = "+url);
	    			if (pdf_file != null) {
		            	Uri path = Uri.fromFile(pdf_file);
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
		            	intent.setDataAndType(path, "application/pdf");
		
		            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            	try {
		
		            	    startActivity(intent);
		            	}
		            	catch(ActivityNotFoundException e) {
		            		// Thrown when no installed app handles the "application/pdf" type.
		            		toast_error = "No Application Available to View PDF";
		            	}
	    			}else{
	    				toast_error = "PDF file could not be downloaded";
	    			}
		
	    			// toast_error is reassigned above, so a final copy is needed for the anonymous
	    			// Runnable to capture it.
	    			final String toast_error2 = toast_error;
	    			runOnUiThread(new Runnable() {
    	    			@Override
 				       	public void run() {
    						// Runs on the UI thread; it restores the list and hides the loader in
    						// every case, but shows a toast only when an error text was set.
    						listView.setVisibility(View.VISIBLE);
    		    	    	loader.setVisibility(View.GONE);
	    		            if(toast_error2.length()>0)
	    		            	Toast.makeText(ViewFilesCategory.this, toast_error2, Toast.LENGTH_SHORT).show();
    	    			}
	    			});
				}
    		};
    		
    		
    		 // The download thread is started from a Timer thread after 100 ms, not from the
    		 // caller. Each timer starts the thread made with it, even if another tap came since.
    		 final Thread thread = download_thread;
    		 timer.schedule ( new TimerTask () {
    	         public void run () {
    	        	   thread.start();  
    	         }
    	      }, 100 );
		
    	

    }
    
    /**
     * Returns to TabbedListListActivity on the tab that SearchClass finds for widget "14", then
     * finishes this activity.
     */
    public  void go_back() {
    	String[][] widgets = (String[][])Norravia.ds.getData("widgets");
    	Intent i = new Intent(this, TabbedListListActivity.class);
    	i.putExtra("tab", new SearchClass(widgets,"14").getTabIndex());
    	i.putExtra("view", "14");
    	startActivity(i);
    	finish();
    	
    }
    
    /**
     * Called from AsyncLoad.onPostExecute; it depends on setTheme having already found
     * back_button.
     */
    public void addEventListener(){
    	final String[][] widgets = (String[][])Norravia.ds.getData("widgets");
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            @Override
            public void onItemClick(AdapterView parent, View view, 
                int position, long id) {
            	// The file_share view's tag holds the row's URL, set when getView binds the row.
            	startPage2(view.findViewById(R.id.file_share).getTag().toString());
            }
            
          });
        // The back button is shown only when the header title is hidden, so exactly one of the two
        // occupies the header.
        if(Config.show_widget_name==false){
				back_button.setVisibility(View.VISIBLE);
				//On button click
				back_button.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	Utils.goToHTML(ViewFilesCategory.this);
				    }
				});
			}else
				back_button.setVisibility(View.GONE);
    }
    
    public void setTheme(){
		 // Two identical colours make the gradient a solid line, drawn 1 pixel high.
		 int[] colors = {Color.parseColor(line_color), Color.parseColor(line_color)}; 
		 listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		 listView.setDividerHeight(1);  
		 iv_header_photo = (ImageView)findViewById(R.id.header_photo);
		 iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
		 back_button = (Button)findViewById(R.id.button_back);

		 iv_header_title = (TextView)findViewById(R.id.header_title);
		 // The title reads as the widget name for "14" followed by " - " and the category.
		 if(Config.show_widget_name==true){
			 iv_header_title.setTextColor(Color.parseColor(navigation_title));
		        iv_header_title.setTypeface(Norravia.helvetica);
		        iv_header_title.setText(new SearchClass((String[][])Norravia.ds.getData("widgets"),"14").getWidgetName()+" - "+category);
		 }else
		        iv_header_title.setVisibility(View.INVISIBLE); //Just hide the header. 
		        
		        
			//Finding the progress bar (loader)...
			loader = (ProgressBar)findViewById(R.id.loader);
			
		 // An Integer stored under this key means no header image, so only the bar colour is used;
		 // any other value is cast to BitmapDrawable.
		 Object header_photo_drawable = Norravia.ds.getData("header_photo_drawable");
		 if(header_photo_drawable.getClass().toString().compareTo("class java.lang.Integer")!=0)
			 iv_header_photo.setImageDrawable((BitmapDrawable) Norravia.ds.getData("header_photo_drawable") );
		 else{
			 iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
		 }
			//Reading background Image and colour
	        background_image = (ImageView)findViewById(R.id.background_image);

	        // An empty path, or a bitmap that fails to load, falls back to the row_even colour and
	        // sets make_transparent to false.
	        String background_image_path = Norravia.ds.getData("widget_background_14").toString();
	        Log.d(Config.log_dev,"Audio background =  "+background_image_path);
	        if(background_image_path.length()>0){
	             // The loader is used for this one bitmap, then its thread is stopped and its
	             // cache cleared.
	             ImageLoader temp = new ImageLoader(this,Config.background,"");
	             temp.setStaticImage(true);
	 	        Bitmap photo = temp.getStaticBitmap(background_image_path);
	 	        temp.stopThread();
	 	        temp.clearCache();
	 	        if(photo!=null){
	  	        	Utils.setWidgetBackground(ViewFilesCategory.this,background_image, photo);
	  	            make_transparent = true;
	 	        }else{
	 	            background_image.setBackgroundColor(Color.parseColor(row_even));
	 	            make_transparent = false;
	 	        }
	        }else{
	            background_image.setBackgroundColor(Color.parseColor(row_even));
	            make_transparent = false;  
	        }
    }
	
//----------------------------------Customized Adpater----------------------------------------//
	
	ListView listView;
	/**
	 * Replaced by getData on each load; the adapter built in onPostExecute wraps this same list.
	 */
	ArrayList<FilesListingClass> listStrings;
	FilesListClass listAdapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press of a held back key calls go_back; the event is still passed on to
	    // super afterwards.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	go_back();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
 	/**
 	 * Binds FilesListingClass rows into the resourceId layout, keeping the found child views in a
 	 * ViewHolder stored as the row's tag.
 	 */
 	public static class FilesListClass extends ArrayAdapter{
		private final int resourceId;
		private ArrayList<FilesListingClass> items;
		public FilesListClass(Context context, int textViewResourceId, ArrayList<FilesListingClass> items) {
		            super(context, textViewResourceId,items);
		            resourceId=textViewResourceId;
		            this.items=items;
		         }
	 	static class ViewHolder {
		    public TextView link_text;
		    public TwoLineListItem record;
		    public ImageView file_share_shape;
		    public TextView file_share;
		    public ImageView file_show;
		}
		   
	 	
		@Override
		         public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
		    

		    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
	    	// A recycled view already carries its ViewHolder, so inflating and the findViewById
	    	// calls happen only for new rows.
	    	if (view == null) {
	    		view= inflater.inflate(resourceId, parent, false);

	    	    // well set up the ViewHolder
	    	    holder = new ViewHolder();
	    	    holder.record = (TwoLineListItem) view.findViewById(R.id.link_record);
	    	    holder.link_text = (TextView) view.findViewById(R.id.files_text);
	           	holder.file_show = (ImageView)view.findViewById(R.id.file_show);
	            holder.file_share = (TextView)view.findViewById(R.id.file_share);
	    	    holder.file_share_shape = (ImageView) view.findViewById(R.id.file_share_shape); 
	    	    
	    	    // store the holder with the view.
	    	    view.setTag(holder);
	    	} else {
	    		holder = (ViewHolder) view.getTag();
	    	}
	        // A null item skips all binding, so a recycled view keeps its earlier content.
	        FilesListingClass list_data=items.get(position);
	        if(list_data!=null) {
	        

           		if (holder.link_text != null) {
           			// Underscores in the name are shown as spaces, for example "Q1_Report" is
           			// shown as "Q1 Report".
           			holder.link_text.setText(list_data.getName().replace("_", " "));
           			// Colours and transparency for rows come from the static fields of
           			// ViewFilesActivity, not from this class.
           			holder.link_text.setTextColor(Color.parseColor(ViewFilesActivity.row_title));
           	    	holder.link_text.setTypeface(Norravia.helvetica);
           		}
           		holder.file_share_shape.setBackgroundDrawable((Drawable) Norravia.ds.getData("audio_buy_icon"));
	            // A new click listener is attached on every bind; the tag carries the URL that
	            // sendEmail receives.
	            holder.file_share.setTag(list_data.getUrl());
	            holder.file_share.setOnClickListener(new View.OnClickListener() {
					
		        @Override
					public void onClick(View v) {		
		        	sendEmail(v.getTag().toString());
					}
				});
	            
		      if(list_data.getUrl().contains("-noshare") || list_data.getUrl().contains("noshare-")){ // Files marked "-noshare" or "noshare-" don't show the share option icon
		    	  holder.file_show.setVisibility(View.VISIBLE);
		    	  holder.file_share.setVisibility(View.INVISIBLE);
		    	  holder.file_share_shape.setVisibility(View.INVISIBLE);
            }else{
	    	    holder.file_show.setVisibility(View.INVISIBLE);
		        holder.file_share.setVisibility(View.VISIBLE);
		      	holder.file_share_shape.setVisibility(View.VISIBLE);}
		      
		      	// Position 0 is the first row, so even positions take row_odd: positions 0, 2, 4
		      	// use row_odd and 1, 3, 5 use row_even.
		      	if(position%2==0){
		      		holder.record.setBackgroundColor(Color.parseColor(new ImageProcessor(ViewFilesActivity.row_odd,ViewFilesActivity.make_transparent).getTransparency()));
		      	}else{
		      		holder.record.setBackgroundColor(Color.parseColor(new ImageProcessor(ViewFilesActivity.row_even,ViewFilesActivity.make_transparent).getTransparency()));
		      	}
	        }
		    return view;
		}		   
	}	
	 
//------------------------------------Sending E-Mail----------------------------------------------//	 
	 /**
	  * Sending PDF.
	  */
	 static void sendEmail(String url){
			// The file is fetched off the UI thread; the toast or the mail chooser then follows on it.
			new AsyncTask<Void, Void, File>(){
			// Uses the same cache lookup and download as startPage2, but after a successful copy
			// it returns the ".pdf" copy. A null download makes getParent() throw inside the try,
			// so null is returned.
			protected File doInBackground(Void... params){
			File pdf_file = Utils.getFileFromCache(activity, url, Config.app_storage+"/"+Config.api_key+"/pdf", ".pdf");
			if(pdf_file==null){
				pdf_file = Utils.downloadFile(activity, url, Config.app_storage+"/"+Config.api_key+"/pdf", url.hashCode()+".dat");
				try{
					Utils.copyFile(pdf_file, new File(pdf_file.getParent()+"/"+Config.file_prefix+url.hashCode()+".pdf"));
					// This reassignment is skipped when copyFile throws, so pdf_file then still
					// points at the ".dat" download.
					pdf_file = new File(pdf_file.getParent()+"/"+Config.file_prefix+url.hashCode()+".pdf");
				}catch(Exception e){}
			}
			return pdf_file;
			}
			// Runs on the UI thread; the failure toast uses ViewFilesActivity.activity as its
			// Context, while the chooser is started from this class's activity.
			protected void onPostExecute(File pdf_file){
			 if(pdf_file==null){
				 Toast.makeText(ViewFilesActivity.activity, "The PDF file could not be downloaded", Toast.LENGTH_SHORT).show();
			 }else{ 
			     Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			     
			     // FLAG_ACTIVITY_NEW_TASK lets the send intent start from the stored activity
			     // reference.
			     emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     emailIntent.setType("application/pdf");
			     
			     
			     emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf_file));
			     activity.startActivity(Intent.createChooser(emailIntent,"Send mail..."));
		     
			 }
			}
			}.execute();
	 }
		 
	 	@Override
		public void onDestroy() {
			//Releasing the images, the adapter and the download thread to free memory.
			skip_pdf_open = true;
			
			// Images are released first, then the adapter is cleared, then the background work is
			// stopped.
			Utils.destroyBackground(listView);
			Utils.destroyImage(background_image);
		
			if(listAdapter!=null)
				listAdapter.clear();
		   	// With no row tapped, download_thread is null and the first call throws; the three
		   	// calls share one try, so any throw skips the calls after it.
		   	try{
				download_thread.interrupt();
		    	download_thread.stop();
		    	download_thread.suspend();
				}catch(Exception e){  
				}
		    	if(proc1!=null)
		    		proc1.cancel(true);
		    	
		    	// Swapping to a blank layout detaches the list and images before super.onDestroy
		    	// runs.
		    	setContentView(R.layout.blank);
		    	System.gc();
			super.onDestroy();
		}
	 	
	 	/**
	 	 * Filters the stored files by category off the UI thread, then builds the adapter on it.
	 	 */
	 	private class AsyncLoad extends AsyncTask<Void, Void, Void> {

	 	    @Override
	 	    protected void onPreExecute() {
	 	    }
	 	  
	 	    @Override
	 	    protected Void doInBackground(Void... params) {
	 	    	getData();
	 	    	
	 	    	 
				// Each row of files holds its path in x[1]; rows with a null or empty path are
				// skipped.
				if(files.length>0){
					
	     			for(String[] x:files){
			 	    	 if(x[1]!=null && x[1].length()>0){
			 	    		String[] files_name_tokens = x[1].split("/");
			     			// Only the last path segment is tested. Its first underscore becomes a
			     			// dash, then, without its noshare markers as in ViewFilesActivity, it is
			     			// split on dashes, so "docs/12_Reports-q1.pdf"
			     			// becomes "12-Reports-q1.pdf" and gives the tokens "12", "Reports",
			     			// "q1.pdf". It matches the category "reports" because the second token
			     			// is compared ignoring case.
			     			files_name_tokens[files_name_tokens.length-1] = files_name_tokens[files_name_tokens.length-1].replaceFirst("_", "-");
			     	    	String[] files_tokens = files_name_tokens[files_name_tokens.length-1].replace("-noshare", "").replace("noshare-", "").split("-");
			     	    	
			     	    	// At least three tokens are required, so "docs/12_Reports.pdf" becomes
			     	    	// "12-Reports.pdf" with only two tokens and is left out.
			     	    	if(files_tokens.length>2 && files_tokens[1].toLowerCase().compareTo(category.toLowerCase())==0){
			     	    		// The whole table row is kept, so the adapter can later read its
			     	    		// name and URL.
			     	    		listStrings.add(new FilesListingClass(x));
			     	    	}
			 	    	 }
	     		   }
				}
				Log.d(Config.log_dev,"Files len = "+listStrings.size());
	 	        return null;
	 	    }

	 	    protected void onProgressUpdate(Integer... values) {

	 	    }

	 	    @Override
	 	    protected void onPostExecute(Void result) {
	 	    	// getData sets from_cache, so the adapter is set and the loader hidden even when
	 	    	// no file matched.
	 	    	if(from_cache || (listStrings.size()!=files_in_cache)){
	 	    		Log.d(Config.log_dev,"FILES IN CACHE = "+listStrings.size());
	 		    	listView.destroyDrawingCache();
	 		    	listAdapter=new FilesListClass(ViewFilesCategory.this,R.layout.simple_list_files, listStrings);
	 		        
	 		        listView.setAdapter(listAdapter);
	 		        listView.setVisibility(View.VISIBLE);
	 		    	loader.setVisibility(View.GONE);
	 		    }
	 		    // Handlers are attached whether or not the adapter was set above.
	 		    addEventListener();
	 	    }
	 	}
}
