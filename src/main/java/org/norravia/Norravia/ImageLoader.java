package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads images from URLs, decoded down to the asked size, and keeps them in memory while the
 * loader lives. Downloads are also written to the file cache in cacheDir. DisplayImage loads on
 * the loader's own thread; getBitmap and getStaticBitmap load on the calling thread.
 */
public class ImageLoader {

	/**
	 * The file cache shared by every loader, set by each constructor. ShowPhotoActivity writes the
	 * photo it shares here, so it sits on external storage when that is mounted.
	 */
	public static File cacheDir;

	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private LinkedList<PhotoToLoad> photosQueue = new LinkedList<PhotoToLoad>();
	private PhotosLoader photoLoaderThread;

	private int required_size;
	private ProgressBar loader;
	// A static image never changes at its URL, so a copy in the file cache is used instead of a
	// new download.
	private boolean static_image = false;
	// In a listing the app icon stands in while a row's image loads and when it cannot be had.
	private boolean for_listing = false;

	public ImageLoader(Context context) {
		this(context, Config.background, (String) null);
	}

	/**
	 * size is the smallest width and height in px the image is decoded down to. The callers pass
	 * "" or null as the last argument; it is not used.
	 */
	public ImageLoader(Context context, int size, String s) {
		required_size = size;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), Config.app_storage + "/" + Config.api_key + "/images");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The loader is shown while DisplayImage loads and hidden when the image is shown.
	 */
	public ImageLoader(Context context, int size, ProgressBar loader) {
		this(context, size, (String) null);
		this.loader = loader;
	}

	public void setStaticImage(boolean static_image) {
		this.static_image = static_image;
	}

	public void setForListing(boolean for_listing) {
		this.for_listing = for_listing;
	}

	/**
	 * Shows the image at url in imageView. The caller sets the view's tag to url first; a bitmap is
	 * only set while the tag still names that url, so a recycled row keeps its new image.
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap != null) {
			new BitmapDisplayer(bitmap, new PhotoToLoad(url, activity, imageView)).run();
			return;
		}
		if (for_listing) {
			imageView.setImageResource(R.drawable.app_ico);
		}
		if (loader != null) {
			loader.setVisibility(View.VISIBLE);
		}
		synchronized (photosQueue) {
			// An older request for the same view is dropped: only its latest url matters.
			for (int j = photosQueue.size() - 1; j >= 0; j--) {
				if (photosQueue.get(j).imageView == imageView) {
					photosQueue.remove(j);
				}
			}
			photosQueue.add(new PhotoToLoad(url, activity, imageView));
			photosQueue.notifyAll();
		}
		if (photoLoaderThread == null) {
			photoLoaderThread = new PhotosLoader();
			photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
			// A loader that is never stopped must not keep the process alive.
			photoLoaderThread.setDaemon(true);
			photoLoaderThread.start();
		}
	}

	/**
	 * Loads on the calling thread, from memory or the file cache when it has the image, else from
	 * the network. Returns null when the image cannot be had.
	 */
	public Bitmap getStaticBitmap(String url) {
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap == null) {
			bitmap = load(url, true);
		}
		return bitmap;
	}

	/**
	 * Loads on the calling thread; the file cache is used only for a static image. Returns null
	 * when the image cannot be had.
	 */
	public Bitmap getBitmap(String url) {
		return load(url, static_image);
	}

	/**
	 * Stops the loading thread and drops what it still had to load. A later DisplayImage starts a
	 * new thread.
	 */
	public void stopThread() {
		if (photoLoaderThread != null) {
			photoLoaderThread.interrupt();
			photoLoaderThread = null;
		}
		synchronized (photosQueue) {
			photosQueue.clear();
		}
	}

	/**
	 * Drops the bitmaps kept in memory. The file cache stays.
	 */
	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private Bitmap load(String url, boolean from_file_cache) {
		try {
			File f = new File(cacheDir, Config.file_prefix + url.hashCode());
			Bitmap bitmap = null;
			if (from_file_cache) {
				bitmap = decodeFile(f);
			}
			if (bitmap == null) {
				// Written to a temporary file first, so a broken download never sits in the cache.
				File part = new File(cacheDir, Config.file_prefix + url.hashCode() + ".part");
				URLConnection cn = new URL(url.replace(" ", "%20")).openConnection();
				cn.setConnectTimeout(5000);
				cn.setReadTimeout(10000);
				InputStream is = cn.getInputStream();
				OutputStream os = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = is.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					is.close();
				}
				f.delete();
				part.renameTo(f);
				bitmap = decodeFile(f);
			}
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			Log.d(Config.log_dev, "Image not loaded: " + url + " " + e.toString());
			return null;
		}
	}

	/**
	 * Decodes f, halving the size while both sides stay at least required_size. Null when f is
	 * missing or not an image.
	 */
	private Bitmap decodeFile(File f) throws Exception {
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (width_tmp / 2 >= required_size && height_tmp / 2 >= required_size) {
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		return bitmap;
	}

	private class PhotoToLoad {
		public String url;
		public Activity activity;
		public ImageView imageView;

		public PhotoToLoad(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}
	}

	private class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					PhotoToLoad photoToLoad;
					synchronized (photosQueue) {
						while (photosQueue.isEmpty()) {
							photosQueue.wait();
						}
						photoToLoad = photosQueue.removeFirst();
					}
					Bitmap bitmap = load(photoToLoad.url, static_image);
					// A stopped loader shows nothing more.
					if (isInterrupted()) {
						break;
					}
					photoToLoad.activity.runOnUiThread(new BitmapDisplayer(bitmap, photoToLoad));
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Runs on the UI thread.
	 */
	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
			this.bitmap = bitmap;
			this.photoToLoad = photoToLoad;
		}

		public void run() {
			if (!photoToLoad.url.equals(photoToLoad.imageView.getTag())) {
				return;
			}
			if (loader != null) {
				loader.setVisibility(View.GONE);
			}
			if (bitmap != null) {
				photoToLoad.imageView.setImageBitmap(bitmap);
				photoToLoad.imageView.setVisibility(View.VISIBLE);
			} else if (for_listing) {
				photoToLoad.imageView.setImageResource(R.drawable.app_ico);
			}
		}
	}
}
