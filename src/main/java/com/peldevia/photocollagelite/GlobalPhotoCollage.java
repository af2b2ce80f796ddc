package com.peldevia.photocollagelite;

import android.graphics.Bitmap;

/**
 * Process-wide static state shared between activities. It lasts only as long as the process.
 */
public class GlobalPhotoCollage {

	//variable use for image editing
	public static Bitmap localBitmap = null;
	public static boolean is_camera_clicked = false;

	//Ad helper object 
	public static AdHelper adHelper = new AdHelper();
	
	//There is only one instance of sorter view for whole appliction
	public static PhotoSortrView photoSorterView = null; 
	
	
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";

	public static final String TWIT_PIC_API_KEY = "YOUR_TWITPIC_API_KEY";
	
	public static final String FACEBOOK_API_KEY = "YOUR_FACEBOOK_APP_ID";
	
}
