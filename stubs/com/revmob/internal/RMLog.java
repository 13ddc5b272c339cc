// Stand-in for the RevMob ad network's SDK (an ad service, not rebuilt here): its log.
package com.revmob.internal;

import android.util.Log;

public final class RMLog {

	public static void d(String message) {
		Log.d("RevMob", message);
	}
}
