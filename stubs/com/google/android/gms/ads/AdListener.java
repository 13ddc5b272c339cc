// Stand-in for Google's mobile ads SDK (an ad service, not rebuilt here): the callback of an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
