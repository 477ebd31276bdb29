/*
 * Reads a URL and back-navigation values from the launching intent, then opens the URL in an
 * external viewer started for a result. When that viewer returns, onActivityResult calls go_back,
 * which starts one of two screens with the saved back values and finishes this activity. The back
 * key also goes through go_back. setTheme styles the header from values that getData loads from
 * DataStorageClass, so getData must run first. HelloWebViewClient shows the loader while a page
 * loads and hides it when the page finishes.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.R;

public class ViewBrowserActivity extends Activity{

	LinearLayout container;
	Button back_button;
	ImageView iv_header_photo;
	TextView iv_header_title;
	WebView browser;
	Bitmap bmImg;
	ProgressBar loader;

	String header_photo;
	String header_color;
	String header_title;
	String back_view;
	String back_tab;
	String back_switch;
	String back_item_id;
	String url;

	DataStorageClass ds= new DataStorageClass();
	DataProcessClass dp= new DataProcessClass();

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras. Each back_* value is kept only so go_back can
		// pass it on to the screen it reopens.
		Bundle b = getIntent().getExtras();
		back_view=b.getString("back_view");
		back_tab=b.getString("back_tab");
		back_switch=b.getString("back_switch");
		back_item_id=b.getString("back_item_id");
		url=b.getString("url");
		
		url = Utils.fix_url(url);
		
		Log.d(Config.log_dev,url);

		// The window is made fullscreen before the external viewer is launched.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                 , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Open the URL in an external viewer; returning from it leads back via onActivityResult
		Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse(url));
		// CLEAR_TOP and REORDER_TO_FRONT bring an existing instance of the target activity forward
		// instead of stacking a new one. Request code 1 is never checked on return.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivityForResult(intent, 1);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
   	 // go_back runs for every request and result code, so closing or cancelling the viewer both
   	 // return to the earlier screen.
   	 go_back();
     super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onResume() {
		super.onResume();

	}

	public void getData(){
		// Both values are cast to String. setTheme passes each to Color.parseColor, so each must
		// be a colour string such as "#336699".
		header_color=(String)DataStorageClass.getData("navigation_bar");
		header_title=(String)DataStorageClass.getData("navigation_title");
	}

	public void setTheme(){
		iv_header_photo = (ImageView) this.findViewById(R.id.header_photo);
		iv_header_title = (TextView) this.findViewById(R.id.header_title);
		if (Config.show_widget_name) {
			iv_header_title.setTextColor(Color.parseColor(header_title));
			iv_header_title.setTypeface(DataStorageClass.getFont("helvetica"));
		}else{
			iv_header_title.setVisibility(LinearLayout.INVISIBLE);
		}
		iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		
		container = (LinearLayout) this.findViewById(R.id.container);
		back_button=(Button)this.findViewById(R.id.button_back);

		// The stored header_photo_drawable is either an Integer or a BitmapDrawable. An Integer
		// means there is no image, so the header falls back to the navigation bar colour.
		Class type = DataStorageClass.getData("header_photo_drawable").getClass();
		if (type.toString().compareTo("class java.lang.Integer")!=0){
			iv_header_photo.setImageDrawable((BitmapDrawable) DataStorageClass.getData("header_photo_drawable"));
		}else{
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));

		}

		// The back button appears only when the widget name is hidden, so the header holds either
		// the title or the button.
		if (!Config.show_widget_name) {
			back_button.setVisibility(Button.VISIBLE);
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.goToHTML(ViewBrowserActivity.this);
				}
			});
		}else{
			back_button.setVisibility(Button.GONE);
		}
	}

	public void go_back(){
		   Intent intent;
		   // back_view must not be null. The value "2d" reopens ViewBlogDetails, and any other
		   // value reopens TabbedListListActivity.
		   if(back_view.compareTo("2d")!=0){
			   intent = new Intent(this,TabbedListListActivity.class);
		   }
		   else{
			   intent = new Intent(this,ViewBlogDetails.class);
		   }
		   // The back_* values are sent under the target's own keys: "tab", "view", "switch" and
		   // "item_id".
		   intent.putExtra("tab", back_tab);
		   intent.putExtra("view", back_view);
		   intent.putExtra("switch", back_switch);
		   intent.putExtra("item_id", back_item_id);
		   startActivity(intent);
		   finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, without repeats, returns to the earlier screen. Any key does the
		// same when a browser exists with no history. The key is still passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)||(browser!=null&&!browser.canGoBack())) {
			go_back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class HelloWebViewClient extends WebViewClient {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 loader.setVisibility(ProgressBar.VISIBLE);
			 view.loadUrl(url);
		     return true;
		 }
		 
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
		  loader.setVisibility(ProgressBar.VISIBLE);
		 }
		 
		 @Override
		 public void onPageFinished(WebView view, String url) {
		  loader.setVisibility(ProgressBar.GONE);
		 }
	}

}
