// Stand-in for the MobFox SDK (an ad service): what a MobFoxView tells its listener.
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();
}
