// Replacement for the infinite scroll view library, which no registry serves: an item of the row.
package com.precisosol.infinitescrollview;

import android.content.Context;
import android.widget.ImageView;

public class MyCloneableView extends ImageView {

	public MyCloneableView(Context context) {
		super(context);
	}
}
