// Stand-in for the MobFox SDK (an ad service): live ads or test ads.
package com.mobfox.sdk;

public enum Mode {
	LIVE, TEST
}
