/*
 * Serves a radio station whose third entry is null, shows widget "15" in tab "4", and checks that
 * the error page appears with its container painted in the stored "row_even" theme colour.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.facebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Widget "15" with a station that lacks a stream: the error page. */
@RunWith(RobolectricTestRunner.class)
public class RadioErrorPageTest extends AppTestSupport {

	@Test
	public void aStationWithoutItsLowQualityStreamShowsTheErrorPageInTheTheme() throws Exception {
		start();
		serve("radio", "[\"{files}/images/radio.png\", \"{files}/radio/stream.asx\", null]");
		Activity radio = show("4", "15");
		assertEquals("Error loading radio data", text(radio, R.id.error_text));
		assertEquals(Color.parseColor((String) DataStorageClass.getData("row_even")),
				((ColorDrawable) radio.findViewById(R.id.container).getBackground()).getColor());
	}
}
