// Stand-in for FacebookError of Facebook's old (2010) Android SDK: the error a Graph or REST answer
// carries, thrown by Util.parseJson.
package com.facebook.android;

public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
