// Stand-in for AdMob's com.google.ads.AdRequest: the request handed to AdView.loadAd (which shows no
// ads), so the test devices named change nothing.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}

	public void addTestDevice(String testDevice) {
	}
}
