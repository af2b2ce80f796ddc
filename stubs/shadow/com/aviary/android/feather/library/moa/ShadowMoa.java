// Stand-in for Moa's native renderer: a Robolectric shadow.
package com.aviary.android.feather.library.moa;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.aviary.android.feather.library.utils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Moa's native renderer (libraries cutils, jpeg, android_runtime, feathernative),
 * which can't be had here: a Robolectric shadow that loads no library and runs the actions the
 * filters send (flip, rotate90, brightnesscontrast) on the bitmap's pixels.
 */
@Implements( value = Moa.class, isInAndroidSdk = false )
public class ShadowMoa {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void applyActions( String streams, Bitmap inout, Moa.Result result ) throws Exception {
		Bitmap bitmap = inout;
		JSONArray actions = new JSONArray( streams );
		for ( int i = 0; i < actions.length(); i++ ) {
			JSONObject action = actions.getJSONObject( i );
			String name = action.getString( "name" );
			if ( name.equals( "flip" ) ) {
				int mode = ( action.getBoolean( "horizontal" ) ? 1 : 0 ) | ( action.getBoolean( "vertical" ) ? 2 : 0 );
				bitmap = BitmapUtils.flip( bitmap, BitmapUtils.FLIP_MODE.values()[mode] );
			} else if ( name.equals( "rotate90" ) ) {
				int turns = ( action.getInt( "angle" ) / 90 % 4 + 4 ) % 4;
				boolean quarter = turns % 2 == 1;
				bitmap = BitmapUtils.createThumbnail( bitmap, quarter ? bitmap.getHeight() : bitmap.getWidth(),
						quarter ? bitmap.getWidth() : bitmap.getHeight(), BitmapUtils.ROTATION.values()[turns], 0 );
			} else if ( name.equals( "brightnesscontrast" ) ) {
				// brightness scales each channel, then contrast spreads it around mid-grey
				float b = (float) action.getDouble( "brightnessvalue" ), c = (float) action.getDouble( "contrastvalue" );
				float offset = 128 * ( 1 - c );
				ColorMatrix matrix = new ColorMatrix( new float[] { b * c, 0, 0, 0, offset, 0, b * c, 0, 0, offset, 0, 0, b * c, 0, offset, 0, 0, 0, 1, 0 } );
				bitmap = BitmapUtils.createThumbnail( bitmap, bitmap.getWidth(), bitmap.getHeight(), new ColorMatrixColorFilter( matrix ), 0 );
			} else {
				throw new IllegalArgumentException( "unknown action " + name );
			}
		}
		result.bitmap = bitmap;
	}
}
