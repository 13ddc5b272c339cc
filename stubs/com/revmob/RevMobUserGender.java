// Stand-in for the RevMob ad network's SDK (an ad service, not rebuilt here): the user's gender.
package com.revmob;

public enum RevMobUserGender {
	UNDEFINED
}
