/*
 * Robolectric tests of the More page, reached by clicking the fifth tab view (index 4) and
 * following the activity that click starts. The tests read the widget list list4 and check row
 * texts and icons. They also check that a tap opens the widget in tab "4" and finishes More, that
 * rows rebind over a long scroll, and that back returns to tab "0", view "2".
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.android.R;

/** The fifth tab, More: the widgets past the fourth, each opening in that tab. */
@RunWith(RobolectricTestRunner.class)
public class ViewMoreActivityTest extends AppTestSupport {

	/** Launches, taps the More tab and returns the More page the tab host shows. */
	private static ViewMoreActivity more() {
		TabbedListListActivity tabs = launch();
		tabs.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		return (ViewMoreActivity) follow((Activity) tabs);
	}

	private static ListView widgets(ViewMoreActivity more) {
		return (ListView) more.findViewById(R.id.list4);
	}

	@Test
	public void listsTheWidgetsPastTheFourthAndOpensOneInTheFifthTab() {
		ViewMoreActivity more = more();

		ListView list = widgets(more);
		// The sample data gives ten widgets here, from "Audio" at position 0 to "Radio" at
		// position 9.
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Audio", text(row, R.id.widget_text));
		// The icon is compared by the drawable resource it was created from, tab_5_dark.
		assertEquals(more.getResources().getIdentifier("tab_5_dark", "drawable", more.getPackageName()),
				shadowOf(((ImageView) row.findViewById(R.id.widget_image)).getDrawable()).getCreatedFromResId());
		assertEquals("Radio", text(list.getAdapter().getView(9, null, list), R.id.widget_text));

		Intent open = tapRow(list, 1);
		assertEquals(TabbedListListActivity.class.getName(), open.getComponent().getClassName());
		// Row 1 is the widget with view "6", opened in tab "4".
		assertExtras(open, "tab", "4", "view", "6");
		assertTrue(more.isFinishing());
	}

	@Test
	public void aTapOpensTheWidgetItsRowShowsWhenAWidgetIsLeftOut() throws Exception {
		// Replacing the Audio entry with ["Hidden", "0"] leaves that widget out. Row 0 then shows
		// Events, and its tap must carry Events' view "6", not the hidden entry's.
		serve("widgets", served("widgets").replace("[\"Audio\", \"5\"],", "[\"Hidden\", \"0\"],"));
		ListView list = widgets(more());
		assertEquals("Events", text(list.getAdapter().getView(0, null, list), R.id.widget_text));
		assertEquals("6", tapRow(list, 0).getStringExtra("view"));
	}

	@Test
	public void rowsAreBoundAgainAsTheListScrolls() {
		ListView list = widgets(more());
		View row = list.getAdapter().getView(0, null, list);
		// 600 rebinds over ten positions end at 600 % 10 = 0, so the row must show Audio again.
		for (int i = 1; i <= 600; i++) {
			row = list.getAdapter().getView(i % 10, row, list);
		}
		assertEquals("Audio", text(row, R.id.widget_text));
	}

	@Test
	public void backReturnsToTheWidgetShownBefore() {
		ViewMoreActivity more = more();

		// After the back key, the next started activity carries the earlier widget, and More is
		// finishing.
		backKeyDown(more);

		Intent back = shadowOf(more).getNextStartedActivity();
		assertExtras(back, "tab", "0", "view", "2");
		assertTrue(more.isFinishing());
	}
}
