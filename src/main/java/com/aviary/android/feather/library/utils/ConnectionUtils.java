/*
 * Answers two connectivity questions through the system ConnectivityManager, looking the service
 * up again on each call. A missing network-state permission yields false instead of an exception,
 * and the console logger records it.
 */
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aviary.android.feather.library.log.LoggerFactory;

public class ConnectionUtils {
	
	/** Checks the network connection status */
	public static boolean getNetworkAvailable( Context context ) {
		@SuppressWarnings("unused")
		NetworkInfo info;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
			// A null active network means no connection, so it returns false before isAvailable is
			// called; a network must be both available and connected or connecting.
			if ( null != info && info.isAvailable() && info.isConnectedOrConnecting() ) {
				return true;
			} else {
				return false;
			}
		} catch( SecurityException e ) {
			LoggerFactory.Logger logger = LoggerFactory.getLogger( "ConnectionUtils", LoggerFactory.LoggerType.ConsoleLoggerType );
			logger.error( "Missing android.permission.ACCESS_NETWORK_STATE in the manifest!" );
		}
		// Reached only after a SecurityException.
		return false;
	}
	
	/** checks if background data is enabled */
	@SuppressWarnings("deprecation")
	public static boolean backgroundDataEnabled( Context context ) {
		boolean result;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			result = cm.getBackgroundDataSetting();
		} catch( SecurityException e ) {
			// Callers cannot tell a missing permission from background data being off.
			result = false;
			LoggerFactory.Logger logger = LoggerFactory.getLogger( "ConnectionUtils", LoggerFactory.LoggerType.ConsoleLoggerType );
			logger.error( "Missing android.permission.ACCESS_NETWORK_STATE in the manifest!" );
		}
		return result;
	}
	
}
