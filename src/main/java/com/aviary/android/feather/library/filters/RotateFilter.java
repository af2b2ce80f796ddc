/*
 * Offers four rotation presets in quarter turns, with index 0 through 3. Thumbnails are rotated
 * through BitmapUtils, and execute turns the same index into an angle for the native rotate90
 * action, so both paths read the index as a number of quarter turns.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.Action;
import com.aviary.android.feather.library.utils.BitmapUtils;

import org.json.JSONException;

class RotateFilter implements IFilter, IThumbnailIndexFilter {

	@Override
	public Bitmap getThumbnail( int index, int pack, Bitmap source, int width, int height, int options ) {
		Bitmap out = null;

		// An index outside 0 to 3 returns null.
		switch ( index ) {
			case 0:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.ROTATION.ROTATE_NULL, options );
				break;

			case 1:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.ROTATION.ROTATE_90, options );
				break;

			case 2:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.ROTATION.ROTATE_180, options );
				break;

			case 3:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.ROTATION.ROTATE_270, options );
				break;
		}

		return out;
	}

	@Override
	public Bitmap execute( Bitmap src, int value, int pack ) {

		Action action = new Action( "rotate90" );
		// The angle is value times 90; preset 3 sends 270.
		action.setValue( "angle", value * 90 );

		Bitmap out = src;
		try {
			// On a JSON failure the trace is printed and the source bitmap is returned unchanged.
			out = NativeFilterProxy.executeAction( action, src );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return out;
	}
}
