package org.norravia.Norravia;

/**
 * One product of the list: [1] name, [5] image URL, [7] date (Unix seconds); ViewProductDetails
 * reads the other columns from the rows.
 */
public class ProductsListingClass {

	private String title;
	private String img;
	private String date;

	public ProductsListingClass(String[] row) {
		title = row[1];
		img = row[5];
		date = row[7];
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getDate() {
		return date;
	}
}
