package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.android.R;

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

/** Widget "12": the information page. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	static Activity show() {
		TabbedListListActivity tabs = AppTestSupport.open("4", "12");
		AppTestSupport.settle();
		return AppTestSupport.screen(tabs);
	}

	static void serve(String text) throws Exception {
		Files.write(new File(AppTestSupport.data, Config.api_key + "/information.json").toPath(),
				("[\"\", \"" + text + "\"]").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void informationShowsTheDecodedTextInTheTheme() {
		Activity info = show();
		TextView text = (TextView) info.findViewById(R.id.information_view);
		assertEquals("Norravia is a four-piece band from the north & this is its app. Songs, tours & news: all here.",
				text.getText().toString());
		assertEquals(Color.parseColor((String) DataStorageClass.getData("row_title")), text.getCurrentTextColor());
		assertSame(DataStorageClass.getData("helvetica"), text.getTypeface());
		assertEquals(R.drawable.information_background,
				shadowOf(info.findViewById(R.id.ScrollView01).getBackground()).getCreatedFromResId());
	}

	@Test
	public void noTextFromTheServerGivesTheErrorPage() throws Exception {
		serve("");
		Activity info = show();
		assertEquals("Error loading information data", ((TextView) info.findViewById(R.id.error_text)).getText().toString());
	}

	@Test
	public void aStoredTextIsFetchedAgain() throws Exception {
		show();
		serve("The new text.");
		Activity info = show();
		assertEquals("The new text.", ((TextView) info.findViewById(R.id.information_view)).getText().toString());
	}

	@Test
	public void backGoesToTheMorePage() {
		Activity info = show();
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("tab"));
		assertEquals("0", next.getStringExtra("view"));
	}
}
