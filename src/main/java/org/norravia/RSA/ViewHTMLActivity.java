/*
 * Shows an HTML bundle in the inherited web view, loading first from stored data and then
 * refreshing. On creation an AsyncLoad task reads the html entry from the shared data store; the
 * two-element array holds an archive location at index 0 and a version at index 1. The task
 * downloads and unzips the archive when the stored html_version preference differs or index.html
 * is missing, and onPostExecute points the view at index.html. After a cached pass, a timer hides
 * the list activity's loader and starts a second task that fetches fresh data and reloads only if
 * its version differs from the cached one.
 */
package org.norravia.RSA;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.R;
import com.phonegap.DroidGap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.norravia.Norravia.Config;
import org.norravia.Norravia.DataStorageClass;
import org.norravia.Norravia.TabbedListListActivity;
import org.norravia.Norravia.Utils;
import org.meldevo.Norravia.Norravia;

public class ViewHTMLActivity extends DroidGap {	
		
	
	/**
	 * Set true when a pass used the stored array; the next pass sees it and takes the
	 * fresh-processing branch instead.
	 */
	boolean from_cache = false;
	AsyncLoad proc1;
	AsyncLoad proc2;
	/**
	 * Set when a fresh pass finds a version different from cache_path, telling onPostExecute to
	 * reload the view.
	 */
	boolean refresh_cache = false;
	String[] html_widget;
	/**
	 * Version string of the cached pass, compared against the fresh pass's version.
	 */
	String cache_path = "";
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {    	  
    	// from_cache starts false for each new instance, so this branch runs on normal creation;
    	// super.onCreate is called only inside it.
    	if(!from_cache){
    	Log.d(Config.log_dev,"RECREATE ======================================================================================== RECREATE");
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.blank);
        
        DataStorageClass ds = Norravia.ds;
       
        
        proc1 = new AsyncLoad();
        proc1.execute();
        
    	}
    }

    
    @Override
	public void onResume(){
    	super.onResume();
    	
    }
    
    @Override
    public void onRestart(){
    	super.onRestart();
    }
    
    private class HelloWebViewClient extends WebViewClient {       
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded into this same view, and returning true keeps it from
            // being handled anywhere else.
            view.loadUrl(url);
            return true;
        }
        
        public void onPageFinished(WebView view, String url){
        	
        	Log.d(Config.log_dev,"CALL TO HIDE THE EXTERNAL LOADER");
        	
        	Timer myTimer = new Timer();
        	         
        	// Each finished page hides the loader through the list activity's static instance,
        	// which must be set by then.
        	TabbedListListActivity.activity.hideLoadingHack();

        	
        }
        
    }
    
    
    private  class AsyncLoad extends AsyncTask<Void, Void, Void>{
    	
    	File index_html = null;
    	
    	@Override
		protected void onPreExecute() {

		}
		@Override
		protected Void doInBackground(Void... url) {		
			 Log.d(Config.log_dev,"ASYNCLOAD ======================================================================================== ASYNCLOAD");
			  
			
			DataStorageClass ds = Norravia.ds;
		      
	        // Example: on the first pass with an array already stored, html_widget takes it and
	        // from_cache becomes true; on the second pass from_cache is true, so processHTML runs
	        // and its result replaces the stored entry.
	        Object temp = ds.getData("html");
	        Class type = temp.getClass();
	        
	        
	        
	        if(!from_cache  && type.isArray()){
	        
	        	html_widget = (String[])temp;
	        	from_cache = true;
	        }
	        else{
	        	from_cache= false;
	        	// A failure in processHTML is swallowed, leaving html_widget as it was.
	        	try {	        					
				    html_widget = Norravia.dp.processHTML();	
				    ds.addData("html", html_widget);
				    
				              
				} catch (Exception ex) {				    
				}	   
	        }
	        
	        
			 File intDir = null;
			 
			 try {

				 SharedPreferences prefs =
				    PreferenceManager.getDefaultSharedPreferences(ViewHTMLActivity.this);			
				 
				
				 // Defaults to "0" when no version was recorded, so a first install compares
				 // unequal to any other version string.
				 String installed = prefs.getString("html_version", "0");
				
				
				 // External storage is used only while mounted; otherwise files go to the app's
				 // internal cache directory.
				 if(Environment.getExternalStorageState().equals(
                         android.os.Environment.MEDIA_MOUNTED)){
				    	
                         intDir = new File(android.os.Environment.getExternalStorageDirectory(),Config.app_storage+"/"+Config.api_key+"/html");
                         	
				 }
				 else{
					   intDir = getApplicationContext().getCacheDir();
					   
				 }
				 
				 
				 index_html = new File(intDir,"index.html");	
					
				
				 Log.d(Config.log_dev,installed+"  "+html_widget[1]+" "+index_html.exists());
					
				 // Example: a cached version "3" sets cache_path to "3"; if the fresh pass then
				 // returns "4" the comparison is nonzero and refresh_cache becomes true, while "3"
				 // again leaves it false.
				 if(from_cache){
                    
					cache_path = html_widget[1]; 
					refresh_cache = false;
				 }
				 else if(cache_path.compareTo(html_widget[1])!=0){
                     refresh_cache = true;
				 }
			     // download the archive when the installed version differs or no index.html exists
				 if((installed.compareTo(html_widget[1])!=0)||(!index_html.exists())){
				 
					
					 Log.d(Config.log_dev,"downloading the archive -- "+html_widget[0]);

					 // The archive is saved as archive.zip under the same relative path used for
					 // the external directory.
					 File index_zip = Utils.downloadFile(ViewHTMLActivity.this, html_widget[0] , Config.app_storage+"/"+Config.api_key+"/html" ,"archive.zip");
					 
					 Log.d(Config.log_dev,"downloaded the archive -- "+html_widget[0]);
					
					
					 try{
						 ZipFile zipfile = new ZipFile(index_zip.getAbsolutePath());

						 // Every entry is extracted into intDir; if any step throws, the catch
						 // below logs it and html_version stays unchanged, so the next pass
						 // downloads again.
						 for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
							 ZipEntry entry = (ZipEntry) e.nextElement();
							 unzipEntry(zipfile, entry, intDir.getAbsolutePath());
						 }
						 zipfile.close();
						 // the version is recorded only once the bundle is in place
						 SharedPreferences.Editor editor = prefs.edit();
						 editor.putString("html_version", html_widget[1]);
						 editor.commit();
					 }
					 catch(Exception err){
						 Log.d(Config.log_dev, err.toString());		   
						

					 }
					 
                     index_html = new File(intDir,"index.html");	
						
					
							

					 
				}
						

    		 }	
	    	catch(Exception err){
			    Log.d(Config.log_dev, err.toString());	
				
			    // When the block fails and no index.html is available, the no-internet notice is
			    // shown and the activity closes.
			    if(!index_html.exists()){
			    	Norravia.show_no_internet();	
					finish();
			    }
			    
		    }
			
			return null;	
		}
    	
    	
    	
    	 protected void onProgressUpdate(Integer... progress) {
		     }

		     protected void onPostExecute(Void  url) {
		    	
		    	 Log.d(Config.log_dev,"ONPOST ======================================================================================== ONPOST");
		    	
		    	 // The view is loaded on the cached pass, and on the fresh pass only when
		    	 // refresh_cache reports a new version.
		    	 if(from_cache|| refresh_cache){
		    	 
		    		 try {
		    			 
				 			if(index_html != null && index_html.exists()){
				    		 ViewHTMLActivity.super.loadUrl("file://"+index_html.getAbsolutePath());
		    			}
		    			else{
		    				// Falls back to a page bundled in the app's assets when no index.html
		    				// was extracted.
		    				ViewHTMLActivity.super.loadUrl("file:///android_asset/html/no_index.html");
		    			}
		    	        
		    	        webViewClient = new HelloWebViewClient();
		    	        
		    	        // Fixed 100 percent scale, with zoom controls and zoom support turned off.
		    	        appView.setInitialScale(100);
		    	         
		    	        appView.getSettings().setBuiltInZoomControls(false);  
		    	        appView.getSettings().setSupportZoom(false); 
		    	        
		    		} 
		    	    catch(Exception err){
		    			  Log.d(Config.log_dev,err.toString());
		    		}
		    		
		    		int miliseconds_timer = from_cache? 2000: 2000;
		    		
		    		
		            
		            // The task first fires after miliseconds_timer; its period equals the delay,
		            // but the first UI-thread run cancels the timer, which stops further repeats.
		            Timer myTimer = new Timer();
		            myTimer.schedule(new TimerTask() {
		            	 
		                @Override
		                public void run() {
		                    runOnUiThread(new Runnable() {
		 
		                        public void run() {
		                        	
		                        	myTimer.cancel();
			                        
		                        	TabbedListListActivity.activity.hideLoadingHack();
		                        	
		                        	// a cached load is followed by a fresh load
		                        	if(from_cache){
		                        		// The second task finds from_cache true and fetches fresh
		                        		// data; because that pass resets from_cache to false, its
		                        		// own timer, if any, only hides the loader and no third
		                        		// task starts.
		                        		proc2 = new AsyncLoad();
			                        	proc2.execute();
		                        	}
		                         
		                        }
		                    });
		                }
		 
		            }, miliseconds_timer, miliseconds_timer);

	        	}
        	
		     }
    	
    }
    
    /**
     * Deletes a directory tree depth first, returning false for null or a non-directory and true
     * when it is already absent. The first file or subdirectory that cannot be deleted ends the
     * walk with false; an exception during the walk is ignored and the result is whether the
     * directory itself could be deleted.
     */
    public static boolean removeDirectory(File directory) {
       
         if (directory == null)
           return false;
        
         try{
         if (!directory.exists())
           return true;
         if (!directory.isDirectory())
           return false;
        
          String[] list = directory.list();
       
             // list() may return null
             if (list != null) {
                 for (int i = 0; i < list.length; i++) {
                     File entry = new File(directory, list[i]);
                     if (entry.isDirectory())
                     {
                       if (!removeDirectory(entry))
                       {
                         return false;
                       }
                       }
                     else
                     {
                       if (!entry.delete())
                       {
                         return false;
                       }
                   }
                 }
             }
         }catch (Exception e){};
    
         return directory.delete();
       }
    
    
    private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                            String outputDir) throws IOException {
        // skip entries that would resolve outside the output directory
        String basePath = new File(outputDir).getCanonicalPath() + File.separator;
        // Example: with output dir /d, an entry named ../x.js resolves to /x.js, which lacks the
        // /d/ prefix; the trailing separator also keeps a sibling such as /d2 from matching.
        if (!new File(outputDir, entry.getName()).getCanonicalPath().startsWith(basePath)) {
            return;
        }

        // Directory entries only create the folder; file entries create any missing parent first,
        // since an archive need not list its folders.
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }


        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        // Both streams are closed even when copying fails, output first, and the exception still
        // reaches the caller.
        try {
            Utils.CopyStream(  inputStream,   outputStream); 
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    /**
     * mkdirs returns false for a directory that already exists, so the exists check lets that case
     * pass; only a directory that is still missing throws.
     */
    private void createDir(File dir) {
        if(!dir.mkdirs() && !dir.exists()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    
    /**
     * Opens the list activity with tab "4" and view "0" extras, then finishes this one so it
     * leaves the back stack.
     */
    public void go_back(){
    	Intent intent = new Intent(this,TabbedListListActivity.class); 
    	intent.putExtra("tab", "4");
    	intent.putExtra("view", "0");
    	
    	this.startActivity(intent);
		this.finish();
    	
    }
    

	
	@Override
	public void onDestroy(){
		Log.d(Config.log_dev,"HTML WIDGET DISTROYED ==================================================================================");
		
		try{
			super.onDestroy();
			
			if(appView!=null){
				appView.loadData("","text/html","utf-8");
			 	appView.clearCache(true);	 	
				appView.setWebViewClient(null);
			 	appView.setWebChromeClient(null);		
			 	appView.destroy();		
			 	webViewClient = null;
				 Log.d(Config.log_dev,"HTML WIDGET DISTROYED");

			}
		 	
	    }
		catch(Exception err){
			Log.d(Config.log_dev,"HTML DESTROY ERROR"+err.toString());
		}
		
		// Cancelling with true lets a running doInBackground be interrupted and keeps that task's
		// onPostExecute from running.
		if(proc1!=null)
    		proc1.cancel(true);
    	if(proc2!=null)
    		  proc2.cancel(true);
		
		 setContentView(R.layout.blank);
		
		System.gc();
	}
	
	
}
