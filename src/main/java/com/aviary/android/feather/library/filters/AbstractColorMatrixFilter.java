package com.aviary.android.feather.library.filters;

import android.graphics.ColorMatrixColorFilter;

/**
 * A filter whose thumbnails are drawn through a 4x5 color matrix made from the setting's amount.
 */
public abstract class AbstractColorMatrixFilter implements IFilter, IThumbnailIndexFilter {

	public abstract float getAmount( int value, int pack );

	protected abstract float[] getArray( float amount );

	public ColorMatrixColorFilter apply( float amount ) {
		return new ColorMatrixColorFilter( getArray( amount ) );
	}
}
