/*
 * Shows a themed list of products and opens the detail view for the one tapped. onCreate reads
 * theme strings from DataStorageClass and styles the header, divider and background. It then runs
 * AsyncLoad, which first shows any "products" array already held in DataStorageClass. A second
 * AsyncLoad then builds fresh products through Norravia.dp, stores them back, and rebuilds the
 * list only when the row count changed. Rows with an empty name column are skipped both when
 * building the list and when mapping a tap back to a product index. The static activity field lets
 * the adapter reach the theme values and image loader, and onDestroy frees the images of the row
 * views the adapter recorded.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.facebook.android.R;

import java.util.ArrayList;

import org.meldevo.Norravia.Norravia;

public class ViewProductsActivity extends Activity {
	/**
	 * Theme values read by getThemeData; every one except header_photo is passed to
	 * Color.parseColor, so each must be a color string it accepts.
	 */
	String header_photo,header_title,header_color,line_color,row_title,row_odd,row_even,row_description;
	Typeface helvetica;
	TextView iv_header_title;
	public static ViewProductsActivity activity;
	Button back_button;
	/**
	 * Each row's column 1 is its name; the row's index in this array is what startPage2 sends as
	 * item_id.
	 */
	String products[][];
	ImageView iv_header_photo;
	int product_id =0;
	ProgressBar loader;
	ListView listView;
	ArrayList<ProductsListingClass> listStrings;
	ProductsListClass products_adapter;
	ImageLoader imageLoader;
	ImageView product_image;
	ImageView background_image;
	/**
	 * Set by setTheme: true only when a background photo was loaded. The adapter passes it with
	 * the row colors to ImageProcessor.
	 */
	Boolean make_transparent =true;
	//check if we have got data from cache
	boolean from_cache = false;
	/**
	 * Number of rows shown from cached data; the fresh load compares its list size against it to
	 * decide whether to rebuild the adapter.
	 */
	int products_in_cache = 0;
	//save created views
	View[] cached_views = new View[5000];
	WebView browser;
	TextView product_date,product_name;
	/**
	 * proc1 starts in onCreate, and proc2 only after a load that came from cache; onDestroy
	 * cancels whichever exist.
	 */
	AsyncLoad proc1=null,proc2=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_list);
		// Must be set before any adapter is built, because ProductsListClass gets its inflater,
		// colors and image loader through this field.
		ViewProductsActivity.activity = this;
		
		initCachedViews();
		// getThemeData has to run before setTheme, which parses these strings and also finds
		// listView and loader for onPostExecute.
		getThemeData();
		setTheme();
		imageLoader = new ImageLoader(this, Config.small_photo_listing, "");
		imageLoader.setStaticImage(true);
		imageLoader.setForListing(Config.show_app_ico_when_no_photo_listing);
		proc1 = new AsyncLoad();
		proc1.execute();

	}
	private class AsyncLoad extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// getData decides between the cached and the fresh path and sets from_cache, which
			// onPostExecute then reads.
			getData();
			listStrings = new ArrayList<ProductsListingClass>();
			if (products.length>0)
			{
				for (String[] item:products)
				{
					// Rows with a null or empty name are left out; onItemClick applies the same
					// test to map positions back.
					if (item[1]!=null && item[1].length()>0)
						listStrings.add(new ProductsListingClass(item));
				}
			}
			return null;
		}
		
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
	    protected void onPreExecute() 
	    {
			
		}
		@Override 
		protected void onPostExecute(Void result) 
		{
			// Example: a cached load of 12 rows is shown and 12 is recorded. The second run has
			// from_cache false, so if it also yields 12 rows the adapter is kept and only the
			// listeners are attached, while 13 rows rebuild the list.
			if (from_cache  || listStrings.size() != products_in_cache)
			{
				clearListAdapter(products_adapter);
				products_adapter  =  new ProductsListClass(ViewProductsActivity.activity, R.layout.simple_list_products, listStrings);
				listView.setAdapter(products_adapter);
				listView.setVisibility(View.VISIBLE);
				loader.setVisibility(View.GONE);
				if (from_cache)
				{
					products_in_cache = listStrings.size();
					//refresh the screen a second time with real data
					proc2 = new AsyncLoad();
					proc2.execute();
				}
				else addEventListener();
			}
			else
			{
				addEventListener();
			}
				
		}
	
	
	}

	//init the cache with null objects
	public void initCachedViews()
	{
		for (int i=0;i<100;i++)
			cached_views[i] = null;
	}
	public void getThemeData()
	{
		header_photo = (String)DataStorageClass.getData("header_photo");
		header_title = (String)DataStorageClass.getData("navigation_title");
		header_color = (String)DataStorageClass.getData("navigation_bar");
		row_title = (String)DataStorageClass.getData("row_title");
		row_description = (String)DataStorageClass.getData("row_description");
		row_even = (String)DataStorageClass.getData("row_even");
		row_odd = (String)DataStorageClass.getData("row_odd");
		line_color = (String)DataStorageClass.getData("line_color");
		helvetica = DataStorageClass.getFont("helvetica");
	}
	public void getData()
	{
		listStrings = new  ArrayList<ProductsListingClass>();
		Object temp = DataStorageClass.getData("products");
		// DataStorageClass must hold some object under "products"; a non-array value there sends
		// control to the fresh path.
		Class type = temp.getClass();
		// Only the first call, and only when an array is stored, uses the cache; any call after it
		// has set from_cache rebuilds the data.
		if (from_cache == false && type.isArray() )
		{
			products = (String[][])temp;
			from_cache = true;
		}
		else
		{
			products = Norravia.dp.processProducts();
			// Stores the fresh rows so the next visit can show them at once.
			DataStorageClass.addData("products", products);
			from_cache = false;
		}
	}
	public void go_back()
	{

	}
	public void addEventListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		    	
		    	// The list leaves out rows without a name, so the position is turned into the index of
		    	// the row it shows.
		    	int index = 0;
		    	// shown counts only named rows. Example: with names at indexes 0, 2 and 3 and none
		    	// at 1, position 1 stops at index 2.
		    	for (int shown = 0; index < products.length; index++)
		    		if (products[index][1]!=null && products[index][1].length()>0 && shown++ == position) break;
		    	// When position is past the last named row, index equals products.length and
		    	// nothing opens.
		    	if (index<products.length && products[index]!=null)
		    		startPage2(index);
		    }
		});
			// hide or display the back button
			if (Config.show_widget_name == false) {
				// The back button shows only when the widget name is hidden, and leads to
				// Utils.goToHTML.
				back_button.setVisibility(View.VISIBLE);
				back_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.goToHTML(ViewProductsActivity.this);
					}
				});
			}
			else
			{
				back_button.setVisibility(View.GONE);
			}
			String widgets[][] = (String[][])DataStorageClass.getData("widgets");
	}
	/**
	 * position here is an index into products, not a list position; both tab extras come from the
	 * widget with id "10".
	 */
	public void startPage2(int position)
	{
		
		String widgets[][] = (String[][])DataStorageClass.getData("widgets");
		Intent nextPage = new Intent(this, TabbedListListActivity.class);
		nextPage.putExtra("tab", new SearchClass(widgets,"10").getTabIndex());
		nextPage.putExtra("view", "10d");
		nextPage.putExtra("item_id", Integer.toString(position));
		nextPage.putExtra("back_tab", new SearchClass(widgets,"10").getTabIndex());
		nextPage.putExtra("back_view", "10");
		// Closes the current TabbedListListActivity instance before starting a new one, then
		// closes this screen too.
		TabbedListListActivity.activity.finish();
		startActivity(nextPage);	
		finish();
	}

	/**
	 * Rebuilds the layout and adapter from the current listStrings and reattaches the listeners.
	 */
	public void startPage1()
	{
		setContentView(R.layout.products_list);
		listView = (ListView)findViewById(R.id.list_products);
		setTheme();
		listView.setAdapter(new ProductsListClass(this, R.layout.simple_list_products, listStrings));
		addEventListener();
	}

	public void setTheme() {
		// Two equal gradient stops make the divider a solid line_color rule, one pixel high.
		int colors[] = {Color.parseColor(line_color),Color.parseColor(line_color)};
		listView = (ListView) findViewById(R.id.list_products);
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		listView.setDividerHeight(1);

		iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		iv_header_title = (TextView) findViewById(R.id.header_title);
		back_button = (Button) findViewById(R.id.button_back);
		iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		if (Config.show_widget_name)
		{
			iv_header_title.setTextColor(Color.parseColor(header_title));

			iv_header_title.setTypeface(helvetica);
			iv_header_title.setText(new SearchClass((String[][])DataStorageClass.getData("widgets"),"10").getWidgetName());
		}
		else
			iv_header_title.setVisibility(View.INVISIBLE);

		loader = (ProgressBar) findViewById(R.id.loader);
		Class type = DataStorageClass.getData("header_photo_drawable").getClass();
		// An Integer stored under header_photo_drawable means there is no bitmap, so the header
		// gets a plain color; any other value is cast to BitmapDrawable.
		if (type.toString().compareTo("class java.lang.Integer")!=0)
			iv_header_photo.setImageDrawable((BitmapDrawable)DataStorageClass.getDrawable("header_photo_drawable"));
		else
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		

		//background image 
		background_image = (ImageView)findViewById(R.id.background_image);
		// An empty path gives a plain row_even background and opaque rows.
		String background_image_path = DataStorageClass.getData("widget_background_10").toString();
		Log.d(Config.log_dev, "Links background =  "+background_image_path);

		if (background_image_path.length()>0)
		{
			ImageLoader temp = new ImageLoader(ViewProductsActivity.this, Config.background, "");
			temp.setStaticImage(true);
			Bitmap photo = temp.getStaticBitmap(background_image_path);
			// This loader serves only this one synchronous fetch, so its thread is stopped right
			// away.
			temp.stopThread();
			if (photo!=null)
			{
				Utils.setWidgetBackground(ViewProductsActivity.this, background_image,photo);
				make_transparent  =true;
			}
			else
			{
				background_image.setBackgroundColor(Color.parseColor(row_even));
				make_transparent = false;
			}
		}
		else
		{
			    
			background_image.setBackgroundColor(Color.parseColor(row_even));
			make_transparent =false;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, runs go_back; the default handling still
		// follows either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
			go_back();

		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Adapter over the filtered product list; getItem and getItemId both return the position
	 * itself.
	 */
	public static class ProductsListClass extends BaseAdapter {
		private final int resourceId;

		private ArrayList<ProductsListingClass> items;

		/**
		 * Shared by all instances and replaced by each constructor with the application context's
		 * inflater.
		 */
		private static LayoutInflater inflater = null;

		public ProductsListClass(Context context, int textViewResourceId,ArrayList<ProductsListingClass> items) {
			this.resourceId = textViewResourceId;
			this.items = items;
			inflater = (LayoutInflater) ViewProductsActivity.activity
			.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A new row stores its views in a ViewHolder tag, so recycled rows skip the
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_list_products, null);
				holder = new ViewHolder();
				holder.layout_element = (RelativeLayout)convertView.findViewById(R.id.background_layout);
	
				holder.product_title = (TextView) convertView.findViewById(R.id.product_title);
				holder.product_image= (ImageView) convertView.findViewById(R.id.product_photo);
				convertView.setTag(holder);


			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ProductsListingClass o = items.get(position);
			// Even positions, starting with the first row, use row_odd and odd ones use row_even.
			// Each color goes through ImageProcessor with make_transparent before parsing.
			if (o != null) {
				// background's color
				if (position % 2 == 0)
					holder.layout_element.setBackgroundColor(
							Color.parseColor(
									new ImageProcessor(ViewProductsActivity.activity.row_odd,ViewProductsActivity.activity.make_transparent).getTransparency()
							));
				else
					holder.layout_element.setBackgroundColor(
							Color.parseColor(
									new ImageProcessor(ViewProductsActivity.activity.row_even,ViewProductsActivity.activity.make_transparent).getTransparency()
							));
				// header
				if (holder.product_title != null) {
					holder.product_title.setText((new AppDateFormatter(o.getDate())).show());
					// The title text is colored with row_title and set in bold helvetica.
					holder.product_title.setText(o.getTitle());
					holder.product_title.setTextColor(Color.parseColor(ViewProductsActivity.activity.row_title));
					holder.product_title.setTypeface(ViewProductsActivity.activity.helvetica ,Typeface.BOLD);

				}
				// picture
				if (holder.product_image != null) {
					// An image URL of five characters or fewer counts as no photo; then Config
					// chooses between the app icon and a hidden image.
					if (o.getImg().length()>5)
					{
						holder.product_image.setVisibility(View.VISIBLE);
						holder.product_image.setBackgroundDrawable(null);
						holder.product_image.setTag(o.getImg());
						ViewProductsActivity.activity.imageLoader.DisplayImage(o.getImg(), ViewProductsActivity.activity, holder.product_image);
					}
					else
					{
						if (Config.show_app_ico_when_no_photo_listing)
							holder.product_image.setBackgroundResource(R.drawable.app_ico);

						else
							holder.product_image.setVisibility(View.INVISIBLE);
					}
				}
			}
			//save the created view
			ViewProductsActivity.activity.cached_views[position] = convertView;
			// The slot for each position keeps the last view returned for it, and onDestroy walks
			// these slots.
			return convertView;
		}
		static class ViewHolder {
			public TextView product_title;
			public ImageView product_image;
			public RelativeLayout layout_element;
		}
	}
	@Override
	public void onDestroy(){
		// Stops image loading and detaches the list first, then frees row, adapter and header
		// images, cancels the loads, and swaps in a blank layout.
		imageLoader.stopThread();
		imageLoader.clearCache();
		listView.setOnItemClickListener(null);
		listView.destroyDrawingCache();
		listView.removeAllViewsInLayout();
		listView.setAdapter(null);
		listView.destroyDrawingCache();
		
		//clean the list
		for (int i=0;i<500;i++)
		{
			// Only slots filled by getView are non-null, and their tag is the ViewHolder it set.
			if (cached_views[i]!=null)
			{
				ProductsListClass.ViewHolder holder =  (ProductsListClass.ViewHolder) cached_views[i].getTag();
				Utils.destroyImage(holder.product_image);
			}
		}
		clearListAdapter(products_adapter);
		try
		{
			Utils.destroyImage(iv_header_photo);
			Utils.destroyBackground(listView);	
			Utils.destroyImage(background_image);
			
		}
		catch (Exception err)
		{
			Log.d(Config.log_dev, err.toString());
		}
		
		// cancel(true) also interrupts a load still running in the background.
		if (proc1!=null)
			proc1.cancel(true);
		if (proc2!=null)
			proc2.cancel(true);
		
		ViewProductsActivity.this.setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();


	}
	//clean the listview
	public void clearListAdapter(BaseAdapter adapter)
	{
		// The adapter is null until the first onPostExecute that builds one.
		if(adapter==null) return;
		for (int i=0;i<100;i++)
		{
			try
			{
				// With a null convertView, getView inflates a new row for index i each time. Any
				// exception ends the loop, such as items.get throwing once i reaches the item
				// count.
				View clearMe = adapter.getView(i, null, null);
				Log.d(Config.log_dev,clearMe.getClass().toString());
				Utils.destroyImage((ImageView)((TwoLineListItem)clearMe).findViewById(R.id.product_photo));
			}
			catch(Exception err)
			{
				Log.d(Config.log_dev, err.toString());
				return;
			}
		}
	}

}
