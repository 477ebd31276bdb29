package org.norravia.Norravia;

/**
 * One video of the list, built from row columns [1] title, [2] watch URL, [3] thumbnail URL and
 * [4] comment count. The screen opens the watch URL from its own rows, so it is not kept here.
 */
public class VideosListingClass {

	private String title;
	private String img;
	private String comments;

	public VideosListingClass(String title, String url, String img, String comments) {
		this.title = title;
		this.img = img;
		this.comments = comments;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getComments() {
		return comments;
	}
}
