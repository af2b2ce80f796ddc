// Stand-in for the MobFox SDK (an ad service, not to be had here): a plain banner that asks for
// its first ad when it is shown and again at each loadNextAd. With no ad server, live mode has
// no inventory (noAdFound); test mode shows the test banner (bannerLoadSucceeded). The answer
// comes on the main thread; pause drops an answer still to come.
package com.mobfox.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxView extends TextView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Mode mode;
	private BannerListener listener;

	public MobFoxView(Activity activity, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(activity);
		this.mode = mode;
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(20, 60, 120));
		setTextColor(Color.WHITE);
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadNextAd();
	}

	public void loadNextAd() {
		handler.post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (mode == Mode.TEST) {
					setText("MobFox test banner");
					listener.bannerLoadSucceeded();
				} else {
					listener.noAdFound();
				}
			}
		});
	}

	public void pause() {
		handler.removeCallbacksAndMessages(null);
	}

	public void resume() {
	}
}
