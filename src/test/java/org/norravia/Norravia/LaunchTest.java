/*
 * Checks the launch and the tab host. The launcher must fill DataStorageClass with the theme,
 * backgrounds, recoloured icons and five tabs. Tapping a tab must start a new tab host on that
 * widget and finish the old one. Coming back to the tabs must refresh the data, keep the old
 * widgets when the server is down and not block on a slow server. openFiles and hasPixel are
 * static so other tests can share them.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TabWidget;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.facebook.android.R;

/** The launcher loads the app from the server and opens the tabs; switching tabs; coming back. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

	@Test
	public void launcherLoadsTheAppAndOpensFiveTabsWithTheFirstWidget() {
		TabbedListListActivity tabs = launch();

		assertEquals("#1E5AA8", DataStorageClass.getData("navigation_bar"));
		assertEquals(servedUrl("images/header.png"), DataStorageClass.getData("header_photo"));
		assertEquals(servedUrl("images/background.png"), DataStorageClass.getData("widget_background_2"));
		// Background "2" holds a served URL while "1" is expected as "", so a widget without a
		// background comes through as an empty string.
		assertEquals("", DataStorageClass.getData("widget_background_1"));
		// The comments icon is a mask recoloured with a theme colour, so finding one pixel of
		// #1E3A5F shows the recolouring ran.
		assertTrue(hasPixel(((BitmapDrawable) DataStorageClass.getData("comments_icon")).getBitmap(), Color.parseColor("#1E3A5F")));
		assertTrue(DataStorageClass.getData("header_photo_drawable") instanceof BitmapDrawable);
		assertNotNull(DataStorageClass.getData("helvetica"));
		TabWidget bar = tabs.getTabHost().getTabWidget();
		String[] names = {"News", "Fanwall", "Photos", "Videos", "More"};
		// Icon names follow the widget ids of the served list, not the tab position: "Fanwall", at
		// position 1, has id "1" and uses tab_1, and the fifth tab uses tab_m.
		String[] icons = {"tab_2", "tab_1", "tab_4", "tab_3", "tab_m"};
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], tabTitle(tabs, i));
			ImageView icon = (ImageView) bar.getChildTabViewAt(i).findViewById(android.R.id.icon);
			// Each icon is matched by the drawable resource it was created from, looked up by name
			// in the app package.
			assertEquals(tabs.getResources().getIdentifier(icons[i], "drawable", tabs.getPackageName()),
					shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		Activity first = screen(tabs);
		assertTrue(first instanceof ViewBlogActivity);
		assertEquals("News", text(first, R.id.header_title));
	}

	@Test
	public void tappingATabRestartsTheTabsOnThatWidget() {
		TabbedListListActivity tabs = launch();

		// Index 4 is the fifth tab, "More", whose view extra is "m".
		tabs.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();

		Intent next = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(TabbedListListActivity.class.getName(), next.getComponent().getClassName());
		assertExtras(next, "tab", "4", "view", "m");
		assertTrue(tabs.isFinishing());
		// The started intent is built into a fresh tab host to check that it opens on tab 4 with
		// the more screen.
		TabbedListListActivity more = Robolectric.buildActivity(TabbedListListActivity.class, next).setup().get();
		assertEquals(4, more.getTabHost().getCurrentTab());
		assertTrue(screen(more) instanceof ViewMoreActivity);
	}

	@Test
	public void comingBackAfterAMinuteReloadsThemeBackgroundsAndWidgets() throws Exception {
		// The served home colour, backgrounds and widgets are changed after the first load, so
		// refreshed values can be told apart from the first ones.
		ActivityController<TabbedListListActivity> tabs = Robolectric.buildActivity(TabbedListListActivity.class, start()).setup();
		serve("home", served("home").replace("#1E5AA8", "#207040"));
		serve("backgrounds", "{\"2\": \"\"}");
		serve("widgets", "[[\"Latest\", \"2\"], [\"Fanwall\", \"1\"], [\"Photos\", \"4\"], [\"Videos\", \"3\"], [\"Audio\", \"5\"]]");

		// Runs the activity through leaving and coming back; settle() then lets the refresh finish
		// before the checks.
		tabs.pause().stop().restart().start().resume();
		settle();

		assertEquals("#207040", DataStorageClass.getData("navigation_bar"));
		// The header icon carries the new colour #207040, so the refresh rebuilds the recoloured
		// icons, not only the stored strings.
		assertTrue(hasPixel(((BitmapDrawable) DataStorageClass.getData("comments_header_icon")).getBitmap(), Color.parseColor("#207040")));
		assertEquals("", DataStorageClass.getData("widget_background_2"));
		assertEquals("Latest", ((String[][]) DataStorageClass.getData("widgets"))[0][0]);
		// The five served widgets replace the first load's list, which the server-down test shows
		// holds fourteen.
		assertEquals(5, ((String[][]) DataStorageClass.getData("widgets")).length);
	}

	@Test
	public void withTheServerOutOfReachTheStartStaysOnTheStartScreenUntilItIsBack() throws Exception {
		// With the server stopped, the launcher must neither start another activity nor finish.
		server.stop();
		Norravia launcher = Robolectric.buildActivity(Norravia.class).setup().get();
		settle();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isFinishing());

		// Restarting the server lets a later launch reach the tabs with their first title.
		stopServer();
		startServer();
		assertEquals("News", tabTitle(launch(), 0));
	}

	@Test
	public void comingBackWithTheServerOutOfReachKeepsTheWidgets() {
		ActivityController<TabbedListListActivity> tabs = Robolectric.buildActivity(TabbedListListActivity.class, start()).setup();
		// Stopped after the first load, so the refresh fails and the fourteen widgets loaded
		// before must remain.
		server.stop();

		tabs.pause().stop().restart().start().resume();
		settle();

		assertEquals(14, ((String[][]) DataStorageClass.getData("widgets")).length);
	}

	/** A server that takes its time holds back the refresh, not the screen coming back. */
	@Test
	public void comingBackAfterAMinuteDoesNotWaitForTheServer() throws Exception {
		ActivityController<TabbedListListActivity> tabs = Robolectric.buildActivity(TabbedListListActivity.class, start()).setup();
		// A listening socket that never accepts: connections are made but no reply comes, so a
		// refresh pointed at it waits.
		try (ServerSocket silent = new ServerSocket(0)) {
			Config.api_url = "http://localhost:" + silent.getLocalPort() + "/app/api.php";
			long before = System.currentTimeMillis();
			tabs.pause().stop().restart().start().resume();
			// Coming back must return within 5 s while the refresh is still waiting on that
			// socket.
			assertTrue(System.currentTimeMillis() - before < 5000);
		}
		// Lets the pending refresh end before the next test.
		settle();
	}

	/** The start saves the recoloured icons, a second start reads them back; neither leaves an icon file open. */
	@Test
	public void theSavedIconsAreWrittenAndReadWithoutKeepingTheFilesOpen() throws Exception {
		launch();
		// Counting after each launch covers both the run that writes the .bmp icons and the run
		// that reads them back.
		assertEquals(0, openFiles(".bmp"));
		launch();
		assertEquals(0, openFiles(".bmp"));
	}

	/** How many files with a path ending in suffix the process holds open. */
	static long openFiles(String suffix) throws IOException {
		// Each entry of /proc/self/fd is a symbolic link to what a descriptor holds, so this needs
		// a /proc file system as on Linux; the listing's own descriptor points at the directory
		// and does not match a file suffix.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().endsWith(suffix);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	/** Whether the bitmap has a pixel of that colour, e.g. a mask recoloured with a theme colour. */
	static boolean hasPixel(Bitmap b, int color) {
		// Scans column by column and stops at the first match; a bitmap with no matching pixel
		// gives false.
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == color) return true;
			}
		}
		return false;
	}
}
