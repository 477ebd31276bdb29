// Stand-in for SessionEvents of the old Facebook Android SDK's sample helpers: keeps the auth and
// logout listeners until they are removed and calls each of them, in the order added, when a session
// event is reported.
package com.facebook.android;

import java.util.ArrayList;
import java.util.LinkedList;

public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		synchronized (mAuthListeners) {
			mAuthListeners.add(listener);
		}
	}

	public static void addLogoutListener(LogoutListener listener) {
		synchronized (mLogoutListeners) {
			mLogoutListeners.add(listener);
		}
	}

	public static boolean removeAuthListener(AuthListener listener) {
		synchronized (mAuthListeners) {
			return mAuthListeners.remove(listener);
		}
	}

	public static boolean removeLogoutListener(LogoutListener listener) {
		synchronized (mLogoutListeners) {
			return mLogoutListeners.remove(listener);
		}
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners()) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners()) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : logoutListeners()) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : logoutListeners()) {
			l.onLogoutFinish();
		}
	}

	// copies, so that a listener may add listeners while being called
	private static ArrayList<AuthListener> authListeners() {
		synchronized (mAuthListeners) {
			return new ArrayList<AuthListener>(mAuthListeners);
		}
	}

	private static ArrayList<LogoutListener> logoutListeners() {
		synchronized (mLogoutListeners) {
			return new ArrayList<LogoutListener>(mLogoutListeners);
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
