// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this app's
// calls; it is not the SDK's source. No ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so it never shows. */
public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Asks for an ad; none ever comes, so the listener is not told of a load. */
	public void loadAd(AdRequest request) {
	}

	/** @return whether an ad is loaded: never */
	public boolean isLoaded() {
		return false;
	}

	/** Shows the loaded ad; there is none. */
	public void show() {
	}
}
