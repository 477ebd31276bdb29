package org.norravia.Norravia;

/**
 * Turns a theme colour into the colour a row is drawn in: partly transparent when a widget
 * background photo shows behind the rows, otherwise the colour as it is.
 */
public class ImageProcessor {

	// Alpha of a transparent row: B3 is 70% opaque.
	private static final String alpha = "B3";

	private String colour;
	private boolean transparent;

	public ImageProcessor(String colour, boolean transparent) {
		this.colour = colour;
		this.transparent = transparent;
	}

	/**
	 * The colour unchanged, or, when transparent, "#RRGGBB" (or "#AARRGGBB") with the alpha above
	 * as "#AARRGGBB". A string in any other form is returned as it is.
	 */
	public String getTransparency() {
		if (!transparent || colour == null || !colour.startsWith("#")) {
			return colour;
		}
		if (colour.length() == 7) {
			return "#" + alpha + colour.substring(1);
		}
		if (colour.length() == 9) {
			return "#" + alpha + colour.substring(3);
		}
		return colour;
	}
}
