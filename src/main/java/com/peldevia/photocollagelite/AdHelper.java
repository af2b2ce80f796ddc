/*
 * Rotates a banner area between a MobFox ad and an AdMob ad inside a ViewFlipper placed in the
 * mobfoxContent layout. creatAd must run first: it sets the activity, builds both ad views and
 * starts a background thread whose Handler asks MobFox for its next ad when it receives
 * REFRESH_AD. MobFox success shows the MobFox child. MobFox failure or no fill tries AdMob
 * instead. An AdMob result, good or bad, schedules the next MobFox request REFRESH_INTERVAL later,
 * which keeps the cycle going. The pause, resume and destroy methods cancel, restart or end that
 * cycle.
 */
package com.peldevia.photocollagelite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

public class AdHelper implements BannerListener,AdListener{
	
	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";
	
	private static String TAG = "Error at Ad";
	
	private AdView adMobView;
	private MobFoxView mobfoxView;
	private AdRequest adMobRequest;
	
	/**
	 * Delay in milliseconds (30 s) before the next MobFox request is sent to the refresh thread.
	 */
	private static final long REFRESH_INTERVAL = 30000;
	private static final int REFRESH_AD = 101;
	/**
	 * Both are assigned on the refresh thread, so they can still be null just after creatAd
	 * returns, and they are null again after onAdDestroy; every sender checks refreshHandler for
	 * null first.
	 */
	private Looper refreshLooper;
	private Handler refreshHandler;
	
	private RelativeLayout layout;
	private ViewFlipper viewFlipper;
	
	private Activity mActivity;
	
	public void creatAd(Activity activity){
		
		mActivity = activity;
		
		// The thread exists only to own a Looper, so loadNextAd runs on this thread and not on the
		// UI thread.
		Thread refreshThread = new Thread(){
			public void run() {
				Log.i(TAG, "Refresh Thread started");
				Looper.prepare();
				refreshLooper = Looper.myLooper();
				refreshHandler = new Handler(refreshLooper){

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case REFRESH_AD:
							Log.i(TAG, "Refresh Ad message received. Requesting ad from MobFox");
							mobfoxView.loadNextAd();
							break;
						}
					}};

					// Blocks here, handling messages, until onAdDestroy calls quit; only then is
					// the stop message logged.
					Looper.loop();
					Log.i(TAG, "Refresh Thread stopped");
			}

		};
		refreshThread.start();
		
		
		layout = (RelativeLayout)mActivity.findViewById(R.id.mobfoxContent);
		
		boolean includeLocation = true;
		boolean useAnimation = true;
		mobfoxView = new MobFoxView(mActivity, MOBFOX_PUBLISHER_ID, Mode.LIVE, includeLocation, useAnimation);
		mobfoxView.setBannerListener(this);
		
		adMobView = new AdView(mActivity, AdSize.BANNER, ADMOB_PUBLISHER_ID);
		adMobView.setAdListener(this);
		adMobRequest = buildAdMobRequest();
		
		// If the superclass throws IllegalArgumentException while detaching, the flipper stops
		// flipping and the exception goes no further.
		viewFlipper = new ViewFlipper(mActivity){
			@Override
			protected void onDetachedFromWindow() {
				try {
					super.onDetachedFromWindow();
				} catch (IllegalArgumentException e) {
					stopFlipping();
				}
			}
		};
		
		// The order of these two calls fixes the child indices: 0 is MobFox and 1 is AdMob, which
		// the setDisplayedChild calls rely on.
		viewFlipper.addView(mobfoxView);
		viewFlipper.addView(adMobView);
		
		if (useAnimation) {
			// Slides in from one parent height below (Y 1.0 to 0.0) over 1000 ms; the out
			// animation moves from 0.0 to -1.0, so the old ad leaves upward.
			Animation slideInAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
					);
			slideInAnimation.setDuration(1000);

			Animation slideOutAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f
					);
			slideOutAnimation.setDuration(1000);

			viewFlipper.setInAnimation(slideInAnimation);
			viewFlipper.setOutAnimation(slideOutAnimation);
			viewFlipper.setAnimateFirstView(true);
		}
		viewFlipper.setDisplayedChild(0);
		layout.addView(viewFlipper);
		
		Log.i(TAG, "Activity created");
		
	}
	/**
	 * Builds the one request object that every AdMob fallback reuses, with the keyword "game" and
	 * testing on.
	 */
	public AdRequest buildAdMobRequest(){
	
		AdRequest adMobRequest = new AdRequest();
		adMobRequest.addKeyword("game");
		adMobRequest.setTesting(true);
		return adMobRequest;
	}
	
	
	// when MobFox has no ad. Then binded. 
	@Override
	public void noAdFound() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "No ad Found from MobFox. Falling back to adMob");
				
			}
		});
		// fallback to admob if there is no ad from mobfox
		try {
			// If loadAd throws, AdMob sends no callback, so the MobFox retry is scheduled here to
			// keep the rotation alive.
			adMobView.loadAd(adMobRequest);
		} catch (Exception e) {
			if (refreshHandler != null) {
				refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
			}
		}
	}
	
	// when MobFox fails to load.Then binded
	@Override
	public void bannerLoadFailed(RequestException e) {
		Log.d(TAG, "Error loading MobFox ad. Falling back to adMob");

		// The AdMob load is posted to the UI thread; a thrown exception leads to a scheduled
		// MobFox retry.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("comes in try....");
					adMobView.loadAd(adMobRequest);
				} catch (Exception e) {
					System.out.println("comes in catch....");
					if (refreshHandler != null) {
						refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
					}
				}
			}
		});
	}

	// when MobFox loaded successfully.Then binded.
	@Override
	public void bannerLoadSucceeded() {
		Log.i(TAG, "New ad loaded from MobFox");
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Switches back to child 0 only when another child is showing.
				if (viewFlipper.getCurrentView() != mobfoxView) {
					viewFlipper.setDisplayedChild(0);
				}
			}
		});		
	}
 
	@Override
	public void onDismissScreen(Ad ad) {
	}
	
	// when Ad come from admob and it is not retrived successfully.Then binded.
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// Nothing visible changes here; the current ad stays and only the next MobFox attempt is
		// queued.
		Log.i(TAG, "Fail to received ad from Admob. Waiting "+ REFRESH_INTERVAL + " milliseconds.");

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

			if (refreshHandler != null) {
				refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
			}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
		
	}
 
	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	
	// when ad received from admob .Then binded.
	@Override
	public void onReceiveAd(Ad ad) {
		Log.i(TAG, "Received ad from Admob. Requesting new ad from MobFox in "+ REFRESH_INTERVAL + " milliseconds.");

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (viewFlipper.getCurrentView() != adMobView) {
						// Shows child 1, the AdMob view.
						viewFlipper.setDisplayedChild(1);
					}
				}
			});
			if (refreshHandler != null) {
				refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
			}
	}


	public void onAdDestroy(){
		// quit the thread
		if (refreshLooper != null) {
			// Quitting ends Looper.loop, so the refresh thread finishes. Clearing the handler
			// makes later ad callbacks skip scheduling.
			refreshLooper.quit();
			refreshLooper = null;
			refreshHandler = null;
		}
		
		Log.i(TAG, "Activity destroyed");
	}
	
	public void onAdPause(){
		if (refreshHandler != null) {
			// Drops any pending refresh so that none fires while paused.
			refreshHandler.removeMessages(REFRESH_AD);
		}
		
		if (adMobView != null) {
			adMobView.stopLoading();
		}
		// Relies on creatAd having set mobfoxView; it is not null-checked like adMobView.
		mobfoxView.pause();
		Log.i(TAG, "OnPause");
	}
	
	public void onAdResume(){
		if (refreshHandler != null) {
			// Removing first leaves exactly one queued refresh, which is sent at once rather than
			// after the interval.
			refreshHandler.removeMessages(REFRESH_AD);
			refreshHandler.sendEmptyMessage(REFRESH_AD);
		}
		Log.i(TAG, "OnResume");
	}
	
	public void onAdConfigurationChanged(){
		// The MobFox view is paused and resumed again in this order.
		mobfoxView.pause();
		mobfoxView.resume();
	
		Log.i(TAG, "onConfigurationChanged");
		
	}

   
}
