/*
 * Robolectric tests that run each filter's getThumbnail and execute on tiny bitmaps. Grey rows
 * check the colour filters by their red channel. A single red pixel in a black 4 x 2 bitmap shows
 * where flip and rotate move the top-left corner.
 */
package com.aviary.android.feather.library.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private static Bitmap grey( int... levels ) {
		Bitmap bitmap = Bitmap.createBitmap( levels.length, 1, Bitmap.Config.ARGB_8888 );
		for ( int x = 0; x < levels.length; x++ ) {
			bitmap.setPixel( x, 0, Color.rgb( levels[x], levels[x], levels[x] ) );
		}
		return bitmap;
	}

	private static void assertLevels( Bitmap bitmap, int... levels ) {
		for ( int x = 0; x < levels.length; x++ ) {
			int pixel = bitmap.getPixel( x, 0 );
			// The red channel must match within 1, and alpha must stay at 255.
			assertEquals( "pixel " + x, levels[x], Color.red( pixel ), 1 );
			assertEquals( 255, Color.alpha( pixel ) );
		}
	}

	/** A 4 x 2 bitmap, black but for a red top-left corner. */
	private static Bitmap marked() {
		Bitmap bitmap = Bitmap.createBitmap( 4, 2, Bitmap.Config.ARGB_8888 );
		bitmap.eraseColor( Color.BLACK );
		bitmap.setPixel( 0, 0, Color.RED );
		return bitmap;
	}

	private static void assertRedAt( Bitmap bitmap, int width, int height, int x, int y ) {
		assertEquals( width, bitmap.getWidth() );
		assertEquals( height, bitmap.getHeight() );
		for ( int j = 0; j < height; j++ ) {
			for ( int i = 0; i < width; i++ ) {
				assertEquals( "(" + i + "," + j + ")", i == x && j == y ? Color.RED : Color.BLACK, bitmap.getPixel( i, j ) );
			}
		}
	}

	@Test
	public void brightnessScalesEachChannel() {
		BrightnessFilter filter = new BrightnessFilter();
		// Index 1 scales each channel by about 0.77: 200 becomes 154 and 100 becomes 77.
		assertLevels( filter.getThumbnail( 1, 0, grey( 200, 100 ), 2, 1, 0 ), 154, 77 );
		assertLevels( filter.execute( grey( 200, 100 ), 1, 0 ), 154, 77 );
		// an index outside 0-3 has amount 0: black
		assertLevels( filter.getThumbnail( 7, 0, grey( 200 ), 1, 1, 0 ), 0 );
		assertLevels( filter.execute( grey( 200 ), -1, 0 ), 0 );
	}

	@Test
	public void contrastKeepsMidGreyAndSpreadsTheRest() {
		ContrastFilter filter = new ContrastFilter();
		// Mid-grey 128 stays fixed while distances from it are scaled: index 3 multiplies them by
		// about 1.32 (200 becomes 223, 50 becomes 25), and execute with index 0 by about 2/3 (200
		// becomes 176, 50 becomes 76).
		assertLevels( filter.getThumbnail( 3, 0, grey( 128, 200, 50 ), 3, 1, 0 ), 128, 223, 25 );
		assertLevels( filter.execute( grey( 128, 200, 50 ), 0, 0 ), 128, 176, 76 );
		// amount 0 flattens everything to mid-grey
		assertLevels( filter.execute( grey( 200, 50 ), 9, 0 ), 128, 128 );
	}

	@Test
	public void flipMovesTheMarkedCorner() {
		FlipFilter filter = new FlipFilter();
		// Index 0 leaves the corner in place, 1 mirrors it left to right, 2 top to bottom, and 3
		// both ways.
		int[][] corners = { { 0, 0 }, { 3, 0 }, { 0, 1 }, { 3, 1 } };
		for ( int index = 0; index < 4; index++ ) {
			assertRedAt( filter.getThumbnail( index, 0, marked(), 4, 2, 0 ), 4, 2, corners[index][0], corners[index][1] );
			assertRedAt( filter.execute( marked(), index, 0 ), 4, 2, corners[index][0], corners[index][1] );
		}
		// Index 4 gives no thumbnail, but execute returns the bitmap unchanged.
		assertNull( filter.getThumbnail( 4, 0, marked(), 4, 2, 0 ) );
		assertRedAt( filter.execute( marked(), 4, 0 ), 4, 2, 0, 0 );
	}

	@Test
	public void rotateTurnsClockwiseByQuarters() {
		RotateFilter filter = new RotateFilter();
		assertRedAt( filter.getThumbnail( 0, 0, marked(), 4, 2, 0 ), 4, 2, 0, 0 );
		// A quarter turn of the 4 x 2 bitmap gives 2 x 4, and the top-left pixel moves to the
		// top-right corner (1, 0); the thumbnail is asked for with the turned size.
		assertRedAt( filter.getThumbnail( 1, 0, marked(), 2, 4, 0 ), 2, 4, 1, 0 );
		assertRedAt( filter.getThumbnail( 2, 0, marked(), 4, 2, 0 ), 4, 2, 3, 1 );
		assertRedAt( filter.getThumbnail( 3, 0, marked(), 2, 4, 0 ), 2, 4, 0, 3 );
		// A negative index yields no thumbnail.
		assertNull( filter.getThumbnail( -1, 0, marked(), 4, 2, 0 ) );

		assertRedAt( filter.execute( marked(), 1, 0 ), 2, 4, 1, 0 );
		assertRedAt( filter.execute( marked(), 2, 0 ), 4, 2, 3, 1 );
		assertRedAt( filter.execute( marked(), 3, 0 ), 2, 4, 0, 3 );
		// four quarter turns come back round
		assertRedAt( filter.execute( marked(), 4, 0 ), 4, 2, 0, 0 );
	}
}
