/*
 * Uploads an image file to Twitpic and then tweets its link. creat drops any stored token, starts
 * authorization and installs a listener whose onComplete shows the user name and runs ImageSender.
 * On a background thread, ImageSender builds the OAuth settings from the consumer keys in
 * GlobalPhotoCollage and the access token from TwitterSession, then uploads the file. Back on the
 * UI thread, it posts a status containing the returned URL and shows a toast with the result.
 */
package com.share.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peldevia.photocollagelite.GlobalPhotoCollage;

import java.io.File;
import java.net.URL;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;
import twitter4j.util.ImageUpload;

public class ShareImageOnTwitter {
	private static final String TAG = "Share Image Twitter";
	private Uri shareImageUri;
	private String mPath;
	private TwitterApp mTwitter;
	private ProgressDialog mProgressDialog;
	public Context mContext;

	public ShareImageOnTwitter(Context context,TwitterApp twitterApp,Uri imageUri) {
		mContext = context;
		mTwitter = twitterApp;
		shareImageUri = imageUri;
		// Only the path of the Uri is kept; doInBackground opens it as a File, so the Uri must
		// name a file on disk.
		mPath = shareImageUri.getPath();
		Log.d("SHARE TWITTER", "image uri :"+imageUri+" mpath : "+mPath);
	}
	/**
	 * Resets any stored token and starts authorization
	 */
	public void creat() {
		// Clearing an existing token means each share goes through authorization again.
		if (mTwitter.hasAccessToken()) {
			mTwitter.resetAccessToken();
		}
		mTwitter.authorize();
		mTwitter.setListener(mTwLoginDialogListener);
	}
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		
		public void onError(String value) {
			Toast.makeText(mContext, "Twitter connection failed",Toast.LENGTH_LONG).show();
		}

		
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			// An empty user name is shown as "No Name".
			username = (username.equals("")) ? "No Name" : username;

			Toast.makeText(mContext, "Connected to Twitter as " + username,Toast.LENGTH_LONG).show();
			// Started with no arguments; doInBackground ignores its URL parameters.
			new ImageSender().execute();
		}
	};
	private class ImageSender extends AsyncTask<URL, Integer, Long> {
		private String url;

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "","Sending image...", true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(URL... params) {
			// 0 means failure and 1 means the upload returned a URL; onPostExecute branches on it.
			long result = 0;
			TwitterSession session = new TwitterSession(mContext);
			AccessToken twitpicAccessToken = session.getAccessToken();
			Configuration conf = new ConfigurationBuilder()
					.setOAuthConsumerKey(GlobalPhotoCollage.TWITTER_CONSUMER_KEY)
					.setOAuthConsumerSecret(GlobalPhotoCollage.TWITTER_SECRET_KEY)
					.setOAuthAccessToken(twitpicAccessToken.getToken())
					.setOAuthAccessTokenSecret(twitpicAccessToken.getTokenSecret()).build();
			// Builds a second AccessToken from the values just placed in conf.
			OAuthAuthorization oauth = new OAuthAuthorization(conf,
					conf.getOAuthConsumerKey(), conf.getOAuthConsumerSecret(),
					new AccessToken(conf.getOAuthAccessToken(),
							conf.getOAuthAccessTokenSecret()));
			ImageUpload imageUpload = ImageUpload.getTwitpicUploader(GlobalPhotoCollage.TWIT_PIC_API_KEY, oauth);
			Log.d(TAG, "Start sending image...");
			try {
				// The returned Twitpic URL is kept in the field so onPostExecute can show and
				// tweet it.
				url = imageUpload.upload(new File(mPath));
				result = 1;
				Log.d(TAG, "Image uploaded, Twitpic url is " + url);
			} catch (Exception e) {
				Log.e(TAG, "Failed to send image");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			mProgressDialog.cancel();
			// result is a Long compared with an int literal, so it is unboxed: 1L matches and 0L
			// gives the failure text.
			String text = (result == 1) ? "Image sent successfully.\n Twitpic url is: "
					+ url
					: "Failed to send image";
			
			// the status carries the link, so it is posted only after an upload
			if (result == 1) {
				try {
					// If posting the status throws, the toast reports that failure instead of the
					// upload URL.
					mTwitter.updateStatus("Look at this Photo! "+url); // post updating on user wall
				} catch (Exception e) {
					text = "Failed to post the status on Twitter";
					e.printStackTrace();
				}
			}
			Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
		}
	};
}
