/*
 * Caches app data in a static in-memory Hashtable (drawables and the font) and as serialized
 * objects in files under a per-key cache directory. The constructor must run first to set cacheDir
 * and preferences, which the static methods share. Failures are caught and ignored, so a missing
 * value comes back as an empty String, 0 or null instead of an exception.
 */
package org.norravia.Norravia;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.meldevo.Norravia.Norravia;

public class DataStorageClass
{
	public static File cacheDir = null;
	
	static SharedPreferences preferences;
	
	static Hashtable data = new Hashtable();
	
	//set up the cache dir and preferences
    public DataStorageClass()
    {
    	System.setProperty("file.encoding", "UTF-8");
		try
		{
			// Only the first construction, or one after cacheDir is reset to null, sets the path;
			// later instances keep it.
			if(cacheDir==null)
			{
				cacheDir =  new File(Norravia.activity.getCacheDir(), Config.app_storage+"/"+Config.api_key+"/cache_data/");
				
				if(!cacheDir.exists())
				{
					cacheDir.mkdirs();
				}
			}
			
			preferences = PreferenceManager.getDefaultSharedPreferences(Norravia.activity);
		}
		catch(Exception err)
		{
			
		}
	}
	
	//write data to filepath
	public static void addData(String data_name, Object data_object)
	{
		// Drawable-like names go to memory and, unless they also contain helvetica, are also
		// written to a file, because the file branch is not an else of this check.
		if(data_name.contains("_drawable") || data_name.contains("_shape")  || data_name.contains("_icon"))
		{
			addDrawable(data_name, data_object);
		}
		
		if(data_name.contains("helvetica"))
		{
			data.put("helvetica", data_object);
		}
		else
		{
			try
			{
				ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(DataStorageClass.cacheDir.getAbsolutePath()+"/"+data_name));
		        os.writeObject(data_object); 
		        os.flush();
		        os.close();
	        }
			catch(Exception err)
			{
	        	
	        }
		}
	}
	
	//get data from filepath
	public static Object getData(String data_name)
	{
		// Callers get an empty String, not null, when the file is missing or unreadable.
		Object ret_obj = "";
		
		if(data_name.contains("_drawable") || data_name.contains("_shape") || data_name.contains("_icon"))
		{
			ret_obj = getDrawable(data_name);
		}
		else
		{
			if(data_name.compareTo("helvetica")==0)
			{
				if(data.get("helvetica")!=null)
				{
					ret_obj = data.get("helvetica");
				}
				else
				{
					ret_obj = getFont("helvetica");
				}
			}
			else
			{
				try
				{
					
					ObjectInputStream is = new ObjectInputStream(new FileInputStream(DataStorageClass.cacheDir.getAbsolutePath()+"/"+data_name)); 
			        ret_obj = is.readObject();
			        is.close();
		        }
				catch(Exception err)
				{
		        	ret_obj = "";
		        }
			}
		}
		
		return ret_obj;
	}
	
	
	//remove cached data
	public static void dropData(String data_item)
	{
		try
		{
			// preferences is set only by the constructor; if it is still null, the exception also
			// skips the file deletion.
			SharedPreferences.Editor editor = preferences.edit();
                editor.remove(data_item);
                editor.commit();
            
			if(DataStorageClass.cacheDir!=null)
			{
				File cache_item = new File(DataStorageClass.cacheDir.getAbsolutePath()+"/"+data_item);
				
				if(cache_item.exists())
				{
					cache_item.delete();
				}
			}
		}
		catch(Exception err)
		{
		}
	}
	
	
	public static Typeface getFont(String fontLocation)
	{
		Typeface tf = null;

		try
		{		
			if(data.get("helvetica")!=null)
			{
				tf = (Typeface) data.get("helvetica");
			}
			else
			{
			if(fontLocation.compareTo("helvetica")==0)
			{
				tf = Typeface.createFromAsset(Norravia.activity.getAssets(), "fonts/Helvetica.ttf");
			}
			else
			{
				tf = Typeface.createFromAsset(Norravia.activity.getAssets(), "fonts/Helvetica.ttf");
			}
			}
		}
		catch(Exception err){}

		return tf;
		
	}
	
	public static Object getDrawable(final String png_res)
	{
		final Object photo;
		
		if(data.containsKey(png_res))
		{
			// Hashtable stores no nulls, so get never returns null here. Any stored value other
			// than Integer or BitmapDrawable throws an uncaught ClassCastException.
			if(data.get(png_res).getClass().toString().compareTo("class java.lang.Integer")==0)
			{
				photo = 0;
			}
			else
			{
				photo = (BitmapDrawable) data.get(png_res);
			}
		}
		else
		{
			photo = 0;
		}
		
		return photo;
	}
	
	public static void addDrawable(final String drawable_name, final Object photo)
	{
		 	data.put(drawable_name, photo);
	}
}
