// Stand-in for BaseRequestListener of the old Facebook Android SDK's sample helpers: the base of the
// callers' request listeners, which override onComplete(String).
package com.facebook.android;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
