/*
 * Tests the image service client against a local ImageService that each test starts and stops.
 * startService sets the service URL system property to that server before it builds the AviaryFX
 * client, and stopService clears the property again. The tests cover the time and filter listings,
 * uploads from a bitmap, a content URI and a file, rendering by ticket, by action list and as a
 * thumbnail grid, and failures from a wrong secret or a missing file. Each response is checked for
 * a null error before its URL is downloaded and compared with the expected image.
 */
package com.aviary.image.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.aviary.android.feather.library.moa.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ImageService;

@RunWith(RobolectricTestRunner.class)
public class AviaryFXTest {

	private ImageService server;
	private AviaryFX fx;

	@Before
	public void startService() throws Exception {
		server = new ImageService( "key", "secret" );
		// An empty path asks the server for its base URL, so requests from the client go to this
		// local server.
		System.setProperty( AviaryService.SERVICE_URL_PROPERTY, server.url( "" ) );
		fx = new AviaryFX( "key", "secret", new DefaultHttpClient() );
	}

	@After
	public void stopService() {
		server.stop();
		// The property is cleared so that it does not carry over into tests that run after this
		// one.
		System.clearProperty( AviaryService.SERVICE_URL_PROPERTY );
	}

	/**
	 * Fails the test if the response holds an error, then downloads the URL with a separate HTTP
	 * client and returns the raw body bytes.
	 */
	private static byte[] fetch( Response<?> response, String url ) throws Exception {
		assertNull( response.getError() );
		return EntityUtils.toByteArray( new DefaultHttpClient().execute( new HttpGet( url ) ).getEntity() );
	}

	/**
	 * Encodes a solid blue PNG; calling it twice with the same size gives the same bytes, so later
	 * tests can compare uploads byte for byte.
	 */
	private static byte[] png( int width, int height ) {
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		bitmap.eraseColor( Color.BLUE );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress( CompressFormat.PNG, 100, out );
		return out.toByteArray();
	}

	/**
	 * Checks only the decoded width and height, for images whose bytes are re-encoded on the way.
	 */
	private static void assertImage( byte[] data, int width, int height ) {
		Bitmap bitmap = BitmapFactory.decodeByteArray( data, 0, data.length );
		assertEquals( width, bitmap.getWidth() );
		assertEquals( height, bitmap.getHeight() );
	}

	@Test
	public void answersTimeAndFilters() {
		Response<TimeResponse> time = fx.getTime();
		// Server time is in seconds, so local millis are divided by 1000; a gap of up to 4 seconds
		// passes.
		assertTrue( Math.abs( time.getData().getTime() - System.currentTimeMillis() / 1000 ) < 5 );

		// true asks for full-size icons and false for tiny ones, which the server marks with
		// "/full/" or "/tiny/" in the icon URL.
		Response<FiltersResponse> full = fx.getFilters( true, time.getServerTime() );
		assertEquals( "Original", full.getData().getFilters().get( 0 ).getLabel() );
		assertTrue( full.getData().getFilters().get( 0 ).getIconUrl().contains( "/full/" ) );
		assertTrue( fx.getFilters( false, time.getServerTime() ).getData().getFilters().get( 0 ).getIconUrl().contains( "/tiny/" ) );
		assertEquals( 1, fx.getFilters().getData().getFilters().size() );

		assertEquals( "0", fx.getFilter( "0" ).getData().getId() );
	}

	@Test
	public void uploadsAndRenders() throws Exception {
		// The bitmap upload is compressed again by the client, so only its 30 x 20 size is
		// checked, while the URI and file uploads must come back byte for byte.
		Bitmap bitmap = BitmapFactory.decodeByteArray( png( 30, 20 ), 0, png( 30, 20 ).length );
		Response<UploadResponse> fromBitmap = fx.upload( bitmap, CompressFormat.PNG, 100 );
		assertImage( fetch( fromBitmap, fromBitmap.getData().getUrl() ), 30, 20 );

		Uri uri = Uri.parse( "content://media/external/images/1" );
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The shadow resolver serves these PNG bytes when the client opens this URI.
		shadowOf( resolver ).registerInputStream( uri, new ByteArrayInputStream( png( 12, 8 ) ) );
		Response<UploadResponse> fromUri = fx.upload( uri, resolver );
		assertArrayEquals( png( 12, 8 ), fetch( fromUri, fromUri.getData().getUrl() ) );

		File file = File.createTempFile( "upload", ".png" );
		FileOutputStream out = new FileOutputStream( file );
		out.write( png( 5, 6 ) );
		out.close();
		Response<UploadResponse> fromFile = fx.upload( file.getPath(), CompressFormat.PNG );
		String uploaded = fromFile.getData().getUrl();
		assertArrayEquals( png( 5, 6 ), fetch( fromFile, uploaded ) );

		// Filter "0" is the "Original" entry, so rendering it returns the uploaded bytes
		// unchanged.
		Ticket ticket = new Ticket( uploaded, "0" );
		Response<RenderResponse> render = fx.render( ticket );
		assertArrayEquals( png( 5, 6 ), fetch( render, render.getData().getUrl() ) );

		MoaActionList actions = new MoaActionList( uploaded );
		// A uniform blue image is the same once it is flipped, so the rendered bytes can still
		// equal the upload.
		actions.add( new Action( "flip" ) );
		Response<RenderResponse> rendered = fx.render( actions );
		assertArrayEquals( png( 5, 6 ), fetch( rendered, rendered.getData().getUrl() ) );

		// 3 columns and 2 rows of 10 x 10 cells give 30 x 20; with the defaults, 2 columns and 1
		// row give 128 x 64, which means 64 x 64 cells.
		Response<RenderResponse> grid = fx.renderTumbnailGrid( ticket, 3, 2, 10, 10 );
		assertImage( fetch( grid, grid.getData().getUrl() ), 30, 20 );
		Response<RenderResponse> defaultGrid = fx.renderTumbnailGrid( ticket, 2, 1 );
		assertImage( fetch( defaultGrid, defaultGrid.getData().getUrl() ), 128, 64 );
	}

	@Test
	public void aWrongSecretGetsTheServiceError() {
		// With a wrong secret the service's error text is passed through, data stays null, and the
		// server time is still filled in.
		Response<TimeResponse> time = new AviaryFX( "key", "wrong", new DefaultHttpClient() ).getTime();
		assertEquals( "Invalid signature", time.getError() );
		assertNull( time.getData() );
		assertNotNull( time.getServerTime() );
	}

	@Test(expected = FileNotFoundException.class)
	public void aMissingFileIsNotFound() throws Exception {
		// The exception comes out of upload itself and is not wrapped in a Response.
		fx.upload( "/no/such/image.png", CompressFormat.PNG );
	}

	@Test
	public void defaultHttpClientNeedsAndroidHttpClient() {
		// SDK 35 has no android.net.http.AndroidHttpClient, so the lookup fails and answers null
		assertNull( AviaryFX.createDefaultHttpClient() );
	}
}
