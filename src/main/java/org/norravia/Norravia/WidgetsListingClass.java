package org.norravia.Norravia;

/**
 * One widget of the More list. ViewMoreActivity passes (widget id, name, widget id); the third
 * argument is not used.
 */
public class WidgetsListingClass {

	private String id;
	private String name;

	public WidgetsListingClass(String id, String name, String view) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
