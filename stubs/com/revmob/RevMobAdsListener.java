// Stand-in for the RevMob ad network's SDK (an ad service, not rebuilt here): its session and ad callbacks.
package com.revmob;

public interface RevMobAdsListener {

	void onRevMobSessionIsStarted();

	void onRevMobSessionNotStarted(String message);

	void onRevMobEulaWasRejected();

	void onRevMobEulaWasAcceptedAndDismissed();

	void onRevMobEulaIsShown();

	void onRevMobAdReceived();

	void onRevMobAdNotReceived(String message);

	void onRevMobAdDisplayed();

	void onRevMobAdDismiss();

	void onRevMobAdClicked();
}
