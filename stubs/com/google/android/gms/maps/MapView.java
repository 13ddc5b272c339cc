// Stand-in for Google Maps (a map renderer and its server, not rebuilt here): a plain view that holds one map.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleMap getMap() {
		return map;
	}
}
