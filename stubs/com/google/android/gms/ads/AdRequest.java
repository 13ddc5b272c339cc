// Stand-in for Google's mobile ads SDK (an ad service, not rebuilt here): an ad request that holds nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
