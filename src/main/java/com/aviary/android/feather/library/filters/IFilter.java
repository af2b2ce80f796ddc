package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

/**
 * A filter applied to a whole image. value picks the filter's setting, pack the set it comes from.
 */
public interface IFilter {

	Bitmap execute( Bitmap src, int value, int pack );
}
