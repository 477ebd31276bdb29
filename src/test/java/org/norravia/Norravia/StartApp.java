package org.norravia.Norravia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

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
public class StartApp extends AppTestSupport {

	@Test
	public void startTheApp() throws Exception {
		System.out.println("Content server stand-in: " + Config.api_url + " (app " + Config.api_key + ", data "
				+ data + ")");
		TabbedListListActivity tabs = launch();
		settle();
		layOut(tabs);
		settle();
		Bitmap screen = draw(tabs);

		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getTabHost().getTabWidget().getTabCount(); i++) {
			names.append(i == 0 ? "" : " | ").append(tabTitle(tabs, i));
		}
		System.out.println("Tabs: " + names);
		Activity first = screen(tabs);
		System.out.println("First tab: " + first.getClass().getSimpleName());
		print(first.getWindow().getDecorView());

		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static Bitmap draw(Activity a) {
		layOut(a);
		Bitmap b = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		a.getWindow().getDecorView().draw(new Canvas(b));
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
