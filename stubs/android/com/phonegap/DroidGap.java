// Stand-in for PhoneGap 1.x's com.phonegap.DroidGap: an Activity showing a WebView (appView, created
// by the first loadUrl) with JavaScript on. It reads the plug-in list res/xml/plugins.xml
// (<plugin name="Service" value="java.class.Name"/>) and gives the page the JavaScript object
// "DroidGap", whose exec(service, action, callbackId, argumentsJson) hands the call to the named
// Plugin's execute (one instance per service, ctx set to this activity). A result is returned from
// exec as {"status":...,"message":...} and also given to the page with
// loadUrl("javascript:PhoneGap.callbackSuccess(\"<callbackId>\", <result>);") (callbackError when
// the status is not OK). BACK goes back in the WebView's history first.
package com.phonegap;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity {

	private static final String TAG = "DroidGap";

	protected WebView appView;
	protected WebViewClient webViewClient;

	// service name -> plug-in class name, from res/xml/plugins.xml
	private HashMap<String, String> pluginClasses = new HashMap<String, String>();
	private HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPlugins();
	}

	private void loadPlugins() {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		if (id == 0) {
			Log.e(TAG, "res/xml/plugins.xml is missing");
			return;
		}
		XmlResourceParser xml = getResources().getXml(id);
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
					pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
				eventType = xml.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "plugins.xml: " + e);
		} finally {
			xml.close();
		}
	}

	/**
	 * Creates appView and shows it.
	 */
	public void init() {
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		webViewClient = new WebViewClient();
		appView.setWebViewClient(webViewClient);
		appView.addJavascriptInterface(new PluginBridge(), "DroidGap");
		setContentView(appView);
	}

	/**
	 * Loads url into appView (on the UI thread), creating appView first if needed.
	 */
	public void loadUrl(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (appView == null) {
					init();
				}
				appView.loadUrl(url);
			}
		});
	}

	/**
	 * Runs service's action with the arguments (a JSON array) and gives a non-null result back to the
	 * page; returns that result's JSON ("" for none).
	 */
	public String exec(String service, String action, String callbackId, String arguments) {
		PluginResult result;
		try {
			Plugin plugin = getPlugin(service);
			if (plugin == null) {
				result = new PluginResult(PluginResult.Status.ERROR, "Unknown plug-in: " + service);
			} else {
				JSONArray args = new JSONArray(arguments == null || arguments.length() == 0 ? "[]" : arguments);
				result = plugin.execute(action, args, callbackId);
			}
		} catch (JSONException e) {
			result = new PluginResult(PluginResult.Status.ERROR, "Bad arguments: " + e.getMessage());
		}
		if (result == null) {
			return "";
		}
		String json = result.getJSONString();
		String callback = result.getStatus() == PluginResult.Status.OK ? "callbackSuccess" : "callbackError";
		loadUrl("javascript:PhoneGap." + callback + "(" + JSONObject.quote(callbackId) + ", " + json + ");");
		return json;
	}

	private synchronized Plugin getPlugin(String service) {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			String className = pluginClasses.get(service);
			if (className == null) {
				return null;
			}
			try {
				plugin = (Plugin) Class.forName(className).newInstance();
			} catch (Exception e) {
				Log.e(TAG, "plug-in " + className + ": " + e);
				return null;
			}
			plugin.ctx = this;
			plugins.put(service, plugin);
		}
		return plugin;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
			appView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The page's "DroidGap" object.
	 */
	public class PluginBridge {

		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String arguments) {
			return DroidGap.this.exec(service, action, callbackId, arguments);
		}
	}
}
