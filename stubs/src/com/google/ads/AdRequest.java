// Stand-in for the AdMob SDK (an ad service): a request's keywords and whether it asks for a test ad.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	final List<String> keywords = new ArrayList<String>();
	boolean testing;

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
