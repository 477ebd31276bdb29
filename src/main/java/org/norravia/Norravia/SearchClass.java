/*
 * Looks up rows of a string table by comparing a target string with column 0 or column 1,
 * returning the matched row, its column-0 name, or its position among the first five rows.
 */
package org.norravia.Norravia;

public class SearchClass {

	private String[][] haystack;
	private String needle;

	public SearchClass(String[][] menu_items, String item_type) {
		needle = item_type;
		haystack = menu_items;
	}

	public String[] get() throws Exception {
		try {
			// If no row matches in column 0, the caller gets an array of nulls as long as the
			// first row.
			String[] result = new String[haystack[0].length];
			for (int i = 0; i < haystack.length; i++) {
				if (haystack[i][0].compareTo(needle) == 0) {
					result = haystack[i];
					break;
				}
			}
			return result;
		} catch (Exception err) {
			throw err;
		}
	}

	public boolean isMainPage() {
		return haystack[0][1].compareTo(needle) == 0
				|| haystack[1][1].compareTo(needle) == 0
				|| haystack[2][1].compareTo(needle) == 0
				|| haystack[3][1].compareTo(needle) == 0
				|| haystack[4][1].compareTo(needle) == 0
				&& Integer.parseInt(haystack[5][1]) == 0 ? true : false;
	}

	/**
	 * A miss in rows 0 to 3, including no match at all, yields "4".
	 */
	public String getTabIndex() {
		return (haystack[0][1].compareTo(needle) == 0 ? "0"
				: haystack[1][1].compareTo(needle) == 0 ? "1"
						: haystack[2][1].compareTo(needle) == 0 ? "2"
								: haystack[3][1].compareTo(needle) == 0 ? "3"
										: "4");
	}
	
	public String getWidgetName() {
		for (int i = 0; i < haystack.length; i++){
			if (haystack[i][1].compareTo(needle) == 0){
				return haystack[i][0];
			}
		}
		return "Widget";
	}

}
