/*
 * Checks the information page. The served text must be shown with the theme colour, typeface and
 * background. Markup must be dropped while line breaks and entities come through, an empty text
 * must give the error page, a second visit must fetch again, and back must start tab "4", view
 * "0". serveText puts a text into the two-element JSON array served under "information".
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.facebook.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Widget "12": the information page. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	static void serveText(String text) throws Exception {
		// The first element is left empty and the text is spliced into the second as is, so it
		// must hold no double quote or backslash.
		serve("information", "[\"\", \"" + text + "\"]");
	}

	@Test
	public void informationShowsTheDecodedTextInTheTheme() {
		Activity info = show("4", "12");
		TextView text = (TextView) info.findViewById(R.id.information_view);
		assertEquals("Norravia is a four-piece band from the north & this is its app. Songs, tours & news: all here.",
				text.getText().toString());
		// Colour and typeface are compared against what the launch stored under "row_title" and
		// "helvetica", so the check follows the theme instead of fixed values.
		assertEquals(Color.parseColor((String) DataStorageClass.getData("row_title")), text.getCurrentTextColor());
		assertSame(DataStorageClass.getData("helvetica"), text.getTypeface());
		assertEquals(R.drawable.information_background, backgroundResource(info.findViewById(R.id.ScrollView01)));
	}

	@Test
	public void markupIsDroppedAndItsLineBreaksKept() throws Exception {
		// "<br/>" must become "\n", "<b>" tags vanish and "&amp;" decode to "&".
		serveText("Tours<br/><b>Oslo</b> &amp; Bergen");
		assertEquals("Tours\nOslo & Bergen", text(show("4", "12"), R.id.information_view));
	}

	@Test
	public void noTextFromTheServerGivesTheErrorPage() throws Exception {
		serveText("");
		assertEquals("Error loading information data", text(show("4", "12"), R.id.error_text));
	}

	@Test
	public void aStoredTextIsFetchedAgain() throws Exception {
		// The first visit leaves the sample text stored; the second must show the newly served
		// text instead.
		show("4", "12");
		serveText("The new text.");
		assertEquals("The new text.", text(show("4", "12"), R.id.information_view));
	}

	@Test
	public void backGoesToTheMorePage() {
		Activity info = show("4", "12");
		backKeyDown(info);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertExtras(next, "tab", "4", "view", "0");
	}
}
