package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.Action;
import com.aviary.android.feather.library.moa.Moa;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs an action on a bitmap through the native renderer.
 */
public class NativeFilterProxy {

	/** The renderer takes a JSON array of actions and leaves its output in the result's bitmap. */
	public static Bitmap executeAction( Action action, Bitmap src ) throws JSONException {
		Moa.Result result = new Moa.Result();
		Moa.applyActions( new JSONArray().put( action.toJSON() ).toString(), src, result );
		return result.bitmap;
	}
}
