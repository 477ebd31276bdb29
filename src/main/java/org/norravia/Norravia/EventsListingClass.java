package org.norravia.Norravia;

/**
 * One event of the list: [1] name, [2] description, [3] image URL, [7] date (Unix seconds);
 * ViewEventsDetails reads the other columns from the rows.
 */
public class EventsListingClass {

	private String name;
	private String description;
	private String img;
	private String date;

	public EventsListingClass(String[] row) {
		name = row[1];
		description = row[2];
		img = row[3];
		date = row[7];
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public String getDate() {
		return date;
	}
}
