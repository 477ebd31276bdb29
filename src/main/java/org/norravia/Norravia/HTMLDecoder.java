package org.norravia.Norravia;

import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;

/**
 * Turns the HTML the server sends into text for the screens.
 */
public class HTMLDecoder {

	private static final HashMap<String, Character> entities = new HashMap<String, Character>();
	static {
		entities.put("amp", '&');
		entities.put("lt", '<');
		entities.put("gt", '>');
		entities.put("quot", '"');
		entities.put("apos", '\'');
		entities.put("nbsp", '\u00a0');
		entities.put("copy", '\u00a9');
		entities.put("reg", '\u00ae');
		entities.put("trade", '\u2122');
		entities.put("euro", '\u20ac');
		entities.put("pound", '\u00a3');
		entities.put("yen", '\u00a5');
		entities.put("cent", '\u00a2');
		entities.put("deg", '\u00b0');
		entities.put("laquo", '\u00ab');
		entities.put("raquo", '\u00bb');
		entities.put("lsquo", '\u2018');
		entities.put("rsquo", '\u2019');
		entities.put("ldquo", '\u201c');
		entities.put("rdquo", '\u201d');
		entities.put("ndash", '\u2013');
		entities.put("mdash", '\u2014');
		entities.put("hellip", '\u2026');
		entities.put("bull", '\u2022');
		entities.put("middot", '\u00b7');
	}

	/**
	 * Replaces the HTML entities in s (named, "&#233;" and "&#xE9;") with their characters. Tags
	 * are left in place, and an entity it does not know stays as it is.
	 */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end > i + 1 && end - i <= 10) {
				String name = s.substring(i + 1, end);
				int code = -1;
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) {
						code = Integer.parseInt(name.substring(2), 16);
					} else if (name.startsWith("#")) {
						code = Integer.parseInt(name.substring(1));
					} else if (entities.containsKey(name)) {
						code = entities.get(name);
					}
				} catch (NumberFormatException e) {
				}
				if (code >= 0 && Character.isValidCodePoint(code)) {
					out.appendCodePoint(code);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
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
