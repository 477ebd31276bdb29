// Stand-in for AsyncFacebookRunner of Facebook's old (2010) Android SDK: answers requests for the
// session of a stand-in Facebook object on a background task, without any network. Graph path "me"
// answers the signed-in person's id and name; the REST method "stream.publish" (graph path null) keeps
// the post in the static list posts, where a run can read it, and answers the post; a post's id
// ("<person id>_<n>") answers that post; logout ends the session.
package com.facebook.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	/**
	 * The messages posted with stream.publish, oldest first; post n (from 1) has id "<person id>_<n>".
	 */
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				listener.onComplete(answer(graphPath, parameters, httpMethod));
				return null;
			}
		}.execute();
	}

	/**
	 * Ends the session, then calls listener.onComplete("true").
	 */
	public void logout(final Context context, final RequestListener listener) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				fb.setAccessToken(null);
				fb.setAccessExpires(0);
				listener.onComplete("true");
				return null;
			}
		}.execute();
	}

	private String answer(String graphPath, Bundle parameters, String httpMethod) {
		try {
			if (!fb.isSessionValid()) {
				return error("OAuthException", "An active access token must be used");
			}
			if (graphPath == null) {
				String method = parameters.getString("method");
				if ("stream.publish".equals(method) && "POST".equals(httpMethod)) {
					String message = parameters.getString("message");
					int n;
					synchronized (posts) {
						posts.add(message);
						n = posts.size();
					}
					return post(n);
				}
				return error("MethodException", "Unknown method: " + method);
			}
			if (graphPath.equals("me")) {
				return new JSONObject().put("id", Facebook.person_id).put("name", Facebook.person_name).toString();
			}
			String prefix = Facebook.person_id + "_";
			if (graphPath.startsWith(prefix)) {
				try {
					int n = Integer.parseInt(graphPath.substring(prefix.length()));
					if (n >= 1 && n <= posts.size()) {
						return post(n);
					}
				} catch (NumberFormatException e) {
				}
			}
			return error("GraphMethodException", "Unsupported get request: " + graphPath);
		} catch (JSONException e) {
			return "false";
		}
	}

	private String post(int n) throws JSONException {
		JSONObject from = new JSONObject().put("id", Facebook.person_id).put("name", Facebook.person_name);
		return new JSONObject().put("id", Facebook.person_id + "_" + n).put("from", from)
				.put("message", posts.get(n - 1)).toString();
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}

	/**
	 * Callback for the requests; onComplete gets the answer's JSON text, called on a background thread.
	 */
	public static interface RequestListener {

		public void onComplete(String response);
	}
}
