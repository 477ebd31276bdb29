// Stand-in for BaseDialogListener of the old Facebook Android SDK's sample helpers: the base of the
// callers' dialog listeners, which override onComplete(Bundle).
package com.facebook.android;

public abstract class BaseDialogListener implements Facebook.DialogListener {
}
