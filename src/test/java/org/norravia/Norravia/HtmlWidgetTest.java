/*
 * Checks the HTML widget reached through tab "4", view "13". The downloaded bundle must be shown
 * in a WebView from a local file and its version stored. A failed download must leave the stored
 * version alone, and having neither bundle nor server must end in an alert. The page's plugin
 * bridge must start a tab activity. Each test begins from launch() in setUp, and the two private
 * helpers read the page and the stored version out of a ViewHTMLActivity.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.phonegap.DroidGap;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.norravia.RSA.ViewHTMLActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlWidgetTest extends AppTestSupport {

	@Before
	public void setUp() {
		launch();
	}

	/**
	 * Waits until the content root holds a WebView as its first child, because the page is added
	 * after the activity is built and casting earlier could fail.
	 */
	private static WebView page(ViewHTMLActivity html) {
		ViewGroup content = (ViewGroup) html.findViewById(android.R.id.content);
		waitUntil(() -> content.getChildAt(0) instanceof WebView);
		return (WebView) content.getChildAt(0);
	}

	private static String version(ViewHTMLActivity html) {
		// "0" is what the tests read when no bundle version has been stored, as in the failed
		// update below.
		return PreferenceManager.getDefaultSharedPreferences(html).getString("html_version", "0");
	}

	@Test
	public void bundleIsDownloadedShownAndTheOverlayHidden() throws Exception {
		TabbedListListActivity tabs = open("4", "13");
		View overlay = tabs.findViewById(com.facebook.android.R.id.hack_loading_thing);
		assertEquals(View.VISIBLE, tabs.findViewById(com.facebook.android.R.id.header_html).getVisibility());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		ViewHTMLActivity html = (ViewHTMLActivity) screen(tabs);
		String url = shadowOf(page(html)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/index.html"));
		// Strips the scheme so the loaded path can be checked on disk.
		assertTrue(new File(url.substring("file://".length())).exists());
		assertEquals("1", version(html));
		// No handle to the downloaded zip may stay open once it has been used, counted through
		// LaunchTest.openFiles.
		assertEquals(0, LaunchTest.openFiles("archive.zip"));

		// the overlay goes 2 s after the page is in place
		waitUntil(() -> overlay.getVisibility() == View.GONE);
	}

	@Test
	public void failedUpdateIsNotRecorded() throws Exception {
		// The served update names {files}/html/missing.zip with version "2"; since the stored
		// version must stay "0", a failed fetch must not record the new one.
		serve("html", "[\"{files}/html/missing.zip\", \"2\"]");
		ViewHTMLActivity html = (ViewHTMLActivity) show("4", "13");

		assertEquals("0", version(html));
	}

	@Test
	public void withoutBundleOrNetworkTheAlertShows() {
		// Stopping the server before the widget opens leaves it with no bundle and no network.
		server.stop();
		ViewHTMLActivity html = (ViewHTMLActivity) screen(open("4", "13"));

		Intent alert = waitForNextActivity(Norravia.activity);
		assertEquals(ShowAlert.class.getName(), alert.getComponent().getClassName());
		assertEquals("NO internet connection", alert.getStringExtra("message"));
		assertTrue(html.isFinishing());
	}

	@Test
	public void pluginOpensAWidgetInItsTab() throws Exception {
		ViewHTMLActivity html = (ViewHTMLActivity) screen(open("4", "13"));
		DroidGap.PluginBridge bridge = (DroidGap.PluginBridge) shadowOf(page(html)).getJavascriptInterface("DroidGap");

		// A one-element argument list makes exec return an empty string and start the tabs with
		// tab "1", view "1"; an empty list returns a text containing ERROR and starts nothing.
		assertEquals("", bridge.exec("NativeWindow", "openWindow", "cb1", "[\"1\"]"));
		Intent open = shadowOf(html).getNextStartedActivity();
		assertEquals(TabbedListListActivity.class.getName(), open.getComponent().getClassName());
		assertExtras(open, "tab", "1", "view", "1");

		String error = bridge.exec("NativeWindow", "openWindow", "cb2", "[]");
		assertTrue(error, error.contains("ERROR"));
		assertNull(shadowOf(html).getNextStartedActivity());
	}
}
