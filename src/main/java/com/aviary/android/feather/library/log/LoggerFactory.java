/*
 * Hands out loggers that write errors to Android's log; every getLogger call builds a new Logger
 * for the tag, whatever the type.
 */
package com.aviary.android.feather.library.log;

import android.util.Log;

public class LoggerFactory {

	public enum LoggerType {
		ConsoleLoggerType
	}

	public static Logger getLogger( String tag, LoggerType type ) {
		return new Logger( tag );
	}

	/** Writes to Android's log under its tag. */
	public static class Logger {

		private final String tag;

		Logger( String tag ) {
			this.tag = tag;
		}

		public void error( String message ) {
			Log.e( tag, message );
		}
	}
}
