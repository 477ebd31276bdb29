package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.facebook.android.R;

/** The launcher loads the app from the server and opens the tabs; switching tabs; coming back. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void launcherLoadsTheAppAndOpensFiveTabsWithTheFirstWidget() {
		TabbedListListActivity tabs = AppTestSupport.launch();

		assertEquals("#1E5AA8", DataStorageClass.getData("navigation_bar"));
		assertTrue(hasPixel(((BitmapDrawable) DataStorageClass.getData("comments_icon")).getBitmap(), Color.parseColor("#1E3A5F")));
		assertTrue(DataStorageClass.getData("header_photo_drawable") instanceof BitmapDrawable);
		assertNotNull(DataStorageClass.getData("helvetica"));
		TabWidget bar = tabs.getTabHost().getTabWidget();
		String[] names = {"News", "Fanwall", "Photos", "Videos", "More"};
		String[] icons = {"tab_2", "tab_1", "tab_4", "tab_3", "tab_m"};
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], ((TextView) bar.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
			ImageView icon = (ImageView) bar.getChildTabViewAt(i).findViewById(android.R.id.icon);
			assertEquals(tabs.getResources().getIdentifier(icons[i], "drawable", tabs.getPackageName()),
					shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		Activity first = AppTestSupport.screen(tabs);
		assertTrue(first instanceof ViewBlogActivity);
		assertEquals("News", ((TextView) first.findViewById(R.id.header_title)).getText().toString());
	}

	@Test
	public void tappingATabRestartsTheTabsOnThatWidget() {
		TabbedListListActivity tabs = AppTestSupport.launch();

		tabs.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();

		Intent next = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(TabbedListListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("tab"));
		assertEquals("m", next.getStringExtra("view"));
		assertTrue(tabs.isFinishing());
		TabbedListListActivity more = Robolectric.buildActivity(TabbedListListActivity.class, next).setup().get();
		assertEquals(4, more.getTabHost().getCurrentTab());
		assertTrue(AppTestSupport.screen(more) instanceof ViewMoreActivity);
	}

	@Test
	public void comingBackAfterAMinuteReloadsThemeBackgroundsAndWidgets() throws Exception {
		Norravia main = Robolectric.buildActivity(Norravia.class).setup().get();
		ActivityController<TabbedListListActivity> tabs = Robolectric.buildActivity(TabbedListListActivity.class, AppTestSupport.waitForNextActivity(main)).setup();
		File app = new File(AppTestSupport.data, "YOUR_API_KEY");
		write(new File(app, "home.json"), read(new File(app, "home.json")).replace("#1E5AA8", "#207040"));
		write(new File(app, "backgrounds.json"), "{\"2\": \"\"}");
		write(new File(app, "widgets.json"), "[[\"Latest\", \"2\"], [\"Fanwall\", \"1\"], [\"Photos\", \"4\"], [\"Videos\", \"3\"], [\"Audio\", \"5\"]]");

		tabs.pause().stop().restart().start().resume();

		assertEquals("#207040", DataStorageClass.getData("navigation_bar"));
		assertTrue(hasPixel(((BitmapDrawable) DataStorageClass.getData("comments_header_icon")).getBitmap(), Color.parseColor("#207040")));
		assertEquals("", DataStorageClass.getData("widget_background_2"));
		assertEquals("Latest", ((String[][]) DataStorageClass.getData("widgets"))[0][0]);
		assertEquals(5, ((String[][]) DataStorageClass.getData("widgets")).length);
	}

	/** Whether the bitmap has a pixel of that colour, e.g. a mask recoloured with a theme colour. */
	static boolean hasPixel(Bitmap b, int color) {
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == color) return true;
			}
		}
		return false;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
