// Stand-in for the Google Mobile Ads listener (no ad service here): told when an interstitial closes.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
