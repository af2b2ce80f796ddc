/*
 * Offers four flip presets: index 0 leaves the image as is, 1 flips horizontally, 2 vertically and
 * 3 both ways. Thumbnails are flipped directly through BitmapUtils, while execute encodes the same
 * choice as two boolean flags in a native flip action. Both paths must therefore give each index
 * the same meaning.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.Action;
import com.aviary.android.feather.library.utils.BitmapUtils;

import org.json.JSONException;

class FlipFilter implements IFilter, IThumbnailIndexFilter {

	/**
	 * Flip.
	 * 
	 * @param target
	 *           the target
	 * @param flipMode
	 *           the flip mode
	 * @return the bitmap
	 */
	public Bitmap flip( Bitmap target, BitmapUtils.FLIP_MODE flipMode ) {
		return BitmapUtils.flip( target, flipMode );
	}

	@Override
	public Bitmap getThumbnail( int index, int pack, Bitmap source, int width, int height, int options ) {
		Bitmap out = null;

		// An index outside 0 to 3 matches no case and returns null.
		switch ( index ) {
			case 0:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.FLIP_MODE.None, options );
				break;

			case 1:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.FLIP_MODE.Horizontal, options );
				break;

			case 2:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.FLIP_MODE.Vertical, options );
				break;

			case 3:
				out = BitmapUtils.createThumbnail( source, width, height, BitmapUtils.FLIP_MODE.HorizontalVertical, options );
				break;
		}

		return out;
	}

	@Override
	public Bitmap execute( Bitmap src, int value, int pack ) {

		Action action = new Action( "flip" );
		// Both flags start false, so value 0 or any unmatched value still sends both keys, each
		// set to false.
		action.setValue( "horizontal", false );
		action.setValue( "vertical", false );

		switch ( value ) {
			case 1:
				// Each case only switches on the flags it needs; those it leaves keep the false
				// set above.
				action.setValue( "horizontal", true );
				break;
			case 2:
				action.setValue( "vertical", true );
				break;
			case 3:
				action.setValue( "horizontal", true );
				action.setValue( "vertical", true );
				break;
		}

		Bitmap out = src;
		try {
			// On a JSON failure the trace is printed and the source bitmap is returned.
			out = NativeFilterProxy.executeAction( action, src );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return out;
	}
}
