// Stand-in for the Facebook SDK (a sign-in service): an error of the login dialog.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
