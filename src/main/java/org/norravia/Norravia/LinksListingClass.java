package org.norravia.Norravia;

/**
 * One link of the list: [0] name, [1] URL (the screen opens it from its own rows).
 */
public class LinksListingClass {

	private String name;

	public LinksListingClass(String[] row) {
		name = row[0];
	}

	public String getName() {
		return name;
	}
}
