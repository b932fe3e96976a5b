package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in interstitial ad: never loaded, so there is nothing to show.
 */
public class PublisherInterstitialAd {

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
