package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.android.R;

/** The fifth tab, More: the widgets past the fourth, each opening in that tab. */
@RunWith(RobolectricTestRunner.class)
public class ViewMoreActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Launches, taps the More tab and returns the More page the tab host shows. */
	private static ViewMoreActivity more() {
		TabbedListListActivity tabs = AppTestSupport.launch();
		tabs.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		TabbedListListActivity more = AppTestSupport.open("4", shadowOf((Activity) tabs).getNextStartedActivity().getStringExtra("view"));
		return (ViewMoreActivity) AppTestSupport.screen(more);
	}

	private static Intent tapRow(ViewMoreActivity more, int position) {
		ListView list = (ListView) more.findViewById(R.id.list4);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void listsTheWidgetsPastTheFourthAndOpensOneInTheFifthTab() {
		ViewMoreActivity more = more();

		ListView list = (ListView) more.findViewById(R.id.list4);
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Audio", ((TextView) row.findViewById(R.id.widget_text)).getText().toString());
		assertEquals(more.getResources().getIdentifier("tab_5_dark", "drawable", more.getPackageName()),
				shadowOf(((ImageView) row.findViewById(R.id.widget_image)).getDrawable()).getCreatedFromResId());
		assertEquals("Radio", ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.widget_text)).getText().toString());

		Intent open = tapRow(more, 1);
		assertEquals(TabbedListListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("tab"));
		assertEquals("6", open.getStringExtra("view"));
		assertTrue(more.isFinishing());
	}

	@Test
	public void aTapOpensTheWidgetItsRowShowsWhenAWidgetIsLeftOut() throws Exception {
		File widgets = new File(AppTestSupport.data, "YOUR_API_KEY/widgets.json");
		LaunchTest.write(widgets, LaunchTest.read(widgets).replace("[\"Audio\", \"5\"],", "[\"Hidden\", \"0\"],"));
		ViewMoreActivity more = more();

		ListView list = (ListView) more.findViewById(R.id.list4);
		assertEquals("Events", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.widget_text)).getText().toString());
		assertEquals("6", tapRow(more, 0).getStringExtra("view"));
	}

	@Test
	public void backReturnsToTheWidgetShownBefore() {
		ViewMoreActivity more = more();

		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Intent back = shadowOf(more).getNextStartedActivity();
		assertEquals("0", back.getStringExtra("tab"));
		assertEquals("2", back.getStringExtra("view"));
		assertTrue(more.isFinishing());
	}
}
