// Stand-in for the AdMob SDK (an ad service, not to be had here): a plain banner. With no ad
// server, a testing request gets the test banner and onReceiveAd; any other request gets
// onFailedToReceiveAd(NO_FILL). The answer comes on the main thread, as the SDK's does.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 40, 40));
		setTextColor(Color.WHITE);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				if (request.testing) {
					setText("AdMob test banner");
					if (listener != null)
						listener.onReceiveAd(AdView.this);
				} else if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void stopLoading() {
		handler.removeCallbacksAndMessages(null);
	}
}
