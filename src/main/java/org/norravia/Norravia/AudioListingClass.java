package org.norravia.Norravia;

/**
 * One track of the audio list: [0] title, [1] audio file URL, [2] cover image URL, [3] buy link
 * ("" for none).
 */
public class AudioListingClass {

	private String title;
	private String img;
	private String url;
	private String audio;

	public AudioListingClass(String[] row) {
		title = row[0];
		img = row[2];
		url = row[3];
		audio = row[1];
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	/** The audio file. */
	public String getAudio() {
		return audio;
	}

	/** The buy link. */
	public String getUrl() {
		return url;
	}
}
