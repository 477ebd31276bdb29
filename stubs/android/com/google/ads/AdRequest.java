// Stand-in for AdMob's com.google.ads.AdRequest: the request handed to AdView.loadAd (which shows no
// ads); it only keeps the test devices named.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	private Set<String> testDevices = new HashSet<String>();

	public AdRequest() {
	}

	public void addTestDevice(String testDevice) {
		testDevices.add(testDevice);
	}
}
