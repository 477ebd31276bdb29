// Stand-in for the Facebook class of Facebook's old (2010) Android SDK: a plain local sign-in. authorize
// signs the stand-in person (person_id, person_name) in without any dialog or network and hands the new
// session to the listener; the session is an access token that AsyncFacebookRunner accepts.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	/**
	 * The stand-in person that authorize signs in; AsyncFacebookRunner answers "me" with them.
	 */
	public static String person_id = "100000000000001";
	public static String person_name = "Local Person";

	private volatile String mAccessToken = null;
	// 0 means the session never expires (the callers ask for offline_access)
	private volatile long mAccessExpires = 0;

	public Facebook() {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Signs the stand-in person in and calls listener.onComplete with the session's
	 * "access_token" and "expires_in" (seconds, "0" for never).
	 */
	public void authorize(Context context, String applicationId, String[] permissions, DialogListener listener) {
		mAccessToken = "local-" + person_id + "-" + UUID.randomUUID().toString();
		mAccessExpires = 0;

		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Callback interface for the sign-in dialog (authorize only ever completes here).
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);
	}
}
