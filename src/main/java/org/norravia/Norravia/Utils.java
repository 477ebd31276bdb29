/*
 * Static Android helpers for downloading files with timeout-driven retries, caching and restoring
 * bitmaps on disk, rotating images, tearing down views to release their drawables, unpacking zip
 * entries under a path check and pruning directories. The download methods and getCacheDir pick a
 * storage root the same way: the external storage root when it is mounted, otherwise the app's
 * private cache directory. getFileFromCache, serializeBitmap, deserializeBitmap and savePhoto
 * build their paths under getCacheDir. clearViews sends each view to destroyImage or
 * destroyBackground. Zip extraction runs unzipEntry, which resolves targets with entryFile, makes
 * folders with createDir and copies bytes with CopyStream; the only shared settings come from
 * Config.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception ends the copy silently, and
	 * neither stream is flushed or closed here, so the caller owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	   {
	       try {
	           final int buffer_size=1024;
	          
	           byte[] bytes=new byte[buffer_size];
	           for(;;)
	           {
	              //Read bytes from input stream
	              int count=is.read(bytes, 0, buffer_size);
	              if(count==-1)
	                  break;
	              //Write bytes to output stream
	              os.write(bytes, 0, count);
	           }
	       }
	       catch(Exception ex) {}
	   }
	
	/**
	 * Expects at least six hex digits after any '#' is removed; fewer throw
	 * StringIndexOutOfBoundsException and non-hex digits throw NumberFormatException.
	 */
	public static int convertColor(String ColorRGB) {
		String hex = ColorRGB.replace("#", "");
		String r = hex.subSequence(0, 2).toString();
		String g = hex.subSequence(2, 4).toString();
		String b = hex.subSequence(4, 6).toString();

		int ir = Integer.parseInt(r, 16);
		int ig = Integer.parseInt(g, 16);
		int ib = Integer.parseInt(b, 16);

		// Packs the channels as 0xRRGGBB with a zero alpha byte, e.g. "#FF8000" gives 255*65536 +
		// 128*256 + 0 = 16744448.
		int color = ir * 256 * 256 + ig * 256 + ib;

		return color;
	}
	
	/**
	 * Returns the written file on success, null on any non-timeout error, and null after four read
	 * timeouts, in which case a toast is also attempted.
	 */
	public static File downloadFile(Context ctx, String mediaUrl, String dir, String filename) {
		int maxRetries = 4;
		int tries = 0;
		File cacheDir;
    	// Files land in the named folder under the external storage root when it is mounted;
    	// otherwise dir is ignored and the app cache directory is used.
    	if ( android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED ) )
    		cacheDir = new File( android.os.Environment.getExternalStorageDirectory(), dir);
    	else
    		cacheDir = ctx.getCacheDir();

    	if( !cacheDir.exists() )
        cacheDir.mkdirs();
		
		URL url;
		File downloadingMediaFile = null;
		URLConnection cn;
		File mediaFile = downloadingMediaFile;
		while (tries < maxRetries) {
			InputStream stream = null;
			FileOutputStream out = null;
			try {
				// Spaces are percent-encoded so URLs containing them still parse.
				url = new URL(mediaUrl.replace(" ", "%20"));
				// setup connection
				cn = url.openConnection();
				int min_timeout = 1000;		
				long total_bytes_read = 0;
				long incremental_bytes_read = 0;
				if (tries < maxRetries) {
					// The read timeout grows with the attempt number: tries 0 and 1 give 1000 ms,
					// 2 gives 1000 + 1*2*2*2000 = 9000 ms, 3 gives 1000 + 2*3*3*2000 = 37000 ms.
					cn.setReadTimeout(min_timeout + (tries - 1) * tries * tries * 2000);
				}
				cn.setConnectTimeout(3000);
				cn.connect();
				stream = cn.getInputStream();
				// Only logs; a null stream then fails at read and falls into the general catch,
				// which returns null.
				if (stream == null) {
					Log.e(Config.log_dev, "Unable to create InputStream for mediaUrl:" + mediaUrl);
				}
				downloadingMediaFile = new File(cacheDir, filename);
				// Any earlier copy is deleted first, so a retry starts from an empty file.
				if (downloadingMediaFile.exists()) {
					downloadingMediaFile.delete();
				}
				out = new FileOutputStream(downloadingMediaFile);
	
				byte buf[] = new byte[64*1024];
				do {
					int numread = 0;
					numread = stream.read(buf);
					
					if (numread <= 0) {
						break;
					} else {
						out.write(buf, 0, numread);
						total_bytes_read += numread;
						incremental_bytes_read += numread;
					}
				} while (true);
				stream.close();
				mediaFile = downloadingMediaFile;
				return mediaFile;
			} catch (SocketTimeoutException e) {
				try {
					stream.close();
				} catch (Exception ex) {
	
				}
				Log.d(Config.log_dev, e.toString());
				// Only a read or connect timeout leads to another attempt; the loop then opens a
				// fresh connection.
				tries++;
			} catch (Exception e) {
				// Any other failure, such as a malformed URL or a file error, ends all attempts at
				// once.
				e.printStackTrace();
				mediaFile = null;
				return mediaFile;
			} finally {
				try {
					// out is still null when the failure came before the file was opened; the
					// empty catch absorbs that.
					out.close();
				} catch (Exception ex) {
				}
			}
		}
		// makeText can throw when called off a thread with a Looper, so the failure is only logged
		// then.
		try {
			Toast.makeText(ctx, "Could not download the file", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.d(Config.log_dev, "CAN NOT DOWNLOAD THE F FILE");
		}
		return mediaFile;

	}
	
	/**
	 * Same flow as downloadFile but with three attempts, no space encoding, a 1500 ms connect
	 * timeout and no toast; returns null after the last timeout.
	 */
	public static File downloadPhotoFile(Context ctx, String mediaUrl, String dir, String filename) {
		int maxRetries = 3;
		int tries = 0;
		File cacheDir;
    	if ( android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED ) )
    		cacheDir = new File( android.os.Environment.getExternalStorageDirectory(), dir);
    	else
    		cacheDir = ctx.getCacheDir();

    	if( !cacheDir.exists() )
        cacheDir.mkdirs();
		
		URL url;
		File downloadingMediaFile = null;
		URLConnection cn;
		File mediaFile = downloadingMediaFile;
		while (tries < maxRetries) {
			InputStream stream = null;
			FileOutputStream out = null;
			try {
				url = new URL(mediaUrl);
				// setup connection
				cn = url.openConnection();
				int min_timeout = 2000;		
				long total_bytes_read = 0;
				long incremental_bytes_read = 0;
				min_timeout = 2000;
				// Read timeout grows linearly: 2000, 4000 and 6000 ms for tries 0, 1 and 2.
				cn.setReadTimeout(min_timeout + tries * 2000);
				cn.setConnectTimeout(1500);
				cn.connect();
				stream = cn.getInputStream();
				if (stream == null) {
					Log.e(Config.log_dev, "Unable to create InputStream for mediaUrl:" + mediaUrl);
				}
				downloadingMediaFile = new File(cacheDir, filename);
				if (downloadingMediaFile.exists()) {
					downloadingMediaFile.delete();
				}
				out = new FileOutputStream(downloadingMediaFile);
	
				byte buf[] = new byte[32536];
				do {
					int numread = 0;
					numread = stream.read(buf);
					
					if (numread <= 0) {
						break;
					} else {
						out.write(buf, 0, numread);
						total_bytes_read += numread;
						incremental_bytes_read += numread;
					}
				} while (true);
				stream.close();
				mediaFile = downloadingMediaFile;
				return mediaFile;
			} catch (SocketTimeoutException e) {
	
				Log.d(Config.log_dev, e.toString());
				tries++;
			} catch (Exception e) {
				mediaFile = null;
				return mediaFile;
			} finally {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
		}
		return mediaFile;

	}
	
	/**
	 * Maps "GBP", "EUR" and "YEN" to their symbols and any other code to "$"; matching is exact
	 * and case-sensitive, and a null code throws.
	 */
	public static String formatCurrency(String cur) {
		String currency_symbol = "$";
		if (cur.compareTo("GBP") == 0) {
			currency_symbol = "£";
		}
		if (cur.compareTo("EUR") == 0) {
			currency_symbol = "\u20ac";
		}
		if (cur.compareTo("YEN") == 0) {
			currency_symbol = "\u00a5";
		}
		return currency_symbol;
	}
	
	// Functions
	
	public static Bitmap rotateRightBitmap(Bitmap bmp) {
		// Rotates 90 degrees clockwise into a new bitmap; the source is left as is and null gives
		// null.
		if (bmp == null)
            return null;
		Bitmap result_bmp = null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(90);
		// With the rotation matrix the result swaps sides, so a 400x300 input yields a 300x400
		// bitmap; filtering smooths the resampling.
		result_bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
		return result_bmp;
	}
	
	/**
	 * Counter-clockwise twin of rotateRightBitmap.
	 */
	public static Bitmap rotateLeftBitmap(Bitmap bmp) {
		if (bmp == null)
            return null;
		Bitmap result_bmp = null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(-90);
		result_bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
		return result_bmp;
	}
	
	
	
	
	public static String fix_url(String url) {
		if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) { 
			url = "http://" + url;
		}
		return url;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
	
  }
	
	public static void invalidateListView(ListView listView) {
    // A ListView only holds child views for rows currently laid out, so only those rows redraw.
    for (int i = 0; i < listView.getChildCount(); i++) {
	  listView.getChildAt(i).invalidate();
	}
}
	
	/**
	 * Clears listeners, caches and drawables, then detaches the view from its parent.
	 */
	public static void destroyImage(ImageView iv) { 
			
			try {
				iv.setOnClickListener(null);
		        iv.destroyDrawingCache();
		        iv.setBackgroundDrawable(null);
		        iv.setDrawingCacheEnabled(false);
		        if (iv.getDrawingCache() != null)
			        iv.getDrawingCache().recycle();
		        if (iv.getDrawable() != null) {
		            iv.getDrawable().setCallback(null);
		            iv.getDrawable().setCallback(null);
		        }
		        iv.setImageDrawable(null);
		        iv.getResources().flushLayoutCache();
		        iv.destroyDrawingCache();
        		iv.setDrawingCacheEnabled(false);
			} catch (Exception err) {
				Log.d(Config.log_dev, "Utils.destroyImage - ERR DELETE PHOTO " + err.toString());
				// If any clearing step throws, the view is left attached to its parent.
				return;
			}
			
	        
	        // Each block casts the parent to one layout type; a wrong type throws
	        // ClassCastException and is skipped, and once removed, getParent is null so later
	        // blocks do nothing.
	        try {
	        	if ( ((LinearLayout)iv.getParent()) != null )
		        ((LinearLayout)iv.getParent()).removeView(iv);
	        } catch (Exception e) {};
	        
	        try {
	        	if ( ((RelativeLayout)iv.getParent()) != null )
		        ((RelativeLayout)iv.getParent()).removeView(iv);
	        } catch (Exception e) {};
	        
	        try {
	        	if ( ((TwoLineListItem)iv.getParent()) != null )
		        ((TwoLineListItem)iv.getParent()).removeView(iv);
	        } catch (Exception e) {};
	        
	        
	}
	
	
	
	/**
	 * Lighter variant: it does not recycle the drawing cache, has no guard around the clearing
	 * steps (their exceptions reach the caller) and only detaches from LinearLayout or
	 * RelativeLayout parents.
	 */
	public static void destroyLightImage(ImageView iv) { 
				
		iv.setOnClickListener(null);
        iv.destroyDrawingCache();
        iv.setBackgroundDrawable(null);
        iv.setDrawingCacheEnabled(false);
        if (iv.getDrawable() != null) {
            iv.getDrawable().setCallback(null);
        }
        iv.setImageDrawable(null);
        iv.getResources().flushLayoutCache();
        iv.destroyDrawingCache();
		iv.setDrawingCacheEnabled(false);
        
        try {
        	if ( ((LinearLayout)iv.getParent()) != null )
	        ((LinearLayout)iv.getParent()).removeView(iv);
        } catch (Exception e) {};
        
        try {
        	if ( ((RelativeLayout)iv.getParent()) != null )
	        ((RelativeLayout)iv.getParent()).removeView(iv);
        } catch (Exception e) {};
        
        
}
	
	/**
	 * Clears listener, drawing cache and background; if the view is a ListView it also drops its
	 * child views and adapter.
	 */
	public static void destroyBackground(View iv) { try {
        iv.setOnClickListener(null);
        iv.setDrawingCacheEnabled(false);
        iv.destroyDrawingCache();
        if (iv.getDrawingCache() != null)
        iv.getDrawingCache().recycle();
        iv.setBackgroundDrawable(null);
        iv.getResources().flushLayoutCache();
        iv.destroyDrawingCache();
		iv.setDrawingCacheEnabled(false);
        
        // the cast fails for views that are not lists; the exception is swallowed below
        if ( ((ListView)iv) != null  ) {
        	((ListView)iv).removeAllViewsInLayout();
        	((ListView)iv).setAdapter(null);
        	 // Layout cache and drawing cache are cleared again after the list's children are
        	 // gone.
        	 iv.getResources().flushLayoutCache();
             iv.destroyDrawingCache();
     		iv.setDrawingCacheEnabled(false);
        }
        
		} catch (Exception err) {
			
        }
	
    	}
	
	
	
	/**
	 * Directory entries only create the folder; file entries get their parent folders made before
	 * the bytes are written.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {
	    if (entry.isDirectory()) {
	        createDir(entryFile(outputDir, entry.getName()));
	        return;
	    }
	 
	    File outputFile = entryFile(outputDir, entry.getName());
	    if (!outputFile.getParentFile().exists()) {
	        createDir(outputFile.getParentFile());
	    }
	     
	    BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
	    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
	     
	    // CopyStream absorbs its own read and write errors, so this finally always closes both
	    // streams, output first.
	    try {
	    	CopyStream(inputStream, outputStream);
	    } finally {
	        outputStream.close();
	        inputStream.close();
	    }
	}
	 
	/**
	 * Resolves an entry name inside outputDir and rejects names whose canonical path leaves it,
	 * e.g. with outputDir "/data/out", "a/b.txt" passes while "../x" resolves to "/data/x" and
	 * throws.
	 */
	private static File entryFile(String outputDir, String name) throws IOException {
	    String basePath = new File(outputDir, ".").getCanonicalPath();
	    File target = new File(outputDir, name);
	    String targetPath = target.getCanonicalPath();
	    // The trailing separator keeps a sibling such as "/data/outer" from matching the base
	    // "/data/out".
	    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	    // A target equal to the base itself, such as a "." entry, is allowed.
	    if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
	        throw new IOException("Zip entry outside of target dir: " + name);
	    }
	    return target;
	}
	 
	private void createDir(File dir) {
	    // mkdirs returns false when the folder already exists, so exists is checked before
	    // treating the call as failed.
	    if(dir.mkdirs() || dir.exists()) {
	        return;
	    }
	    throw new RuntimeException("Can not create dir " + dir);
	}
	
	/**
	 * Deletes a directory tree but keeps entries whose names start with Config.file_prefix; null
	 * gives false, a missing path gives true and a plain file gives false without being deleted.
	 */
	public static boolean removeDirectory(File fileOrDirectory) {
		boolean success = false;
		if (fileOrDirectory != null) { try {
			if (fileOrDirectory.exists() == false)
	            return true;
			if (!fileOrDirectory.isDirectory()) {
				return false;
			}
			String[] fileList = fileOrDirectory.list();
			if (fileList != null) {
				for ( int i = 0; i < fileList.length; i++) {
					// entries carrying the file prefix are kept
					if (! fileList[i].startsWith(Config.file_prefix) ) {
						File child = new File(fileOrDirectory, fileList[i]);
						success = false;
						if (child.isDirectory()) {
							// A child directory counts as removed only if the recursive call
							// deleted it, so kept entries inside it stop the whole walk with
							// false.
							success = removeDirectory(child);
						}
						else  {
							success = child.delete();
						}
						if ( !success )
							return false;
					}
				}
			}
		} catch (Exception e) { }
			// If kept entries remain, the directory is not empty and this delete fails, so the
			// method returns false; exceptions during the walk are ignored and the delete is still
			// tried.
			success = fileOrDirectory.delete();
		}
		return success;
	}
	
	/**
	 * Unlike the download methods, this returns the external storage root itself rather than a
	 * subfolder when storage is mounted.
	 */
	public static String getCacheDir(Context ctx) {
		File cacheDir;
    	if ( android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED ) )
    		cacheDir = android.os.Environment.getExternalStorageDirectory();
    	else
    		cacheDir = ctx.getCacheDir();

    	if( !cacheDir.exists() )
        cacheDir.mkdirs();
    	return cacheDir.getAbsolutePath();
	}
	
    /**
     * True while the active network is connected or still connecting; no connectivity service or
     * no active network gives false.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if (cm != null){        
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
            isOnline = netInfo.isConnectedOrConnecting();
        }
        return isOnline;
    }
    
    
    /**
     * Recycles each bitmap not yet recycled; the list keeps its references, and a null element
     * throws.
     */
    public static void destroyBitmapResources(ArrayList<Bitmap> bitmap_resource) {
    	for (int i = 0; i < bitmap_resource.size(); i++) {
    		if (!bitmap_resource.get(i).isRecycled()) {
    			bitmap_resource.get(i).recycle(); 
    		}
    	}
    }
    
    
	
	
	/**
	 * The parent folder of dstFile must already exist, or createNewFile throws IOException.
	 */
	public static void copyFile(File srcFile, File dstFile) throws IOException {
		dstFile.createNewFile();
		Log.d(Config.log_dev, "COPY FILE TO " + dstFile.getAbsolutePath());
		if (dstFile.exists())
		dstFile.createNewFile();
        InputStream in = new FileInputStream(srcFile);
        // Opening the output stream truncates dstFile, so old contents are replaced, not appended
        // to.
        OutputStream out = new FileOutputStream(dstFile);

        int DEFAULT_BUFFER_SIZE = 1024 * 4;

        // Transfer bytes from in to out
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
}
	
	/**
	 * Looks for a file named after the URL's hashCode in decimal (which may start with '-') plus
	 * the extension, first plain, then with Config.file_prefix; returns null when neither is
	 * found.
	 */
	public static File getFileFromCache(Context ctx, String url, String dir, String file_extension) {
		String cacheDir = getCacheDir(ctx);
		String cache_file_name = Integer.toString(url.hashCode());
		try{ 
			File cache_file = null;
			try {
				cache_file = new File(cacheDir + "/" + dir, cache_file_name+file_extension);
			} catch (Exception e) {
				return null;
			}
			if (cache_file != null) {
				// Files of zero or one byte are treated as absent.
				if ((cache_file.exists()) && (cache_file.length() > 1)) {
					return cache_file;
				}
			}
			
			cache_file = new File(cacheDir + "/" + dir, Config.file_prefix + cache_file_name+file_extension);
			if (cache_file != null) {
			if ((cache_file.exists()) && (cache_file.length() > 1)) {
				return cache_file;
			}
			
			}
		} catch (Exception e) { }
		return null;
		
	}
	
	/**
	 * Writes to <cache>/<app_storage>/<api_key>/bmp/<filename>.bmp in PNG format despite the
	 * extension; PNG is lossless, so the quality value 90 has no effect.
	 */
	public static void serializeBitmap(Context ctx, Bitmap bmp, String filename) {
		try{
		String cacheDir = getCacheDir(ctx);
		File cache_dir = new File(cacheDir+"/"+Config.app_storage+"/"+Config.api_key+"/bmp");
		cache_dir.mkdirs();
		FileOutputStream out = new FileOutputStream(cacheDir+"/"+Config.app_storage+"/"+Config.api_key+"/bmp/"+filename+".bmp");
		Log.d(Config.log_dev, "SERIALIZE TO " + cacheDir+"/"+Config.app_storage+"/"+Config.api_key+"/bmp/"+filename+".bmp");
		bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		}
		catch (Exception e) {
		e.printStackTrace();
		}	
	}

	/**
	 * Reads back the path serializeBitmap writes; a missing or undecodable file gives null after
	 * printing the stack trace.
	 */
	public static Bitmap deserializeBitmap(Context ctx, String filename) {
		Bitmap bitmap = null;
		try {
		String cacheDir = getCacheDir(ctx);
		FileInputStream is = new FileInputStream(cacheDir+"/"+Config.app_storage+"/"+Config.api_key+"/bmp/"+filename+".bmp");
		BitmapDrawable bmd = new BitmapDrawable(is);
		bitmap = bmd.getBitmap();
		is.close();
		}
		catch (Exception e) {
		e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Only nulls out the array slots so the caller's array no longer references the views; the
	 * views themselves are not cleaned up.
	 */
	public static void destroyViews(View[] views_array) {
		if (views_array != null && views_array.getClass().isArray()) {
			for (int i = 0; i < views_array.length; i++) {
				views_array[ i ] = null;
			}
		}
	}
	
	public static void savePhoto(Context ctx, Bitmap bmp, String dir, String filename) {
		try{
		String cacheDir = getCacheDir(ctx);
		// No separator is inserted after the cache path, so dir must start with "/": dir "/photos"
		// and filename "a.png" give <cache>/photos/a.png.
		File cache_dir = new File(cacheDir+dir);
		cache_dir.mkdirs();
		FileOutputStream out = new FileOutputStream(cacheDir+dir+"/"+filename);
		Log.d(Config.log_dev, "SERIALIZE TO " + cacheDir+dir+"/"+filename);
		bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		}
		catch (Exception e) {
		e.printStackTrace();
		}	
	}
	
	/**
	 * In portrait the photo is shown unrotated; in landscape it is rotated to counter the display
	 * rotation.
	 */
	static void setWidgetBackground (Activity a, ImageView iv, Bitmap photo) {
		if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			iv.setImageDrawable(new BitmapDrawable(photo));
		} else {
	        WindowManager windowManager =  (WindowManager)a.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
	        int rotation = display.getOrientation();
	        Log.d(Config.log_dev, "ORIENTATION = " + rotation );
	        // getOrientation returns a Surface rotation constant: 0 and 1 (0 and 90 degrees)
	        // rotate the photo left, 2 and 3 (180 and 270 degrees) rotate it right.
	        if (rotation < 2) {
	        	iv.setImageDrawable(new BitmapDrawable(Utils.rotateLeftBitmap(photo)));
	        } else {
	        	iv.setImageDrawable(new BitmapDrawable(Utils.rotateRightBitmap(photo)));
	        }
		}
}
	/**
	 * views_count must not exceed the array length; null slots are skipped and each handled slot
	 * is set to null afterwards.
	 */
	public static void clearViews(View[] views, int views_count) {
		for (int i = 0; i < views_count; i++) {
			if (views[ i ] != null) {
				// Dispatch goes by class name text, so an ImageView goes to destroyImage, while an
				// ImageButton, whose name lacks "ImageView", goes to destroyBackground.
				if (views[ i ].getClass().toString().contains("ImageView")) {
					Log.d(Config.log_dev+" DESTORY VIEWS", "DESTROY IMAGE");
					Utils.destroyImage((ImageView) views[ i ]);
				} else {
					Utils.destroyBackground(views[ i ]);
				}
				views[ i ] = null;
			}
			}
	}

	/**
	 * Only finishes the given activity.
	 */
	public static void goToHTML(Activity a) {
		a.finish();
	}

	
}
