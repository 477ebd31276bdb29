/*
 * Shows a list of links, each of which opens in the browser view of TabbedListListActivity.
 * onCreate reads theme colours from the shared Norravia.ds store and styles the header, list
 * divider and background in setTheme. It then runs an AsyncLoad that fills listStrings off the UI
 * thread, keeping only rows whose URL at index 1 is non-empty. When that first load used the
 * cached "links" array, onPostExecute starts a second AsyncLoad that rebuilds the links through
 * Norravia.dp and writes them back to the cache. Row colours and the transparency flag are static
 * so the static adapter LinksListClass can read them.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.util.ArrayList;

import org.meldevo.Norravia.Norravia;

public class ViewLinksActivity extends Activity {
    
    Button back_button;

    

    boolean from_cache = false;
    /**
     * Rows of link data: index 1 holds the URL, and each row is passed whole to LinksListingClass.
     */
    String[][] links;
    
    String header_photo;
    String navigation_bar;
    String navigation_title;
    /**
     * These colour strings and make_transparent are static because LinksListClass is a static
     * nested class and reads them when it draws each row.
     */
    static String line_color;
    static String row_title;
    static String row_description;
    static String row_even;
    static String row_odd;
    ImageView background_image;
    static Boolean make_transparent = true;
    ArrayList<LinksListingClass> listStrings;
    
    /**
     * Number of listings shown after the cached pass, which the refresh pass compares against to
     * decide whether to rebuild the adapter.
     */
    int links_in_cache = 0;
    


    ListView listView;
    LinksListClass listAdapter;
    ImageView iv_header_photo;
    TextView iv_header_title;
 
    ProgressBar loader;    

    @Override
    public void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.links_list);
        
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        
        // if the stored data isn't available, skip building the view
        DataStorageClass ds = Norravia.ds;
        // The test compares the runtime class name, so any Integer stored under this key selects
        // the blank layout, and setTheme and the loader never run.
        if ( ds.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer") == 0 )
        {
        	setContentView(R.layout.blank);
        } //end if 
        else
        {        
	        getThemeData();
	        
	        setTheme();
	        // proc1 is kept in a field so onDestroy can cancel it.
	        proc1 = new AsyncLoad();
	        proc1.execute();
	        

        } //end else
    } 

    AsyncLoad proc1;
    AsyncLoad proc2;

	public void getThemeData()
    {
    	DataStorageClass ds = Norravia.ds;
    	header_photo = (String) ds.getData("header_photo");
    	ds = Norravia.ds;
 
    	navigation_bar = (String) ds.getData("navigation_bar");
    	ds = Norravia.ds;
    	navigation_title = (String) ds.getData("navigation_title");    	
    	ds = Norravia.ds; 
    	navigation_bar = (String) ds.getData("navigation_bar");        
    	ds = Norravia.ds;
    	row_title = (String) ds.getData("row_title");
    	
    	ds = Norravia.ds;
    	row_description = (String) ds.getData("row_description");
    	
    	ds = Norravia.ds;
    	row_even = (String) ds.getData("row_even");
    	
    	ds = Norravia.ds;
    	row_odd = (String) ds.getData("row_odd");
    	
    	ds = Norravia.ds;
    	line_color = (String) ds.getData("line_color");
    } //end getThemeData()
	
	public void getData()    
    {    
        // gets the links, either from the cache or from the data processing class
    	 listStrings = new ArrayList<LinksListingClass>();
	   	 DataStorageClass ds = Norravia.ds;
	   	 Object temp = ds.getData( "links" );
	   	 Class type = temp.getClass();     
	   	 
	   	 // use the cached links if caching is enabled and they haven't been used yet,
	   	 // otherwise process the links anew
	   	  
	   	 if (from_cache == false && Config.cache_data == true && type.isArray() )
	   	 { 	   		   		   	
	   		 	links = (String[][]) temp;   
	   		 	from_cache = true;
	   	 } //end if
	   	 else
	   	 { 
	   		 	// The freshly processed links replace the cached array, so a later opening of this
	   		 	// screen starts from them.
	   		 	links = Norravia.dp.processLinks();
	   		 	
	   		 // add the links to the cache
	   		 ds = Norravia.ds;
	   		 ds.addData("links", links); 
	   		 from_cache = false;
	   	 } //end else
	    
    } //end getData()

    
    public void startPage2(String url)
    {
    	DataStorageClass ds = Norravia.ds;
    	String[][] widgets = (String[][]) ds.getData("widgets");
    	Intent myTabView = new Intent(this, TabbedListListActivity.class); 
        // The tab index is the one SearchClass reports for widget id "11", and the back extras let
        // the browser view return to this list.
        myTabView.putExtra("tab", new SearchClass(widgets, "11").getTabIndex() );
        myTabView.putExtra("view", "browser");    
        myTabView.putExtra("title", "Links");    
        myTabView.putExtra("url", url);
        
        myTabView.putExtra("back_tab", new SearchClass(widgets, "11").getTabIndex() );
        myTabView.putExtra("back_view", "11" );
        		
         
         myTabView.putExtra("back_switch", "");
    	
    	startActivity(myTabView);
    	// finish() replaces this activity with the browser view instead of leaving it on the back
    	// stack.
    	finish();
    } //end startPage2(String url) 
    
    public void go_back()
    { 
    	// goes back to tab 4 if the links widget is on it, otherwise to the previous widget
    	DataStorageClass ds = Norravia.ds;
    	String[][] widgets = (String[][]) ds.getData("widgets");
    	
    	if ( new SearchClass(widgets, "11").getTabIndex().compareTo("4") == 0 )
    	{     		
    		Intent myTabView = new Intent(this, TabbedListListActivity.class); 
            myTabView.putExtra("tab", "4");
            myTabView.putExtra("view", "0");    
            startActivity(myTabView);
            finish();
    	} //end if 
        else
        {
        	Intent myTabView = new Intent(this, TabbedListListActivity.class); 
        	ds = Norravia.ds;
        	// The stored "previous_widget" value is used twice: to look up its tab and as the view
        	// to open.
        	String previous_widget = ds.getData("previous_widget").toString();
            myTabView.putExtra("tab", new SearchClass(widgets, previous_widget).getTabIndex());
            ds = Norravia.ds;
            myTabView.putExtra("view", ds.getData("previous_widget").toString() );    
            
            startActivity(myTabView);
            finish();
        } //end else        

    } //end go_back()
    
    public void addEventListener()
    {
        // initializes all elements in view       
        if (Config.show_widget_name == false )
        {
	        // The back button is shown only when the widget name is hidden, and it calls
	        // Utils.goToHTML rather than go_back.
	        back_button.setVisibility(View.VISIBLE); 
	        
	        
	        back_button.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) 
			    {
			    	Utils.goToHTML(ViewLinksActivity.this);
			    } 
		    });
        } //end if
        else
        {
        	back_button.setVisibility(View.GONE);
        } //end else        
          
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            	// The list leaves out links without a URL, so the position is counted over the
            	// links it shows.
            	int index = 0;
            	// shown++ is evaluated only for rows that have a URL, because && short-circuits,
            	// so it counts visible rows. For example, with URLs "a", "" and "b" and position
            	// 1, row 0 takes shown from 0 to 1 without matching, row 1 is skipped, and row 2
            	// matches with shown at 1, opening "b".
            	for (int shown = 0; index < links.length; index++)
            		if (links[index][1] != null && links[index][1].length() > 0 && shown++ == position) break;
            	startPage2(links[index][1]);
            } 
        });  
    	
    } // end addEventListener()
    
           
    @SuppressWarnings({ "deprecation", "unchecked" })
    public void setTheme()
    {
    	 // Both gradient stops use the same colour, so the divider is a solid line one pixel high.
    	 int[] colors = {  

                 Color.parseColor(line_color),
                 Color.parseColor(line_color)

          };
          listView = (ListView) findViewById(R.id.list);         
          listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
          listView.setDividerHeight(1);
        
          
  	  	iv_header_photo = (ImageView) findViewById(R.id.header_photo);
  	  	iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar)); 
  	  	  
  	  	
  	  	iv_header_title = (TextView) findViewById(R.id.header_title);
  	  	
  	  	if (Config.show_widget_name == true )
  	  	{
  	  		iv_header_title.setTextColor(Color.parseColor(navigation_title));
  	  		iv_header_title.setTypeface(Norravia.helvetica); 
  	  		
  	  		DataStorageClass ds = Norravia.ds;
  	    	String[][] widgets = (String[][]) ds.getData("widgets");
  	  		iv_header_title.setText( new SearchClass(widgets, "11").getWidgetName() );
  	  	} //end if
  	  	else
  	  	{
  	  		iv_header_title.setVisibility(View.INVISIBLE);
  	  	} //end else  
  	  			
              
          back_button = (Button) findViewById(R.id.button_back); 
          
        loader = (ProgressBar) findViewById(R.id.loader);    
        
         DataStorageClass ds = Norravia.ds;
        // An Integer stored under "header_photo_drawable" means there is no header image, so the
        // header keeps the navigation bar colour.
        Class type = ds.getData("header_photo_drawable").getClass();
        
        if ( type.toString().compareTo("class java.lang.Integer")  != 0 )
        {      	
        	ds = Norravia.ds;
        	iv_header_photo.setImageDrawable( (BitmapDrawable) ds.getData("header_photo_drawable") ); 
        } //end if 
         
        else
        {
        	iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));        	
        } //end else
        
        background_image = (ImageView) findViewById(R.id.background_image);
        
        ds = Norravia.ds;
        // The key is "widget_background_11". An empty path, or a bitmap that fails to load, falls
        // back to the row_even colour.
        String background_image_path = ds.getData("widget_background_" + "11").toString();
        
        Log.d(Config.log_dev, "Links background =  " + background_image_path);
        if (background_image_path.length() > 0)
        {        	
        	ImageLoader il = new ImageLoader(this, Config.background, "");
        	il.setStaticImage(true);
        	Bitmap photo = il.getStaticBitmap(background_image_path);
 	    	// The loader's thread is stopped once the single static bitmap has been fetched.
 	    	il.stopThread();


	    	if (photo != null)
		    {
	    		
		    	Utils.setWidgetBackground(this, background_image, photo);
		    	// make_transparent is true only when a background photo was set, and the adapter
		    	// passes it to ImageProcessor when it picks row colours.
		    	make_transparent = true;
		    	
		    } //end if
	    	else
	    	{
	    		background_image.setBackgroundColor(Color.parseColor(row_even));
	    		make_transparent = false;
	    	} //end else
	    	
        } //end if
        else
        { 
        	
	    	background_image.setBackgroundColor(Color.parseColor(row_even));
    		make_transparent = false;
	    	
        } //end else  
        
    } //end setTheme()

    
    // asynctask object that loads all the links in the background
    private class AsyncLoad extends AsyncTask<Void, Void, Void> 
	{
		@Override
	    protected void onPreExecute() 
	    {
	    	          	
	    } //end onPreExecute()
	    
			@Override
			protected Void doInBackground(Void... arg0) 
			{
				// getData replaces listStrings with a new empty list, so each pass builds its
				// listings from scratch.
				getData();
				
				 // converts the array into link listings
		        if (links.length > 0)
		        {
		            for(String[] item: links)
		            { 
		            	if (item[1] != null && item[1].length() > 0)
		            	{
		            		listStrings.add(new LinksListingClass(item));
		            	} //end if 
		            } //end for 
		            
		        } //end if 	
		        
				return null;		        
			} //end doInBackground()
			
			protected void onProgressUpdate(Integer... values) {} 

		    @Override
		    protected void onPostExecute(Void result) 
		    {
		    	
		    	// After the refresh pass (from_cache false), an unchanged count keeps the existing
		    	// adapter and only re-attaches the listeners, which read the new links array. When
		    	// there is no cache and no link has a URL, this branch is also taken on the first
		    	// pass, so no adapter is set and the loader stays visible.
		    	if ( from_cache == false && listStrings.size() == links_in_cache )
		        {
		    		addEventListener();
		    	} //end if 
		    	else
		    	{
		        
			        // start the listAdapter with the button record
			        listAdapter = new LinksListClass( getApplicationContext(), R.layout.simple_list_links, listStrings);
			        listView.setAdapter(listAdapter);
			              
			        addEventListener();
			         
			        listView.setVisibility(View.VISIBLE);
			        loader.setVisibility(View.GONE);
			        
			        if (from_cache == true)
			        {
				    	// Recording the count before the refresh lets the second onPostExecute
				    	// detect whether the fresh list differs in size.
				    	links_in_cache = listStrings.size();
				    	
				    	// run again to refresh the cached links
				    	proc2 = new AsyncLoad();
				    	proc2.execute();
			        } //end if 
			        
		    	} //end else 
		    } //end onPostExecute()
	} //end class AsyncLoad
    	   
    
    @Override
    public void onDestroy()
    { 
    	// listView is still null when onCreate chose the blank layout, and the catch absorbs the
    	// resulting exception.
    	try
    	{
        	listView.removeAllViewsInLayout();
        	listView.setAdapter(null);
    	} //end try
    	catch (Exception e) {}
    	
    	Utils.destroyImage((ImageView) findViewById(R.id.header_shine)); 
    	Utils.destroyImage((ImageView) findViewById(R.id.header_photo)); 
    	Utils.destroyImage(background_image);
    	
    	// A task may still be running; the null checks cover the blank-layout path, where no task
    	// was started.
    	if (proc1 != null)
    	{
    		proc1.cancel(true);
    	} //end if 
    	
    	if (proc2 != null)
    	{
    		proc2.cancel(true);
    	} //end if 
    	
    	// Switching to the blank layout detaches the views before the images are released and the
    	// GC is requested.
    	setContentView(R.layout.blank);
		System.gc();
    	
    	
    	super.onDestroy();
    } //end onDestroy()
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	
        // Only the first press (repeat count 0) triggers go_back; the event is still passed on to
        // the default handling afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            go_back();
        } //end if   

        //Otherwise defer to system default behavior.
        return super.onKeyDown(keyCode, event);
    } //end onKeyDown 
    
    /**
     * Adapter that draws each listing's name in a row with colours that alternate by position,
     * taken from the activity's static theme fields.
     */
    public static class LinksListClass extends BaseAdapter {     
	    private ArrayList<LinksListingClass> items;     
	    private final int resourceId;
	    
	    /**
	     * Being static, the inflater is shared by all instances and replaced each time an adapter
	     * is constructed.
	     */
	    private static LayoutInflater inflater;

	    
	    public LinksListClass( Context context, int textViewResourceId, ArrayList<LinksListingClass> items) {         

	        this.resourceId = textViewResourceId; 
	        this.items = items;
	        inflater = LayoutInflater.from(context);
	    } //end constructor LinksListClass 

	    public int getCount() {
	        return items.size();
	    } //end public int getCount()
	    
	    public Object getItem(int position) {
	        return items.get(position);
	    } //end public Object getItem(int position)
	
	    public long getItemId(int position) {
	        return position;
	    } //end public long getItemId(int position)   

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	        final LinksListingClass item = (LinksListingClass) getItem(position); 
	        View itemView;
	        // A null entry in the list produces a null view.
	        if (item == null) {
	        	itemView = null;
	        } //end if 
	        else {
	       
		        itemView = inflater.inflate(resourceId, parent, false);
	
		        if (convertView == null) {
			        itemView = inflater.inflate(resourceId, parent, false);             
		        } //end if 
	
		        LinksListingClass o = items.get(position);
	
		        if (o != null) { 
	
		        	RelativeLayout record = (RelativeLayout) itemView.findViewById(R.id.link_record); 
		        	
			        TextView link_text = (TextView) itemView.findViewById(R.id.link_text);             
			           
			        if (link_text != null) {  
			        	String link_label = o.getName();
			        	// Names longer than 30 characters are cut. For example, a 35-character
			        	// name becomes its first 30 characters plus "...", 33 in all.
			        	if (link_label.length() > 30 )
			        	{
			        		link_label = link_label.substring(0, 30) + "...";
			        	} //end if 			            
			            
			            link_text.setText(link_label);     
			            link_text.setTextColor(Color.parseColor(row_title));  
			               
			            link_text.setTypeface(Norravia.helvetica); 	        
		            } //end if 
		            
		            // Position 0 is the first row, so even positions use row_odd and odd positions
		            // use row_even. The colour string comes from ImageProcessor using the
		            // make_transparent flag.
		            if (position % 2 == 0 )
				    {
				    	record.setBackgroundColor(Color.parseColor( (new ImageProcessor(row_odd, make_transparent)).getTransparency() ));
				    } //end if 
				    else
				    {
				    	record.setBackgroundColor(Color.parseColor( (new ImageProcessor(row_even, make_transparent)).getTransparency() ));
				    } //end else   

		        } //end if
		        
	        } //end else
	        
	        return itemView;
	    } //end public View getView
    } //end LinksListClass 

} //end ViewLinksActivity
