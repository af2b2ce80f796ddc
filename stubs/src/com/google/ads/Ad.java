// Stand-in for the AdMob SDK (an ad service, not to be had here): an ad that can be loaded.
package com.google.ads;

public interface Ad {
}
