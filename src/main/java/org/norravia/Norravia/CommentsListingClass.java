package org.norravia.Norravia;

/**
 * One entry of the comments list: a comment, or the post it belongs to at the top.
 */
public class CommentsListingClass {

	private String comment;
	private String name;
	private String date;
	private String url;

	/**
	 * date is in Unix seconds; url is the author's picture (or the post's image).
	 */
	public CommentsListingClass(String comment, String name, String date, String url) {
		this.comment = comment;
		this.name = name;
		this.date = date;
		this.url = url;
	}

	public String getComment() {
		return comment;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}
}
