/*
 * The constructor loads any saved token into the client, so updateStatus can work without a new
 * sign-in. mTwitter, mRequestToken, mAccessToken and mProgressDlg are shared between the worker
 * threads that do the network calls and the runnables posted to the main thread. processVerifier
 * depends on the mRequestToken that authorize stored. Every outcome, success or failure, ends in
 * finish, which dismisses the current progress dialog and reports to the listener.
 */
package com.share.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/**
 * Signs in to Twitter with twitter4j's OAuth and keeps the access token in TwitterSession.
 * authorize() gets a request token, shows the authorization page in a dialog with a WebView,
 * exchanges the callback's verifier for the access token and then calls the listener, which may
 * be set after authorize() is called.
 */
public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private static final String TAG = "TwitterApp";
	public static final String CALLBACK_URL = "twitterapp://connect";

	private final Context mContext;
	private final String mConsumerKey, mSecretKey;
	private final TwitterSession mSession;
	/**
	 * Bound to the main looper, so dialogs and listener calls posted from the worker threads run
	 * on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Twitter mTwitter;
	private AccessToken mAccessToken;
	private RequestToken mRequestToken;
	private TwDialogListener mListener;
	private ProgressDialog mProgressDlg;

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		mContext = context;
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
		mSession = new TwitterSession(context);
		mTwitter = new TwitterFactory().getOAuthAuthorizedInstance(consumerKey, secretKey);
		mAccessToken = mSession.getAccessToken();
		// Only a token found in TwitterSession is applied; without one, hasAccessToken stays false
		// until processVerifier succeeds.
		if (mAccessToken != null)
			mTwitter.setOAuthAccessToken(mAccessToken);
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mAccessToken != null;
	}

	/** Forgets the kept token; the next authorize() starts without one. */
	public void resetAccessToken() {
		mSession.resetAccessToken();
		mAccessToken = null;
		// A new client is built because the old one would still carry the access token that was
		// set on it.
		mTwitter = new TwitterFactory().getOAuthAuthorizedInstance(mConsumerKey, mSecretKey);
	}

	public String getUsername() {
		return mSession.getUsername();
	}

	public void updateStatus(String status) throws Exception {
		mTwitter.updateStatus(status);
	}

	public void authorize() {
		// Shown on the calling thread; on success the posted runnable dismisses it, and on failure
		// finish does.
		mProgressDlg = ProgressDialog.show(mContext, "", "Initializing ...", true);
		new Thread() {
			public void run() {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = mRequestToken.getAuthorizationURL();
					mHandler.post(new Runnable() {
						public void run() {
							mProgressDlg.dismiss();
							showLoginDialog(url);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Failed to get request token: " + e);
					finish(null, "Error getting request token");
				}
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other URLs load in the WebView as usual; only the callback is caught, the dialog
				// closed, and its oauth_verifier query parameter handed on. That parameter may be
				// null if the URL lacks it.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				processVerifier(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dialog.dismiss();
				// The WebView's error description becomes the text passed to the listener's
				// onError.
				finish(null, description);
			}
		});
		// Cancelling the dialog, for example with the back key, is reported as an error rather
		// than ignored.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				finish(null, "Authorization cancelled");
			}
		});
		dialog.setContentView(webView);
		webView.loadUrl(url);
		dialog.show();
	}

	private void processVerifier(final String verifier) {
		mProgressDlg = ProgressDialog.show(mContext, "", "Finalizing ...", true);
		new Thread() {
			public void run() {
				try {
					// Exchanges the request token saved by authorize, together with the verifier,
					// for the access token; this fails if authorize has not run first.
					mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// A second network call fetches the screen name, which is stored alongside the
					// token and also returned to the listener.
					String username = mTwitter.verifyCredentials().getScreenName();
					mSession.storeAccessToken(mAccessToken, username);
					finish(username, null);
				} catch (Exception e) {
					Log.e(TAG, "Failed to get access token: " + e);
					finish(null, "Error getting access token");
				}
			}
		}.start();
	}

	/** Tells the listener on the main thread: onComplete(value), or onError(error) when error is set. */
	private void finish(final String value, final String error) {
		mHandler.post(new Runnable() {
			public void run() {
				// Dismisses whichever progress dialog was shown last, from authorize or from
				// processVerifier.
				if (mProgressDlg != null)
					mProgressDlg.dismiss();
				// With no listener set when the runnable runs, the result is dropped.
				if (mListener == null)
					return;
				if (error == null)
					mListener.onComplete(value);
				else
					mListener.onError(error);
			}
		});
	}
}
