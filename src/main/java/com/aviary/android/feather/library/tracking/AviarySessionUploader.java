/*
 * Posts an analytics blob as a UTF-8 string body to a URL read from a system property, which falls
 * back to a fixed default, and reports whether the request went out. Each call makes its own HTTP
 * client and shuts it down in finally, so no connection state carries over between uploads.
 */
package com.aviary.android.feather.library.tracking;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AviarySessionUploader implements SessionUploader {
	/**
	 * Read once when the class loads, so a property set after that has no effect.
	 */
	private static final String ANALYTICS_URL = System.getProperty( "aviary.analytics.url", "http://stats1.analytics.example/Receiver.ashx" );

	@Override
	public boolean uploadSessions( String blob ) {

		Log.i( "Localytics", "AviarySessionUploader::uploadSession" );

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost( ANALYTICS_URL );
		StringEntity e;

		// Stays true for any response once execute returns, whatever its status code; only a
		// caught exception sets it to false.
		boolean result = true;
		try {
			e = new StringEntity( blob, "utf8" );
			post.setEntity( e );
			HttpResponse response = client.execute( post );
			StatusLine status = response.getStatusLine();
			Log.v( "Localytics", "Upload complete. Status: " + status.getStatusCode() );
		} catch ( UnsupportedEncodingException uee ) {
			result = false;
			Log.v( "Localytics", "UnsuppEncodingException: " + uee.getMessage() );
		} catch ( ClientProtocolException cpe ) {
			// ClientProtocolException is a subclass of IOException, so its catch has to come
			// before the IOException one.
			result = false;
			Log.v( "Localytics", "ClientProtocolException: " + cpe.getMessage() );
		} catch ( IOException ioe ) {
			result = false;
			Log.v( "Localytics", "IOException: " + ioe.getMessage() );
		} finally {
			// this call's own client: its connections are released with it
			client.getConnectionManager().shutdown();
		}

		return result;
	}
}
