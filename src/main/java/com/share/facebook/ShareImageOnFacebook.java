/*
 * Posts a bitmap to Facebook, then logs out. creat must run first: it creates the Handler and the
 * AsyncFacebookRunner, restores any saved session, registers the session listeners and starts
 * authorization. A successful login calls sharePhoto, which JPEG-encodes the bitmap and sends it
 * asynchronously with the photos.upload method. PhotoUploadListener dismisses the progress dialog
 * and reports the result through the Handler. After a successful upload it logs out, and the
 * logout listener clears the stored session.
 */
package com.share.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

public class ShareImageOnFacebook {
	
		private Context mContext;
		private ProgressDialog dialog;
		private Facebook mFacebook;
		private AsyncFacebookRunner mAsyncRunner;
		private Handler mHandler;
		private Bitmap bitmapImageForShare;
		public static final String TAG = "Share Image";
		final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
		final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
		/**
		 * Permissions requested from the user on every authorize call in login.
		 */
		String[] permissions = {"offline_access", "publish_stream","user_photos","publish_checkins","photo_upload" };
		
	public ShareImageOnFacebook(Context context,Bitmap bitmapImage,Facebook facebook) {
		mContext = context;
		bitmapImageForShare = bitmapImage; 
		mFacebook = facebook;
	}
	/**
	 * Sets up the session and listeners, then logs in
	 */
	public void creat() {
		// Bound to the thread that calls creat; runner callbacks arrive on background threads and
		// post their toasts and logout events through it.
		mHandler = new Handler();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// Restoring before authorize lets a stored session be loaded into the Facebook object.
		SessionStore.restore(mFacebook, mContext);
		SessionEvents.addAuthListener(new SampleAuthListener());
		SessionEvents.addLogoutListener(new SampleLogoutListener());
		login();
		
	}
	/**
	 * To login to facebook
	 */
	public void login() {
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		mFacebook.authorize((Activity) mContext, permissions, new LoginDialogListener());
	}
	/**
	 * To upload photo to facebook
	 */
	public void sharePhoto(){
		// Shows an indeterminate, cancelable dialog; the upload listener dismisses it on success
		// or failure.
		dialog = ProgressDialog.show(mContext, "", "please wait...", true, true);
		Bundle params = new Bundle();
		 params.putString("method", "photos.upload");
			Log.d(TAG, "row byte are : "+bitmapImageForShare.getRowBytes());

		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 // The whole image is encoded at quality 100 into memory, so the byte array grows with the
		 // bitmap size.
		 bitmapImageForShare.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 byte[] data = baos.toByteArray();
		 params.putByteArray("picture", data);
		 
     	// Returns at once; the outcome arrives later on PhotoUploadListener.
     	mAsyncRunner.request(null, params,"POST", new PhotoUploadListener(), null);
	}
	/**
	 * To logout from facebook
	 */
	public void logout() {
		SessionEvents.onLogoutBegin();
		mAsyncRunner.logout(mContext, new LogoutRequestListener());
	}
	
	/*
	 * Saves the session once authorization succeeds
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {
		
		public void onAuthSucceed() {
			Log.d(TAG, "you are log in....");
			// Saves the session so that the restore in a later creat can load it.
			SessionStore.save(mFacebook, mContext);
		}
		public void onAuthFail(String error) {
			Log.d(TAG, "Error : "+error);
			Toast.makeText(mContext, "Error : The connection to the server was unsuccessful", Toast.LENGTH_LONG).show();
		}
	}
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		
		public void onLogoutBegin() {
			Log.d(TAG, "Loging out....");
		}
		
		public void onLogoutFinish() {
			Log.d(TAG, "you are log out");
			SessionStore.clear(mContext);
		}
	}
	
	/*
	 * The Callback for notifying the application when authorization succeeds or
	 * fails.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			Log.d("LOGIN", "login sucessfully........");
			// The upload starts only here, so each successful login sends the photo once more.
			sharePhoto();
		}
		
		public void onFacebookError(FacebookError error) {
			// Facebook errors, dialog errors and cancel are all passed on as login errors with a
			// message.
			SessionEvents.onLoginError(error.getMessage());
		}
		
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}
		
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
	public class PhotoUploadListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			dialog.dismiss();
			 // Logs out after each successful upload, so the next share needs a fresh login.
			 logout(); // log out from facebook...
			mHandler.post(new Runnable() {

				public void run() {
					
					Log.d(TAG,"your photo is shared....");
					Toast.makeText(mContext, "Your Photo is sucessfully uploaded....", Toast.LENGTH_LONG).show();
				
				}
			});
		}
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			super.onFacebookError(e, state);
			Log.d(TAG, "Facebook error : "+e);
			uploadFailed();
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			super.onFileNotFoundException(e, state);
			Log.d(TAG, "File not found exception : "+e);
			uploadFailed();
		}
		/**
		 * Shared by both failure callbacks: closes the dialog and posts the failure toast through
		 * the Handler.
		 */
		private void uploadFailed() {
			dialog.dismiss();
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "Your Photo could not be uploaded....", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	private class LogoutRequestListener extends BaseRequestListener {
		/**
		 * Logout finishes on a runner thread; posting to mHandler runs onLogoutFinish on the
		 * thread that called creat.
		 */
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread,
			// not the background thread
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
		
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			Log.d(TAG, "logout facebook error..."+e);
		}
	};
}
