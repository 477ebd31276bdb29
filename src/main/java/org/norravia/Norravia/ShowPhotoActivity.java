/*
 * Shows one photo at a time at full size from a shared photo table, with previous and next
 * buttons, a timed slideshow, sharing the current photo as a JPEG, and an optional comments
 * shortcut. onCreate takes the position from DataStorageClass under "show_photo_position" or from
 * the intent's item_id. It fills the table in getData, builds photosArray from column 1, and then
 * calls setTheme, which looks up the views that ImageLoader and the listeners use. Each move
 * writes the new position back to the store, so a recreated screen resumes on the same photo. Each
 * change of photo stops the current ImageLoader and builds a new one.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class ShowPhotoActivity extends Activity {

	Button download_photo;
	Button back_button;
	Button prev_photo;
	Button play_photo;
	Button next_photo;
	/**
	 * ds supplies theme values, the photo table and the saved position; dp builds the photo table
	 * when the store holds no array.
	 */
	DataStorageClass ds = new DataStorageClass();
	DataProcessClass dp = new DataProcessClass();
	RelativeLayout bottom_bar;
	Bitmap bmImg;
	Bundle incoming;
	ProgressBar loader;
	// widget view to go back to
	String back_view;
	// widget tab to go back to
	String back_tab;
	Button image_comments;
	/**
	 * The comments-button listener is attached in addEventListener only while this is true.
	 */
	boolean show_image_comments = false;

	TextView iv_header_title;
	Typeface helvetica;

	/**
	 * photosArray holds the full-size URLs in display order, and position indexes it.
	 */
	ArrayList<String> photosArray;
	/**
	 * After onCreate this holds what ThumbsClass.getThumbs returns, not the full-size URLs.
	 */
	String[] photosArr;

	String[][] photos;

	String header_color;
	String header_photo;

	String line_color;
	String navigation_bar;
	String navigation_title;

	ImageView image;
	ImageView iv_header_photo;

	ImageLoader imageLoader;

	/**
	 * Zero-based index into photosArray; the title shows position + 1.
	 */
	Integer position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = (LayoutInflater) ShowPhotoActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mInflater.inflate(R.layout.photo_detail, null, true);
		setContentView(customView);

		incoming = getIntent().getExtras();

		// check to see if we have a current position set
		try {
			// A stored position takes precedence over the intent, so returning from the comments
			// screen keeps the same photo; if reading or parsing it throws, item_id from the
			// intent is used.
			position = Integer.parseInt(ds.getData("show_photo_position")
					.toString());
		} catch (Exception err) {
			// load the position from the original request
			position = Integer.parseInt(incoming.getString("item_id"));
		}

		// set the back view and tab from the incoming
		back_view = incoming.getString("back_view");
		back_tab = incoming.getString("back_tab");

		// Must run before the loop below, because it fills photos.
		getData();

		photosArray = new ArrayList<String>();
		// Rows with an empty column 1 are skipped. position counts the photos shown, so it indexes
		// photosArray; photos indices match it only while every row has a URL.
		for (int i = 0; i < photos.length; i++) {
			if (photos[i][1] != null && photos[i][1].length() > 0) {
				photosArray.add(photos[i][1]);
			}
		}

		photosArr = new String[photosArray.size()];
		photosArray.toArray(photosArr);
		// The URL list goes in through the constructor, and the result comes back through the
		// static getThumbs.
		new ThumbsClass(photosArr);
		photosArr = ThumbsClass.getThumbs();
		
		// setTheme looks up image, loader and the buttons, so it must run before ImageLoader is
		// built with loader and before image is touched below.
		setTheme();

		imageLoader = new ImageLoader(this, Config.big_photo_details, loader);

		// Current photo Full Size
		image.setTag(photosArray.get(position));
		image.setVisibility(View.GONE);
		imageLoader.DisplayImage(photosArray.get(position), this, image);

		addEventListener();
	}

	public void getData() {

		header_photo = (String) ds.getData("header_photo");
		navigation_bar = (String) ds.getData("navigation_bar");
		navigation_title = (String) ds.getData("navigation_title");

		// The store may already hold a String[][] from an earlier screen; any other value makes dp
		// build the table, which is stored for later screens.
		Object temp = ds.getData("photos");
		Class cls = temp.getClass();
		if (cls.isArray()) {
			photos = (String[][]) temp;
		} else {
			photos = dp.processPhotos();
			ds.addData("photos", photos);
		}

		helvetica = (Typeface) ds.getData("helvetica");

	}

	public void setTheme() {

		// These are read again from the store even though getData just read them.
		header_photo = (String) ds.getData("header_photo");
		navigation_bar = (String) ds.getData("navigation_bar");
		navigation_title = (String) ds.getData("navigation_title");

		// Button images
		download_photo = (Button) findViewById(R.id.download_photo);
		prev_photo = (Button) findViewById(R.id.prev_photo);
		play_photo = (Button) findViewById(R.id.play_photo);
		next_photo = (Button) findViewById(R.id.next_photo);

		// Track download
		loader = (ProgressBar) findViewById(R.id.loader);

		// Set titles and Apps logo
		iv_header_title = (TextView) findViewById(R.id.header_title);
		
		// The counter reads, for example, "3 of 5" when position is 2 and five photos are listed.
		if (Config.show_widget_name) {
			// navigation_title is a color string; Color.parseColor throws IllegalArgumentException
			// on an unknown format.
			iv_header_title.setTextColor(Color.parseColor(navigation_title));

			iv_header_title.setText(""
					+ Integer.toString(position + 1) + " of "
					+ Integer.toString(photosArray.size()));

			iv_header_title.setTypeface(helvetica);
			
		} else {
			iv_header_title.setVisibility(View.INVISIBLE);
		}

		iv_header_photo = (ImageView) findViewById(R.id.header_photo);

		back_button = (Button) findViewById(R.id.button_back);

		image = (ImageView) findViewById(R.id.image_detail);
		bottom_bar = (RelativeLayout) findViewById(R.id.photo_record);


		// An Integer in the store means no header drawable, so the header is filled with the
		// navigation_bar color; any other value is cast to BitmapDrawable.
		Class genClass = ds.getData("header_photo_drawable").getClass();
		if (genClass.toString().compareTo("class java.lang.Integer") != 0) {
			iv_header_photo.setImageDrawable((BitmapDrawable) ds
					.getData("header_photo_drawable"));
		} else {
			iv_header_photo.setBackgroundColor(Color.parseColor(navigation_bar));
		}

	}

	public void addEventListener() {

		if (show_image_comments) {
			image_comments.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String[][] widgets_array = (String[][]) ds
							.getData("widgets");
					// position counts the photos shown, which leave out rows without a URL
					String[][] photos = ViewBlogActivity.listedRows(ShowPhotoActivity.this.photos);
					// Column 4 is read as a count: a positive value opens the comment list, and
					// zero or less opens the add-comment view; column 0 supplies item_id.
					if (Integer.parseInt(photos[position][4]) > 0) {

						Intent intent = new Intent(ShowPhotoActivity.this,
								TabbedListListActivity.class);
						intent.putExtra("view", "comments");
						// getTabIndex gives the index of the first of the first five widget rows
						// whose column 1 is "4"; a match in row 2 gives "2".
						intent.putExtra("tab",
								new SearchClass(widgets_array, "4").getTabIndex());
						intent.putExtra("widget", "photo");
						intent.putExtra("item_id", photos[position][0]);
						intent.putExtra("position", Integer.toString(position));
						intent.putExtra("title", "Photos");

						intent.putExtra("back_view", "photo");
						intent.putExtra("back_tab",
								new SearchClass(widgets_array, "4").getTabIndex());
						intent.putExtra("back_item_id",
								Integer.toString(position));
						intent.putExtra("back_switch", "");

						startActivity(intent);
						// This screen closes, so the comments screen replaces it instead of
						// stacking above it.
						finish();
					} else {
						Intent i = new Intent(ShowPhotoActivity.this,
								TabbedListListActivity.class);
						i.putExtra("tab",
								new SearchClass(widgets_array, "4").getTabIndex());
						i.putExtra("view", "add_comments");
						i.putExtra("item_id", photos[position][0]);
						i.putExtra("title", "Photos");

						i.putExtra("back_tab",
								new SearchClass(widgets_array, "4").getTabIndex());
						i.putExtra("back_view", "photo");
						i.putExtra("back_item_id",
								Integer.toString(position));
						i.putExtra("back_switch", "");

						startActivity(i);
						finish();
					}
				}
			});
		}

		// share the current photo as a jpeg attachment
		download_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String photo_path = photosArray.get(position);
				Log.d(Config.log_dev, "photo to email = " + photo_path);
				Log.d(Config.log_dev, "image loader cache dir = " + ImageLoader.cacheDir.getAbsolutePath());
				// Each share overwrites the same cacheDir/photo.jpeg at JPEG quality 90; if
				// writing fails, the trace is printed and the chooser still opens on whatever file
				// is there.
				File photo_att = new File(
						ImageLoader.cacheDir.getAbsolutePath(), "photo.jpeg");
				try {
					Bitmap photo = imageLoader.getBitmap(photo_path);
					FileOutputStream out = new FileOutputStream(photo_att);
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The chooser starts in a new task.
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				
				emailIntent.setType("image/jpeg");
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImageLoader.cacheDir
						.getAbsolutePath(), "photo.jpeg")));
				ShowPhotoActivity.this.startActivity(Intent.createChooser(
						emailIntent, "Send mail..."));

			}
		});

		// previous photo action
		prev_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Pressing previous or next stops a running slideshow and resets the play icon
				// before moving.
				if (myTimer!=null){
					play_photo.setBackgroundResource(R.drawable.sim_arrow_middle);
					is_playing = 0;
					myTimer.cancel();
				}
				// position for photo
				position--;

				// Wraps backward: with five photos, moving back from 0 lands on 4.
				if (position == -1) {
					position = photosArray.size() - 1;
				}

				// Saved so that a recreated screen or a return from comments resumes here.
				ds.addData("show_photo_position", position);

				// Set the photo counter in the title
				iv_header_title.setText(""
						+ Integer.toString(position + 1) + " of "
						+ Integer.toString(photosArray.size()));
				// current photo
				String photo_path = photosArray.get(position);
				// Looked up again here, although setTheme already set this field.
				image = (ImageView) findViewById(R.id.image_detail);
				// cancel task before
				image.destroyDrawingCache();

				// The old loader's thread is stopped so that a slow earlier download does not
				// compete with the new photo.
				if (imageLoader != null){
					imageLoader.stopThread();
				}
				imageLoader = new ImageLoader(ShowPhotoActivity.this, Config.big_photo_details, loader);		
				image.setTag(photo_path);
				image.setVisibility(View.GONE);
				imageLoader.DisplayImage(photo_path, ShowPhotoActivity.this, image);

			}
		});

		// next photo action
		next_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (myTimer !=null){
					myTimer.cancel();
					play_photo.setBackgroundResource(R.drawable.sim_arrow_middle);
					is_playing = 0;
				}
				nextPhotoAction();
			}
		});

		play_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					// is_playing becomes 1 only when Timer_Tick runs on the UI thread, not when
					// the timer is scheduled.
					if (is_playing == 0){
						// The first tick fires at once and the next ones every 2500 ms on the
						// timer's own thread.
						myTimer = new Timer();
						myTimer.schedule(new TimerTask() {         
							@Override
							public void run() {
								TimerMethod();
							}

						}, 0, 2500); 
					} else {
						play_photo.setBackgroundResource(R.drawable.sim_arrow_middle);
						is_playing = 0;
						myTimer.cancel();		
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		// The back button is shown only when the widget title is hidden.
		if (!Config.show_widget_name){
			back_button.setVisibility(View.VISIBLE);
			// back button functionality
			back_button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utils.goToHTML(ShowPhotoActivity.this);
				}
			});
		} else {
			back_button.setVisibility(View.GONE);
		}
	}

	public void go_back() {
		finish();
	}

	public void nextPhotoAction(){
		// position for photo
		position++;

		// Wraps forward: with five photos, moving on from 4 gives 5, which resets to 0.
		if (position == photosArray.size()) {
			position = 0;
		}
		ds.addData("show_photo_position", position);

		// Set the photo counter in the title
		iv_header_title.setText(""
				+ Integer.toString(position + 1) + " of "
				+ Integer.toString(photosArray.size()));
		// current photo
		String photo_path = photosArray.get(position);

		// cancel task before
		image.destroyDrawingCache();

		if (imageLoader != null){
			imageLoader.stopThread();
		}
		imageLoader = new ImageLoader(this, Config.big_photo_details, loader);
		image.setTag(photo_path);
		image.setVisibility(View.GONE);
		imageLoader.DisplayImage(photo_path, this, image);
	}

	private Timer myTimer;
	int is_playing = 0;
	/**
	 * Each tick sets the pause icon and is_playing before advancing, so the play button knows to
	 * stop the timer.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			//This method runs in the same thread as the UI.    	       

			//Do something to the UI thread here
			play_photo.setBackgroundResource(R.drawable.sim_arrow_pause);
			is_playing = 1;
			nextPhotoAction();
		}
	};

	/**
	 * Runs on the timer thread, where views must not be touched, so it posts Timer_Tick to the UI
	 * thread.
	 */
	private void TimerMethod()
	{
		//This method is called directly by the timer
		//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back, not its repeats, finishes the screen; the key still goes
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			go_back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// A running slideshow stops with the screen.
		if (myTimer != null) {
			myTimer.cancel();
		}
		// imageLoader is set in onCreate, so it is present by the time the screen is destroyed.
		imageLoader.stopThread(); 
		imageLoader.clearCache(); 
		imageLoader = null;
		try {
			Utils.destroyImage(iv_header_photo);
			Utils.destroyImage(image);
		} catch (Exception err) {}
		// The blank layout replaces this one before the images are released.
		setContentView(R.layout.blank);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Saves a remote image under /data/norravia.images/. It uses external storage when mounted
	 * and the download cache directory otherwise.
	 */
	public class ImageDownloader {
		/**
		 * After a download, this holds the absolute path of the folder that was used.
		 */
		public String PATH = "";
		// downloads the image at imageURL into the app's image folder
		public void DownloadFromUrl(String imageURL, String fileName) {
			try {
				URL url = new URL(imageURL);
				File file;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The folder is under external storage when it is mounted, and under the
					// download cache directory otherwise.
					file = new File(Environment.getExternalStorageDirectory(),
					"/data/norravia.images/");
				} else {
					file = new File(
							Environment.getDownloadCacheDirectory(),
					"/data/norravia.images/");
				}
				if (!file.exists()) {
					file.mkdirs();
				}
				PATH = file.getAbsolutePath();

				File outputFile = new File(PATH, fileName);
				// createNewFile does nothing if the file already exists; the FileOutputStream
				// below then truncates it.
				outputFile.createNewFile();

				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				// The whole response is read byte by byte into memory, growing from 50 bytes,
				// before anything is written.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				FileOutputStream fos = new FileOutputStream(outputFile);
				fos.write(baf.toByteArray());
				fos.close();
				Toast.makeText(ShowPhotoActivity.this,
						"Saved to /data/norravia.images/", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {

				// Only IOException is caught here; it is logged and shown as a toast, and other
				// exceptions propagate.
				Log.d("ImageManager", "Error: " + e);
				Toast.makeText(ShowPhotoActivity.this, e.toString(),
				Toast.LENGTH_SHORT).show();
			}
		}
	}

}
