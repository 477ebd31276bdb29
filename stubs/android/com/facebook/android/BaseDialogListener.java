// Stand-in for BaseDialogListener of the old Facebook Android SDK's sample helpers: a dialog listener
// whose subclasses only override onComplete; errors and cancel are ignored.
package com.facebook.android;

public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
	}

	public void onError(DialogError e) {
	}

	public void onCancel() {
	}
}
