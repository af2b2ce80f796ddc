/*
 * Makes thumbnails and flipped copies of bitmaps; each public method funnels into draw, which
 * builds one matrix and paints the source once into a fresh ARGB_8888 bitmap, optionally through a
 * color filter.
 */
package com.aviary.android.feather.library.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

	/** Bit 1 mirrors left to right, bit 2 top to bottom. */
	public enum FLIP_MODE {
		None, Horizontal, Vertical, HorizontalVertical
	}

	/** Quarter turns clockwise. */
	public enum ROTATION {
		ROTATE_NULL, ROTATE_90, ROTATE_180, ROTATE_270
	}

	public static Bitmap createThumbnail( Bitmap source, int width, int height, ColorFilter filter, int options ) {
		return draw( source, width, height, FLIP_MODE.None, 0, filter );
	}

	public static Bitmap createThumbnail( Bitmap source, int width, int height, FLIP_MODE flipMode, int options ) {
		return draw( source, width, height, flipMode, 0, null );
	}

	public static Bitmap createThumbnail( Bitmap source, int width, int height, ROTATION rotation, int options ) {
		// The ordinal times 90 gives the angle; for example, ROTATE_270 turns by 270 degrees.
		return draw( source, width, height, FLIP_MODE.None, rotation.ordinal() * 90, null );
	}

	public static Bitmap flip( Bitmap target, FLIP_MODE flipMode ) {
		return draw( target, target.getWidth(), target.getHeight(), flipMode, 0, null );
	}

	/** Draws source flipped, then turned, into a new width x height bitmap that it fills. */
	private static Bitmap draw( Bitmap source, int width, int height, FLIP_MODE flipMode, int degrees, ColorFilter filter ) {
		boolean quarter = degrees % 180 != 0;
		Matrix matrix = new Matrix();
		// Centres the source on the origin so the flip and the rotation pivot about its middle;
		// the last translate moves it to the output's centre.
		matrix.postTranslate( -source.getWidth() / 2f, -source.getHeight() / 2f );
		matrix.postScale( ( flipMode.ordinal() & 1 ) != 0 ? -1 : 1, ( flipMode.ordinal() & 2 ) != 0 ? -1 : 1 );
		matrix.postRotate( degrees );
		// A quarter turn swaps the source's sides, so the width is scaled against the source
		// height; for example, a 200x100 source turned 90 degrees into 50x100 is scaled by 0.5
		// both ways.
		matrix.postScale( (float) width / ( quarter ? source.getHeight() : source.getWidth() ),
				(float) height / ( quarter ? source.getWidth() : source.getHeight() ) );
		matrix.postTranslate( width / 2f, height / 2f );

		Bitmap out = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Paint paint = new Paint( Paint.FILTER_BITMAP_FLAG );
		paint.setColorFilter( filter );
		new Canvas( out ).drawBitmap( source, matrix, paint );
		return out;
	}
}
