package org.norravia.Norravia;

/**
 * One post of the fan wall: [0] id, [1] text, [2] author, [3] date (Unix seconds), [4] author's
 * picture URL, [5] comment count.
 */
public class FanwallListingClass {

	private String title;
	private String description;
	private String date;
	private String image;
	private String comments;

	public FanwallListingClass(String[] row) {
		title = row[1];
		description = row[2];
		date = row[3];
		image = row[4];
		comments = row[5];
	}

	/** The post's text. */
	public String getTitle() {
		return title;
	}

	/** The author's name, shown above the text. */
	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}

	public String getComments() {
		return comments;
	}
}
