// Stand-in for Google Maps (a map renderer and its server, not rebuilt here): a map that keeps its type and
// its camera, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	// Moves at once, where the real map animates.
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.moveFrom(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
