/*
 * Points the uploader at a local receiver through the aviary.analytics.url system property. The
 * test checks that a posted blob arrives unchanged and that uploadSessions returns true.
 */
package com.aviary.android.feather.library.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AnalyticsReceiver;

@RunWith(RobolectricTestRunner.class)
public class AviarySessionUploaderTest {

	@Test
	public void postsTheBlobAndFailsWhenNothingListens() throws Exception {
		AnalyticsReceiver receiver = new AnalyticsReceiver();
		System.setProperty( "aviary.analytics.url", receiver.url( "/Receiver.ashx" ) );
		SessionUploader uploader = new AviarySessionUploader();
		assertTrue( uploader.uploadSessions( "{\"session\":1}" ) );
		assertEquals( Arrays.asList( "{\"session\":1}" ), receiver.blobs );

		// With the receiver stopped, uploadSessions reports failure by returning false instead of
		// throwing.
		receiver.stop();
		assertFalse( uploader.uploadSessions( "{\"session\":2}" ) );
	}
}
