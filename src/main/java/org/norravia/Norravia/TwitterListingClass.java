package org.norravia.Norravia;

import java.io.Serializable;

/**
 * One row of the mentions or hashtags list: [0] id, [1] user, [4] name, [5] text, [6] date (Unix
 * seconds), [7] picture URL, [8] comment count. Serializable because ViewBlogActivity stores the
 * lists.
 */
public class TwitterListingClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String news;
	private String date;
	private String img;
	private String comments;

	public TwitterListingClass(String[] row) {
		title = row[4];
		news = row[5];
		date = row[6];
		img = row[7];
		comments = row[8];
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getDate() {
		return date;
	}

	public String getImg() {
		return img;
	}

	public String getComments() {
		return comments;
	}
}
