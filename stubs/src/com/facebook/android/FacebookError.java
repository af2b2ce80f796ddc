// Stand-in for the Facebook SDK (a sign-in service, not to be had here): an error the service gave.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
