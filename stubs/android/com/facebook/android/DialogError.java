// Stand-in for DialogError of Facebook's old (2010) Android SDK: the error of a sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
