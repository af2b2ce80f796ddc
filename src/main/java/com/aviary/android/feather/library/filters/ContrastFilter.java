/*
 * Works like the brightness filter but for contrast: a preset index picks a factor, thumbnails use
 * a color matrix built from it, and execute passes the factor to the native brightnesscontrast
 * action with brightness held at 1.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;

import com.aviary.android.feather.library.moa.Action;
import com.aviary.android.feather.library.utils.BitmapUtils;

import org.json.JSONException;

class ContrastFilter extends AbstractColorMatrixFilter {

	@Override
	public Bitmap getThumbnail( int index, int pack, Bitmap source, int width, int height, int options ) {
		float value = getAmount( index, pack );
		ColorMatrixColorFilter filter = apply( value );
		return BitmapUtils.createThumbnail( source, width, height, filter, options );
	}

	@Override
	public Bitmap execute( Bitmap src, int value, int pack ) {

		Action action = new Action( "brightnesscontrast" );

		action.setValue( "brightnessvalue", 1 );
		action.setValue( "contrastvalue", getAmount( value, pack ) );

		Bitmap out = src;
		try {
			// On a JSON failure the trace is printed and the source bitmap comes back unchanged.
			out = NativeFilterProxy.executeAction( action, src );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return out;
	}

	@Override
	public float getAmount( int value, int pack ) {
		// Presets step by 0.22 around 1.0; any other index returns 0.
		switch ( value ) {
			case 0:
				return 0.66f;

			case 1:
				return 0.88f;

			case 2:
				return 1.1f;

			case 3:
				return 1.32f;

			default:
				return 0;
		}
	}

	@Override
	protected float[] getArray( float amount ) {

        // This offset keeps mid-gray fixed while amount stretches values around 128; for amount
        // 1.32, a is -40.96, so 128 maps to 168.96 - 40.96 = 128 and 200 maps to 223.04.
        float a = 128 * ( 1 - amount );

        return new float[] {
						amount, 0, 0, 0, a,
						0, amount, 0, 0, a,
						0, 0, amount, 0, a,
						0, 0, 0, 1, 0
		};
	}
}
