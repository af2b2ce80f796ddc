/*
 * Stores the Twitter access token, its secret and the user name together in a private
 * SharedPreferences file, and rebuilds the token from them. Writing and clearing both touch all
 * three keys in one commit.
 */
package com.share.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.http.AccessToken;

/**
 * Keeps the Twitter access token, its secret and the user name in the app's SharedPreferences.
 */
public class TwitterSession {

	private static final String SHARED = "Twitter_Preferences";
	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";

	private final SharedPreferences sharedPref;

	public TwitterSession(Context context) {
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(AccessToken accessToken, String username) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
		editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
		editor.putString(TWEET_USER_NAME, username);
		editor.commit();
	}

	/**
	 * After this, getAccessToken returns null and getUsername returns "".
	 */
	public void resetAccessToken() {
		sharedPref.edit().remove(TWEET_AUTH_KEY).remove(TWEET_AUTH_SECRET_KEY).remove(TWEET_USER_NAME).commit();
	}

	/** The user name, "" when none is kept. */
	public String getUsername() {
		return sharedPref.getString(TWEET_USER_NAME, "");
	}

	/** The kept access token, or null. */
	public AccessToken getAccessToken() {
		String token = sharedPref.getString(TWEET_AUTH_KEY, null);
		String tokenSecret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);
		// A token is built only when both the token and its secret are present; if either one is
		// missing, the result is null.
		return token != null && tokenSecret != null ? new AccessToken(token, tokenSecret) : null;
	}
}
