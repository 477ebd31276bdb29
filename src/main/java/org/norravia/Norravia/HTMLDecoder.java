package org.norravia.Norravia;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the HTML the server sends into text for the screens.
 */
public class HTMLDecoder {

	/**
	 * The text a reader sees in the HTML s: tags dropped (a line break where the HTML breaks a
	 * line) and entities decoded.
	 */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		return Html.fromHtml(s).toString();
	}

	/**
	 * Reads s as HTML: entities become characters, tags become styling, and each link stays a link
	 * (a URLSpan) in the returned text.
	 */
	public static Spanned links_decode(String s) {
		if (s == null) {
			return null;
		}
		return Html.fromHtml(s);
	}
}
