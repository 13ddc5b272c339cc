// Stand-in for the RevMob ad network's SDK (an ad service, not rebuilt here): a banner that only reads "Ad".
package com.revmob.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class RevMobBanner extends TextView {

	public RevMobBanner(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
