/*
 * Maps a preset index from 0 to 3 to a brightness scale factor and uses it in two ways.
 * getThumbnail builds a color-matrix filter from the factor for previews, while execute sends the
 * same factor, with contrast held at 1, to the native brightnesscontrast action.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;

import com.aviary.android.feather.library.moa.Action;
import com.aviary.android.feather.library.utils.BitmapUtils;

import org.json.JSONException;

class BrightnessFilter extends AbstractColorMatrixFilter {

	@Override
	public float getAmount( int value, int pack ) {
		// Presets rise in steps of about 0.44 around 1.0; any other index returns 0, which makes
		// getArray zero every color channel.
		switch ( value ) {
			case 0:
				return 0.33f;

			case 1:
				return 0.77f;

			case 2:
				return 1.21f;

			case 3:
				return 1.66f;

			default:
				return 0;
		}
	}

	@Override
	public Bitmap getThumbnail( int index, int pack, Bitmap source, int width, int height, int options ) {
		float value = getAmount( index, pack );
		ColorMatrixColorFilter filter = apply( value );
		return BitmapUtils.createThumbnail( source, width, height, filter, options );
	}

	@Override
	public Bitmap execute( Bitmap src, int value, int pack ) {
		Action action = new Action( "brightnesscontrast" );

		action.setValue( "contrastvalue", 1 );
		action.setValue( "brightnessvalue", getAmount( value, pack ) );

		Bitmap out = src;
		try {
			// If building the action's JSON throws, the trace is printed and the source bitmap is
			// returned unchanged.
			out = NativeFilterProxy.executeAction( action, src );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return out;
	}

	@Override
	protected float[] getArray( float amount ) {
        // Scales R, G and B by amount with no offset and leaves alpha alone; for preset 2, a
        // channel of 100 becomes 121.
        return new float[] {
						amount, 0, 0, 0, 0,
						0, amount, 0, 0, 0,
						0, 0, amount, 0, 0,
						0, 0, 0, 1, 0
		};
	}
}
