// Stand-in for PhoneGap 1.x's com.phonegap.api.Plugin: a native plug-in that DroidGap hands the page's
// calls to; ctx is the hosting DroidGap activity.
package com.phonegap.api;

import android.app.Activity;

import org.json.JSONArray;

public abstract class Plugin {

	public Activity ctx;

	/**
	 * Runs action with the page's arguments; the result goes back to the page (null: none).
	 */
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
