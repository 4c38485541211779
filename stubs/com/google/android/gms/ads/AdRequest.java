// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this app's
// calls; it is not the SDK's source. No ad is ever loaded or shown.
package com.google.android.gms.ads;

/** A request for an ad. */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
