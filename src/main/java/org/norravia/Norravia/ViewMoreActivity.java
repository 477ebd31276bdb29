/*
 * Lists the app's widgets after the first four and opens the chosen one in the tabbed list screen.
 * onCreate resets the shared row registry. getData then reads theme colors and the widgets table
 * from Norravia.ds and writes back-navigation values. setTheme styles the header, divider and
 * background, the widgets are filtered into listStrings, and addEventListener wires the row clicks
 * and the back button. setTheme must run before addEventListener because setTheme is what assigns
 * back_button, and the static colors and make_transparent are read by the static WidgetsListClass
 * adapter for each row.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.facebook.android.R;

import java.util.ArrayList;

import org.meldevo.Norravia.Norravia;

/*
* The More page. Shows the widgets beyond the first four.
* Can click on any of them to go to their 1st level.
*/
public class ViewMoreActivity extends Activity 
{
	Button back_button;
	ListView listView ;
	/**
	 * These values are static so the static adapter can read them; each one except header_photo is
	 * a color string passed to Color.parseColor.
	 */
	static String header_color;
	static String header_title;
	static String header_photo;
	static String row_title;
	static String line_color;
	static String row_even;
	static String row_odd;
	/**
	 * Set by setTheme: true only when a background bitmap was loaded; getView passes it to
	 * ImageProcessor together with each row color.
	 */
	static boolean make_transparent = false;
	static boolean clear_photos = false;
	ImageView iv_header_photo;
	ImageView background_image;
	String [][] widgets;
	TextView iv_header_title;
	/**
	 * Filtered widgets shown as rows; row position p is bound from listStrings.get(p).
	 */
	ArrayList<WidgetsListingClass> listStrings;
	WidgetsListClass listAdapter;
	ImageLoader imageLoader;
	/**
	 * Last created instance; getResource uses it for resource lookups from the static adapter, so
	 * it must be set before any row is bound.
	 */
	private static ViewMoreActivity activity;

	/**
	 * Registry of newly inflated row images, filled by getView and passed with views_count to
	 * Utils.clearViews in onDestroy.
	 */
	static View [] views = new View[5000];

	static int views_count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_list);
		activity = this;
		// The registry is shared static state, so it is restarted here for each new instance, with
		// 500 slots, before any row is built.
		views_count = 0;		
		views = new View[500];
		try{
			listView=(ListView) findViewById(R.id.list4);

			listView.setScrollingCacheEnabled(false);

			// This loader instance is only used to clear the image cache before the page is built.
			ImageLoader temp = new ImageLoader(this);
			temp.clearCache();

			getData();				
			setTheme();
			// Counts widgets with a usable second column, and only those after the fourth become
			// rows. A value longer than three characters always counts, while a shorter one must
			// parse to a positive number: "Blog" counts, "12" counts, "0" does not. A short
			// non-numeric value such as "ab" makes parseInt throw, and the empty catch absorbs it,
			// so the adapter and listeners are then not set.
			int widget_index = 0;
			// With five or fewer entries in the table, nothing is added and the list stays empty.
			if(widgets.length > 5){
				for (String[] widget : widgets) {
					
					if(widget[1] != null && (widget[1].length() > 3 || widget[1].length() > 0 && Integer.parseInt(widget[1]) > 0 )){
						widget_index++;
						if(widget_index > 4){
							listStrings.add(new WidgetsListingClass( widget[1],widget[0],widget[1]));
						}
					}
				}
			}
			listAdapter = new WidgetsListClass(this, R.layout.simple_list_widgets, listStrings);
			listView.setAdapter(listAdapter);
			listView.refreshDrawableState();
			addEventListener();
		}catch(Exception e){

		}
	}

	/**
	 * listStrings is recreated here, so a second call empties the list. Two sets of
	 * back-navigation values, tab "4" and view "0", are written into Norravia.ds.
	 */
	public void getData ()
	{		
		header_photo = (String) Norravia.ds.getData("header_photo");
		header_color = (String) Norravia.ds.getData("navigation_bar");
		header_title = (String) Norravia.ds.getData("navigation_title");
		row_title = (String) Norravia.ds.getData("row_title");
		line_color = (String) Norravia.ds.getData("line_color");
		row_even = (String) Norravia.ds.getData("row_even");
		row_odd = (String) Norravia.ds.getData("row_odd");
		widgets = (String [][]) Norravia.ds.getData("widgets");
		listStrings = new ArrayList<WidgetsListingClass>();
		Norravia.ds.addData("back_tab","4");
		Norravia.ds.addData("back_switch","");
		Norravia.ds.addData("back_view","0");

		Norravia.ds.addData("back_tab2","4");
		Norravia.ds.addData("back_switch2","");
		Norravia.ds.addData("back_view2","0");
	}

	public void addEventListener()
	{		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) 
			{
				
				// Row position p opens the widget that row shows. Out-of-range or null entries are ignored.
				if(position + 4 < widgets.length){
					if(widgets[position + 4] != null){
						// Replaces this page with the tabbed list screen on tab 4, showing the
						// row's widget by its id; finish removes the More page from the back
						// stack.
						Intent intent = new Intent(ViewMoreActivity.this, TabbedListListActivity.class);
						intent.putExtra("tab", "4");
						intent.putExtra("view",listStrings.get(position).getId());
						startActivity(intent);	
						finish();
					}
				}
			}        
		});			
		// The back button appears only when widget names are hidden, and it then leads to the HTML
		// screen through Utils.goToHTML.
		if(Config.show_widget_name == false){
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.goToHTML(ViewMoreActivity.this);
			
				}
			});
		}else{
			back_button.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Maps a widget id string to its screen class by exact match. "8" and any unlisted id fall
	 * back to this class, and a null id throws NullPointerException.
	 */
	public Class getClassById(String id)
	{
		return id.compareTo("1") == 0 ? ViewFanwallActivity.class : 
			   id.compareTo("2") == 0 ? ViewBlogActivity.class :
			   id.compareTo("3") == 0 ? ViewVideosActivity.class :
			   id.compareTo("4") == 0 ? ViewPhotosActivity.class :
			   id.compareTo("5") == 0 ? ViewAudioActivity.class :			   
			   id.compareTo("6") == 0 ? ViewEventsActivity.class :
			   id.compareTo("7") == 0 ? ViewGoogleMapActivity.class :
			   id.compareTo("9") == 0 ? ViewContactsActivity.class :
			   id.compareTo("10") == 0 ? ViewProductsActivity.class :
			   id.compareTo("11") == 0 ? ViewLinksActivity.class :
			   id.compareTo("12") == 0 ? ViewInformationActivity.class :
			   id.compareTo("100") == 0 ? FacebookActivityTest.class :
			   ViewMoreActivity.class;
	}

	public void setTheme()
	{	
		// Both gradient stops use line_color, so the divider is a solid line, one pixel high.
		GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] {
				Color.parseColor(line_color),Color.parseColor(line_color) 
			});

		listView.setDivider(divider);
		listView.setDividerHeight(1);

		background_image = (ImageView) findViewById(R.id.background_image);
		back_button = (Button)findViewById(R.id.button_back);

		// An empty path, or a bitmap that fails to load, falls back to the solid row_even color
		// with make_transparent false.
		String background_image_path = Norravia.ds.getData("widget_background_100").toString();
	

		Log.d(Config.log_dev,"More background =  "+ background_image_path);

		if(background_image_path.length() > 0){

			// The background is loaded synchronously as a static bitmap, and the loader's thread
			// is stopped right after because this loader is not used again.
			ImageLoader temp = new ImageLoader(this, Config.background, "");
			temp.setStaticImage(true);
			Bitmap photo = temp.getStaticBitmap(background_image_path);			
			temp.stopThread();

			if(photo != null ){
				Utils.setWidgetBackground(this, background_image, photo);
				make_transparent = true;
			}else{
				background_image.setBackgroundColor(Color.parseColor(row_even));
				make_transparent = false;
			}
		}else{
			background_image.setBackgroundColor(Color.parseColor(row_even));
			make_transparent = false;
		}	

		iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
	
		iv_header_title = (TextView) findViewById(R.id.header_title);	
		if(Config.show_widget_name == true){
			iv_header_title.setTextColor(Color.parseColor(header_title));
			iv_header_title.setTypeface(Norravia.helvetica);
		}else{
			iv_header_title.setVisibility(View.INVISIBLE);
		}		
		// An Integer stored under header_photo_drawable means there is no header image, so the bar
		// color is used. Any other value is cast to BitmapDrawable, which throws
		// ClassCastException for other types.
		Class type = Norravia.ds.getData("header_photo_drawable").getClass(); 
		if(type.toString().compareTo("class java.lang.Integer") != 0){
			iv_header_photo.setImageDrawable((BitmapDrawable) Norravia.ds.getData("header_photo_drawable"));		
		}
		else
		{
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
	}	

	/**
	 * Resolves the drawable named "tab_<id>_dark"; for example, id "6" gives tab_6_dark. If no
	 * such drawable exists, getIdentifier yields 0 and getDrawable throws
	 * Resources.NotFoundException.
	 */
	public static Drawable getResource(String id)
	{
		return activity.getResources().getDrawable(activity.getResources().getIdentifier("tab_" + id + "_dark", "drawable", activity.getPackageName()));
	}
	@Override
	public void onDestroy ()
	{
		Utils.destroyImage(iv_header_photo);
		listView.setOnItemClickListener(null);
		listView.destroyDrawingCache();		
		listView.removeAllViewsInLayout();		
		listView.setAdapter(null);
		listView.destroyDrawingCache();
		// Clears the rows recorded since onCreate; the loop below then builds rows afresh, with no
		// convertView, only to release their images and backgrounds.
		Utils.clearViews(views, views_count);
		// At most 100 rows are processed, and the first exception ends the loop, such as the
		// IndexOutOfBoundsException from items.get when i reaches the row count.
		for(int i = 0; i < 100; i ++)
		{
			try{
				View item = listAdapter.getView(i, null, null);
				Log.d(Config.log_dev,item.getClass().toString());
				Utils.destroyImage((ImageView) ((TwoLineListItem) item).findViewById(R.id.widget_image));
				Utils.destroyImage((ImageView) ((TwoLineListItem) item).findViewById(R.id.arr1));
				Utils.destroyBackground(item);
				((TwoLineListItem) item).removeAllViews();
			} catch (Exception err) {
				Log.d(Config.log_dev,"DESTROY MORE CACHE ERROR = "+err.toString());
				break;
			}
		}
		Utils.destroyBackground(listView);
		Utils.destroyImage(iv_header_photo);
		Utils.destroyImage(background_image);	
		setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Binds listStrings to rows of the given layout, alternating background colors and showing
	 * each widget's name and its tab_<id>_dark icon.
	 */
	public static class WidgetsListClass extends BaseAdapter
	{
	    public  LayoutInflater inflater;
	    private ArrayList<WidgetsListingClass> items;
	    private final int resourceId;
	    /**
	     * Holds the image of the most recently bound row; getView records it in views when the row
	     * was newly inflated.
	     */
	    public ImageView widget_image;

	    public WidgetsListClass (Context context, int textViewResourceId, ArrayList<WidgetsListingClass> items) 
	    {
	        inflater = LayoutInflater.from(context);
	        this.resourceId = textViewResourceId;
	        this.items = items;
	    }
	    public int getCount() {
	        return items.size();
	    }
	    /**
	     * Returns the position itself rather than the listed widget; the click handler reads
	     * listStrings directly.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    /**
	     * A recycled row (convertView) is bound again; only a newly inflated row takes an entry in
	     * views.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View view = convertView;
	      
	          if (view == null)
	          view = inflater.inflate(resourceId ,parent,false);
	          WidgetsListingClass o = items.get(position);
	          
	          if(o != null){
	              TextView widget_text  = (TextView) view.findViewById(R.id.widget_text);	              	              
	              widget_image = (ImageView) view.findViewById(R.id.widget_image);	              	               
     	          TwoLineListItem layout_element = (TwoLineListItem) view.findViewById(R.id.background_layout);
     	         
     	          // Position 0 and other even rows take row_odd, and odd rows take row_even; each
     	          // color passes through ImageProcessor with make_transparent before parsing.
     	          if(position%2 == 0){
     	        	layout_element.setBackgroundColor(Color.parseColor(new ImageProcessor(row_odd,make_transparent).getTransparency()));
	              }else{
	            	layout_element.setBackgroundColor(Color.parseColor(new ImageProcessor(row_even,make_transparent).getTransparency()));
	              }
	              
	              if (widget_text != null) {
	            	  widget_text.setText(o.getName());                              	
	            	  widget_text.setTextColor(Color.parseColor(row_title));
	            	  widget_text.setTypeface(Norravia.helvetica);
	              }
	              if(widget_image != null){
	            	  Log.d(Config.log_dev,"tab_" + o.getId() + "_dark");
	            	  widget_image.setImageDrawable(getResource(o.getId()));
	              }
	          }     	
	          if (convertView == null) {
	          views[views_count] = widget_image;
	    	  views_count ++;          
	          }
	          return view;
	       
	    }
	}
	/**
	 * Returns to the previously viewed widget's tab unless that widget id is "100". In that case
	 * nothing is started here, and the key still goes on to the default handling in onKeyDown.
	 */
	public void go_back()
	{
		String[][] widgets = (String[][]) Norravia.ds.getData("widgets");
		if(DataStorageClass.getData("previous_widget").toString().compareTo("100") != 0)
		{
			Intent i = new Intent(this,TabbedListListActivity.class);
			i.putExtra("tab", new SearchClass(widgets, Norravia.ds.getData("previous_widget").toString()).getTabIndex());
			i.putExtra("view", Norravia.ds.getData("previous_widget").toString());
			this.startActivity(i);
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)    
	{
	    // Only the first press of Back triggers go_back, and repeats from a held key are ignored;
	    // super.onKeyDown runs either way.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
	    	go_back();
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
