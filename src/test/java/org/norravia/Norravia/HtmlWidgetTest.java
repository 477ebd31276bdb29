package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.phonegap.DroidGap;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.norravia.RSA.ViewHTMLActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlWidgetTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.launch();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	private static WebView page(ViewHTMLActivity html) {
		ViewGroup content = (ViewGroup) html.findViewById(android.R.id.content);
		for (int i = 0; i < 100 && !(content.getChildAt(0) instanceof WebView); i++) {
			AppTestSupport.settle();
		}
		return (WebView) content.getChildAt(0);
	}

	private static String version(ViewHTMLActivity html) {
		return PreferenceManager.getDefaultSharedPreferences(html).getString("html_version", "0");
	}

	@Test
	public void bundleIsDownloadedShownAndTheOverlayHidden() throws Exception {
		TabbedListListActivity tabs = AppTestSupport.open("4", "13");
		View overlay = tabs.findViewById(com.facebook.android.R.id.hack_loading_thing);
		assertEquals(View.VISIBLE, tabs.findViewById(com.facebook.android.R.id.header_html).getVisibility());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		ViewHTMLActivity html = (ViewHTMLActivity) AppTestSupport.screen(tabs);
		String url = shadowOf(page(html)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/index.html"));
		assertTrue(new File(url.substring("file://".length())).exists());
		assertEquals("1", version(html));

		Thread.sleep(2200);
		AppTestSupport.settle();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void failedUpdateIsNotRecorded() throws Exception {
		FileWriter w = new FileWriter(new File(AppTestSupport.data, "YOUR_API_KEY/html.json"));
		w.write("[\"{files}/html/missing.zip\", \"2\"]");
		w.close();
		ViewHTMLActivity html = (ViewHTMLActivity) AppTestSupport.screen(AppTestSupport.open("4", "13"));
		AppTestSupport.settle();

		assertEquals("0", version(html));
	}

	@Test
	public void withoutBundleOrNetworkTheAlertShows() {
		AppTestSupport.server.stop();
		ViewHTMLActivity html = (ViewHTMLActivity) AppTestSupport.screen(AppTestSupport.open("4", "13"));

		Intent alert = AppTestSupport.waitForNextActivity(Norravia.activity);
		assertEquals(ShowAlert.class.getName(), alert.getComponent().getClassName());
		assertEquals("NO internet connection", alert.getStringExtra("message"));
		assertTrue(html.isFinishing());
	}

	@Test
	public void pluginOpensAWidgetInItsTab() throws Exception {
		ViewHTMLActivity html = (ViewHTMLActivity) AppTestSupport.screen(AppTestSupport.open("4", "13"));
		DroidGap.PluginBridge bridge = (DroidGap.PluginBridge) shadowOf(page(html)).getJavascriptInterface("DroidGap");

		assertEquals("", bridge.exec("NativeWindow", "openWindow", "cb1", "[\"1\"]"));
		Intent open = shadowOf(html).getNextStartedActivity();
		assertEquals(TabbedListListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("tab"));
		assertEquals("1", open.getStringExtra("view"));

		String error = bridge.exec("NativeWindow", "openWindow", "cb2", "[]");
		assertTrue(error, error.contains("ERROR"));
		assertFalse(shadowOf(html).getNextStartedActivity() != null);
	}
}
