package org.norravia.Norravia;

import java.io.Serializable;

/**
 * One row of the news list, also used for plain tweets: [0] id, [1] author, [2] title, [3] text,
 * [4] date (Unix seconds), [5] comment count, [6] image URL, [7] link. Serializable because
 * ViewBlogActivity stores the lists.
 */
public class BlogListingClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String news;
	private String date;
	private String comments;
	private String img;

	public BlogListingClass(String[] row) {
		title = row[2];
		news = row[3];
		date = row[4];
		comments = row[5];
		img = row[6];
	}

	public String getTitle() {
		return title;
	}

	public String getNews() {
		return news;
	}

	public String getDate() {
		return date;
	}

	public String getComments() {
		return comments;
	}

	public String getImg() {
		return img;
	}
}
