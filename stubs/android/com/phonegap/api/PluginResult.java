// Stand-in for PhoneGap 1.x's com.phonegap.api.PluginResult: a plug-in's status and message, as
// DroidGap gives it back to the page.
package com.phonegap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		OK,
		ERROR
	}

	private final Status status;
	private final String message;

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * {"status":"OK"|"ERROR","message":...}
	 */
	public String getJSONString() {
		try {
			return new JSONObject().put("status", status.name()).put("message", message == null ? JSONObject.NULL : message).toString();
		} catch (JSONException e) {
			return "{\"status\":\"ERROR\"}";
		}
	}
}
