package org.norravia.Norravia;

/**
 * One file (or category) of the list: [0] name, [1] file URL (or the category name).
 */
public class FilesListingClass {

	private String name;
	private String url;

	public FilesListingClass(String[] row) {
		name = row[0];
		url = row[1];
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
