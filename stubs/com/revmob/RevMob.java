// Stand-in for the RevMob ad network's SDK (an ad service, not rebuilt here): a session that starts at once,
// hands out placeholder banners and logs the user info it would send.
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.internal.RMLog;

import java.util.Calendar;
import java.util.List;

public final class RevMob {

	// The listener hears of the session later, on the main thread, once the caller holds the session.
	public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRevMobSessionIsStarted();
			}
		});
		return new RevMob();
	}

	public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
		return new RevMobBanner(activity);
	}

	public void setUserGender(RevMobUserGender gender) {
		RMLog.d("User gender: " + gender);
	}

	public void setUserAgeRangeMin(int age) {
		RMLog.d("User age from: " + age);
	}

	public void setUserAgeRangeMax(int age) {
		RMLog.d("User age to: " + age);
	}

	public void setUserBirthday(Calendar birthday) {
		RMLog.d("User birthday: " + birthday.getTime());
	}

	public void setUserInterests(List<String> interests) {
		RMLog.d("User interests: " + interests);
	}

	public void setUserLocation(double latitude, double longitude, double accuracy) {
		RMLog.d("User location: " + latitude + "," + longitude + " accuracy " + accuracy);
	}
}
