package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

/**
 * A filter that previews its setting number index as a width x height thumbnail of source.
 */
public interface IThumbnailIndexFilter {

	Bitmap getThumbnail( int index, int pack, Bitmap source, int width, int height, int options );
}
