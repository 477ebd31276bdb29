package org.norravia.Norravia;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data layer: asks the server at Config.api_url for the data of the app Config.api_key.
 * Reads are GET api_url?api_key=KEY&action=ACTION[&params], posts send the same parameters as a
 * UTF-8 form; answers are JSON arrays of strings (rows), objects for home and backgrounds.
 * When the server can't be reached a list is empty, never null; only processWidgets and
 * processHTML throw, so that their callers keep what they have.
 */
public class DataProcessClass
{
	static final String[] home_keys = {"navigation_bar", "navigation_title", "row_title", "row_description", "row_even", "row_odd", "line_color", "header_photo"};
	
	public DataProcessClass()
	{
	}
	
	//theme colours and the header photo
	public void processHome()
	{
		try
		{
			JSONObject home = new JSONObject(apiGet("home"));
			
			for(String key : home_keys)
			{
				if(home.has(key)) DataStorageClass.addData(key, home.getString(key));
			}
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "processHome: "+err.toString());
		}
	}
	
	//widget_background_<widget id>, "" for none
	public void processBackgrounds()
	{
		try
		{
			JSONObject backgrounds = new JSONObject(apiGet("backgrounds"));
			Iterator ids = backgrounds.keys();
			
			while(ids.hasNext())
			{
				String id = ids.next().toString();
				DataStorageClass.addData("widget_background_"+id, backgrounds.optString(id, ""));
			}
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "processBackgrounds: "+err.toString());
		}
	}
	
	//rows [name, widget id]; throws when the server can't be reached, so the app keeps what it has
	public String[][] processWidgets(String device_id) throws Exception
	{
		return toRows(apiGet("widgets", "device_id", device_id));
	}
	
	public void installDevice(String device_id, String push_id)
	{
		try
		{
			apiPost("install_device", "device_id", device_id, "push_id", push_id);
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "installDevice: "+err.toString());
		}
	}
	
	//1 when the server knows the app id; the app then loads that app
	public int processAuthCode(String app_id)
	{
		if(app_id==null || app_id.length()==0) return 0;
		
		try
		{
			if(apiGet("auth", "code", app_id).trim().compareTo("1")==0)
			{
				Config.api_key = app_id;
				DataStorageClass.cacheDir = null;
				new DataStorageClass();
				return 1;
			}
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "processAuthCode: "+err.toString());
		}
		return 0;
	}
	
	public String[][] processBlog()
	{
		return getRows("blog");
	}
	
	public String[][] processTwitter()
	{
		return getRows("twitter");
	}
	
	public String[][] processMentions()
	{
		return getRows("mentions");
	}
	
	public String[][] processHashtags()
	{
		return getRows("hashtags");
	}
	
	public String[][] processFanwall()
	{
		return getRows("fanwall");
	}
	
	public String[][] processComments(String widget, String item_id)
	{
		return getRows("comments", "widget", widget, "item_id", item_id);
	}
	
	public String[][] processVideos()
	{
		return getRows("videos");
	}
	
	public String[][] processPhotos()
	{
		return getRows("photos");
	}
	
	//two header rows, then the tracks
	public String[][] processAudio()
	{
		String[][] audios = getRows("audio");
		
		if(audios.length<2) return new String[][]{{""}, {""}};
		return audios;
	}
	
	public String[][] processEvents()
	{
		return getRows("events");
	}
	
	public String[][] processMaps()
	{
		return getRows("maps");
	}
	
	public String[][] processProducts()
	{
		return getRows("products");
	}
	
	public String[][] processLinks()
	{
		return getRows("links");
	}
	
	public String[][] processFiles()
	{
		return getRows("files");
	}
	
	//photo, stream, low-quality stream (null for none)
	public String[] processRadio()
	{
		return getRow("radio", 3, null);
	}
	
	//name, email, phone, address, text
	public String[] processContacts()
	{
		return getRow("contacts", 5, "");
	}
	
	//photo, text
	public String[] processInformation()
	{
		return getRow("information", 2, "");
	}
	
	//zip url, version
	//throws when the server can't be reached: ViewHTMLActivity then keeps the bundle it has
	public String[] processHTML() throws Exception
	{
		return toStrings(new JSONArray(apiGet("html")), 2, "");
	}
	
	//plain GET of any url, "" on failure
	public String getWebCall(String url)
	{
		try
		{
			return execute(new HttpGet(url));
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "getWebCall: "+err.toString());
			return "";
		}
	}
	
	//name and picture link of whoever is signed in, "" each when nobody is
	public String[] getUsernames()
	{
		String name = DataStorageClass.getData("facebook_name").toString();
		String link = DataStorageClass.getData("facebook_link").toString();
		
		if(name.length()==0)
		{
			name = DataStorageClass.getData("twitter_name").toString();
			link = DataStorageClass.getData("twitter_link").toString();
		}
		return new String[]{name, link};
	}
	
	public String submitComment(String name, String link, String text, String item_id, String type)
	{
		try
		{
			return apiPost("submit_comment", "name", name, "link", link, "text", text, "item_id", item_id, "type", type);
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "submitComment: "+err.toString());
			return "";
		}
	}
	
	public void submitOnFanwall(String name, String link, String text)
	{
		try
		{
			apiPost("submit_fanwall", "name", name, "link", link, "text", text);
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, "submitOnFanwall: "+err.toString());
		}
	}
	
	private String[][] getRows(String action, String... params)
	{
		try
		{
			return toRows(apiGet(action, params));
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, action+": "+err.toString());
			return new String[0][];
		}
	}
	
	private String[][] toRows(String json) throws Exception
	{
		JSONArray rows = new JSONArray(json);
		String[][] result = new String[rows.length()][];
		
		for(int i=0; i<rows.length(); i++)
		{
			result[i] = toStrings(rows.optJSONArray(i), 0, null);
		}
		return result;
	}
	
	//one row, at least size long; filled with empty on failure
	private String[] getRow(String action, int size, String empty)
	{
		try
		{
			return toStrings(new JSONArray(apiGet(action)), size, empty);
		}
		catch(Exception err)
		{
			Log.d(Config.log_dev, action+": "+err.toString());
			return toStrings(null, size, empty);
		}
	}
	
	private String[] toStrings(JSONArray row, int size, String empty)
	{
		int length = row==null ? 0 : row.length();
		String[] result = new String[Math.max(length, size)];
		
		for(int i=0; i<result.length; i++)
		{
			result[i] = i>=length ? empty : row.isNull(i) ? null : row.optString(i);
		}
		return result;
	}
	
	private String apiGet(String action, String... params) throws Exception
	{
		StringBuilder url = new StringBuilder(Config.api_url);
		url.append(Config.api_url.contains("?") ? "&" : "?");
		url.append("api_key=").append(URLEncoder.encode(Config.api_key, "UTF-8"));
		url.append("&action=").append(action);
		
		for(int i=0; i+1<params.length; i+=2)
		{
			url.append("&").append(params[i]).append("=").append(URLEncoder.encode(params[i+1]==null ? "" : params[i+1], "UTF-8"));
		}
		return execute(new HttpGet(url.toString()));
	}
	
	private String apiPost(String action, String... params) throws Exception
	{
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("api_key", Config.api_key));
		form.add(new BasicNameValuePair("action", action));
		
		for(int i=0; i+1<params.length; i+=2)
		{
			form.add(new BasicNameValuePair(params[i], params[i+1]==null ? "" : params[i+1]));
		}
		HttpPost post = new HttpPost(Config.api_url);
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return execute(post);
	}
	
	//the body of a 2xx answer; throws otherwise
	private String execute(HttpUriRequest request) throws Exception
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		
		try
		{
			return client.execute(request, new BasicResponseHandler());
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}
