package org.norravia.Norravia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (the normal test run skips it): `mvn -B -q test -Dtest=StartApp` starts the
 * content server's stand-in on the sample data and the launcher under Robolectric, prints what the
 * first screen shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Before
	public void startServer() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void stopServer() {
		AppTestSupport.stopServer();
	}

	@Test
	public void start() throws Exception {
		System.out.println("Content server stand-in: " + Config.api_url + " (app " + Config.api_key + ", data "
				+ AppTestSupport.data + ")");
		TabbedListListActivity tabs = AppTestSupport.launch();
		AppTestSupport.settle();
		View window = tabs.getWindow().getDecorView();
		draw(window);
		AppTestSupport.settle();
		Bitmap screen = draw(window);

		TabWidget bar = tabs.getTabHost().getTabWidget();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) {
			names.append(i == 0 ? "" : " | ").append(((TextView) bar.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		System.out.println("Tabs: " + names);
		Activity first = AppTestSupport.screen(tabs);
		System.out.println("First tab: " + first.getClass().getSimpleName());
		print(first.getWindow().getDecorView());

		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static Bitmap draw(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 320, 480);
		Bitmap b = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The texts the screen shows, in the order of its views. */
	private static void print(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
