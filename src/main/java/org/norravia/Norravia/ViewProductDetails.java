/*
 * Shows the details of one product, taking theme colours, fonts and the product table from
 * DataStorageClass. onCreate does the setup only when the stored "comments_icon" value is not an
 * Integer. It then runs getThemeData, setTheme, getData, setDetailsTheme and
 * addDetailsEventListener in that order, because colours must be loaded before they are parsed and
 * item_id must be set before the table is indexed. The back key and the buy button both finish the
 * current TabbedListListActivity, start a new one with tab and view extras, and then finish this
 * activity. onDestroy stops the image loader and releases the image views and the background
 * bitmap.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.R;

import org.meldevo.Norravia.Norravia;

public class ViewProductDetails extends Activity {
	
	TextView iv_header_title;		
	Button back_button, product_buy;
	ImageView iv_header_photo, product_image, product_buy_shape;
    Bitmap product_photo_background_bitmap;
    ImageLoader imageLoader;
    String products[][];
    TextView product_name, product_price, product_description, product_date;
    /**
     * Row index into products; it stays 0 until getData reads the "item_id" extra.
     */
    int item_id = 0;
    
    public static ViewProductsActivity activity;
	
	String back_view, back_tab;
	String line_color, header_color, header_photo, header_title, row_title, row_description, row_even, row_odd;
	
	Typeface helvetica;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);

        // The class name is compared as a string, so an Integer placeholder skips every setup step
        // and leaves the layout unthemed and without listeners.
        if(DataStorageClass.getData("comments_icon").getClass().toString().compareTo("class java.lang.Integer") != 0){
	        getThemeData();
	        setTheme();
	        // setDetailsTheme reads products[item_id], so getData must run first.
	        getData();
	        setDetailsTheme(item_id);
	        addDetailsEventListener();
        }
	}
	
	/**
	 * Every cast assumes the stored entry has that type; any other type throws ClassCastException
	 * here.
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
        helvetica = (Typeface) DataStorageClass.getData("helvetica");
	}	
	
	public void getData(){
		
		Object temp = DataStorageClass.getData("products");
		Class type = temp.getClass();
		
		// The cached table is used only when caching is on and the stored value is an array.
		// Otherwise the table is rebuilt and stored again so later screens can reuse it.
		if (Config.cache_data && type.isArray()){
            products = (String[][])temp;
        } else {
        	products = Norravia.dp.processProducts();
        	DataStorageClass.addData("products", products);
        }
				
		Bundle extras = getIntent().getExtras();
		back_view = extras.getString("back_view");
		back_tab = extras.getString("back_tab");
		// The id arrives as a string extra, so a non-numeric value throws NumberFormatException.
		item_id = Integer.parseInt(extras.getString("item_id"));
	}
	
	/**
	 * Returns to the product list by giving view "10" and the tab index of widget "10". The
	 * existing tabbed activity is finished before its replacement starts.
	 */
	public void go_back() {
		String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
		Intent i = new Intent(this, TabbedListListActivity.class);
        i.putExtra("tab", new SearchClass(widgets, "10").getTabIndex()); 
        i.putExtra("view", "10"); 
        TabbedListListActivity.activity.finish();
		startActivity(i);
		finish();
	}
	
	public void addDetailsEventListener(){		

		// The back button appears only when the widget name is hidden; when the name is shown, the
		// button is removed from the layout.
		if(!Config.show_widget_name){
			back_button.setVisibility(View.VISIBLE);	            
			back_button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Utils.goToHTML(ViewProductDetails.this);
	            }
	        });
		} else {
			back_button.setVisibility(View.GONE);
		}

	}
		
	/**
	 * Besides the URL, back_view "10d", back_tab and back_item_id are passed so that the browser
	 * view can come back to this same product.
	 */
	public void startPageBrowser(String url) {
		String[][] widgets = (String[][]) DataStorageClass.getData("widgets");		
		Intent i = new Intent(ViewProductDetails.this, TabbedListListActivity.class);
        i.putExtra("tab", new SearchClass(widgets, "10").getTabIndex()); 
        i.putExtra("view", "browser");
        i.putExtra("url", url);	
        i.putExtra("back_tab", new SearchClass(widgets, "10").getTabIndex()); 
        i.putExtra("back_view", "10d"); 
        i.putExtra("back_item_id", Integer.toString(item_id));
	    TabbedListListActivity.activity.finish();
        startActivity(i);		
		finish();		
	}

	public void setTheme(){	
		
		int[] gradientColor = new int[] {Color.parseColor(line_color),Color.parseColor(line_color)};
        iv_header_photo = (ImageView) this.findViewById(R.id.header_photo);
        iv_header_title = (TextView) this.findViewById(R.id.header_title);
		back_button = (Button) this.findViewById(R.id.button_back);
		// When header_photo_drawable holds an Integer, this colour is the only header background.
		iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		
		if(Config.show_widget_name){
	    	iv_header_title.setTextColor(Color.parseColor(header_title));
	    	iv_header_title.setTypeface(helvetica);
	    	String[][] widgets = (String[][]) DataStorageClass.getData("widgets");
	    	iv_header_title.setText(new SearchClass(widgets, "10").getWidgetName());
		} else {
	        iv_header_title.setVisibility(View.INVISIBLE);
		}
        
		// An Integer in "header_photo_drawable" means no bitmap is available; any other value is
		// cast to BitmapDrawable.
		Class type = DataStorageClass.getData("header_photo_drawable").getClass();
		if(type.toString().compareTo("class java.lang.Integer") != 0){
			iv_header_photo.setImageDrawable((BitmapDrawable) DataStorageClass.getData("header_photo_drawable"));
		} else {
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}
		
	}
	
	/**
	 * Reads product_id's row by column: 1 name, 2 text shown after the price, 3 price, 4
	 * description, 5 image URL, 6 buy URL, 7 date. Name and description are HTML-decoded first.
	 */
	public void setDetailsTheme(int product_id){
		
		product_name = (TextView) this.findViewById(R.id.product_name);
		product_price = (TextView) this.findViewById(R.id.product_price);
		product_description = (TextView) this.findViewById(R.id.product_description);
		product_image = (ImageView) this.findViewById(R.id.product_image);
		product_buy = (Button) this.findViewById(R.id.product_buy);
		product_buy_shape = (ImageView) this.findViewById(R.id.product_buy_shape);
		product_date = (TextView) this.findViewById(R.id.product_date);
		
        product_date.setTypeface(helvetica, Typeface.BOLD);  
		product_name.setTypeface(helvetica, Typeface.BOLD);
		product_price.setTypeface(helvetica);
		product_buy.setTypeface(helvetica);
		
		if(product_name != null){
			product_name.setText(HTMLDecoder.decode(products[product_id][1]));
			product_name.setTextColor(Color.parseColor(row_title));			
		}
		
		if(product_price != null){
			// For columns "12.5" (3) and "EUR" (2), the text is Utils.formatCurrency("12.5"), then
			// a space, then "EUR".
			product_price.setText(Utils.formatCurrency(products[product_id][3]) + " " + products[product_id][2]);
			product_price.setTextColor(Color.parseColor(row_title));			
		}
		
		if(product_description != null){
			
	        product_description.setText(HTMLDecoder.decode(products[product_id][4]));
			product_description.setTextColor(Color.parseColor(row_description));
	        
		}

		if(product_date != null){

			AppDateFormatter adf = new AppDateFormatter(products[product_id][7]); 
			product_date.setText(adf.showFullDay());
			product_date.setTextColor(Color.parseColor(row_description));
	        
		}
		
		// A non-empty column 6 URL enables the buy button, which opens that URL in the browser
		// view. Otherwise the button and its shape image are both hidden.
		if(product_buy != null && products[product_id][6] != null && products[product_id][6].length() > 0){
			
			final String url = products[product_id][6];
			product_buy_shape.setBackgroundDrawable((Drawable) DataStorageClass.getData("button_shape"));			
			
			product_buy.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	startPageBrowser(url);
	            }
	        });
			
		} else {

			product_buy.setVisibility(View.GONE);
			product_buy_shape.setVisibility(View.GONE);
			
		}
		
		if(product_image != null && products[product_id][5] != null && products[product_id][5].length() > 0){

			// The view is hidden before loading starts, and both the tag and the requested URL end
			// in "?300". The loader is kept in a field so that onDestroy can stop it.
			product_image.setTag(products[product_id][5] + "?300");
			product_image.setVisibility(View.GONE);
			
			imageLoader = new ImageLoader(this, 150, (String) null);
            imageLoader.setStaticImage(true);
            imageLoader.DisplayImage(products[product_id][5] + "?300", ViewProductDetails.this, product_image);	            		

		} else {
			
			// With no image URL, Config decides whether the app icon is shown or the image view is
			// removed.
			if(Config.show_app_ico_when_no_photo){
				product_image.setImageResource(R.drawable.app_ico);
			} else {
				product_image.setVisibility(View.GONE);
			}
			
		}
		
        ImageView background_image = (ImageView)findViewById(R.id.background_image);
        ScrollView scroll = (ScrollView) findViewById(R.id.ScrollView01);
    	// An empty path skips loading and falls back to the row_even colour.
    	String background_image_path = DataStorageClass.getData("widget_background_10").toString();
        Log.d(Config.log_dev, "Links background =  " + background_image_path);
        if(background_image_path.length() > 0){
        	ImageLoader iml = new ImageLoader(this, Config.background, "");
            iml.setStaticImage(true);            
            // This loader is stopped and cleared as soon as the bitmap is fetched. The bitmap is
            // kept in a field so that onDestroy can recycle it.
            product_photo_background_bitmap = iml.getStaticBitmap(background_image_path);
            iml.stopThread();
            iml.clearCache();
        	if(product_photo_background_bitmap != null){
        		Utils.setWidgetBackground(this, background_image, product_photo_background_bitmap);
        		ImageProcessor ipp = new ImageProcessor(row_odd, true);
        		// When the background image is set, the scroll view gets the row_odd colour
        		// converted by ImageProcessor. If the bitmap fails to load, row_even fills the
        		// background instead.
        		scroll.setBackgroundColor(Color.parseColor(ipp.getTransparency()));
        	} else {
                background_image.setBackgroundColor(Color.parseColor(row_even));
        	}
        } else {
        	background_image.setBackgroundColor(Color.parseColor(row_even));
        }
        
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press navigates; held-key repeats do not. The event is still passed on to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	go_back();
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override    
	public void onDestroy() {
    	// imageLoader is null when the product had no image URL or setup was skipped; the
    	// resulting exception is caught so that the cleanup below still runs.
    	try{
    		imageLoader.stopThread();
        	imageLoader.clearCache();
    		imageLoader = null;
    	} catch(Exception e){
    		
    	}
		
    	Utils.destroyImage(iv_header_photo);
        Utils.destroyImage(product_image);
        Utils.destroyImage(product_buy_shape);
        Utils.destroyBackground(product_buy);
        Utils.destroyImage((ImageView) findViewById(R.id.background_image));

        // The background bitmap is recycled explicitly before a GC request, because this activity
        // is the only holder of that field.
        if(product_photo_background_bitmap != null){
        	product_photo_background_bitmap.recycle();
        }
        System.gc();

		super.onDestroy();	
	}	
}
