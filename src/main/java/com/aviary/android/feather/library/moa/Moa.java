package com.aviary.android.feather.library.moa;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * The Class Moa.
 */
public class Moa {

	/**
	 * Output holder passed to applyActions. Every native method below is static synchronized, so
	 * they all share the Moa class lock and run one at a time.
	 */
	public static class Result {

		/** The result bitmap. */
		public Bitmap bitmap;

		/** The result string. */
		public String string;
	};

	static {
		// Libraries load only above ECLAIR_MR1; on older versions the native methods stay
		// unlinked, and calling them throws UnsatisfiedLinkError.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ) {
			System.loadLibrary( "cutils" );
			System.loadLibrary( "jpeg" );
			System.loadLibrary( "android_runtime" );
			System.loadLibrary( "feathernative" );
		}
	}

	/**
	 * Apply actions.
	 * 
	 * @param streams
	 *           the stream list
	 * @param inout
	 *           the inout
	 * @param result
	 *           the result
	 */
	public static synchronized native void applyActions( String streams, Bitmap inout, Result result );

	/**
	 * Init.
	 * 
	 * @param resourceName
	 *           the resource name
	 */
	public static synchronized native void init( String resourceName );

	/**
	 * Query actions.
	 * 
	 * @param json
	 *           the action as json string
	 * @return the string
	 */
	public static synchronized native String queryActions( String json );

	/**
	 * Returns the list of available actions names
	 * 
	 * @return a list of actions names
	 */
	public static synchronized native String[] getActions();

	/**
	 * Cpu is armv7.
	 * 
	 * @return true, if successful
	 */
	public static synchronized native boolean cpuIsArmv7();
}
