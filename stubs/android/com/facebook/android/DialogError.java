// Stand-in for DialogError of Facebook's old (2010) Android SDK: the error a sign-in dialog reports to
// Facebook.DialogListener.onError.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
