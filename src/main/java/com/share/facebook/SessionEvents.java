/*
 * Holds two static, process-wide lists of listeners and passes each login or logout event to every
 * listener in the order it was added. Nothing is ever removed, so a listener added twice is called
 * twice.
 */
package com.share.facebook;

import java.util.LinkedList;

/**
 * The listeners told of logins and logouts, and the events that tell them.
 */
public class SessionEvents {

	private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	/**
	 * Reports a successful login to every auth listener; onLoginError below passes the error text
	 * to the same listeners instead.
	 */
	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners)
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners)
			listener.onAuthFail(error);
	}

	/**
	 * onLogoutBegin and onLogoutFinish go to the logout list only, never to auth listeners.
	 */
	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners)
			listener.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners)
			listener.onLogoutFinish();
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
