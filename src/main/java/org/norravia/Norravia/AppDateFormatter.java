/*
 * Turns a Unix timestamp held as a string of seconds into display text: a relative label for
 * recent times, or a formatted date for older ones.
 */
package org.norravia.Norravia;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDateFormatter {
	private String timestamp;
	
	public AppDateFormatter(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public String show() {
		// Appending "000" converts seconds to milliseconds as text. A non-numeric timestamp throws
		// NumberFormatException.
		Long date_past = Long.parseLong(this.timestamp + "000");
    	Long now = System.currentTimeMillis(); 
    	String line = "";
    	
    	// A difference under 86400000 ms (one day) gives "today"; a future timestamp gives a
    	// negative difference, which also counts. For example, 3.5 days is 302400000 ms, and
    	// integer division by 86400000 gives "3 days ago".
    	if (now - date_past < 86400000) { // one day
    		line = "today";
    	} else if (now - date_past < 86400000*2) { // two days
    		line = "yesterday";
    	} else if (now - date_past < 86400000*10) { // ten days
    		line = Long.toString((now-date_past)/86400000) + " days ago";
    	} else {
    		Date date = new Date(Long.parseLong(this.timestamp + "000"));
    		// Formats with the device's default locale and time zone.
    		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy (hh:mm aa)");
    		
      		line = "on " + formatter.format(date);
    	}
    	
    	return line;
	}
	
	public String showDate() {
		Long date_past = Long.parseLong(this.timestamp + "000");
    	Long now = System.currentTimeMillis(); 
    	String line = "";
    	
    	if (now - date_past < 86400000) { // one day
    		line = "today";
    	} else if (now - date_past < 86400000*2) { // two days
    		line = "yesterday";
    	} else if (now - date_past < 86400000*10) { // ten days
    		line = Long.toString((now-date_past)/86400000) + " days ago";
    	} else {
    		Date date = new Date(Long.parseLong(this.timestamp + "000"));
    		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
    		
      		line = "on " + formatter.format(date);
    	}
    	
    	return line;
	}
	
	/**
	 * Always shows the calendar date, with no relative label.
	 */
	public String showFullDay() {
		Date date = new Date(Long.parseLong(this.timestamp + "000"));
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
  		
  		return formatter.format(date);
	}
}
