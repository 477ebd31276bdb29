package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the tabs rest on: which tab a widget id lives in, and a widget's name. */
public class SearchClassTest {

	private final String[][] widgets = {{"News", "2"}, {"Fanwall", "1"}, {"Photos", "4"}, {"Videos", "3"}, {"Audio", "5"}, {"Events", "6"}};

	@Test
	public void theFirstFourWidgetsHaveTheirOwnTabAndEveryOtherIdIsInTheFifth() {
		assertEquals("0", new SearchClass(widgets, "2").getTabIndex());
		assertEquals("3", new SearchClass(widgets, "3").getTabIndex());
		assertEquals("4", new SearchClass(widgets, "5").getTabIndex());
		assertEquals("4", new SearchClass(widgets, "m").getTabIndex());
	}

	@Test
	public void aWidgetsNameComesFromItsIdOrIsWidget() {
		assertEquals("Events", new SearchClass(widgets, "6").getWidgetName());
		assertEquals("Widget", new SearchClass(widgets, "13").getWidgetName());
	}
}
