/*
 * Stores three JSON strings under fixed keys in a private preferences file and reads them back.
 * One editor is created in init and reused for every write. Each getter returns null when its key
 * has never been stored.
 */
package com.peldevia.photocollagelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceHelper {

	Context mContext;
	private SharedPreferences myPrefs;
	private SharedPreferences.Editor prefsEditor;
	
	public static final String KEY_VIEW_BITMAP_JSON = "viewBitmapJson";
	public static final String KEY_M_IMAGES_JSON = "mImagesJson";
	public static final String KEY_M_IMAGES_DRAWABLE_JSON = "mImagesDrawableJson";
		
	public final String PREFS_NAME = "photoCollagePrefs";
	public final String log_tag = "log_tag";
	
	public SharedPreferenceHelper(Context context) {
		mContext = context;
		
		init();
	}
	
	private void init(){
		myPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = myPrefs.edit();
	}
	
	/**
	 * Each key is committed on its own, so a failure partway through leaves the keys written
	 * before it saved. The boolean results of commit are not checked.
	 */
	public void insertValues(String viewBitmapJson, String mImagesJson, String mImagesDrawableJson){
		
		prefsEditor.putString(KEY_VIEW_BITMAP_JSON, viewBitmapJson);
		prefsEditor.commit();
		
		prefsEditor.putString(KEY_M_IMAGES_JSON, mImagesJson);
		prefsEditor.commit();
		
		prefsEditor.putString(KEY_M_IMAGES_DRAWABLE_JSON, mImagesDrawableJson);
		prefsEditor.commit();
		
		Log.d(log_tag, "values is inserted into shared prefs...");
	}
	
	public String getViewBitmapJson(){
		return myPrefs.getString(KEY_VIEW_BITMAP_JSON, null);
	}
	
	public String getMImagesJson(){
		return myPrefs.getString(KEY_M_IMAGES_JSON, null);
	}
	
	public String getMImagesDrawableJson(){
		return myPrefs.getString(KEY_M_IMAGES_DRAWABLE_JSON, null);
	}
}
