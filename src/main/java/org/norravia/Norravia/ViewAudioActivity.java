/*
 * Shows a themed list of audio tracks and streams the one the user picks. onCreate builds the
 * screen only when the stored "comments_icon" value is not an Integer. In that case it takes a
 * screen-dim wake lock, reads colour strings from the shared data store, styles the header, list
 * and background, and starts an AsyncLoad. The background task fills the static audios table and
 * listStrings from a cached store array or from the data processor, and onPostExecute installs the
 * adapter, sometimes after a second load. Row clicks hand a track to a StreamingMediaPlayer. The
 * play and stop buttons pause, resume or interrupt it, and the lifecycle methods stop playback and
 * free images.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.facebook.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.meldevo.Norravia.Norravia;

public class ViewAudioActivity extends Activity {

	/**
	 * Static pointer to the most recently created instance; startPageBrowser and the adapter's
	 * rows use it for a context, the image loader and the row registry.
	 */
	public static ViewAudioActivity activity;

	/**
	 * Rows the list displays, rebuilt on every getData call; only table rows whose second field is
	 * non-empty are added by the loader.
	 */
	static ArrayList<AudioListingClass> listStrings;
	AudioListClass audio_adapter;
	private static File cacheDir;

	RelativeLayout loader;

	/**
	 * 1 while a row click may start a track; an accepted click sets it to 0, and only onCreate or
	 * the stop button set it back to 1.
	 */
	static int can_play = 1;

	static String container_header = "";
	static String container_logo = "";

	int last_track = -1;
	/**
	 * Zeroed by each background load.
	 */
	int is_playing[] = new int[100];

	ImageView iv_header_photo;
	TextView iv_header_title;
	ImageView background_image;
	ImageView play_image;
	ImageView stop_image;

	ListView listView;
	TextView previous_track_title;

	TextView audio_name;
	Button audio_buy;
	TextView audio_price;
	TextView audio_description;
	TextView audio_date;

	/**
	 * Table loaded from the store or the processor; after a load its first two rows have been
	 * overwritten by the rows two places further on.
	 */
	static String[][] audios;

	StreamingMediaPlayer mp;

	Button back_button;

	static String header_photo;
	static String header_title;
	static String header_color;
	static String row_title;
	static String row_description;
	static String row_even;
	static String row_odd;
	static String line_color;

	/**
	 * True when a background image was applied; adapter rows pass it to ImageProcessor when
	 * working out their colour.
	 */
	static Boolean make_transparent = true;

	/**
	 * Number of filled slots in views, reset in onCreate and incremented for each newly inflated
	 * row.
	 */
	static int views_count = 0;

	ImageLoader imageLoader;

	/**
	 * Alternates between loads: set true after a cached read and false after a fresh processing
	 * pass, which makes getData's next choice flip.
	 */
	boolean from_cache = false;

	/**
	 * Row count of the cached pass, compared with the fresh pass; -1 before any cached rows are
	 * shown.
	 */
	int audios_in_cache = -1;

	AsyncLoad proc1;
	AsyncLoad proc2;

	private PowerManager.WakeLock wl;

	// every row view the adapter inflates, released in onDestroy
	View[] views = new View[5000];

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		activity = this;
		views_count = 0;

		DataStorageClass ds = Norravia.ds;

		// Setup is chosen by the class name of the stored value; when it is an Integer, nothing
		// below runs, leaving wl, listView and the loader null.
		if (ds.getData("comments_icon").getClass().toString()
				.compareTo("class java.lang.Integer") != 0) {

			PowerManager mgr = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// The screen-dim wake lock is held while the activity is in the foreground: onPause
			// releases it and onResume takes it again.
			wl = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			wl.acquire();

			// Order matters: the colour strings must be read before setTheme and setContainerTheme
			// parse them, and setTheme looks up background_image, which setContainerTheme then
			// paints.
			getThemeData();
			setTheme();
			setContainerTheme();

			fixDownloadDir();

			can_play = 1;

			// Row thumbnails are loaded through this loader; getView reaches it through the static
			// activity field.
			imageLoader = new ImageLoader(this, Config.small_photo_listing, "");
			imageLoader.setStaticImage(true);
			imageLoader.setForListing(true);

			proc1 = new AsyncLoad();
			proc1.execute();

		}
	}

	/**
	 * Uses a "MediaPlayer" folder on external storage when it is mounted, otherwise the app's
	 * cache directory, and creates the folder if it is absent.
	 */
	public void fixDownloadDir() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"MediaPlayer");
		else
			cacheDir = this.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();

	}

	/**
	 * An empty path or a failed image load falls back to the row_even colour and clears
	 * make_transparent; only a loaded bitmap keeps rows transparent.
	 */
	public void setContainerTheme() {
		DataStorageClass ds = Norravia.ds;
		String background_image_path = ds.getData("widget_background_5")
				.toString();
		Log.d(Config.log_dev, "Audio background =  " + background_image_path);

		if (background_image_path.length() > 0) {
			// The temporary loader is used for this one fetch, then its thread is stopped and its
			// cache cleared.
			ImageLoader temp = new ImageLoader(this, Config.background, "");
			Bitmap photo = temp.getStaticBitmap(background_image_path);
			temp.stopThread();
			temp.clearCache();
			if (photo != null) {
				Utils.setWidgetBackground(this, background_image, photo);
				make_transparent = true;
			} else {
				background_image.setBackgroundColor(Color.parseColor(row_even));
				make_transparent = false;
			}
		} else {
			background_image.setBackgroundColor(Color.parseColor(row_even));
			make_transparent = false;
		}
	}

	/**
	 * Each value is cast to String; a malformed colour string later makes Color.parseColor throw.
	 */
	public void getThemeData() {

		DataStorageClass ds = Norravia.ds;
		header_photo = (String) ds.getData("header_photo");
		header_title = (String) ds.getData("navigation_title");
		header_color = (String) ds.getData("navigation_bar");
		row_title = (String) ds.getData("row_title");
		row_description = (String) ds.getData("row_description");
		row_even = (String) ds.getData("row_even");
		row_odd = (String) ds.getData("row_odd");
		line_color = (String) ds.getData("line_color");

	}

	/**
	 * Runs on the background thread. Example: on the first call from_cache is false, so an array
	 * stored under "audios" is used and from_cache becomes true; the next call then processes
	 * fresh data, stores it back and resets from_cache to false.
	 */
	public void getData() {
		listStrings = new ArrayList<AudioListingClass>();

		DataStorageClass ds = Norravia.ds;
		Object temp = ds
				.getData("audios");
		Class type = temp.getClass();

		if (from_cache == false && Config.cache_data == true
				&& type.isArray()) {

			audios = (String[][]) temp;
			from_cache = true;
		} else {
			audios = Norravia.dp.processAudio();

			ds = Norravia.ds;
			ds.addData("audios",
					audios);

			from_cache = false;
		}

	}

	/**
	 * Called from onPostExecute once the list content is final. The back button is shown only when
	 * the widget name is hidden.
	 */
	public void addEventListener() {

		if (back_button != null) {
			if (!Config.show_widget_name) {
				back_button.setVisibility(View.VISIBLE);
				back_button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Utils.goToHTML(ViewAudioActivity.this);

					}
				});
			} else {
				back_button.setVisibility(View.GONE);
			}

		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					final int position, long id) {

				// the row the list shows here; rows without a file are left out of the list
				final AudioListingClass track = (AudioListingClass) parent.getItemAtPosition(position);

				// Only one accepted click is allowed until the stop button re-enables playback;
				// the toast and the lock apply even if the position then fails the range check.
				if (can_play == 1) {

					Toast.makeText(ViewAudioActivity.this,
							"Downloading audio file...", Toast.LENGTH_SHORT)
							.show();
					can_play = 0;

					// in range check
					if (position < audios.length) {

						// processor key exists
						if (audios[position] != null) {

							play_image
									.setBackgroundResource(R.drawable.audio_pause);

							// A running player is interrupted and stopped, with any exception
							// ignored; otherwise a new one is created that is tied to the play
							// button image.
							if (mp != null) {

								try {
									mp.interrupt();
									mp.getMediaPlayer().stop();
								} catch (Exception e) {

								}

							} else {
								mp = new StreamingMediaPlayer(ViewAudioActivity.this,

								(ImageView) findViewById(R.id.audio1));
							}

							// Streaming starts on a timer thread after 500 ms; a failure to open
							// the stream is only logged, and the lock stays set.
							Timer start_timer = new Timer();
							start_timer.schedule(new TimerTask() {

								@Override
								public void run() {

									try {
										Log.d(Config.log_dev,
												"PLAY THAT SONG BRO");
										mp.startStreaming(
												track.getAudio(), 1000, 200);
									} catch (IOException e) {
										Log.e(getClass().getName(),
												"Error starting to stream audio.",
												e);
									}
								}

							}, 500);

							// The previously selected title goes back to the normal row colour,
							// and the clicked row's title takes the description colour to mark it.
							if (previous_track_title != null)
								previous_track_title.setTextColor(Color
										.parseColor(row_title));

							previous_track_title = (TextView) view
									.findViewById(R.id.audio_title);

							previous_track_title.setTextColor(Color
									.parseColor(row_description));

						}
					}

				}

			}
		});
		// Toggles between pause and play. If the player is still not playing after start, the file
		// is reported as not downloaded, and any exception resets the icon to play.
		play_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (mp != null && mp.getMediaPlayer() != null)
					try {
						if (mp.getMediaPlayer().isPlaying()) {

							mp.getMediaPlayer().pause();
							play_image
									.setBackgroundResource(R.drawable.audio_play);
						} else {
							mp.getMediaPlayer().start();
							play_image
									.setBackgroundResource(R.drawable.audio_pause);
							if (mp.getMediaPlayer().isPlaying() == false) {
								Toast.makeText(ViewAudioActivity.this,
										"Unable to download file",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {

						play_image.setBackgroundResource(R.drawable.audio_play);
					}
			}

		});

		stop_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Re-enables row clicks, hides the player bar and interrupts streaming; the
				// existing player object is kept for the next track.
				can_play = 1;

				LinearLayout ll = (LinearLayout) findViewById(R.id.margin_audio);
				ll.setVisibility(View.GONE);
				if (mp != null) {

					try {
						mp.interrupt();
					} catch (Exception e) {

					}
				}
				play_image.setBackgroundResource(R.drawable.audio_play);

			}

		});

	}

	public void go_back() {
		if (mp != null)
			mp.getMediaPlayer().stop();

	}

	/**
	 * Both gradient stops are the same line colour, so the divider is a solid 1-pixel line.
	 */
	public void setTheme() {
		int[] colors = { Color.parseColor(line_color),
				Color.parseColor(line_color) };

		listView = (ListView) findViewById(R.id.list_audio);
		listView.setScrollingCacheEnabled(true);
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		listView.setDividerHeight(1);

		iv_header_photo = (ImageView) findViewById(R.id.header_photo);
		iv_header_title = (TextView) findViewById(R.id.header_title);

		back_button = (Button) findViewById(R.id.button_back);

		if (Config.show_widget_name) {

			iv_header_title.setTextColor(Color.parseColor(header_title));
			iv_header_title.setTypeface(Norravia.helvetica);

			DataStorageClass ds = Norravia.ds;
			String[][] data = (String[][]) ds
					.getData("widgets");

			// The title comes from the widgets table entry looked up with the key "5".
			iv_header_title.setText(new SearchClass(data, "5")
					.getWidgetName());
		} else {
			iv_header_title.setVisibility(View.INVISIBLE);
		}

		background_image = (ImageView) findViewById(R.id.background_image);

		play_image = (ImageView) findViewById(R.id.audio1);
		stop_image = (ImageView) findViewById(R.id.audio2);
		loader = (RelativeLayout) findViewById(R.id.loader);

		DataStorageClass ds = Norravia.ds;
		Class type = ds.getData(
				"header_photo_drawable").getClass();

		// A stored drawable is used as the header photo unless the stored value is an Integer, in
		// which case the header colour is painted instead.
		if (type.toString().compareTo("class java.lang.Integer") != 0) {

			iv_header_photo.setImageDrawable((BitmapDrawable) ds
					.getData("header_photo_drawable"));
		} else {
			iv_header_photo.setBackgroundColor(Color.parseColor(header_color));
		}

	}

	/**
	 * Opens the URL in TabbedListListActivity's browser view, passing the tab and view "5" to
	 * return to, then finishes this screen through the static activity reference.
	 */
	public static void startPageBrowser(String url) {

		DataStorageClass ds = Norravia.ds;
		String[][] widgets = (String[][]) ds
				.getData("widgets");

		Intent intent = new Intent(activity,
				TabbedListListActivity.class);
		intent.putExtra("tab", new SearchClass(widgets, "5").getTabIndex());
		intent.putExtra("view", "browser");
		intent.putExtra("url", url);
		intent.putExtra("back_tab",
				new SearchClass(widgets, "5").getTabIndex());
		intent.putExtra("back_view", "5");
		activity.startActivity(intent);
		activity.finish();

	}

	private class AsyncLoad extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Needs at least two table rows, because the header and logo are read from rows 0 and
			// 1.
			getData();
			// the first two rows hold the container header and logo
			container_header = audios[0][0];
			container_logo = audios[1][0];

			int temp = 0;
			while (temp < 100) {

				is_playing[temp] = 0;

				temp++;
			}
			if (audios.length > 2) {
				// Shifts the rows down by two without shrinking the table. Example: with [h, l, a,
				// b, c], the loop leaves [a, b, c, b, c], and only a, b and c are offered to
				// listStrings.
				for (int i = 0; i < audios.length - 2; i++) {

					audios[i] = audios[i + 2];
					String[] audio_data = audios[i];
					if (audio_data[1] != null && audio_data[1].length() > 0) {
						listStrings.add(new AudioListingClass(audio_data));
					}
				}
				return null;
			} else {
				return null;
			}
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// The first pass from cache shows the cached rows, records their count and starts
			// proc2. On proc2's fresh pass, an equal count keeps the cached adapter and only
			// attaches listeners, while a different count replaces the adapter. The count is -1
			// until rows are shown, so a fresh first pass shows its rows even when there are none.
			if (from_cache == false
					&& listStrings.size() == audios_in_cache) {
				addEventListener();
			} else {
				RelativeLayout loader = (RelativeLayout) findViewById(R.id.loader);
				loader.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				loader.setVisibility(View.GONE);

				if (audios_in_cache != listStrings.size()) {

					audio_adapter = new AudioListClass(ViewAudioActivity.this,
							R.layout.simple_list_audio, listStrings);
					listView.setAdapter(audio_adapter);

				}

				// cached rows are shown first, then fresh data is loaded
				if (from_cache) {
					audios_in_cache = listStrings.size();
					proc2 = new AsyncLoad();

					proc2.execute();

				} else {
					addEventListener();
				}
			}

		}
	}

	/**
	 * Builds the list rows; the inflater is static, so each new adapter replaces it for all
	 * instances.
	 */
	public static class AudioListClass extends

	ArrayAdapter<AudioListingClass> {

		public static LayoutInflater inflater;
		private final int resourceId;

		private ArrayList<AudioListingClass> items;

		public AudioListClass(Context context, int textViewResourceId,
				ArrayList<AudioListingClass> items) {
			super(context, textViewResourceId, items);

			this.resourceId = textViewResourceId;

			this.items = items;
			inflater = LayoutInflater.from(context);

		}

		/**
		 * Holds a row's child views as the row's tag, so recycled rows skip the lookups and
		 * onDestroy can reach each row's images.
		 */
		static class ViewHolder {
			public TextView audio_title;

			public ImageView audio_price_shape;
			public ImageView audio_photo;
			public TextView audio_description;
			public TextView audio_price;
			public RelativeLayout layout_element;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			boolean inflated = convertView == null;
			if (convertView == null) {
				convertView = inflater.inflate(resourceId, parent, false);
				holder = new ViewHolder();
				holder.audio_title = (TextView) convertView
						.findViewById(R.id.audio_title);
				holder.audio_photo = (ImageView) convertView
						.findViewById(R.id.audio_image);
				holder.audio_description = (TextView) convertView
						.findViewById(R.id.audio_details);

				holder.audio_price = (TextView) convertView
						.findViewById(R.id.audio_price);
				holder.audio_price_shape = (ImageView) convertView
						.findViewById(R.id.audio_price_shape);

				holder.layout_element = (RelativeLayout) convertView
						.findViewById(R.id.background_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AudioListingClass o = items.get(position);

			if (o != null) {
				DataStorageClass ds = Norravia.ds;
				holder.audio_price_shape.setBackgroundDrawable((Drawable) ds
						.getData("audio_buy_icon"));
				holder.audio_title.setTypeface(Norravia.helvetica);
				holder.audio_description.setTypeface(Norravia.helvetica);
				holder.audio_title.setTextColor(Color.parseColor(row_title));
				holder.audio_description.setTextColor(Color
						.parseColor(row_description));

				// Rows alternate: even positions use row_odd and odd ones row_even, so position 0
				// gets row_odd. The colour string returned by ImageProcessor from the
				// make_transparent flag is what gets parsed.
				if (position % 2 == 0) {
					ImageProcessor ip = new ImageProcessor(row_odd,
							make_transparent);
					holder.layout_element.setBackgroundColor(Color.parseColor(ip
							.getTransparency()));
				} else {

					ImageProcessor ip = new ImageProcessor(row_even,
							make_transparent);
					holder.layout_element.setBackgroundColor(Color.parseColor(ip
							.getTransparency()));

				}

				if (holder.audio_title != null) {

					holder.audio_title.setText(o.getTitle());

				}

				if (holder.audio_photo != null) {

					// A non-empty image URL is tagged onto the view and handed to the shared
					// loader; otherwise the app icon or an invisible slot is used, depending on
					// configuration.
					if (o.getImg() != null && o.getImg().length() > 0) {

						holder.audio_photo.setTag(o.getImg());

						holder.audio_photo.setBackgroundDrawable(null);
						activity.imageLoader.DisplayImage(o.getImg(), activity,
								holder.audio_photo);
					} else if (Config.show_app_ico_when_no_photo_listing) {

						holder.audio_photo
								.setBackgroundResource(R.drawable.app_ico);
					} else {
						holder.audio_photo.setVisibility(View.INVISIBLE);
					}

				}

				if (holder.audio_price != null) {

					// The price and its shape are shown only when the row has a buy URL.
					if (o.getUrl().length() > 0) {

						holder.audio_price.setVisibility(View.VISIBLE);
						holder.audio_price_shape.setVisibility(View.VISIBLE);
						holder.audio_price.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								ViewParent vp = v.getParent();
								vp.getParent();

								if (audios[position] != null) {
									try {
										// The buy link of the row shown at this position is opened
										// in the browser. Any failure is shown as a toast instead
										// of being thrown.
										startPageBrowser(o.getUrl());
									} catch (Exception e) {

										Toast.makeText(activity, e.toString(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					} else {
						holder.audio_price.setVisibility(View.GONE);
						holder.audio_price_shape.setVisibility(View.GONE);
					}

				}

			}
			// A newly inflated row is recorded once; a recycled row is there already.
			if (inflated) {
			activity.views[views_count] = convertView;
			activity.views_count = activity.views_count + 1;
			}
			return convertView;
		}
	}

	/**
	 * Requests fresh views for positions 0 to 99 and destroys their photos. The first exception,
	 * such as a position past the list's end, is logged and ends the loop. Each call inflates a
	 * new row that getView also records in views.
	 */
	public void clearListAdapter(BaseAdapter l) {

		if (l != null) {
			int temp = 0;
			while (temp < 100) {
				View v;

				try {
					v = l.getView(temp, null, null);

					TwoLineListItem view = (TwoLineListItem) v;

					ImageView img_photo = (ImageView) view
							.findViewById(R.id.audio_photo);

					Utils.destroyImage(img_photo);
					temp++;
				} catch (Exception err) {
					Log.d(Config.log_dev, err.toString());
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		// Playback is stopped rather than paused, and any exception from the player is ignored.
		if (mp != null && mp.getMediaPlayer() != null) {
			try {
				mp.getMediaPlayer().stop();
			} catch (Exception err) {

			}
		}
		if (wl != null && wl.isHeld())
			wl.release();
	}

	@Override
	public void onResume() {

		super.onResume();

		if (wl != null && !wl.isHeld())
			wl.acquire();
	}

	@Override
	public void onDestroy() {
		// Release starts with the wake lock and the image loader thread, then the row images,
		// before the list and adapter are detached.
		// wl and listView are null when onCreate skipped setup.
		if (wl != null && wl.isHeld())
			wl.release();
		if (imageLoader != null) {

			imageLoader.stopThread();
			imageLoader.clearCache();

			imageLoader = null;
		}
		// Only the first 500 slots are walked; each filled slot's holder gives the images and
		// backgrounds to clear.
		int temp = 0;

		while (temp < 500) {
			if (views[temp] != null) {

				AudioListClass.ViewHolder v = (AudioListClass.ViewHolder) views[temp].getTag();

				Utils.destroyImage(v.audio_photo);
				Utils.destroyImage(v.audio_price_shape);
				Utils.destroyBackground(v.audio_price);
				Utils.destroyBackground(v.audio_title);
				Utils.destroyBackground(v.audio_description);

			}
			temp++;
		}

		if (listView != null) {
		listView.setOnItemClickListener(null);
		listView.destroyDrawingCache();
		listView.removeAllViewsInLayout();
		listView.setAdapter(null);
		listView.destroyDrawingCache();
		}
		Utils.destroyBackground(listView);

		// The player is interrupted and then stopped; an exception here drops the player
		// reference.
		if (mp != null) {

			try {
				mp.interrupt();
				if (mp != null)
					if (mp.getMediaPlayer() != null)
						mp.getMediaPlayer().stop();
			} catch (Exception e) {
				mp = null;
			}
		}
		clearListAdapter(audio_adapter);

		Utils.destroyImage((ImageView) findViewById(R.id.header_shine));

		Utils.destroyImage((ImageView) findViewById(R.id.header_photo));
		Utils.destroyImage(background_image);

		// Both loads are cancelled, so a pending onPostExecute does not run on the torn-down
		// views.
		if (proc1 != null)
			proc1.cancel(true);
		if (proc2 != null)
			proc2.cancel(true);

		// The layout is swapped for a blank one before a garbage collection is requested.
		setContentView(R.layout.blank);
		System.gc();

		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press stops playback; default key handling still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// stop playback on back
			go_back();
		}

		return super.onKeyDown(keyCode, event);
	}

}
