// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this app's
// calls; it is not the SDK's source. No ad is ever loaded or shown.
package com.google.android.gms.ads;

/** Told about ad events; as no ad loads, it is never told anything. */
public abstract class AdListener {
	/** Called when an ad has loaded. */
	public void onAdLoaded() {
	}
}
